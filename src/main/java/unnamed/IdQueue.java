/*
 * Keeps an ordered list of long ids and converts it to and from text. When loading, the oldest
 * entries over capacity are dropped from the front.
 */
package unnamed;

import java.util.LinkedList;

/**
 * The most recent ids, at most the given number, saved as a comma-separated text.
 */
public class IdQueue {
    private final int capacity;
    private final LinkedList<Long> ids = new LinkedList<>();

    public IdQueue(int capacity) {
        this.capacity = capacity;
    }

    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Ids 3, 7 and 9 serialize as "3,7,9", and an empty queue gives "".
            sb.append(id);
        }
        return sb.toString();
    }

    public void deserialize(String text) {
        ids.clear();
        if (text == null) {
            return;
        }
        // Pieces that are not numbers, including the single empty piece from "", are skipped, so
        // "4,x,5" loads 4 and 5.
        for (String id : text.split(",")) {
            try {
                ids.add(Long.parseLong(id.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        // With capacity 2, "1,2,3" keeps 2 and 3.
        while (ids.size() > capacity) {
            ids.removeFirst();
        }
    }
}
