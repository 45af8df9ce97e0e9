/*
 * Turns each visited commit node into a ref entry and records it in the results list. For every
 * node it fetches or creates the entry for the commit id, fills commit and ref details when
 * commitsById knows the commit, and adds an entry for each parent through addChild. It then stamps
 * the entry with a running position, appends it to results, builds its ref rows and calls both
 * listeners. The position counter lives on the visitor and is shared by all calls, so positions
 * follow the order in which accept is called.
 */
package bravarix;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class CommitGraphVisitor implements RevisionVisitor
{
  final Map commitsById;
  final Map labels;
  final RepoContext context;
  final NodeCacheView walker;
  final List results;
  final Index refIndex;
  final HeadSource options;
  final RefMapping filter;
  final RefTreeMapping listener;

  /**
   * Counts accepted nodes; it is read and then incremented once per call.
   */
  private int position;
  final RefTreeMapping secondListener;

  CommitGraphVisitor( Map commitsById, Map labels, RepoContext context, NodeCacheView walker, List results, Index refIndex, HeadSource options, RefMapping filter, RefTreeMapping listener, RefTreeMapping secondListener )
  {
    this.commitsById = commitsById;
    this.labels = labels;
    this.context = context;
    this.walker = walker;
    this.results = results;
    this.refIndex = refIndex;
    this.options = options;
    this.filter = filter;

    this.listener = listener;
    this.secondListener = secondListener;
  }


  @Override
  public boolean accept( @NotNull CommitParents node )
  {
    Sha id = node.getTarget();
    LogCommit commitInfo = (LogCommit)commitsById.get( id );
    RefEntry self = RefMapper.getOrCreateEntry( id, labels, context );

    // When the id is absent from commitsById, no commit or ref info is set on the entry here.
    if( commitInfo != null )
    {
      self.setCommitInfo( CommitInfos.fromCommit( commitInfo.getCommit() ) );
      self.setRefInfo( RefInfos.from( commitInfo ) );
    }

    walker.walk(
        node,
            ( parent, index, count ) -> {
              Sha parentId = parent.getTarget();
              LogCommit parentCommit = (LogCommit)commitsById.get( parentId );
              // A known parent commit supplies its own id; otherwise the parent's raw target id is
              // used for the lookup.
              RefEntry parentEntry = RefMapper.getOrCreateEntry( parentCommit != null ? parentCommit.getId() : parentId, labels, context );
              self.addChild( parentEntry );
              return true;
            } );

    // Post-increment means the first accepted node gets position 0, the next 1, and so on.
    self.setPosition( position++ );
    results.add( self );

    Set<Object> refs = refIndex.valuesOf( id );

    // The always-true predicate keeps every ref found for this id.
    RefRows all = RefMapper.createRows(
        self.getCommitId(), Collections.emptyList(), CollectionUtil.filter( refs, Predicates.ALWAYS ),
                                          false, options, filter, false );

    self.setRows(
     all );

    listener.onChange( node, id );
    secondListener.onChange( node, id );

    // Every node is accepted.
    return true;
  }
}
