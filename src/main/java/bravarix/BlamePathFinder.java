package bravarix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class BlamePathFinder {
  /**
   * Orders entries newest commit first: the sign is negated so later times sort ahead.
   */
  private static final Comparator byDistance = (Comparator<SearchEntry>) (final SearchEntry first, final SearchEntry second) -> -Compare.compare(first.node.getRequest().getRevision().getTime(), second.node.getRequest().getRevision().getTime());

  private final BlameState state;

  public BlamePathFinder(final BlameState state) {
    this.state = state;
  }

  @Nullable
  public Integer distance(final int index, final RepoRef fromHash, final RepoRef toHash) {
    final List path = findPath(index, fromHash, toHash);
    if (path == null) {
      return null;
    }
    final PathStep last = (PathStep)path.get(path.size() - 1);
    return last.node.indexOf(last.entry);
  }

  @Nullable
  public List findPath(final int index, final RepoRef fromHash, final RepoRef toHash) {
    final BlameLine entry = state.getLine(fromHash).getLine(index);
    return walkPath(entry, fromHash, toHash);
  }

  @Nullable
  private List walkPath(BlameLine entry, final RepoRef fromHash, final RepoRef toHash) {
    Assertions.check(state.isValidated());
    final BlameRevision from = (BlameRevision)Assertions.notNull(state.getLine(fromHash));
    Assertions.check(from.indexOf(entry) >= 0);
    final BlameRevision to = (BlameRevision)Assertions.notNull(state.getLine(toHash));
    final List path = shortestPath(from, to);
    if (path == null) {
      return null;
    }
    final List list = new ArrayList<>();
    firstStep:
    for (int index = 1; index <= path.size(); index++) {
      final Direction direction = ((SearchEntry)path.get(index - 1)).direction;
      final BlameRevision line = ((SearchEntry)path.get(index - 1)).node;
      int entryIndex = line.indexOf(entry);
      Assertions.check(entryIndex >= 0);
      list.add(new PathStep(line, entry));
      if (index >= path.size()) {
        break;
      }
      final BlameRevision nextLine = ((SearchEntry)path.get(index)).node;
      // When the next candidate lacks this line, it is mapped through parent links in the search
      // direction.
      if (nextLine.indexOf(entry) < 0) {
        // next node does not contain the entry
        final BlameLine next = findStep(entry, direction, nextLine);
        if (next == null) {
          // try neighbouring entries of the current node
          for (final int delta : new int[]{-1, 1}) {
            // Scans outward, first upward and then downward, for the nearest line that can be
            // carried over; the current step is already recorded.
            for (int nearbyIndex = entryIndex + delta; delta < 0 ? nearbyIndex >= 0 : nearbyIndex < line.getLineCount(); nearbyIndex += delta) {
              final BlameLine nearbyEntry = line.getLine(nearbyIndex);
              if (nextLine.indexOf(nearbyEntry) >= 0) {
                entry = nearbyEntry;
                continue firstStep;
              }
              final BlameLine nearbyNext = findStep(nearbyEntry, direction, nextLine);
              if (nearbyNext != null) {
                entry = nearbyNext;
                continue firstStep;
              }
            }
          }
          return null;
        }
        entry = next;
      }
    }
    return list;
  }

  /**
   * Expands from both ends up their parent chains in time order, and stops once the newest entries
   * from each side reach the same candidate.
   */
  private List shortestPath(final BlameRevision from, final BlameRevision to) {
    final Map fromMap = new HashMap<>();
    final Map toMap = new HashMap<>();
    final List queue = new ArrayList<>();
    enqueue(queue, from, Direction.from);
    enqueue(queue, to, Direction.to);
    BlameRevision intersection = null;
    final List fromPath = new ArrayList<>();
    final List toPath = new ArrayList<>();
    while (!queue.isEmpty()) {
      final SearchEntry entry = (SearchEntry)queue.remove(0);
      final BlameRevision line = entry.node;
      final BlameRevision next = line.getParent(true);
      if (entry.direction == Direction.from) {
        fromMap.put(line, next);
        fromPath.add(entry);
      } else {
        toMap.put(line, next);
        toPath.add(entry);
      }
      if (fromPath.size() > 0 && toPath.size() > 0 && ((SearchEntry)fromPath.get(fromPath.size() - 1)).node == ((SearchEntry)toPath.get(toPath.size() - 1)).node) {
        intersection = line;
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
    // The meeting candidate is dropped from the forward part because the reversed backward part
    // begins with it.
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
      if (childEntry.getParentLine() == entry && childEntry.getParentCandidate() == child.getParent(true)) {
        return childEntry;
      }
    }
    return null;
  }

  private static void enqueue(final List list, final BlameRevision line, final Direction origin) {
    // Keeps the queue sorted by byDistance, so remove(0) always takes the newest commit.
    CollectionUtil.insertSorted(list, new SearchEntry(line, origin), byDistance, false);
  }
}
