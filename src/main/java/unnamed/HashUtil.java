package unnamed;

public class HashUtil {
    /** Mixes the object's hash into the seed; null counts as 0. */
    public static int hash(int seed, Object obj) {
        // Seed 1 and an object hashing to 5 give 42. Overflow wraps around.
        return seed * 37 + (obj != null ? obj.hashCode() : 0);
    }
}
