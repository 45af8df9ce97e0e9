package bravarix;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Starts the program: {@code Main <repository-dir> [file]}.
 */
public final class Main
{
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.main");
	private static final DateFormatProvider.Formats DATE_FORMATS = new DateFormatProvider.Formats("yyyy-MM-dd HH:mm");

	private Main()
	{
	}

	public static void main(String[] args)
	{
		if (args.length < 1) {
			System.err.println("Usage: bravarix.Main <repository-dir> [file]");
			System.exit(1);
		}

		// The pool lets one user at a time hold a repository, so the window keeps the path and takes the repository
		// from the pool when it needs it.
		final SharedRepositoryPool pool = new SharedRepositoryPool();
		final Path root;
		final RefMapping mapping;
		try {
			final GitRepository repository = openRepository(pool, Paths.get(args[0]));
			try {
				root = repository.getPath();
				mapping = RefMapping.load(repository.getRepository());
			}
			finally {
				repository.release();
			}
		}
		catch (UserException ex) {
			System.err.println(ex.getMessage());
			System.exit(1);
			return;
		}

		final Display display = new Display();
		Context.init(display);
		final Accelerators accelerators = createAccelerators(Preferences.getSettingsDir());
		try {
			final ProcessListener taskRunner = Executors.newCachedThreadPool(runnable -> {
				final Thread thread = new Thread(runnable, "tasks");
				thread.setDaemon(true);
				return thread;
			})::execute;
			final ViewModel model = new ViewModel(new BlameCache(), new TopicRouter(), () -> DATE_FORMATS, new SettingsBuilder());
			model.setWhitespaceMode(mapping);

			final Shell shell = createWindow(display, root);
			shell.open();
			ConfigureRefGroupsDialog.openIfNotSuppressed(new RepoPath(root), pool, model, new PreferenceStore(), LOG::error, taskRunner,
			                                             new UiDispatcher(() -> shell));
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
		final Path root = GitRepository.findWorkingTree(dir.toAbsolutePath().normalize(), DelegatingFS.INSTANCE);
		if (root == null) {
			throw new UserException("'" + dir + "' is not a Git repository.");
		}
		final GitRepository repository = pool.open(root);
		try {
			TreeCache.open(repository.getRepository());
		}
		catch (IOException ex) {
			LOG.warn("Could not fill the commit node cache", ex);
		}
		return repository;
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
			labels.put(id, label);
			return registry.createAction(id, label);
		}

		/** The window's Customize Accelerators action; once the dialog saved, the registered actions get their new keys. */
		@NotNull
		Action customize(@NotNull ActionSet window, @NotNull Settings settings, @NotNull ViewOptions options)
		{
			final Action action = new AcceleratorsContribution(manager, labels, registry::getKeyBinding, settings, window, options);
			registry.register(AcceleratorsContribution.key, action, (registered, id) -> {
				registered.setText(labels.get(id));
				manager.apply(registered);
			});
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
		TextCompletionHandler.setTrigger(settings.getCompletionKeyStroke());
		final Accelerators accelerators = new Accelerators(registry, new AcceleratorManager(settings.getMainKeymap(), registry), new LinkedHashMap<>());
		AcceleratorsContribution.contribute((id, label, actions) -> accelerators.createAction(id, label), registry);
		return accelerators;
	}

	@NotNull
	static Shell createWindow(@NotNull Display display, @NotNull Path root)
	{
		final Shell shell = new Shell(display);
		shell.setText(root.toString());
		shell.setLayout(new FillLayout());
		return shell;
	}
}
