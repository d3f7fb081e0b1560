/*
 * Orders items by a list of comparators applied in turn, where the first non-zero result decides.
 */
package net.quatenex.taxiclient2.util;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class CompositeComparator<T> implements Comparator<T> {

	/**
	 * getComparatorList returns this live list, so changes made through it affect compare.
	 */
	private List<Comparator<T>> comparatorList = new LinkedList<Comparator<T>>();

	public List<Comparator<T>> getComparatorList() {
		return comparatorList;
	}

	public void addComparator(Comparator<T> comparator) {
		if(comparator != null)
			this.comparatorList.add(comparator);
	}

	public void addComparators(Comparator<T>[] comparator) {
		if(comparator != null)
			for (int i = 0; i < comparator.length; i++)
				this.comparatorList.add(comparator[i]);
	}

	@Override
	public int compare(T o1, T o2) {
		for (Comparator<T> c : comparatorList) {
			int compare = c.compare(o1, o2);
			if (compare != 0)
				return compare;
		}
		// All comparators tied, or none are registered, so the items count as equal.
		return 0;
	}
}
