/*
 * Queue entry for the path search: a revision plus its search end; toString prints both.
 */
package bravarix;

class SearchEntry {
  final BlameRevision node;
  final Direction direction;

  protected SearchEntry(final BlameRevision node, final Direction direction) {
    this.node = node;
    this.direction = direction;
  }

  @Override
  public String toString() {
    return "[" + direction + "] " + node.getRef();
  }
}
