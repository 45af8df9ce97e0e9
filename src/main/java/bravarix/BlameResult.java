package bravarix;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The ref side of a blame: the ref mapping it was made with; a cached blame is reused only under the same mapping. */
public final class BlameResult {
  private final RefMapping mapping;

  private BlameResult(@NotNull RefMapping mapping) {
    this.mapping = mapping;
  }

  /**
   * Only the mapping is kept; two results made with the same mapping are interchangeable when a
   * cached blame is reused.
   */
  @NotNull
  public static BlameResult create(@Nullable Map refs, @NotNull RepoContext target, @Nullable MappingSummary log,
                                   @Nullable MappingSummary mergedLog, @NotNull RefMapping mapping, @Nullable HeadSource head) {
    return new BlameResult(mapping);
  }

  @NotNull
  public RefMapping getMapping() {
    return mapping;
  }
}
