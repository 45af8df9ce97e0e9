package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds a named pattern spec whose pattern is parsed once at construction, so an invalid spec fails
 * here with InvalidPatternException rather than on later use.
 */
public final class PatternSpec {

  private final String name;
  private final String label;
  private final PatternRangeMatcher parsedSpec;

  public PatternSpec(@NotNull String name, @NotNull String spec, @Nullable String exclude, @Nullable String include, @Nullable String label) throws InvalidPatternException {
    this.name = name;
    // The label may be null.
    this.label = label;
    // Parsed last, so an InvalidPatternException leaves no PatternSpec behind; exclude and include
    // may be null.
    parsedSpec = PatternRangeMatcher.create(spec, exclude, include);
  }

  @NotNull
  public String getName() {
    return this.name;
  }

  @Nullable
  public String getLabel() {
    return this.label;
  }

  @NotNull
  public PatternRangeMatcher getParsedSpec() {
    return this.parsedSpec;
  }
}
