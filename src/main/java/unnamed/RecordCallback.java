/*
 * Receives the share or recording outcome as ShareErrorMessages, on success or on failure.
 */
package unnamed;

public interface RecordCallback {
    void onSuc(ShareErrorMessages shareErrorMessages);

    void onFail(ShareErrorMessages shareErrorMessages);
}
