package bravarix;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * The context of the repository a view shows: its name, state (bare or with a working tree), the registry of its
 * views, its credentials, its stashes and the filter of the files its panels list.
 */
public abstract class RepositoryContext implements Credentials {
	private final String name;
	private final boolean bare;
	private final Stashes stashes;
	/**
	 * One registry per context, created with it and never replaced.
	 */
	private final ViewRegistry viewRegistry = new ViewRegistry();
	private final Predicate<String> filter;

	/** @param filter which of the repository's files the panels list */
	protected RepositoryContext(@NotNull String name, boolean bare, @NotNull Stashes stashes, @NotNull Predicate<String> filter) {
		this.name = name;
		this.bare = bare;
		this.stashes = stashes;
		this.filter = filter;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@NotNull
	public Credentials getCredentials() {
		// The context itself implements Credentials, so it is returned as its own credentials.
		return this;
	}

	/**
	 * This and getRepositoryInfo and getState all return this same context under different roles.
	 */
	@NotNull
	public RepositoryContext getPanelFactory() {
		return this;
	}

	@NotNull
	public ViewRegistry getViewRegistry() {
		return viewRegistry;
	}

	@NotNull
	public Icons getIcons() {
		// Not per context: this only forwards to Icons.getIcons().
		return Icons.getIcons();
	}

	@NotNull
	public Stashes getStashes() {
		return stashes;
	}

	/** The display settings of the window's File|Open search. */
	@NotNull
	public abstract Storage getSearch();

	@NotNull
	public Predicate<String> getFilter() {
		return filter;
	}

	@NotNull
	public RepositoryContext getRepositoryInfo() {
		return this;
	}

	@NotNull
	public RepositoryContext getState() {
		return this;
	}

	public boolean isBare() {
		return bare;
	}
}
