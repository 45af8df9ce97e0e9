/*
 * Computes a blame state for one file at one commit. history walks back from the start commit
 * through parent 0 only, recording a version each time the file's blob id or mode differs from its
 * parent's. When the path is missing in a parent, it can follow a rename or copy found by JGit's
 * RenameDetector. compute reverses that newest-first list and passes each version with its
 * predecessor to BlameComputer, then validates the state.
 */
package bravarix;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Blames a file at a commit: walks the file's first-parent history back from the blame position,
 * following renames, and feeds each version that changed the file, oldest first, to BlameComputer.
 */
final class BlameProducer {
  private BlameProducer() {
  }

  /** Builds and validates the blame graph; the position's ref always gets a version. */
  @NotNull
  static BlameState compute(@NotNull GitRepo repo, @NotNull BlamePosition position, boolean reverse, boolean firstParent,
                            @NotNull Charset charset, boolean followRenames) throws IOException {
    final BlameState state = new BlameState(reverse, firstParent, charset, position);
    final BlameComputer computer = new BlameComputer(state, repo, new LineSplitter());
    BlobRef previous = null;
    for (BlobRef version : CollectionUtil.reversed(history(repo.getRepository(), position.getRef(), followRenames))) {
      // The oldest version is passed with a null predecessor, so its lines are blamed on that
      // version alone.
      computer.blame(previous, version, true);
      previous = version;
    }
    state.validate(FeatureFlags.isDebug());
    return state;
  }

  /** Newest first: the start version, then each commit that changed the file's content or mode. */
  private static List<BlobRef> history(Repository repo, RepoRef start, boolean followRenames) throws IOException {
    final List<BlobRef> versions = new ArrayList<>();
    try (RevWalk walk = new RevWalk(repo)) {
      RevCommit commit = walk.parseCommit(ShaUtil.asSha(start.getCommit()));
      String path = start.getPath().getPath();
      TreeWalk entry = TreeWalk.forPath(repo, path, commit.getTree());
      // The start path must exist in the start commit. Otherwise the blame fails before any walk.
      if (entry == null) {
        throw new IOException(path + " not found in " + commit.name());
      }
      ObjectId id = entry.getObjectId(0);
      FileMode mode = entry.getFileMode(0);
      // The start version is always added first, so addVersion never reads from an empty list.
      versions.add(version(commit, path, id, mode));
      while (commit.getParentCount() > 0) {
        final RevCommit parent = walk.parseCommit(commit.getParent(0));
        String parentPath = path;
        entry = TreeWalk.forPath(repo, path, parent.getTree());
        // Renames are looked up only when the tracked path is absent in the parent.
        if (entry == null && followRenames) {
          parentPath = renameSource(repo, parent, commit, path);
          entry = parentPath != null ? TreeWalk.forPath(repo, parentPath, parent.getTree()) : null;
        }
        if (entry == null) {
          // The file does not exist in the parent, either because it was added here or because no
          // rename source was found. The walk stops, and the final addVersion records this commit.
          break;
        }
        // A differing parent blob or mode means the current commit introduced the tracked id and
        // mode. That commit is recorded under its own path, then the parent's id and mode are
        // tracked. Example: root C1 holds b1, C2 and C3 hold b2, and the start is C3. The list
        // becomes [C3], C2 is added when C1's b1 differs, and C1 is added after the loop, giving
        // [C3, C2, C1].
        if (!entry.getObjectId(0).equals(id) || !entry.getFileMode(0).equals(mode)) {
          addVersion(versions, version(commit, path, id, mode));
          id = entry.getObjectId(0);
          mode = entry.getFileMode(0);
        }
        commit = parent;
        path = parentPath;
      }
      addVersion(versions, version(commit, path, id, mode));
    }
    return versions;
  }

  private static void addVersion(List<BlobRef> versions, BlobRef version) {
    // Drops a repeat of the last version. Example: if the start commit's own parent differs, the
    // loop adds the start commit a second time, and this check skips it.
    if (!versions.get(versions.size() - 1).source.equals(version.source)) {
      versions.add(version);
    }
  }

  private static BlobRef version(RevCommit commit, String path, ObjectId id, FileMode mode) {
    return new BlobRef(new RepoRef(ShaUtil.fromObjectId(commit), TreePath.of(path)), id, mode);
  }

  @Nullable
  private static String renameSource(Repository repo, RevCommit parent, RevCommit commit, String path) throws IOException {
    try (TreeWalk walk = new TreeWalk(repo)) {
      walk.setRecursive(true);
      // ANY_DIFF limits the scan to entries that differ between the two trees.
      walk.setFilter(TreeFilter.ANY_DIFF);
      walk.addTree(parent.getTree());
      walk.addTree(commit.getTree());
      final RenameDetector detector = new RenameDetector(repo);
      detector.addAll(DiffEntry.scan(walk));
      for (DiffEntry diff : detector.compute()) {
        if ((diff.getChangeType() == DiffEntry.ChangeType.RENAME || diff.getChangeType() == DiffEntry.ChangeType.COPY)
            && diff.getNewPath().equals(path)) {
          return diff.getOldPath();
        }
      }
    }
    return null;
  }
}
