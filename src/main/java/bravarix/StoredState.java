package bravarix;

import org.jetbrains.annotations.NotNull;

/** A repository state holding the configuration loaded for it. */
final class StoredState extends RepoState {
  private final Source source;

  /**
   * A Source can only come from Source.load, so its config has been read.
   */
  StoredState(@NotNull Source source) {
    this.source = source;
  }
}
