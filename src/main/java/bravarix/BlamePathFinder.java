/*
 * Traces one blamed line from one revision of a validated BlameState to another. shortestPath
 * searches from both ends along first-parent links, always expanding the newest pending revision,
 * and joins the two chains where they meet. walkPath then follows the line along that chain,
 * remapping it through parent or child links whenever a revision does not contain it.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class BlamePathFinder {
  /**
   * Negated time comparison, so later revision times sort first.
   */
  private static final Comparator newestFirst = (Comparator<SearchEntry>) (final SearchEntry first, final SearchEntry second) -> -Compare.compare(first.node.getRequest().getRevision().getTime(), second.node.getRequest().getRevision().getTime());

  private final BlameState state;

  public BlamePathFinder(final BlameState state) {
    this.state = state;
  }

  /**
   * Returns the tracked line's index within the target revision, which is the last step of the
   * path, or null when no path exists.
   */
  @Nullable
  public Integer distance(final int index, final RepoRef fromRef, final RepoRef toRef) {
    final List path = findPath(index, fromRef, toRef);
    if (path == null) {
      return null;
    }
    final PathStep last = (PathStep)path.get(path.size() - 1);
    return last.node.indexOf(last.entry);
  }

  @Nullable
  public List findPath(final int index, final RepoRef fromRef, final RepoRef toRef) {
    final BlameLine entry = state.getRevision(fromRef).getLine(index);
    return walkPath(entry, fromRef, toRef);
  }

  @Nullable
  private List walkPath(BlameLine entry, final RepoRef fromRef, final RepoRef toRef) {
    Assertions.check(state.isValidated());
    final BlameRevision from = Assertions.notNull(state.getRevision(fromRef));
    Assertions.check(from.indexOf(entry) >= 0);
    final BlameRevision to = Assertions.notNull(state.getRevision(toRef));
    final List path = shortestPath(from, to);
    if (path == null) {
      return null;
    }
    final List list = new ArrayList<>();
    // Each pass records the current line in one revision, then works out which line to carry into
    // the next; continue firstStep moves on with a substitute line.
    firstStep:
    for (int index = 1; index <= path.size(); index++) {
      // The direction stored with the current entry says how to step to the next revision: from
      // moves toward a parent, to moves toward a child.
      final Direction direction = ((SearchEntry)path.get(index - 1)).direction;
      final BlameRevision revision = ((SearchEntry)path.get(index - 1)).node;
      int entryIndex = revision.indexOf(entry);
      Assertions.check(entryIndex >= 0);
      list.add(new PathStep(revision, entry));
      if (index >= path.size()) {
        break;
      }
      final BlameRevision nextRevision = ((SearchEntry)path.get(index)).node;
      if (nextRevision.indexOf(entry) < 0) {
        // next node does not contain the entry
        final BlameLine next = findStep(entry, direction, nextRevision);
        if (next == null) {
          // try neighbouring entries of the current node
          for (final int delta : new int[]{-1, 1}) {
            for (int nearbyIndex = entryIndex + delta; delta < 0 ? nearbyIndex >= 0 : nearbyIndex < revision.getLineCount(); nearbyIndex += delta) {
              final BlameLine nearbyEntry = revision.getLine(nearbyIndex);
              if (nextRevision.indexOf(nearbyEntry) >= 0) {
                entry = nearbyEntry;
                continue firstStep;
              }
              final BlameLine nearbyNext = findStep(nearbyEntry, direction, nextRevision);
              if (nearbyNext != null) {
                entry = nearbyNext;
                continue firstStep;
              }
            }
          }
          // No line near the current one reaches the next revision, so the whole path fails.
          return null;
        }
        entry = next;
      }
    }
    return list;
  }

  private List shortestPath(final BlameRevision from, final BlameRevision to) {
    final Map fromMap = new HashMap<>();
    final Map toMap = new HashMap<>();
    final List queue = new ArrayList<>();
    enqueue(queue, from, Direction.from);
    enqueue(queue, to, Direction.to);
    BlameRevision intersection = null;
    final List fromPath = new ArrayList<>();
    final List toPath = new ArrayList<>();
    // Each side enqueues at most one first parent per entry taken, so fromPath and toPath are
    // plain first-parent chains from each end.
    while (!queue.isEmpty()) {
      final SearchEntry entry = (SearchEntry)queue.remove(0);
      final BlameRevision revision = entry.node;
      final BlameRevision next = revision.getParent(true);
      if (entry.direction == Direction.from) {
        fromMap.put(revision, next);
        fromPath.add(entry);
      } else {
        toMap.put(revision, next);
        toPath.add(entry);
      }
      // The search ends as soon as both chains end on the same revision.
      if (fromPath.size() > 0 && toPath.size() > 0 && ((SearchEntry)fromPath.get(fromPath.size() - 1)).node == ((SearchEntry)toPath.get(toPath.size() - 1)).node) {
        intersection = revision;
        break;
      }
      if (next != null) {
        enqueue(queue, next, entry.direction);
      }
    }
    if (intersection == null) {
      return null;
    }
    final List merged = new ArrayList<>();
    // Example: from C3 with first parents C2 then C1, and to C2; fromPath ends as [C3, C2] and
    // toPath is [C2], giving [C3, C2]. The meeting revision is dropped from fromPath so it appears
    // once, carrying the to direction.
    merged.addAll(fromPath.subList(0, fromPath.size() - 1));
    merged.addAll(CollectionUtil.reversed(toPath));
    return merged;
  }

  @Nullable
  private static BlameLine findStep(final BlameLine entry, final Direction direction, final BlameRevision child) {
    // Going forward the parent line is used; going backward, the child line whose parent is this
    // entry and that the child made from its parent (a line inserted next to the entry earlier and
    // carried over also has the entry as parent).
    if (direction == Direction.from) {
      final BlameLine next = entry.getParentLine();
      return child.indexOf(next) >= 0 ? next : null;
    }
    for (final BlameLine childEntry : (List<BlameLine>)child.getLines()) {
      if (childEntry.getParentLine() == entry && childEntry.getParentRevision() == child.getParent(true)) {
        return childEntry;
      }
    }
    return null;
  }

  private static void enqueue(final List list, final BlameRevision revision, final Direction origin) {
    // Keeps the queue sorted by newestFirst, so remove(0) always takes the newest commit.
    CollectionUtil.insertSorted(list, new SearchEntry(revision, origin), newestFirst, false);
  }
}
