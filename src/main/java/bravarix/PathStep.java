package bravarix;

/**
 * One hop of a traced path: a candidate and the line followed in it.
 */
public class PathStep {
  final BlameCandidate node;
  final BlameLine entry;

  protected PathStep(final BlameCandidate line, final BlameLine entry) {
    this.node = line;
    this.entry = entry;
  }
}
