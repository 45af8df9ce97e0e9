package bravarix;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view for a single repository, with a toolbar.
 */
public abstract class RepositoryView extends ViewBase {

	/**
	 * One options instance is shared by every repository view, so changes made through it affect
	 * all of them.
	 */
	private static final ViewOptions defaultOptions = new ViewOptions();

	private final ViewKey key;
	private final RepositoryContext context;
	private ToolBarPanel bar;

	/**
	 * Creates an instance.
	 * @param action optional action to bind, or null
	 * @param key key of this view
	 * @param accelerators accelerator store passed to the base view
	 * @param services services for accessing repository information
	 * @param listener listener for view-related activity
	 * @param context context of the repository
	 */
	protected RepositoryView(@Nullable Action action, @NotNull ViewKey key, @NotNull AcceleratorStore accelerators, @NotNull ViewServices services,
			@NotNull ViewListener listener, @NotNull RepositoryContext context) {
		super(key.getName(), defaultOptions, accelerators);
		this.key = key;
		this.context = context;
		ViewModel model = services.getModel();
		RepoPath repository = services.getRepository();
		Branches branches = services.getBranches();
		Tags tags = services.getTags();
		NavigationHistory history = services.getHistory();
		Commits commits = services.getCommits();
		Stashes stashes = services.getStashes();
		Credentials credentials = context.getCredentials();

		// Registration happens before any binding, so the registry sees this view while it is
		// still being filled.
		ViewRegistry.register(listener, context.getPanelFactory().getViewRegistry(), this, services.getSettings(), services.getExecutor());
		// Without an action, the ACTION slot stays unbound although the toolbar still asks for it.
		if (action != null) {
			bind(ViewKey.ACTION, action);
		}
		bind(ViewKey.FRAME, new ViewFrame(services, context.getName(), listener, context.getIcons(), new ViewRefresher(listener, services.getExecutor())));
		bind(ViewKey.BACK, history.getBackAction());
		bind(ViewKey.FORWARD, history.getForwardAction());
		// Previous and next navigation are built from the same branches, tags, commits and
		// stashes, so both step through one sequence.
		bind(ViewKey.PREVIOUS, DiffNavigator.createPrevious(branches, tags, commits, stashes));
		bind(ViewKey.NEXT, DiffNavigator.createNext(branches, tags, commits, stashes));
		bind(ViewKey.DELEGATE_A, new ActionDelegateA(model, credentials));
		bind(ViewKey.DELEGATE_H, new ActionDelegateH(repository));
		bind(ViewKey.DELEGATE_C, new ActionDelegateC(model, credentials));
		bind(ViewKey.DELEGATE_M, new ActionDelegateM(model, credentials));
		bind(ViewKey.DELEGATE_D, new ActionDelegateD(model, credentials));
		bind(ViewKey.DELEGATE_T, new ActionDelegateT(services));
		bind(ViewKey.DELEGATE_B, new ActionDelegateB(services));
		bind(ViewKey.COMMIT, new ActionDelegateCommit(services));
		bind(ViewKey.LOG, new LogActionDelegate(model, credentials, services.getExecutor()));
		bind(ViewKey.BRANCH, new BranchActionDelegate(branches, repository));
		bind(ViewKey.TAG, new TagActionDelegate(branches, repository));
		bind(ViewKey.REMOTE, new RemoteActionDelegate(repository));
		bind(ViewKey.STASH, new StashActionDelegate(this, context.getStashes()));
		bind(ViewKey.SEARCH, new SearchActionDelegate(context.getSearch(), context.getFilter()));

		// A bare repository has no working tree, so no filter delegate is bound for it.
		if (!context.getRepositoryInfo().getState().isBare()) {
			bind(ViewKey.FILTER, new FilterActionDelegate(context.getRepositoryInfo(), services.getExecutor()));
		}
		// Each history mode gets its own delegate, sharing the same model, credentials and
		// executor.
		bind(ViewKey.HISTORY_LOG, new HistoryActionDelegate(HistoryMode.log, model, credentials, services.getExecutor()));
		bind(ViewKey.HISTORY_DIFF, new HistoryActionDelegate(HistoryMode.diff, model, credentials, services.getExecutor()));
		bind(ViewKey.HISTORY_BLAME, new HistoryActionDelegate(HistoryMode.blame, model, credentials, services.getExecutor()));
		bind(ViewKey.HISTORY_BLAME_ORIGIN, new HistoryActionDelegate(HistoryMode.blameOrigin, model, credentials, services.getExecutor()));
		bind(ViewKey.HISTORY_ORIGINS, new HistoryActionDelegate(HistoryMode.origins, model, credentials, services.getExecutor()));
		bind(ViewKey.ORIGINS, new OriginsActionDelegate(model, credentials));
		// Both toggle keys use one delegate type and differ only in the flag passed.
		bind(ViewKey.TOGGLE_ON, new ToggleActionDelegate(services, true));
		bind(ViewKey.TOGGLE_OFF, new ToggleActionDelegate(services, false));
	}

	public final void register(ViewAction viewAction) {
		key.addAction(getId(), viewAction);
	}

	/**
	 * Creates the toolbar for the view.
	 * @param shell the shell to create the toolbar in
	 * @return the toolbar
	 */
	@Override
	public Control createControl(Shell shell) {
		// Toolbar entries appear in the order they are added here, with a separator after the
		// back and forward pair.
		ToolBarSpec spec = new ToolBarSpec();

		spec.add(ViewKey.ACTION);
		spec.add(ViewKey.BACK);
		spec.add(ViewKey.FORWARD);
		spec.addSeparator(true);
		spec.add(ViewKey.HISTORY_LOG);
		spec.add(ViewKey.HISTORY_DIFF);
		spec.add(ViewKey.HISTORY_BLAME);
		spec.add(ViewKey.HISTORY_BLAME_ORIGIN);
		spec.add(ViewKey.HISTORY_ORIGINS);

		// The toolbar is created anew on each call, replacing the one returned by getBar.
		bar = ToolBarPanel.create(shell);
		bar.fill(spec, getId());
		// Toolbar visibility follows the stashes visibility setting of the context.
		bar.setVisible(context.getStashes().getVisible());
		return bar.getControl();
	}

	/**
	 * Null until createControl has run.
	 */
	ToolBarPanel getBar() {
		return bar;
	}
}
