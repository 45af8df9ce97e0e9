/*
 * Holds blame results, ref graphs and repository sources in three maps keyed by repository, with
 * every method synchronized on the instance so callers on different threads see the maps
 * consistently. Each result is stored together with the BlameState that produced it, and
 * findResult hands one back only when its settings and ref mapping match the request.
 */
package bravarix;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameCache implements StateProvider {
  /**
   * Compares the same three settings that findResult checks, but not the ref mapping.
   */
  public static boolean isCompatible(final BlameState state, final BlameState other) {
    return state.isReverse() == other.isReverse() && state.isFirstParent() == other.isFirstParent() &&
           Objects.equals(state.getCharset(), other.getCharset());
  }

  /**
   * Keyed by the RepoContext from BlameState.getRepository; each value pairs that state with its
   * result.
   */
  private final Map results = new HashMap<>();
  private final Map graphs = new HashMap<>();
  private final Map sources = new HashMap<>();

  @Override
  @NotNull
  public synchronized RepoState getState(@Nullable final RepoPath repo) {
    // Falls back to RepoState.EMPTY for a null repo or one with no stored source, so callers never
    // get null.
    final StoredState s = repo != null ? (StoredState)sources.get(repo) : null;
    return s != null ? s : RepoState.EMPTY;
  }

  public synchronized Set getCommits() {
    return new HashSet<>(results.keySet());
  }

  public synchronized void putResult(@NotNull final BlameState state, @NotNull final BlameResult result) {
    results.put(state.getRepository(), new SelectionResult(state, result));
  }

  public synchronized void putGraph(@NotNull final RepoPath repo, @NotNull final RefMapper graph) {
    graphs.put(repo, graph);
  }

  /**
   * A null source removes the entry, so getState then yields RepoState.EMPTY for that repo.
   */
  public synchronized void putSource(@NotNull final RepoPath repo, @Nullable final Source source) {
    if (source != null) {
      sources.put(repo, new StoredState(source));
    } else {
      sources.remove(repo);
    }
  }

  @Nullable
  public synchronized SelectionResult getResult(@NotNull final RepoContext target) {
    return (SelectionResult)results.get(target);
  }

  @Nullable
  public synchronized RefMapper getGraph(@NotNull final RepoPath repo) {
    return (RefMapper)graphs.get(repo);
  }

  @Nullable
  public synchronized BlameState findBlame(@NotNull final RepoContext target, final boolean reverse, final boolean firstParent,
                                           final Charset charset, @NotNull final RefMapping mapping) {
    final SelectionResult result = findResult(target, reverse, firstParent, charset, mapping);
    return result != null ? (BlameState)result.getFirst() : null;
  }

  @Nullable
  public synchronized SelectionResult findResult(@NotNull final RepoContext target, final boolean reverse,
                                          final boolean firstParent, final Charset charset, @NotNull final RefMapping mapping) {
    final SelectionResult result = (SelectionResult)results.get(target);
    if (result == null) {
      return null;
    }
    final BlameState cached = (BlameState)result.getFirst();
    final BlameResult root = (BlameResult)result.getSecond();
    // A cached result for the same context but built with a different direction, first-parent
    // setting, charset or mapping counts as a miss.
    return cached.isReverse() == reverse && cached.isFirstParent() == firstParent &&
           Objects.equals(charset, cached.getCharset()) &&
           RefMapping.sameMappings(mapping, root.getMapping()) ? result : null;
  }

  /**
   * Only results are dropped; graphs and sources stay.
   */
  public synchronized void clear() {
    results.clear();
  }
}
