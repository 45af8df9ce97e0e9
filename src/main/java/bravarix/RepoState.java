package bravarix;

/** What is known of a repository's configuration; EMPTY when nothing was loaded. */
class RepoState {
  /**
   * The one shared instance that stands for nothing loaded.
   */
  static final RepoState EMPTY = new RepoState();
}
