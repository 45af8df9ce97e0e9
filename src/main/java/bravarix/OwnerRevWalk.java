package bravarix;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

/**
 * A RevWalk whose commit objects come from the owner's CommitFactory, so parsed commits can be
 * cast to CommitNode.
 */
class OwnerRevWalk extends RevWalk {

    final CommitHistoryWalker owner;

    OwnerRevWalk(CommitHistoryWalker owner, ObjectReader reader) {
        super(reader);
        this.owner = owner;
    }

    @Override
    protected RevCommit createCommit(AnyObjectId id) {
        return (RevCommit) owner.commitFactory.create(id);
    }

}
