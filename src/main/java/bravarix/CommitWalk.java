/*
 * A RevWalk whose commit objects come from its owning walker's commit factory. Because of this,
 * parsed parents arrive as the walker's own commit type, and the walker casts them to CommitNode.
 */
package bravarix;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

class CommitWalk extends RevWalk {
  final TopoOrderHistoryWalker owner;

  CommitWalk(TopoOrderHistoryWalker owner, ObjectReader reader) {
    super(reader);
    this.owner = owner;
  }

  // commits are created by the walker's factory
  protected RevCommit createCommit(AnyObjectId id) {
    return (RevCommit) this.owner.commitFactory.create(id);
  }
}
