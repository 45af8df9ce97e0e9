package bravarix;

import org.jetbrains.annotations.Nullable;

/**
 * The filter text of a list, kept while the list's view is closed so the filter is the same when it opens again.
 */
public final class FilterState
{
	/**
	 * Written on each filter change; null or empty shows all items.
	 */
	@Nullable
	String text;
}
