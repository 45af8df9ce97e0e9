package bravarix;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Completes the File|Open query with the paths of HEAD's files that hold the typed text, whatever its case; a chosen
 * path replaces the query.
 */
class PathCompletionHandler extends TextCompletionHandler {
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.open");

	private final OpenFileDialog owner;

	PathCompletionHandler(@NotNull OpenFileDialog owner) {
		this.owner = owner;
	}

	@Override
	protected void computeProposals(@NotNull TextContext context, @NotNull Control control, @NotNull ResultListener listener) {
		final String typed = context.getTextBeforeCaret();
		// Both sides are lower-cased with Locale.ROOT, so the user's locale does not affect
		// matching. "Src/" matches "src/Main.java", and an empty part matches every path.
		final String part = typed.trim().toLowerCase(Locale.ROOT);
		final Display display = control.getDisplay();
		// the repository may be busy with a search, so the paths are read in the background
		owner.runner.execute(() -> {
			final List<Proposal> proposals = new ArrayList<>();
			final Path workTree = GitRepository.findWorkingTree(owner.workDir, DelegatingFS.INSTANCE);
			if (workTree != null) {
				final GitRepository repository = owner.repositories.open(workTree);
				try {
					for (String path : owner.index.getHeadPaths(repository)) {
						if (path.toLowerCase(Locale.ROOT).contains(part)) {
							proposals.add(new Proposal(path));
						}
					}
				}
				catch (UserException e) {
					LOG.warn("Could not read the files of HEAD", e);
				}
				finally {
					// The repository is released even when reading HEAD's paths fails.
					repository.release();
				}
			}
			// Proposals go back on the UI thread. A disposed control gets nothing, and an empty
			// result is sent as null.
			display.asyncExec(() -> {
				if (!control.isDisposed()) {
					listener.consume(proposals.isEmpty() ? null : new ProposalRequest(context.getStart(), typed, "", proposals));
				}
			});
		});
	}
}
