package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Each execute opens a new File|Open dialog seeded with the previous run's result.
 */
public class OpenFileAction extends Action {
	
	final Context context;
	private final RepositoryPool repositories;
	private final Storage store;
	private final HeadPathCache index;
	private final TaskRunner runner;
	/**
	 * Set by ResultHandler when a dialog closes; stays null until the first run completes.
	 */
	SearchParams lastResult;
	
	public OpenFileAction(
			@NotNull final Context context,
			@NotNull final RepositoryPool repositories,
			@NotNull final Storage store,
			@NotNull final HeadPathCache index,
			@NotNull final TaskRunner runner) {
		this.context = context;
		this.repositories = repositories;
		this.store = store;
		this.index = index;
		this.runner = runner;
	}
	
	@Override
	protected void execute() {
		// A new dialog for every run. On the first run lastResult is still null, so the dialog
		// opens with an empty query and the hint.
		final OpenFileDialog dialog = new OpenFileDialog(repositories, store, runner, index, lastResult, context.getWorkDir());
		// The handler gets the dialog itself so it can read the chosen result once the dialog has
		// closed.
		dialog.start(new ResultHandler(this, dialog));
	}
}
