package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.Sequence;

/** The line keys of one file version, as a sequence for the line diff. */
final class LineSet extends Sequence {
  /**
   * Keeps the order of adding, so position i is line i of the file version.
   */
  final List<LineKey> lines = new ArrayList<>();

  void add(LineKey line) {
    lines.add(line);
  }

  @Override
  public int size() {
    return lines.size();
  }
}
