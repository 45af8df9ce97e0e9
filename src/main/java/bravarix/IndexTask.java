package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Each execute starts a new worker seeded with the previous run's result.
 */
public class IndexTask extends Action {
	
	final Context context;
	private final RepositoryPool config;
	private final Storage store;
	private final Cache index;
	private final TaskRunner cache;
	/**
	 * Set by ResultHandler when a worker finishes; stays null until the first run completes.
	 */
	SearchParams lastResult;
	
	public IndexTask(
			@NotNull final Context context,
			@NotNull final RepositoryPool config,
			@NotNull final Storage store,
			@NotNull final Cache index,
			@NotNull final TaskRunner cache) {
		this.context = context;
		this.config = config;
		this.store = store;
		this.index = index;
		this.cache = cache;
	}
	
	@Override
	protected void execute() {
		final IndexWorker worker = new IndexWorker(config, store, cache, index, lastResult, context.getWorkDir());
		worker.start(new ResultHandler(this, worker));
	}
}
