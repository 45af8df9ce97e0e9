/*
 * A commit that also carries the path entries traced into it and a sort key that starts at -1.
 */
package bravarix;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

public class CommitNode extends RevCommit {
  PathEntry[] entries = new PathEntry[0];

  long sortKey = -1L;

  public CommitNode(AnyObjectId id) {
    super(id);
  }

  public long getSortKey() {
    return this.sortKey;
  }
}
