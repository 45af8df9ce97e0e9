/*
 * Pairs a revision on a found path with the line tracked there.
 */
package bravarix;

public class PathStep {
  final BlameRevision node;
  final BlameLine entry;

  protected PathStep(final BlameRevision node, final BlameLine entry) {
    this.node = node;
    this.entry = entry;
  }
}
