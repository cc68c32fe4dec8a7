package unnamed;

/** A placement's wish for a recommended ad of a type. */
class AdTakeRequest {
    String placementId;
    int adType;
    boolean needCallback;
}
