// Stand-in for a class of the IronSource ad SDK whose package was lost, which is not in this build: only the version
// getter that AdAvailabilityChecker names.
package unnamed;

public class rl {
    public static String c() {
        return "stand-in";
    }
}
