package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Gives the known state of a repository by its path. */
interface StateProvider {
  /**
   * Must return a state even for a null path; never null.
   */
  @NotNull
  RepoState getState(@Nullable RepoPath repo);
}
