/*
 * Turns JGit's histogram diff of two LineSets into EditRegions with inclusive ends. Lines match
 * when their entries in each set's lines list are equal.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.SequenceComparator;

/** Line diff of two file versions; regions have inclusive ends. */
final class DiffAligner {
  /**
   * Equality and hash both come from the line entries' own equals and hashCode, so those two must
   * agree for the histogram diff to pair lines correctly.
   */
  private static final SequenceComparator<LineSet> BY_KEY = new SequenceComparator<>() {
    @Override
    public boolean equals(LineSet a, int ai, LineSet b, int bi) {
      return a.lines.get(ai).equals(b.lines.get(bi));
    }

    @Override
    public int hash(LineSet seq, int i) {
      return seq.lines.get(i).hashCode();
    }
  };

  private DiffAligner() {
  }

  static List<EditRegion> align(LineSet oldLines, LineSet newLines) {
    final List<EditRegion> regions = new ArrayList<>();
    for (Edit edit : new HistogramDiff().diff(BY_KEY, oldLines, newLines)) {
      // JGit ends are exclusive, so subtracting one makes them inclusive: an insertion with beginA
      // 3 and endA 3 becomes old side 3..2, an empty side. The type is the lower-cased Edit.Type
      // name, such as "replace".
      regions.add(new EditRegion(edit.getType().name().toLowerCase(), edit.getBeginA(), edit.getEndA() - 1,
          edit.getBeginB(), edit.getEndB() - 1));
    }
    return regions;
  }
}
