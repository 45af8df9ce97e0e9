package bravarix;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The File|Open dialog: finds files by a part of their path in the history of the repository and hands back the one
 * chosen, at the commit it was found in. Each change of the query or scope starts a new search in the background;
 * its hits and status reach the dialog through the status job.
 */
class OpenFileDialog {
	/** More hits than this abort the search. */
	static final int MAX_HITS = 500;
	/** Guards the active task and what the tasks hand to the dialog. */
	static final Object stateLock = new Object();

	private static final String HINT = "Enter a part of the file's path.";

	final RepositoryPool repositories;
	final Storage context;
	final TaskRunner runner;
	final HeadPathCache index;
	final Path workDir;
	@Nullable
	private final SearchParams lastResult;

	Shell shell;
	Label statusLabel;
	SearchStatusJob statusJob;
	ActionListener errorShell;
	Consumer<List> resultSink;
	Text query;
	ItemTable table;

	// guarded by stateLock
	Task activeTask;
	List pendingItems;
	String statusText;
	String defaultText;

	private HeadFilter scope = HeadFilter.all;
	private final List<CommitInfo> hits = new ArrayList<>();
	private Path gitDir;
	private RepoRef repoRef;
	private SearchParams result;

	OpenFileDialog(@NotNull RepositoryPool repositories, @NotNull Storage context, @NotNull TaskRunner runner,
			@NotNull HeadPathCache index, @Nullable SearchParams lastResult, @NotNull Path workDir) {
		this.repositories = repositories;
		this.context = context;
		this.runner = runner;
		this.index = index;
		this.lastResult = lastResult;
		this.workDir = workDir;
	}

	/**
	 * The lock is static, so every open dialog and all their tasks share this one monitor.
	 */
	static Object lock() {
		return stateLock;
	}

	/**
	 * A task stops being current when search() replaces it or the dialog's disposal clears it.
	 * That same test is the task's stop signal.
	 */
	static boolean isCurrent(@NotNull OpenFileDialog owner, @NotNull Task task) {
		synchronized (stateLock) {
			return owner.activeTask == task;
		}
	}

	/** Shows a progress message of the task, or with null the count of its hits. */
	static void postStatus(@NotNull OpenFileDialog owner, @Nullable String text, @NotNull Task task) {
		synchronized (stateLock) {
			if (owner.activeTask != task) {
				return;
			}
			// For example, 0 hits give "0 files found.", 1 gives "1 file found." and 2 give "2
			// files found.".
			owner.defaultText = text != null ? text : owner.hits.size() + (owner.hits.size() == 1 ? " file found." : " files found.");
		}
		// A stale task returns before this point, so it never wakes the status job.
		owner.statusJob.requestUpdate();
	}

	/** Hands all hits of the task so far to the dialog. */
	static void addHits(@NotNull OpenFileDialog owner, @NotNull Set<CommitInfo> paths, @NotNull Task task) {
		synchronized (stateLock) {
			if (owner.activeTask != task) {
				return;
			}
			// This replaces rather than appends, because paths holds all of the task's hits so
			// far. A later call with the grown set does not double the rows.
			owner.hits.clear();
			owner.hits.addAll(paths);
			// A copy, so the list the status job reads does not follow later changes to paths.
			owner.pendingItems = new ArrayList<>(paths);
		}
		owner.statusJob.requestUpdate();
	}

	/** Shows a message of the task that stands out, such as a failure, which withdraws its hits; null clears it. */
	void setStatus(@Nullable String text, @NotNull Task task) {
		synchronized (stateLock) {
			if (activeTask != task) {
				return;
			}
			statusText = text;
			// Only a message withdraws the hits; null clears the message and keeps them.
			if (text != null) {
				hits.clear();
				pendingItems = new ArrayList<>();
			}
		}
		statusJob.requestUpdate();
	}

	/**
	 * Opens the dialog over the active window; once it closed, the handler gets the button that closed it.
	 */
	void start(@NotNull ActionTask onFinish) {
		final Display display = Display.getCurrent();
		final Shell parent = display.getActiveShell();
		// Modal over the active window when there is one. Without a parent the dialog is a
		// separate top-level window and blocks nothing.
		shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE)
				: new Shell(display, SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setText("Open");
		shell.setLayout(new GridLayout(1, false));
		// Errors are shown over the parent while it still exists, and over the dialog after the
		// parent is disposed.
		errorShell = () -> parent != null && !parent.isDisposed() ? parent : shell;

		new Label(shell, SWT.NONE).setText("File (a part of its path):");
		query = new Text(shell, SWT.SINGLE | SWT.BORDER);
		query.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new PathCompletionHandler(this).install(query);

		final Composite scopes = new Composite(shell, SWT.NONE);
		scopes.setLayout(new GridLayout(3, false));
		// Each radio button carries its filter as data. The loop near the end of start() compares
		// that data with scope by identity.
		final Button[] scopeButtons = {
				createScope(scopes, "All commits", HeadFilter.all),
				createScope(scopes, "Only HEAD", HeadFilter.onlyHead),
				createScope(scopes, "Not in HEAD", HeadFilter.notInHead)};

		table = new ItemTable(false, shell);
		table.setHeaderVisible(true);
		final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableData.heightHint = 300;
		tableData.widthHint = 700;
		table.getControl().setLayoutData(tableData);
		table.addColumn(new TextColumn("Path") {
			@Override
			public String format(@NotNull Object value) {
				return ((CommitInfo) value).getPath().getPath();
			}
		}, true, 350);
		table.addColumn(new CommitDateColumn(this, "Date", context), true, 130);
		table.addColumn(new RefNamesColumn(this, "Refs"), true, 200);
		resultSink = items -> {
			final List<CommitInfo> rows = new ArrayList<>(items);
			// Rows sort by path and then by newest author date, so two commits of the same path
			// list the later one first.
			rows.sort(Comparator.comparing((CommitInfo info) -> info.getPath().getPath())
					.thenComparing(info -> info.getCommit().getAuthorDate(), Comparator.reverseOrder()));
			table.setItems(rows);
		};

		statusLabel = new Label(shell, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		statusLabel.setText(HINT);
		statusJob = new SearchStatusJob(this, 100, false, statusLabel);

		final Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		buttons.setLayout(new GridLayout(2, true));
		final Button ok = new Button(buttons, SWT.PUSH);
		ok.setText("OK");
		ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ok.setEnabled(false);
		final Button cancel = new Button(buttons, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		shell.setDefaultButton(ok);

		// An array so the listeners can write it. It stays CANCEL unless OK closed the dialog with
		// a choice.
		final int[] code = {SWT.CANCEL};
		table.addSelectionListener(() -> ok.setEnabled(table.getSelectedItem() != null));
		// A default selection in the table, such as a double-click, goes through OK and its
		// checks.
		table.getTableControl().addListener(SWT.DefaultSelection, e -> ok.notifyListeners(SWT.Selection, null));
		ok.addListener(SWT.Selection, e -> {
			// The dialog stays open when no row is selected or no working tree is found.
			if (choose()) {
				code[0] = SWT.OK;
				shell.close();
			}
		});
		cancel.addListener(SWT.Selection, e -> shell.close());
		// Clearing activeTask makes a running search stale, so it stops and its late results are
		// dropped.
		shell.addListener(SWT.Dispose, e -> {
			synchronized (stateLock) {
				activeTask = null;
			}
			statusJob.cancel();
			// asyncExec runs the handler later on the UI thread, after disposal has finished.
			display.asyncExec(() -> onFinish.handleOption(code[0]));
		});

		// The query is restored before the Modify listener is added, so only the explicit search()
		// below runs.
		if (lastResult != null) {
			scope = lastResult.scope;
			query.setText(lastResult.pattern);
			query.selectAll();
		}
		for (Button button : scopeButtons) {
			// Setting a selection from code sends no Selection event, so this starts no search.
			button.setSelection(button.getData() == scope);
		}
		query.addListener(SWT.Modify, e -> search());
		search();
		shell.pack();
		shell.open();
	}

	private Button createScope(@NotNull Composite parent, @NotNull String text, @NotNull HeadFilter filter) {
		final Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		button.setData(filter);
		button.addListener(SWT.Selection, e -> {
			// A radio group also sends Selection to the button being deselected. Only a newly
			// selected button with a different filter searches.
			if (button.getSelection() && scope != filter) {
				scope = filter;
				search();
			}
		});
		return button;
	}

	/** Starts a new search for the query and scope; the running one, if any, stops. */
	private void search() {
		final String pattern = query.getText().trim();
		// Emptied at once so rows of the previous query never show under the new one.
		table.setItems(Collections.emptyList());
		// A blank or whitespace-only query starts no task, and the status shows the hint.
		final SearchFileTask task = pattern.isEmpty() ? null : new SearchFileTask(this, workDir, scope, pattern);
		synchronized (stateLock) {
			// Replacing the active task makes the old one stale, so anything it posts later is
			// ignored.
			activeTask = task;
			hits.clear();
			pendingItems = null;
			statusText = null;
			defaultText = task != null ? "Searching..." : HINT;
		}
		statusJob.requestImmediate();
		if (task != null) {
			// The task polls this check and stops once another search or the dialog's disposal has
			// replaced it.
			runner.execute(() -> task.run(() -> !isCurrent(this, task)));
		}
	}

	/** Takes the selected hit as the result. */
	private boolean choose() {
		final CommitInfo info = (CommitInfo) table.getSelectedItem();
		if (info == null) {
			return false;
		}
		// Resolved when OK is pressed. If workDir lies in no working tree, choose() returns false.
		gitDir = GitRepository.findWorkingTree(workDir, DelegatingFS.INSTANCE);
		repoRef = new RepoRef(info.getCommit().getId(), info.getPath());
		// Trimmed as in search(), so the stored pattern is the one that found the hit.
		result = new SearchParams(workDir.toString(), scope, query.getText().trim(), Collections.emptyList(), true);
		return gitDir != null;
	}

	/** The working tree of the chosen file, or null when none was chosen. */
	@Nullable
	Path getGitDir() {
		return gitDir;
	}

	/** The chosen file at the commit it was found in, or null. */
	@Nullable
	RepoRef getRepoRef() {
		return repoRef;
	}

	/** What the search that found the chosen file was, or null when none was chosen. */
	@Nullable
	SearchParams getResult() {
		return result;
	}

	/**
	 * The file at HEAD, given relative to the working tree or absolute inside it.
	 */
	@NotNull
	static RepoRef findAtHead(@NotNull GitRepository repository, @NotNull Path file) throws UserException {
		// Normalizing both sides accepts relative and absolute paths. With root /r, "src/../a.txt"
		// gives "a.txt", while "/x/a.txt" gives "../x/a.txt" and is rejected.
		final Path root = repository.getPath().toAbsolutePath().normalize();
		final Path relative = root.relativize(root.resolve(file).normalize());
		// Git tree paths always use '/'.
		final String path = relative.toString().replace(java.io.File.separatorChar, '/');
		final GitObjectId head = repository.getHead();
		try {
			// A null head, a path outside the root, or the root itself all fall through to the
			// error below.
			if (head != null && !relative.startsWith("..") && !path.isEmpty()) {
				final GitRepo repo = repository.getRepository();
				try (TreeWalk walk = TreeWalk.forPath(repo.getRepository(), path,
						GitRepo.getCommit(repo, ShaUtil.asSha(head)).getTree())) {
					// forPath returns null for a missing path; a directory is rejected as well.
					if (walk != null && !walk.isSubtree()) {
						return new RepoRef(head, TreePath.of(path));
					}
				}
			}
		}
		catch (IOException e) {
			throw new UserException(e);
		}
		throw new UserException("'" + file + "' is not a file in HEAD.");
	}
}
