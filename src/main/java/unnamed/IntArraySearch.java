/*
 * Binary-searches a sorted int array and returns a floor or ceiling index, optionally clamped at
 * 0.
 */
package unnamed;

import java.util.Arrays;

public class IntArraySearch {
    public static int binarySearchIndex(int[] a, int key, boolean ceil, boolean closed) {
        int index = Arrays.binarySearch(a, key);
        if (index < 0) {
            // On a miss, Arrays returns -(insertion)-1, which gives the last element below key.
            // For {10,20,30} and key 25: -3 becomes 1.
            index = -(index + 2);
        } else {
            while (--index >= 0 && a[index] == key);
            // The loop has stepped back past duplicates to just before the first equal element;
            // ceil moves onto that element.
            if (ceil) {
                index++;
            }
        }
        return closed ? Math.max(0, index) : index;
    }

}
