/*
 * Routes completion results back to a TextCompletionHandler: every path clears the pending Context
 * state and calls showProposal, and a dismissal sends null, which hides an open popup.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

class ResultConsumer implements ResultListener {

    final TextCompletionHandler owner;

    ResultConsumer( TextCompletionHandler owner ) {
        this.owner = owner;
    }

    public void onResult( @Nullable ProposalRequest proposal ) {
        Context.clearPending();
        owner.showProposal( proposal );
    }

    @Override
    public void onDismiss() {
        onResult( null );
    }

    @Override
    public void consume( @Nullable Object proposal ) {
        onResult( ( ProposalRequest )proposal );
    }

}
