/*
 * Wraps JGit's RenameDetector, configured from three properties, to find renames and copies. Input
 * comes either from a prepared list of file changes or from a diff of two trees. Both paths feed
 * add and delete entries into computeRenames. It runs the detector under a cancellable monitor and
 * collects the RENAME and COPY results into a RenameIndex keyed by new path. Each instance holds
 * one TreeWalk and one RenameDetector that every call resets, so an instance should not serve
 * concurrent calls. When the enabled flag is off, detectRenames returns an empty index and
 * findRename returns null.
 */
package bravarix;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.IntProp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;
import lombok.SneakyThrows;
import org.eclipse.jgit.api.errors.CanceledException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides rename detection for TreePath-paths, based on JGit's rename detection.
 * <p/>
 * Note that rename detection relies on finding which files were added/deleted, not modified.
 */
public class RenameDetection {
  private static final Logger log = LoggerFactory.getLogger("smartgit.log.rename");

  /**
   * These properties are read in create and createRenameDetector, so a changed setting applies
   * only to instances made afterwards.
   */
  private static final BooleanProp renameDetectionEnabledProp = new RenameDetectionEnabledProp();
  private static final IntProp contentDetectionFileLimitProp = new RenameFileLimitProp();
  private static final IntProp similarityThresholdProp = new SimilarityThresholdProp();

  private final TreeWalk treeWalk;
  private final RenameDetector renameDetector;
  private final boolean enabled;

  public static RenameDetector createRenameDetector(final GitRepo repository) {
    final RenameDetector renameDetector = new RenameDetector(repository.getObjectReader(),
                                                             repository.getConfig().get(DiffConfig.KEY));
    final int similarityThreshold = similarityThresholdProp.getValue();
    // A negative threshold, including the property's default of -1, falls back to a score of 50.
    // For example, 60 requires a score of at least 60, and 0 accepts any pairing.
    if (similarityThreshold >= 0) {
      renameDetector.setRenameScore(similarityThreshold);
    }
    else {
      renameDetector.setRenameScore(50);
    }
    // Limits how many added or removed files get content comparison; computeRenames logs when the
    // limit was exceeded.
    renameDetector.setRenameLimit(contentDetectionFileLimitProp.getValue());
    return renameDetector;
  }

  public static RenameDetection create(final GitRepo repository) {
    final TreeWalk treeWalk = repository.newTreeWalk();
    // Recursive, so the walk yields files inside subdirectories rather than the subtree entries
    // themselves.
    treeWalk.setRecursive(true);
    final RenameDetector renameDetector = createRenameDetector(repository);

    return new RenameDetection(treeWalk, renameDetector, renameDetectionEnabledProp.getValue());
  }

  private RenameDetection(final TreeWalk treeWalk,
                          final RenameDetector renameDetector,
                          final boolean enabled) {
    this.treeWalk = treeWalk;
    this.renameDetector = renameDetector;
    this.enabled = enabled;
  }

  /**
   * Detects renames and copies among the given file changes.
   */
  @SneakyThrows
  public RenameIndex detectRenames(final List fileChanges,
                                   @NotNull CancelChecker cancelChecker) {
    if (!enabled) {
      return new RenameIndex(new HashMap());
    }

    try {
      final List diffEntries = new ArrayList();
      for (FileChange change : (List<FileChange>)fileChanges) {
        // Ignore submodules:
        if (FileMode.fromBits(change.getNewMode()) == FileMode.GITLINK || FileMode.fromBits(change.getOldMode()) == FileMode.GITLINK) {
          continue;
        }
        final DiffEntry.ChangeType changeType = change.getChangeType();
        // COPY and RENAME inputs are fed as plain additions, so the detector works out their
        // source again. MODIFY and null change types are dropped, because only additions and
        // deletions can pair up.
        if (changeType == DiffEntry.ChangeType.ADD || changeType == DiffEntry.ChangeType.COPY || changeType == DiffEntry.ChangeType.RENAME) {
          diffEntries.add(FileDiffEntry.add(change.getPath(), change.getObjectId()));
        }
        else if (changeType == DiffEntry.ChangeType.DELETE) {
          diffEntries.add(FileDiffEntry.delete(change.getPath(), change.getObjectId()));
        }
      }
      return computeRenames(diffEntries, cancelChecker);
    }
    catch (IOException e) {
      // IOExceptions from reading objects are rethrown as UserException.
      throw new UserException(e);
    }
  }

  @Nullable
  @SneakyThrows
  public RenameInfo findRename(final ObjectId oldObjectId,
                               final ObjectId newObjectId,
                               final TreePath newFile) {
    if (!enabled) {
      return null;
    }

    try {
      // Points the shared walk at the two trees, old first, which DiffEntry.scan treats as the old
      // and the new side.
      resetTreeWalk(oldObjectId, newObjectId);

      // don't try to detect renames for modified files
      // the list returned by DiffEntry.scan contains ADD, MODIFY and DELETE
      // filter out everything that is not applicable for rename detection
      final List filteredList = new ArrayList();
      final List scanList = DiffEntry.scan(treeWalk);
      for (Object aScanList : scanList) {
        final DiffEntry diffEntry = (DiffEntry)aScanList;
        final DiffEntry.ChangeType changeType = diffEntry.getChangeType();
        // Every deletion stays as a possible source, but an addition is kept only when it is
        // newFile itself. The detector then pairs sources with that single target.
        if (changeType != DiffEntry.ChangeType.MODIFY) {
          if (changeType != DiffEntry.ChangeType.ADD) {
            filteredList.add(diffEntry);
          }
          else {
            final TreePath checkedFile = TreePath.fromPath(diffEntry.getNewPath());
            if (checkedFile.equals(newFile)) {
              filteredList.add(diffEntry);
            }
          }
        }
      }

      // Uses the NOOP checker, so this lookup cannot be cancelled.
      final RenameIndex index = computeRenames(filteredList, CancelChecker.NOOP);
      return index.findByNewPath(newFile);
    }
    catch (IOException e) {
      throw new UserException(e);
    }
  }

  @NotNull
  private RenameIndex computeRenames(final List diffEntries,
                                     @NotNull CancelChecker cancelChecker) throws IOException {
    final Map renames = new HashMap();

    long startTime = System.currentTimeMillis();
    // Reset first, so entries added by an earlier call are not mixed into this run.
    renameDetector.reset();
    renameDetector.addAll(diffEntries);
    final List entries;
    try {
      // The monitor lets the cancel checker stop JGit's work; JGit's checked CanceledException is
      // rethrown unchecked.
      entries = renameDetector.compute(new CancelCheckMonitor(cancelChecker));
    }
    catch (CanceledException e) {
      throw new UncheckedCancelledException(e);
    }
    // Exceeding the limit is only logged, not raised.
    if (renameDetector.isOverRenameLimit()) {
      log.warn("Rename limit (" + renameDetector.getRenameLimit() + ") exceeded: " + diffEntries.size() + " diff entries.");
    }
    for (Object entry1 : entries) {
      final DiffEntry entry = (DiffEntry)entry1;

      if (log.isDebugEnabled()) {
        log.debug("  " + entry.toString());
      }

      final DiffEntry.ChangeType changeType = entry.getChangeType();
      // ADD, DELETE and MODIFY results are skipped; only paired results enter the index.
      if (changeType == DiffEntry.ChangeType.RENAME || changeType == DiffEntry.ChangeType.COPY) {
        final TreePath oldPath = TreePath.fromPath(entry.getOldPath());
        final TreePath newPath = TreePath.fromPath(entry.getNewPath());

        final ObjectId oldId = Assertions.notNull(entry.getOldId().toObjectId());
        final GitObjectId oldBlobId = ShaUtil.fromObjectId(oldId);
        final RenameInfo info = new RenameInfo(oldPath,
                                               oldBlobId,
                                               entry.getScore(),
                                               changeType == DiffEntry.ChangeType.COPY);
        // Keyed by new path; if two results share a new path, the later one overwrites the earlier
        // one.
        renames.put(newPath, info);
      }
    }
    if (log.isDebugEnabled()) {
      log.debug(" ... done in " + (System.currentTimeMillis() - startTime) + "ms.");
    }

    return new RenameIndex(renames);
  }

  private void resetTreeWalk(final ObjectId oldObjectId,
                             final ObjectId newObjectId) throws IOException {
    if (log.isDebugEnabled()) {
      log.debug("Calculating renames for " + oldObjectId + " and " + newObjectId);
    }

    // Recursive mode is set again before each reset of the shared walk, so file entries inside
    // subdirectories are produced.
    treeWalk.setRecursive(true);
    treeWalk.reset(new ObjectId[] {oldObjectId, newObjectId});
  }
}
