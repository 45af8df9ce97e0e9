/*
 * Runs the blame work for a BlameController: initialize stores the repository's source config in
 * the controller's cache, and computeResult builds the ref graph and blame result, caches and
 * shows them, then fills in commit details. Errors go to the view's log. Each phase of
 * computeResult logs its duration at debug level.
 */
package bravarix;

import java.io.IOException;
import java.util.Map;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

class BlameTask implements BlameWorker {
  final TaskMonitor context;
  final BlameController owner;
  BlameTask(BlameController controller, TaskMonitor context) {
    this.owner = controller;
    this.context = context;
  }

  @Override
  public void initialize(final GitRepository repository) throws UserException {
    try {
      final Source root = Source.load(repository.getRepository().getConfig());
      owner.cache.putSource(owner.repository.getPath(), root);
    } catch (IOException | ConfigInvalidException e) {
      // Config read or parse failures surface as UserException.
      throw new UserException(e);
    }
  }

  /**
   * Lombok's SneakyThrows lets checked exceptions escape without a throws clause.
   */
  @Override
  @SneakyThrows
  public BlameResult computeResult(RepositoryNodeCache nodeCache, GitObjectId commit, Map map, BlameState state, int triesLeft, int requestedSize, @NotNull RepositoryHandle handle) {
    final long refGraphStart = System.currentTimeMillis();
    final RepoPath repo = owner.repository.getPath();
    final RefMapperResult mappingResult = RefMapper.load(nodeCache, commit, owner.repository, map, handle);
    final RefMapper refGraph = mappingResult.getGraph();
    final RefMapping preferredMapping = mappingResult.getMapping();
    // mapped is true whenever the ref mapping is anything other than RefMapping.EMPTY.
    owner.mapped = preferredMapping != RefMapping.EMPTY;
    final long refGraphEnd = System.currentTimeMillis();
    BlameController.LOG.debug("Blame generation log graph took " + (refGraphEnd - refGraphStart) + "ms");
    this.owner.cache.putGraph(repo, refGraph);
    final long blameGraphStart = System.currentTimeMillis();
    final BlameResult result =
      BlameResult.create(map, state.getRepository(), mappingResult.getLog(), mappingResult.getMergedLog(), preferredMapping, mappingResult.getHead());
    final long blameGraphEnd = System.currentTimeMillis();
    BlameController.LOG.debug("Blame generation blame graph took " + (blameGraphEnd - blameGraphStart) + "ms");
    // The result is shown before the commit details below are attached to the graph rows.
    this.showResult(state, result, triesLeft, requestedSize);

    // attach commit details to at most the first 1000 groups
    final long cacheLogCommitStart = System.currentTimeMillis();
    int count = 1000;
    final RevWalk walk = handle.getRepository().getRepository().newRevWalk();
    try {
      for (final Object item : refGraph.getRows()) {
        final RefEntry group = (RefEntry)item;
        group.setCommitInfo(CommitInfos.fromCommit(walk.parseCommit(ShaUtil.asSha(group.getCommitId()))));
        // count starts at 1000 and the loop stops when it reaches zero, so at most 1000 rows get
        // commit info.
        if (--count <= 0) {
          break;
        }
      }
    } catch (IOException e) {
      throw new UserException(e);
    } finally {
      // The walk is disposed whether or not parsing fails.
      walk.dispose();
    }
    final long cacheLogCommitEnd = System.currentTimeMillis();
    BlameController.LOG.debug("Blame population log commits took " + (cacheLogCommitEnd - cacheLogCommitStart) + "ms");
    return result;
  }

  @Override
  public void showResult(BlameState state, BlameResult result, int triesLeft, int requestedSize) {
    // The cancellation check comes before the result is cached or shown.
    Cancellations.checkCancelled(context);
    owner.cache.putResult(state, result);
    owner.view.show(state, result, triesLeft, requestedSize, owner.selectedIndex, true);
  }

  @Override
  public void reportError(String error) {
    owner.view.log(error);
  }
}
