package bravarix;

import com.miratra.exec.io.Utf8Detector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Works out the origins of the selected line for the view model while blame+origins or origins is shown: the
 * candidates among the changes of the line's commit (OriginCalculator, with the in-place match of
 * LinesMatchCreator), and for the chosen candidate the origin file's contents, so the model highlights the matched
 * lines in both files.
 */
final class OriginsLoader implements TopicListener {
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.core.origins.calculation");

	private final ViewModel model;
	private final RepositoryPool pool;
	private final Scheduler scheduler = new Scheduler();
	private boolean busy;
	@Nullable private LinesMatch loadedMatch;
	@Nullable private FileRef loadedFile;

	OriginsLoader(@NotNull ViewModel model, @NotNull RepositoryPool pool) {
		this.model = model;
		this.pool = pool;
		// Each data or view change of the model may schedule an update.
		model.getListeners().subscribe(this, "model-data-changed", "model-view-changed");
	}

	/** The work runs after the change's sender is done, so it may take the repository from the pool. */
	@Override
	public void event(@NotNull Set<String> topics) {
		// Events raised while update() runs, such as by its own model setters, are ignored so it
		// does not reschedule itself.
		if (!busy) {
			scheduler.schedule(this::update);
		}
	}

	private void update() {
		final BlameRevision shown = model.getBlameLineSet();
		// Until the blame of the position arrives the model still holds the old one.
		if ((model.getView() != HistoryMode.blameOrigin && model.getView() != HistoryMode.origins) || shown == null
				|| !shown.getRef().equals(model.getBlameLine().getRef())) {
			return;
		}
		// busy is set only after the checks, so events during an early return can still schedule
		// work.
		busy = true;
		// The handle is closed on every exit, including exceptions.
		try (RepositoryHandle handle = new RepositoryHandle(model.getBlamePosition().getRepository().getPath(), pool)) {
			// Candidates are recalculated only when the blamed line differs from the one the
			// stored matches belong to.
			if (!model.getBlameLine().equals(model.getLinesMatchKey())) {
				findCandidates(handle, shown);
			}
			// Compared by identity, so any new match or file object reloads the origin.
			if (model.getOriginLinesMatch() != loadedMatch || model.getOriginFile() != loadedFile) {
				loadOrigin(handle.getRepository());
			}
		}
		catch (UserException | IOException ex) {
			// Failures are only logged; the model keeps what it had.
			LOG.warn("Could not work out the origins of " + model.getBlameLine(), ex);
		}
		finally {
			busy = false;
		}
	}

	private void findCandidates(RepositoryHandle handle, BlameRevision shown) throws UserException, IOException {
		final BlameLocation position = model.getBlameLine();
		final BlameLine line = position.getLine() != null ? shown.getLine(position.getLine()) : null;
		final BlameRequest commit = line != null ? line.getOrigin() : null;
		// With no line, no commit for it, or no blame data, the model gets empty matches for the
		// position.
		if (commit == null || model.getBlameData() == null) {
			model.setCommitLinesMatches(position, null, List.of(), List.of(), null);
			return;
		}
		final List<FileRef> files = changes(handle.getRepository(), commit.getRevision());
		final LinesMatch inPlace = (LinesMatch) LinesMatchCreator.createLinesMatch(line, shown.getRequest(), model.getBlameData(), false, true)
				.getFirst();
		// An array so the progress callback can count; each call reports 1, 2, 3 and so on.
		final int[] hunks = {0};
		final List<OriginCandidate> candidates = new OriginCalculator(commit.getRef().getPath(), commit.getRef().getCommit(),
				EditorArea.decode(model.getBlameLineSources(), model.getCharsetOrDefault()), 0, position.getLine(),
				model.getCharsetOrDefault(), new LineMatcher(), inPlace)
				.calculate(files, handle, () -> model.setOriginProgress(++hunks[0]), TaskMonitor.NONE);
		model.setCommitLinesMatches(position, commit.getRef(), candidates, files, null);
	}

	/**
	 * The files the commit changed against its first parent, with their changed regions; a file's previous side is at
	 * the commit that last changed it, as the origin calculator's matches have it.
	 */
	@NotNull
	static List<FileRef> changes(@NotNull GitRepository repository, @NotNull Revision commit) throws IOException {
		final GitRepo repo = repository.getRepository();
		final List<FileRef> files = new ArrayList<>();
		final GitObjectId parent = commit.getParentId();
		// A commit without a parent yields no files.
		if (parent == null) {
			return files;
		}
		try (TreeWalk walk = new TreeWalk(repo.getRepository())) {
			walk.addTree(GitRepo.getCommit(repo, ShaUtil.asSha(parent)).getTree());
			walk.addTree(GitRepo.getCommit(repo, ShaUtil.asSha(commit.getId())).getTree());
			// Recursive, so entries are files and never directories.
			walk.setRecursive(true);
			// This scan detects no renames, so a moved file shows up as a deletion plus an
			// addition.
			for (DiffEntry entry : DiffEntry.scan(walk)) {
				final boolean added = entry.getChangeType() == DiffEntry.ChangeType.ADD;
				final boolean deleted = entry.getChangeType() == DiffEntry.ChangeType.DELETE;
				// A deleted file has only its old path.
				final RepoRef ref = new RepoRef(commit.getId(), TreePath.fromPath(deleted ? entry.getOldPath() : entry.getNewPath()));
				// previous is at the commit that last changed the old path, searched from the
				// parent, and not at the parent itself.
				final RepoRef previous = added ? null : new RepoRef(new ChangeCommitFinder(repository).findChangeCommit(
						new RepoRef(parent, TreePath.fromPath(entry.getOldPath())), ParentMode.PRIMARY_PARENT_ONLY, TaskMonitor.NONE),
						TreePath.fromPath(entry.getOldPath()));
				// A missing side is read as empty bytes, which the binary test below treats as
				// text.
				final byte[] oldBytes = added ? new byte[0] : read(repo, entry.getOldId().toObjectId());
				final byte[] newBytes = deleted ? new byte[0] : read(repo, entry.getNewId().toObjectId());
				final boolean binary = RawText.isBinary(oldBytes) || RawText.isBinary(newBytes);
				InlineChanges regions = null;
				// Regions are built only for text files present on both sides. Additions,
				// deletions and binary files carry null.
				if (!added && !deleted && !binary) {
					regions = new InlineChanges(DiffAligner.align(lines(oldBytes), lines(newBytes)), ref, previous, null);
				}
				files.add(new FileRef(ref, previous, added ? ChangeKind.ADDITION : deleted ? ChangeKind.DELETION : ChangeKind.CHANGE, regions, binary));
			}
		}
		return files;
	}

	private static byte[] read(GitRepo repo, ObjectId blob) throws IOException {
		return repo.getRepository().open(blob).getBytes();
	}

	private static LineSet lines(byte[] bytes) {
		// The byte-order mark is skipped before the bytes are split into lines.
		return lines(new LineSplitter().split(bytes, Utf8Detector.bomLength(bytes)));
	}

	private static LineSet lines(List<TextLine> text) {
		final LineSet set = new LineSet();
		for (TextLine line : text) {
			set.add(line.getSource());
		}
		return set;
	}

	/** Hands the model the chosen candidate's origin file, before and after its commit, with the changes between. */
	private void loadOrigin(GitRepository repository) throws UserException {
		// Recorded before the checks, so an empty choice is not checked again until the model's
		// match or file changes.
		loadedMatch = model.getOriginLinesMatch();
		loadedFile = model.getOriginFile();
		final RepoRef before = model.getOriginFileCommit();
		if (before == null || loadedFile == null) {
			return;
		}
		final RepoRef after = model.getOriginFileCommitNew();
		final ContentLoader loader = new ContentLoader(false);
		final List<TextLine> parentLines = (List<TextLine>) ContentLoader.load(before, repository, loader).getFirst();
		// With no newer side, the after-lines are empty.
		final List<TextLine> lines = after != null ? (List<TextLine>) ContentLoader.load(after, repository, loader).getFirst() : List.of();
		final RepoRef current = after != null ? after : loadedFile.getRef();
		// the changes from the match's previous side, which for an in-place match may be older than the file's
		InlineChanges changes = loadedFile.getInlineChanges();
		// Realigned only when the file's changes start at a different ref than before. A file
		// without changes keeps null.
		if (changes != null && !changes.getRef().equals(before)) {
			changes = new InlineChanges(DiffAligner.align(lines(parentLines), lines(lines)), current, before, null);
		}
		model.setOriginContent(model.getBlameLine(), before.getCommit(), new BlameContent(parentLines, lines, changes,
				new BlameRequest(repository.getCommit(before.getCommit()), before.getPath()),
				new BlameRequest(repository.getCommit(current.getCommit()), current.getPath())), loadedFile, loadedMatch);
	}
}
