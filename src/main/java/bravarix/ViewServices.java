package bravarix;

import com.miratra.sc.application.ApplicationContext;

import org.jetbrains.annotations.NotNull;

/**
 * The services of one repository window: its view model with the back/forward history, the repository, the sources
 * of changes that previous/next change steps through, the view settings and the task runner.
 */
public class ViewServices extends ApplicationContext {
	private final ViewModel model;
	private final RepoPath repository;
	private final NavigationHistory history;
	private final Settings settings;
	private final TaskRunner executor;
	/**
	 * Created per instance, so each window has its own branches, tags, commits and stashes. The
	 * getters return these same objects on every call.
	 */
	private final Branches branches = new Branches();
	private final Tags tags = new Tags();
	private final Commits commits = new Commits();
	private final Stashes stashes = new Stashes();

	/**
	 * The arguments are stored as given; nothing is checked or copied.
	 */
	public ViewServices(@NotNull ViewModel model, @NotNull RepoPath repository, @NotNull NavigationHistory history, @NotNull Settings settings,
			@NotNull TaskRunner executor) {
		this.model = model;
		this.repository = repository;
		this.history = history;
		this.settings = settings;
		this.executor = executor;
	}

	@NotNull
	public ViewModel getModel() {
		return model;
	}

	@NotNull
	public RepoPath getRepository() {
		return repository;
	}

	@NotNull
	public NavigationHistory getHistory() {
		return history;
	}

	@NotNull
	public Settings getSettings() {
		return settings;
	}

	@NotNull
	public TaskRunner getExecutor() {
		return executor;
	}

	@NotNull
	public Branches getBranches() {
		return branches;
	}

	@NotNull
	public Tags getTags() {
		return tags;
	}

	@NotNull
	public Commits getCommits() {
		return commits;
	}

	@NotNull
	public Stashes getStashes() {
		return stashes;
	}
}
