package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public final class CollectionUtil
{
	private CollectionUtil()
	{
	}

	public static <T> List<T> copyList(List<T> list)
	{
		return new ArrayList<>(list);
	}

	public static <T> List<T> sorted(Collection<T> items, Comparator<? super T> order)
	{
		List<T> result = new ArrayList<>(items);
		result.sort(order);
		return result;
	}

	public static <T extends Comparable<? super T>> List<T> toSortedList(Collection<T> items)
	{
		List<T> result = new ArrayList<>(items);
		Collections.sort(result);
		return result;
	}

	public static <T> List<T> reversed(List<T> list)
	{
		List<T> result = new ArrayList<>(list);
		Collections.reverse(result);
		return result;
	}

	public static <T> List<T> filter(Collection<T> items, Predicate<? super T> predicate)
	{
		List<T> result = new ArrayList<>();
		for (T item : items) {
			if (predicate.test(item)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Inserts the item before the first element that sorts after it; with {@code replaceEqual} an element that sorts
	 * equal is replaced instead.
	 */
	public static <T> void insertSorted(List<T> list, T item, Comparator<? super T> order, boolean replaceEqual)
	{
		int index = Collections.binarySearch(list, item, order);
		if (index >= 0) {
			if (replaceEqual) {
				list.set(index, item);
				return;
			}
			while (index < list.size() && order.compare(list.get(index), item) == 0) {
				index++;
			}
		}
		else {
			index = -index - 1;
		}
		list.add(index, item);
	}

	/**
	 * Whether both collections hold the same elements, whatever their order; null is the same only as null.
	 */
	public static boolean sameElements(@Nullable Collection<?> a, @Nullable Collection<?> b)
	{
		if (a == null || b == null) {
			return a == b;
		}
		return a.size() == b.size() && new HashSet<>(a).equals(new HashSet<>(b));
	}
}
