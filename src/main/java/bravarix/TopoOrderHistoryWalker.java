/*
 * Walks commit history backwards from root commits, tracing chosen paths through the parents and
 * handing each commit once to a HistoryVisitor. Each CommitNode carries PathEntry objects.
 * walkHistory compares each entry segment by segment with the parent's entry for the same path,
 * keeps the strongest change per parent, and pushes entries into the parents. When a path looks
 * newly added, it follows renames or walks the primary-parent chain instead. The ParentMode
 * decides which parents are queued and whether a commit counts as changing the paths. The
 * processed and rename counters belong to the instance and accumulate across calls.
 */
package bravarix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevFlag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TopoOrderHistoryWalker {
  /**
   * Missing-object errors are logged here and then treated as an absent or unchanged path instead
   * of being thrown.
   */
  static final Logger LOG = LoggerFactory.getLogger("smartgit.log.core");

  private final ParentMode parentMode;
  /**
   * CommitWalk reads this field, so every parsed commit is whatever this factory returns, and the
   * casts to CommitNode rely on that.
   */
  final CommitFactory commitFactory;
  private final boolean followRenames;
  /**
   * When set, a path added against a parent, with no rename found, is not carried into that parent
   * directly but is searched for further up through traceAddition.
   */
  private final boolean dropAdded;
  /**
   * The depth handed to traceAddition: 0 disables the search, and n examines up to n + 1 primary
   * ancestors.
   */
  private final int renameDepth;

  /**
   * Joins segments with "/" and no leading slash; for example {"src", "a.txt"} gives "src/a.txt",
   * and an empty array gives an empty path.
   */
  public static TreePath joinPath(String[] parts) {
    StringBuilder result = new StringBuilder();
    for (String part : parts) {
      if (result.length() > 0)
        result.append("/");
      result.append(part);
    }
    return TreePath.of(result.toString());
  }

  /**
   * Counts rename lookups attempted, not renames found; walkHistory never resets it or
   * processedCount.
   */
  private final Counter renameCounter = new Counter(0);
  private int processedCount;

  public TopoOrderHistoryWalker(ParentMode mode, CommitFactory commitFactory, boolean followRenames, boolean dropAdded,
      int renameDepth) {
    this.parentMode = mode;
    this.commitFactory = commitFactory;
    this.followRenames = followRenames;
    this.dropAdded = dropAdded;
    this.renameDepth = renameDepth;
  }

  public void walkHistory(@NotNull GitRepo repo, @NotNull NodeCacheView cache, @NotNull Collection roots,
      @NotNull HistoryVisitor visitor, @NotNull CancelChecker cancelChecker) throws IOException {
    // Null turns every later detectRename call into a no-op.
    RenameDetection renameDetection = followRenames ? RenameDetection.create(repo) : null;
    RevWalk revWalk = new CommitWalk(this, repo.getObjectReader());
    ObjectReader reader = revWalk.getObjectReader();
    CommitQueue queue = new CommitQueue(cache);
    Set addedRoots = new HashSet();
    // Several roots may share a commit: each one adds its path (addEntry skips a path already
    // present), but the commit is queued only once.
    for (RepoRef root : (Collection<RepoRef>) roots) {
      GitObjectId commitId = root.getCommit();
      CommitNode node = (CommitNode) revWalk.parseCommit(ShaUtil.asSha(commitId));
      addEntry(node, new PathEntry(root.getPath().getSegments()));
      if (!addedRoots.add(commitId))
        continue;
      queue.add(node);
    }
    // The same commit can be queued again through another child, so this flag makes sure it is
    // processed only once.
    RevFlag flag = revWalk.newFlag("processed");
    while (true) {
      cancelChecker.checkCancelled();
      CommitNode node = queue.poll();
      if (node == null)
        break;
      if (node.has(flag))
        continue;
      node.add(flag);
      processedCount++;
      // Roots always get an entry and enqueueCommit skips entry-less parents, so every polled
      // commit has at least one entry.
      Assertions.check(node.entries.length > 0);
      for (PathEntry pathEntry : node.entries) {
        // Computed only when no value was propagated in: true when every segment of the path has a
        // non-zero id in this commit.
        if (pathEntry.included == null)
          pathEntry.included = hasAllObjects(pathEntry, reader, node);
      }
      // After ordering, index 0 is treated as the primary parent throughout.
      RevCommit[] parents = CommitOrder.orderParents(node);
      List traceCommitLog = new ArrayList();
      // Per parent, the strongest change over all entries; null means every traced path is
      // unchanged against that parent.
      ChangeKind[] allChanges = new ChangeKind[parents.length];
      for (int pIndex = 0; pIndex < parents.length; pIndex++) {
        CommitNode parent = (CommitNode) parents[pIndex];
        // The parent's tree is needed both for the comparison and for the rename lookup.
        if (parent.getTree() == null) {
          revWalk.parseCommit(parent);
        }
        for (PathEntry entry : node.entries) {
          PathEntry parentEntry = findEntry(parent, entry.path);
          if (parentEntry == null) {
            // A fresh entry stands for the path in a parent that no earlier child has reached yet.
            parentEntry = new PathEntry(entry.path);
          }
          NodeState child = new NodeState(entry, reader, node);
          NodeState parentState = new NodeState(parentEntry, reader, parent);
          ChangeKind changeKind = compareTrees(child, parentState, 0);
          allChanges[pIndex] = maxChange(changeKind, allChanges[pIndex]);
          if (changeKind == ChangeKind.ADDITION) {
            String[] path = null;
            // Parent 0 is handled first, so allChanges[0] is final here; a secondary parent gets a
            // rename lookup only when the primary parent showed some change.
            if (pIndex == 0 || allChanges[0] != null)
              path = detectRename(entry.path, node, parent, renameDetection, renameCounter);
            if (path != null) {
              parentEntry = new PathEntry(path);
            } else if (dropAdded) {
              parentEntry = null;
            }
          } else if (changeKind == ChangeKind.DELETION) {
            // A path deleted in the child exists in the parent, so the parent's entry is marked
            // included.
            parentEntry.included = true;
          } else {
            // For a change or no change, the parent entry is included if it already was or if the
            // child's is; for example, a parent's false and a child's true give true.
            if (parentEntry.included == null)
              parentEntry.included = false;
            parentEntry.included = parentEntry.included || entry.included;
          }
          if (parentEntry != null) {
            addEntry(parent, parentEntry);
          } else {
            List addedInParents = traceAddition(node, entry, renameDetection, revWalk, reader, renameDepth,
                renameCounter);
            if (addedInParents != null) {
              for (SelectionResult result : (List<SelectionResult>) addedInParents) {
                addEntry((CommitNode) result.getFirst(), (PathEntry) result.getSecond());
              }
              // The counterpart becomes the entry of the last and farthest ancestor examined.
              parentEntry = (PathEntry) ((SelectionResult) addedInParents.get(addedInParents.size() - 1)).getSecond();
            } else {
              parentEntry = null;
            }
          }
          // With several parents this is overwritten for each parent, so the entry from the last
          // parent compared remains.
          entry.counterpart = parentEntry;
        }
      }
      // True when any traced path fully exists in this commit.
      boolean included = false;
      for (PathEntry entry : node.entries) {
        included |= entry.included;
      }
      boolean changedAll = false;
      if (parents.length == 1 || parentMode == ParentMode.PRIMARY_PARENT_ONLY) {
        if (parents.length >= 1) {
          enqueueCommit(queue, parents, 0, traceCommitLog);
          changedAll |= allChanges[0] != null;
        } else {
          // A commit with no parents counts as a change when any traced path exists in it.
          changedAll = included;
        }
      } else if (parents.length > 1) {
        // find the only secondary parent in which the paths are unchanged, if there is exactly one
        RevCommit singleValidParent = null;
        int validParentIndex = -1;
        for (int i = 1; i < parents.length; i++) {
          if (allChanges[i] != null)
            continue;
          if (singleValidParent == null) {
            singleValidParent = parents[i];
            validParentIndex = i;
          } else {
            singleValidParent = null;
            validParentIndex = -1;
            break;
          }
        }
        // Every parent is followed, and only the primary parent's change decides changedAll.
        if (parentMode == ParentMode.ALL_PARENTS) {
          for (int i = 0; i < parents.length; i++) {
            enqueueCommit(queue, parents, i, traceCommitLog);
          }
          changedAll |= allChanges.length > 0 && allChanges[0] != null;
        } else {
          // The primary parent is unchanged, so only it is followed and the commit is not marked
          // as a change.
          if (allChanges[0] == null) {
            enqueueCommit(queue, parents, 0, traceCommitLog);
          } else if (singleValidParent != null) {
            if (parentMode == ParentMode.UNCHANGED_AND_PRIMARY_PARENT
                || (parentMode == ParentMode.UNCHANGED_AND_PRIMARY_PARENT_EXCEPT_FOR_ADDITION_IN_MERGE
                    && allChanges[0] != ChangeKind.ADDITION)) {
              enqueueCommit(queue, parents, 0, traceCommitLog);
              changedAll = true;
            }
            // Prevents queuing and logging the same commit twice when it is listed both as the
            // primary parent and as that secondary parent.
            if (parents[0] != singleValidParent)
              enqueueCommit(queue, parents, validParentIndex, traceCommitLog);
          } else {
            // The primary parent changed and zero or several secondary parents are unchanged, so
            // all parents are followed and the commit counts as a change.
            changedAll = true;
            for (int i = 0; i < parents.length; i++) {
              enqueueCommit(queue, parents, i, traceCommitLog);
            }
          }
        }
      }
      // One record per entry: the joined path, the counterpart's path or null, and the id and mode
      // of the path's last segment.
      ChangeRecord[] changes = new ChangeRecord[node.entries.length];
      for (int i = 0; i < node.entries.length; i++) {
        PathEntry entry = node.entries[i];
        String[] path = entry.path;
        int length = path.length;
        PathEntry counterpart = entry.counterpart;
        TreePath counterPath = (counterpart != null) ? joinPath(counterpart.path) : null;
        // Index length - 1 reads the id and mode of the last path part, so the path must not be empty.
        changes[i] = new ChangeRecord(joinPath(path), counterPath, entry.objectIds[length - 1], entry.fileModes[length - 1]);
      }
      // Each followed parent must appear in the log exactly once.
      Assertions.check((new HashSet(traceCommitLog)).size() == traceCommitLog.size());
      // When no parent was followed, for example because none had entries, an included path makes
      // this commit count as a change.
      if (traceCommitLog.size() == 0 && included)
        changedAll = true;
      // A false return from the visitor ends the walk.
      if (!visitor.visit(node, changes, traceCommitLog, changedAll))
        break;
    } 
  }

  public int getProcessedCount() {
    return this.processedCount;
  }

  public int getRenameCount() {
    return this.renameCounter.get();
  }

  /**
   * A parent without entries has no traced path, so it is neither queued nor logged.
   */
  private void enqueueCommit(CommitQueue queue, RevCommit[] parents, int idx, List traceCommits) {
    CommitNode commit = (CommitNode) parents[idx];
    if (commit.entries.length == 0)
      return;
    queue.add(commit);
    traceCommits.add(commit);
  }

  /**
   * The first entry for a path wins: a later entry with equal segments is dropped and never
   * stored. The array grows by copying into one larger by one.
   */
  private static void addEntry(CommitNode node, PathEntry newEntry) {
    PathEntry retained = findEntry(node, newEntry.path);
    if (retained != null)
      return;
    PathEntry[] oldEntries = node.entries;
    PathEntry[] newEntries = new PathEntry[oldEntries.length + 1];
    System.arraycopy(oldEntries, 0, newEntries, 0, oldEntries.length);
    newEntries[newEntries.length - 1] = newEntry;
    node.entries = newEntries;
  }

  @Nullable
  private static PathEntry findEntry(CommitNode node, String[] entryPath) {
    for (PathEntry pathEntry : node.entries) {
      if (Arrays.equals(pathEntry.path, entryPath))
        return pathEntry;
    }
    return null;
  }

  /**
   * A zero id at any segment means the path or one of its directories is absent in this commit. A
   * missing object is logged and also gives false.
   */
  private static boolean hasAllObjects(PathEntry entry, ObjectReader reader, CommitNode node) {
    try {
      NodeState child = new NodeState(entry, reader, node);
      for (int i = 0; i < child.ids.length; i++) {
        if (ObjectId.zeroId() == child.objectId(i))
          return false;
      }
      return true;
    } catch (MissingObjectException exc) {
      LOG.error(exc.getMessage());
      return false;
    }
  }

  @NotNull
  static String readName(CanonicalTreeParser iterator) {
    int ofs = iterator.getNameOffset();
    int ln = iterator.getNameLength();
    byte[] bytes = new byte[ofs + ln];
    iterator.getName(bytes, ofs);
    return new String(bytes, ofs, ln, StandardCharsets.UTF_8);
  }

  // Follows the primary parents up to the given depth until the path is no longer an addition or a rename is found.
  @Nullable
  private static List traceAddition(@NotNull CommitNode child, @NotNull PathEntry childEntry,
      @Nullable RenameDetection renameDetection, @NotNull RevWalk revWalk, @NotNull ObjectReader reader, int depth,
      @NotNull Counter renameCounter) throws IOException {
    if (depth == 0)
      return null;
    List result = new ArrayList();
    CommitNode current = null;
    // The loop runs depth + 1 times; for example, depth 2 examines the parent, the grandparent and
    // the great-grandparent along primary parents.
    for (int level = 0; level <= depth; level++) {
      RevCommit[] parents = CommitOrder.orderParents((current != null) ? current : child);
      // Reaching a root commit without finding the path gives null.
      if (parents.length == 0)
        return null;
      CommitNode parent = (CommitNode) parents[0];
      current = parent;
      if (parent.getTree() == null) {
        revWalk.parseCommit(parent);
      }
      PathEntry parentEntry = findEntry(parent, childEntry.path);
      if (parentEntry == null) {
        parentEntry = new PathEntry(childEntry.path);
      }
      // The original child is compared with each ancestor, not with the previous step.
      NodeState childState = new NodeState(childEntry, reader, child);
      NodeState parentState = new NodeState(parentEntry, reader, parent);
      ChangeKind changeKind = compareTrees(childState, parentState, 0);
      // The path exists in this ancestor, so the chain ends with that ancestor's entry.
      if (changeKind != ChangeKind.ADDITION) {
        result.add(new SelectionResult(parent, parentEntry));
        return result;
      }
      // Each step also tries a rename between this ancestor's tree and the original child's tree.
      String[] path = detectRename(childEntry.path, child, parent, renameDetection, renameCounter);
      if (path != null) {
        result.add(new SelectionResult(parent, new PathEntry(path)));
        return result;
      }
      result.add(new SelectionResult(parent, parentEntry));
    }
    // The depth ran out without finding the path.
    return null;
  }

  /**
   * Compares from segment index onwards and recurses one segment deeper while the sides differ and
   * at least one is a tree. Equal id and mode mean everything below is equal too, so
   * parent.copyFrom(child, index) is called and null is returned. At either side's last segment, a
   * zero parent id gives ADDITION, a zero child id gives DELETION, and anything else gives CHANGE.
   * For example, for a/b.txt with a equal on both sides, the result is null at index 0.
   */
  @Nullable
  private static ChangeKind compareTrees(@NotNull NodeState child, @NotNull NodeState parent, int index) {
    Assertions.check((index < child.ids.length && index < parent.ids.length));
    try {
      ObjectId childId = child.objectId(index);
      ObjectId parentId = parent.objectId(index);
      if (Objects.equals(childId, parentId) && Objects.equals(child.fileMode(index), parent.fileMode(index))) {
        parent.copyFrom(child, index);
        return null;
      }
      if (index == child.ids.length - 1 || index == parent.ids.length - 1) {
        if (ObjectId.zeroId() == parentId)
          return ChangeKind.ADDITION;
        if (ObjectId.zeroId() == childId)
          return ChangeKind.DELETION;
        return ChangeKind.CHANGE;
      }
      boolean childIsTree = (childId != ObjectId.zeroId() && Assertions.notNull(child).fileMode(index) == FileMode.TREE);
      boolean parentIsTree = (parentId != ObjectId.zeroId()
          && Assertions.notNull(parent).fileMode(index) == FileMode.TREE);
      // Two differing non-tree objects above the last segment leave no deeper path to compare, so
      // this counts as unchanged.
      if (!childIsTree && !parentIsTree)
        return null;
    } catch (MissingObjectException exc) {
      // A missing object is logged and the path is treated as unchanged.
      LOG.error(exc.getMessage());
      return null;
    }
    return compareTrees(child, parent, index + 1);
  }

  @Nullable
  private static String[] detectRename(@NotNull String[] path, @NotNull CommitNode child, @NotNull CommitNode parent,
      @Nullable RenameDetection renameDetection, @NotNull Counter renameCounter) {
    if (renameDetection == null)
      return null;
    renameCounter.increment();
    // Asks which path in the parent tree became this path in the child tree, and returns that old
    // path's segments, or null if none.
    RenameInfo rename = renameDetection.findRename(parent.getTree(), child.getTree(), joinPath(path));
    if (rename == null)
      return null;
    return rename.getOldPath().getSegments();
  }

  @Nullable
  private static ChangeKind maxChange(@Nullable ChangeKind a, @Nullable ChangeKind b) {
    // Ties return a; for example, maxChange(CHANGE, ADDITION) gives ADDITION.
    return (changeRank(a) >= changeRank(b)) ? a : b;
  }

  /**
   * The order used to combine entries: null is 0, CHANGE is 1, ADDITION is 2, DELETION is 3.
   */
  private static int changeRank(@Nullable ChangeKind a) {
    if (a == null)
      return 0;
    switch (a) {
      case CHANGE:
        return 1;
      case ADDITION:
        return 2;
      case DELETION:
        return 3;
    }
    // Reached only by a constant that the switch does not list.
    throw new ActionNotFoundException();
  }
}
