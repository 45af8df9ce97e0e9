package bravarix;

/**
 * What the repository view binds to SEARCH: the last File|Open search with the file filter; no toolbar or menu shows it.
 */
final class SearchActionDelegate {
	private final Storage search;
	private final java.util.function.Predicate<String> filter;

	/**
	 * Keeps the storage and the filter as passed; neither is checked for null.
	 */
	SearchActionDelegate(Storage search, java.util.function.Predicate<String> filter) {
		this.search = search;
		this.filter = filter;
	}
}
