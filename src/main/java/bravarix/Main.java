package bravarix;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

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

	private Main()
	{
	}

	public static void main(String[] args)
	{
		if (args.length < 1) {
			System.err.println("Usage: bravarix.Main <repository-dir> [file]");
			System.exit(1);
		}

		final SharedRepositoryPool pool = new SharedRepositoryPool();
		final GitRepository repository;
		try {
			repository = openRepository(pool, Paths.get(args[0]));
		}
		catch (UserException ex) {
			System.err.println(ex.getMessage());
			System.exit(1);
			return;
		}

		final Display display = new Display();
		Context.init(display);
		try {
			final Shell shell = createWindow(display, repository);
			shell.open();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}
		finally {
			repository.release();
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

	@NotNull
	static Shell createWindow(@NotNull Display display, @NotNull GitRepository repository)
	{
		final Shell shell = new Shell(display);
		shell.setText(repository.getPath().toString());
		shell.setLayout(new FillLayout());
		return shell;
	}
}
