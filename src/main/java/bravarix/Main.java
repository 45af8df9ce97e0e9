package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Stream;

import com.miratra.q.gui.theme.ColorMapTheme;
import com.miratra.q.gui.theme.QPropertyTheme;
import com.miratra.bravarix.RepositoryModel;
import com.miratra.sc.application.Shortcuts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts the program: {@code Main <repository-dir> [file]}.
 */
public final class Main
{
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.main");
	/**
	 * One date format for the whole program; every supplier below returns this same object.
	 */
	private static final DateFormatProvider.Formats DATE_FORMATS = new DateFormatProvider.Formats("yyyy-MM-dd HH:mm");

	private Main()
	{
	}

	public static void main(String[] args)
	{
		// Without a repository argument the program stops with status 1 before anything opens.
		if (args.length < 1) {
			System.err.println("Usage: bravarix.Main <repository-dir> [file]");
			System.exit(1);
		}

		// The pool lets one user at a time hold a repository, so the window keeps the path and takes the repository
		// from the pool when it needs it.
		final SharedRepositoryPool pool = new SharedRepositoryPool();
		final Path root;
		final RefMapping mapping;
		final RepoRef file;
		try {
			final GitRepository repository = openRepository(pool, Paths.get(args[0]));
			try {
				root = repository.getPath();
				mapping = RefMapping.load(repository.getRepository());
				file = args.length > 1 ? OpenFileDialog.findAtHead(repository, Paths.get(args[1])) : null;
			}
			finally {
				// Released even when reading the mapping or finding the file fails.
				repository.release();
			}
		}
		catch (UserException ex) {
			System.err.println(ex.getMessage());
			System.exit(1);
			// Java's definite assignment needs this return: System.exit is an ordinary call to it,
			// so root, mapping and file would count as unassigned below.
			return;
		}

		final Display display = new Display();
		// The context and the look are set up before any widget of the window is made.
		Context.init(display);
		setUpLook(display);
		final Accelerators accelerators = createAccelerators(Preferences.getSettingsDir());
		try {
			// Daemon threads, so running tasks never keep the program alive after the window
			// closes; all are named "tasks".
			final TaskRunner taskRunner = Executors.newCachedThreadPool(runnable -> {
				final Thread thread = new Thread(runnable, "tasks");
				thread.setDaemon(true);
				return thread;
			})::execute;
			final ViewModel model = new ViewModel(new BlameCache(), new TopicRouter(), () -> DATE_FORMATS, new SettingsBuilder());
			model.setRefMapping(mapping);

			final Shell shell = createWindow(display, root);
			final Context context = new Context(() -> shell, root, createServices(root, model, taskRunner));
			openView(shell, context, pool, accelerators);
			shell.open();
			// A file given on the command line is opened only once the window is showing.
			if (file != null) {
				context.register(root, file, null);
			}
			CrashReportingPage.showIfNeeded(new CrashSettings());
			startLicensePing();
			ConfigureRefGroupsDialog.openIfNotSuppressed(new RepoPath(root), pool, model, new PreferenceStore(), LOG::error, taskRunner,
			                                             new UiDispatcher(() -> shell));
			// Runs until the window is closed; the finally disposes the display on any exception
			// too.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}
		finally {
			display.dispose();
		}
	}

	/**
	 * Opens the repository whose working tree holds the given directory and brings its commit node cache up to date.
	 */
	@NotNull
	static GitRepository openRepository(@NotNull RepositoryPool pool, @NotNull Path dir) throws UserException
	{
		// Made absolute and normalized first, so relative paths and ".." parts find the same
		// working tree.
		final Path root = GitRepository.findWorkingTree(dir.toAbsolutePath().normalize(), DelegatingFS.INSTANCE);
		if (root == null) {
			throw new UserException("'" + dir + "' is not a Git repository.");
		}
		final GitRepository repository = pool.open(root);
		try {
			RepositoryNodeCache.open(repository.getRepository());
		}
		catch (IOException ex) {
			// A cache that cannot be filled only logs a warning; the repository is still returned.
			LOG.warn("Could not fill the commit node cache", ex);
		}
		return repository;
	}

	/** Pings the licence server of the setting license.serverPing.url in the background; without the setting nothing is sent. */
	@NotNull
	static Thread startLicensePing()
	{
		// A daemon thread, so a slow ping never holds the program open at exit.
		final Thread ping = new Thread(() -> LicenseServerPing.fromConfig().ping(ProxySettings.fromPreferences(), ConnectionSettings.fromPreferences()), "licence ping");
		ping.setDaemon(true);
		ping.start();
		return ping;
	}

	/**
	 * The key bindings and the accelerators in force, made before the window. Actions come in through
	 * {@link #createAction}, which the dialog lists them by; the window puts {@link #customize} in its menu.
	 */
	record Accelerators(@NotNull KeyBindingRegistry registry, @NotNull AcceleratorManager manager, @NotNull Map<ActionId, String> labels)
	{
		/** Creates an action's default binding under its menu label. */
		@NotNull
		BindingBuilder createAction(@NotNull ActionId id, @NotNull String label)
		{
			// The label is recorded so register skips actions made before and the dialog can list
			// each one.
			labels.put(id, label);
			return registry.createAction(id, label);
		}

		/** The window's Customize Accelerators action; once the dialog saved, the registered actions get their new keys. */
		@NotNull
		Action customize(@NotNull ActionSet window, @NotNull Settings settings, @NotNull ViewOptions options)
		{
			final Action action = new AcceleratorsContribution(manager, labels, registry::getKeyBinding, settings, window, options);
			registry.register(AcceleratorsContribution.ID, action, (registered, id) -> {
				// Each registration takes its label from labels and then gets its accelerator.
				registered.setText(labels.get(id));
				manager.apply(registered);
			});
			// When the view options change, every registered action gets its accelerator again.
			options.addListener(() -> registry.getAll().forEach(registered -> manager.apply((Action)registered)));
			return action;
		}
	}

	/** Creates the actions' default key bindings and reads the accelerators of the settings directory. */
	@NotNull
	static Accelerators createAccelerators(@NotNull Path settingsDir)
	{
		final KeyBindingRegistry registry = new KeyBindingRegistry();
		final AcceleratorSettings settings = AcceleratorSettings.fromDirectory(settingsDir, StoreFormat.YAML, Collections.emptySet());
		// The completion key is set globally from the same settings.
		TextCompletionHandler.setTrigger(settings.getCompletionKeyStroke());
		final Accelerators accelerators = new Accelerators(registry, new AcceleratorManager(settings.getMainKeymap(), registry), new LinkedHashMap<>());
		// Each contributed action goes through createAction, so its label is recorded.
		AcceleratorsContribution.contribute((id, label, actions) -> accelerators.createAction(id, label), registry);
		return accelerators;
	}

	/**
	 * Builds the repository window in the shell: MainPanel's toolbar above its panels, which the dock lays out (the
	 * files beside the commits and stashes), and the menu bar of the window's actions, each with its accelerator from
	 * the manager.
	 */
	@NotNull
	static MainPanel openView(@NotNull Shell shell, @NotNull Context context, @NotNull RepositoryPool pool, @NotNull Accelerators accelerators)
	{
		final RepoPath root = new RepoPath(context.getWorkDir());
		final ViewServices services = context.getAppContext();
		final ViewModel model = services.getModel();
		final TaskRunner taskRunner = services.getExecutor();
		// Opened only to ask whether the repository is bare, then released at once.
		final GitRepository git = pool.open(root.getPath());
		final boolean bare = git.getRepository().getRepository().isBare();
		git.release();
		// path -> true accepts every path.
		final RepositoryModel repository = new RepositoryModel(root, bare, pool, () -> DATE_FORMATS, services, path -> true);
		final ActionContext refGroups = new ActionContext("Configure Ref Groups...")
		{
			@Override
			protected void execute()
			{
				ConfigureRefGroupsDialog.openDialog(root, pool, model, LOG::error, taskRunner, new UiDispatcher(context.getActions()));
			}
		};
		// Each window asks the factory for its Customize action, with fresh view options.
		Shortcuts.setFactory(window -> accelerators.customize(window, services.getSettings(), new ViewOptions()));
		final AcceleratorManager manager = accelerators.manager();
		final MainPanel view = new MainPanel(refGroups, ViewKey.REPOSITORY, new AcceleratorStore()
		{
			@Override
			public Accelerator resolve(ActionId id, Accelerator defaultBinding)
			{
				// The default binding is ignored; the manager's accelerator always wins.
				return manager.getAccelerator(id);
			}

			@Override
			public void save(@NotNull Map<ActionId, Accelerator> ids)
			{
				manager.save(ids);
			}
		}, context, repository);
		addHistoryPanels(view, services, pool, shell.getDisplay());
		addLog(view, model, root, pool, taskRunner, services.getStashes());

		shell.setLayout(new GridLayout());
		// The layout's widths add up to 250 + 650 + 250 = 1150 inside the 1200 of the window.
		shell.setSize(1200, 800);
		// The toolbar fills the width but keeps its own height; the dock below takes the rest.
		view.createControl(shell).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final DockManager dock = new DockManager(shell);
		dock.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// the commits and stashes left of the views, the file list and tree right of them; the views above the origin
		// candidates and details
		final Map<ViewKey, List<String>> groups = new LinkedHashMap<>();
		for (ViewKey key : view.getPanels()) {
			// Only panels bound to a control factory go into the dock; other bindings, such as
			// actions, are skipped.
			if (view.getBinding(key) instanceof Function<?, ?> panel) {
				final String title = Translator.translate(key.getName(), ElementKind.tab, shell);
				//noinspection unchecked
				dock.addItem(new DockItemInfo(key.getName(), title, true, false), ((Function<Composite, Control>)panel).apply(shell), null);
				// Groups: COMMITS with STASHES, FILE_LIST with FILE_TREE, ORIGIN_CANDIDATES with
				// DETAILS, and every other panel in HISTORY.
				final ViewKey group = key == ViewKey.COMMITS || key == ViewKey.STASHES ? ViewKey.COMMITS
						: key == ViewKey.FILE_LIST || key == ViewKey.FILE_TREE ? ViewKey.FILE_LIST
						: key == ViewKey.ORIGIN_CANDIDATES || key == ViewKey.DETAILS ? ViewKey.DETAILS : ViewKey.HISTORY;
				// Insertion order sets the tab order within each group.
				groups.computeIfAbsent(group, k -> new ArrayList<>()).add(key.getName());
			}
		}
		final LayoutNode layout = LayoutFactory.create();
		// Left column 250 wide; a middle column of history (650 × 450) over details (650 × 200);
		// the file list 250 wide on the right.
		addGroup(layout, groups.get(ViewKey.COMMITS), 250, 600);
		final LayoutNode column = layout.addNode(false);
		addGroup(column, groups.get(ViewKey.HISTORY), 650, 450);
		addGroup(column, groups.get(ViewKey.DETAILS), 650, 200);
		addGroup(layout, groups.get(ViewKey.FILE_LIST), 250, 600);
		dock.setLayout(layout);
		// each history mode brings its views to the front
		final Map<HistoryMode, List<ViewKey>> modeViews = Map.of(HistoryMode.log, List.of(ViewKey.GRAPH), HistoryMode.diff, List.of(ViewKey.DIFF),
				HistoryMode.blame, List.of(ViewKey.BLAME, ViewKey.DETAILS), HistoryMode.blameOrigin, List.of(ViewKey.BLAME, ViewKey.ORIGIN_CANDIDATES),
				HistoryMode.origins, List.of(ViewKey.ORIGIN_FILE, ViewKey.ORIGIN_CANDIDATES));
		// On every view change the bound views of the mode come to the front; a mode missing from
		// the map selects nothing.
		model.getListeners().subscribe(topics -> modeViews.getOrDefault(model.getView(), List.of()).stream()
				.filter(key -> view.getBinding(key) != null).forEach(key -> dock.select(key.getName())), "model-view-changed");

		final Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		final Action exit = (Action)view.getBinding(ViewKey.EXIT);
		final Action hide = new HideFocusedAction(dock);
		// This records the label, so register below finds it and does not create the binding
		// again.
		HideFocusedAction.bindDefaultKeys(accelerators.createAction(ActionId.create("hideFocused"), "Hide Focused Panel"));
		register(accelerators, "open", "Open...", (Action)view.getBinding(ViewKey.OPEN));
		register(accelerators, "exit", "Exit", exit);
		register(accelerators, "configureRefGroups", "Configure Ref Groups...", refGroups);
		register(accelerators, "hideFocused", "Hide Focused Panel", hide);
		register(accelerators, "previousChange", "Previous Change", (Action)view.getBinding(ViewKey.PREVIOUS));
		register(accelerators, "nextChange", "Next Change", (Action)view.getBinding(ViewKey.NEXT));
		ViewBase.createMenu(bar, "&File", (Action)view.getBinding(ViewKey.OPEN), null, exit);
		ViewBase.createMenu(bar, "&View", hide, null, (Action)view.getBinding(ViewKey.PREVIOUS), (Action)view.getBinding(ViewKey.NEXT));
		// The History menu exists only when that binding is a HistoryAction.
		if (view.getBinding(ViewKey.HISTORY) instanceof HistoryAction history) {
			ViewBase.createMenu(bar, "&History", history.getActions().toArray(new Action[0]));
		}
		ViewBase.createMenu(bar, "&Tools", (Action)view.getBinding(ViewKey.SHORTCUTS), refGroups, null, PreferencesDialog.createAction(context.getActions()));
		ViewBase.createMenu(bar, "&Help", new CheckForUpdatesAction(context.getActions()));
		// the development runs' entries (debug.development)
		final Action[] development = Stream.of(ViewKey.RESET, ViewKey.PUSH, ViewKey.CONFIRM, ViewKey.COPY, ViewKey.EXPORT, ViewKey.REVERT)
				.map(view::getBinding).filter(Objects::nonNull).toArray(Action[]::new);
		if (development.length > 0) {
			ViewBase.createMenu(bar, "&Development", development);
		}
		return view;
	}

	/**
	 * Adds the views of the file's history to the window's panels: the blame, the diff of the shown commit, the origin
	 * candidates of the selected line with the origin file, and the line's details with the author's avatar. Each
	 * follows the view model; the blame, diff and origin file are the sources of Previous/Next Change.
	 */
	static void addHistoryPanels(@NotNull MainPanel view, @NotNull ViewServices services, @NotNull RepositoryPool pool, @NotNull Display display)
	{
		final ViewModel model = services.getModel();
		final LineHistoryModel history = new LineHistoryModel(model);
		new OriginsLoader(model, pool);
		view.addPanel(ViewKey.BLAME, (Function<Composite, Control>)parent -> {
			final Composite panel = new Composite(parent, SWT.NONE);
			final EditorArea text = new EditorArea(panel);
			final LineHistoryView blame = LineHistoryView.create(panel, history, text);
			history.addListener(() -> blame.updateFromModel(history));
			// The first fill comes from the current model; later changes come through the
			// listener.
			blame.updateFromModel(history);
			services.getBranches().show(text.getControl(), text::move);
			return panel;
		});
		// the shown commit's diff and the chosen origin's file
		final ViewKey[] diffKeys = {ViewKey.DIFF, ViewKey.ORIGIN_FILE};
		// Paired by index with diffKeys: DIFF with the tags, ORIGIN_FILE with the commits.
		final Branches[] diffSources = {services.getTags(), services.getCommits()};
		for (int i = 0; i < diffKeys.length; i++) {
			// One view per key, made when the panel is added rather than when its control is.
			final DiffView diff = new DiffView(diffKeys[i] == ViewKey.ORIGIN_FILE);
			final Branches source = diffSources[i];
			view.addPanel(diffKeys[i], (Function<Composite, Control>)parent -> {
				final Control control = diff.createControl(parent);
				history.addListener(() -> diff.updateFromModel(model));
				diff.updateFromModel(model);
				source.show(control, diff::move);
				return control;
			});
		}
		view.addPanel(ViewKey.ORIGIN_CANDIDATES, (Function<Composite, Control>)parent -> {
			final OriginCandidatesView candidates = new OriginCandidatesView(model, new Messages(), services.getSettings(), new HelpService());
			final Control control = candidates.createControl(parent);
			history.addListener(() -> candidates.updateFromModel(model));
			model.getListeners().subscribe(topics -> candidates.updateTitles(), "model-origin-progress-changed");
			// the files of the line's commit are a tab of the origins perspective
			model.getListeners().subscribe(topics -> candidates.setFilesVisible(model.getView() == HistoryMode.origins), "model-view-changed");
			candidates.updateFromModel(model);
			return control;
		});
		view.addPanel(ViewKey.DETAILS, (Function<Composite, Control>)parent -> {
			final BlameViewModel details = new BlameViewModel(model, new AvatarCache(ConnectionSettings.fromPreferences(),
					ProxySettings.fromPreferences(), display, services), () -> DATE_FORMATS, new Scheduler(), new BlameColors());
			// in progress from the opening of a position until its blame arrives
			history.addListener(() -> details.setInProgress(model.getBlameLineSet() == null
					|| !model.getBlameLineSet().getRef().equals(model.getBlamePosition().getRef())));
			return details.createControl(parent);
		});
	}

	/**
	 * Adds the log of the model's file: the commit graph of its history, whose selected commit becomes the model's
	 * position; its commits are the last source of previous/next change. The blame itself reaches the model through {@link BlameController#update}, so the controller's view
	 * only reports what goes wrong.
	 */
	static void addLog(@NotNull MainPanel view, @NotNull ViewModel model, @NotNull RepoPath root, @NotNull RepositoryPool pool,
			@NotNull TaskRunner taskRunner, @NotNull Stashes stashes)
	{
		final BlameController controller = new BlameController(model.getBlameCache(), RepoContext.of(null, null, root, null), new BlameView()
		{
			public void clear()
			{
			}

			public void log(String s)
			{
				LOG.warn(s);
			}

			public void show(BlameState state, BlameResult result, int triesLeft, int requestedSize, int selectedIndex, boolean resetSelection)
			{
			}

			public void flush()
			{
			}

			public void setFilter(Object filter)
			{
			}
		});
		view.addPanel(ViewKey.GRAPH, (Function<Composite, Control>)parent -> {
			final CommitGraphPanel log = controller.createLog(parent, model, pool, taskRunner);
			// each commit of the log changed the file: previous/next change step its selection
			stashes.show(log.getControl(), direction -> {
				// Without a selection indexOf gives -1: a direction of 1 then selects the first
				// commit, and -1 is refused.
				final int next = log.getItems().indexOf(log.getSelectedItem()) + direction;
				// Past either end it answers false and the selection stays.
				if (next < 0 || next >= log.getItems().size()) {
					return false;
				}
				log.select(next);
				return true;
			});
			return log.getControl();
		});
	}

	/** Adds the items, if there are any, as one tab group of the given size. */
	private static void addGroup(@NotNull LayoutNode node, @Nullable List<String> ids, int width, int height)
	{
		if (ids != null) {
			// The first id opens the group and the rest join it as leaves of the same size; groups
			// only holds lists with at least one id, so get(0) has an entry.
			final LayoutItem group = node.addItem(ids.get(0), width, height, true);
			ids.subList(1, ids.size()).forEach(id -> group.addLeaf(id, width, height, true));
		}
	}

	/** The services of the window on the repository: the model with its back/forward history, the view settings, the task runner. */
	@NotNull
	static ViewServices createServices(@NotNull Path root, @NotNull ViewModel model, @NotNull TaskRunner taskRunner)
	{
		return new ViewServices(model, new RepoPath(root), new NavigationHistory(model, model.getBlameCache(), () -> DATE_FORMATS), new Settings(), taskRunner);
	}

	/** Gives the window's action its id and label in the key bindings, so the accelerator dialog lists it; an action without a text shows the label. */
	private static void register(@NotNull Accelerators accelerators, @NotNull String id, @NotNull String label, @NotNull Action action)
	{
		final ActionId actionId = ActionId.create(id);
		// An action created before, such as hideFocused, keeps its first label and binding.
		if (!accelerators.labels().containsKey(actionId)) {
			accelerators.createAction(actionId, label);
		}
		accelerators.registry().register(actionId, action, (registered, registeredId) -> {
			registered.setActionId(registeredId);
			// The label is only a fallback; a text the action already has is kept.
			if (registered.getText().isEmpty()) {
				registered.setText(label);
			}
			accelerators.manager().apply(registered);
		});
	}

	@NotNull
	static Shell createWindow(@NotNull Display display, @NotNull Path root)
	{
		final Shell shell = new Shell(display);
		shell.setText(root.toString());
		shell.setLayout(new FillLayout());
		return shell;
	}

	/**
	 * The look and language of the window, before any of it is made: the theme colours (the graph's, then those of
	 * the theme file, theme.properties in the settings directory or else the one shipped), then the translation of
	 * its texts.
	 */
	static void setUpLook(@NotNull Display display)
	{
		// The graph's theme is registered before the colours of the theme file are applied.
		CommitGraphPanel.registerTheme(new ColorMapTheme(display));
		final Path themeFile = Preferences.getSettingsDir().resolve("theme.properties");
		final Properties theme = new Properties();
		// A theme.properties in the settings directory takes the place of the shipped one.
		try (InputStream in = Files.isRegularFile(themeFile) ? Files.newInputStream(themeFile) : Main.class.getResourceAsStream("/theme.properties")) {
			theme.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		catch (IOException ex) {
			LOG.warn("Could not read the theme " + themeFile, ex);
		}
		// Applied even when reading failed, with whatever was loaded, possibly nothing.
		new QPropertyTheme(theme).applyToDisplay(display);
		try {
			// A translation that cannot be read only logs a warning; the window still opens.
			Translator.init(Main.class, LoggerFactory.getLogger("i18n"));
		}
		catch (IOException ex) {
			LOG.warn("Could not read the translation", ex);
		}
	}
}
