/*
 * A set whose elements are weak keys of a WeakHashMap, so collected elements disappear on their
 * own.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

public class WeakObjectSet<E> implements Iterable<E>{
	private final WeakHashMap<E, Object> items = new WeakHashMap<E, Object>();

	private final Object lock = new Object();

	/**
	 * Removes all entries.
	 */
	public void clear() {
		items.clear();
	}

	/**
	 *
	 * @return true if the list is empty
	 */
	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public Iterator<E> iterator() {
		// Iteration walks a copied list, so changes to the set during a loop don't affect it.
		ArrayList<E> temp = new ArrayList<E>(items.size());
		for (E o : items.keySet()) {
			if (o != null)
				temp.add(o);
		}
		return temp.iterator();
	}

}
