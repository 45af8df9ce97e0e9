package bravarix;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Controller of blame requests: the blame cache, the repository blamed in, and the view results go
 * to; {@link #update} hands the blame of a view model's position to the model.
 */
class BlameController {
  static final Logger LOG = LoggerFactory.getLogger("bravarix.blame");

  final BlameCache cache;
  final RepoContext repository;
  final BlameView view;
  /** Whether the last ref graph found a ref mapping. */
  boolean mapped;
  int selectedIndex;

  BlameController(@NotNull BlameCache cache, @NotNull RepoContext repository, @NotNull BlameView view) {
    this.cache = cache;
    this.repository = repository;
    this.view = view;
  }

  /**
   * Hands the blame of the model's position to the model: from the model's cache when it holds one
   * made with the model's options, else computed by BlameProducer and cached. The cache flags are
   * the ones the model looks blames up with (its ignore-whitespace flag in the reverse place, its
   * full-history flag in the first-parent place).
   */
  static void update(@NotNull ViewModel model, @NotNull GitRepo repo) throws IOException {
    final Origins position = model.getBlamePosition();
    final RefMapping mapping = model.getWhitespaceMode();
    final BlameCache cache = model.getRepository();
    BlameState state = cache.findBlame(position.getRepository(), model.isIgnoreWhitespace(), model.isFullHistory(),
        model.getCharsetOrDefault(), mapping);
    if (state == null || state.findLine(position.getRef()) == null) {
      state = BlameProducer.compute(repo, position, model.isIgnoreWhitespace(), model.isFullHistory(),
          model.getCharsetOrDefault(), !model.isIgnoreRenames());
      cache.putResult(state, BlameResult.create(null, position.getRepository(), null, null, mapping, null));
    }
    model.updateBlame(state, model.getBlameState(), position, model.getChangeCount(), mapping, BlameMode.DEFAULT);
  }
}
