package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <code>PatternRangeMatcher</code> can be used to find all occurrences of a regular expression in a string as
 * <code>MatchRange</code>s. Substrings that are matched by the regular expression can
 * optionally be included or excluded.
 */
final class PatternRangeMatcher {
  
  /**
   * Creates a matcher instance for the specified patterns, if all patterns are valid.
   * <p/>
   * The <code>matchPattern</code> can have any number of capturing parentheses; only the first group is highlighted
   * if existing. If no capturing parentheses exist, the whole match will get highlighted.
   * <p/>
   * If any of the given patterns are invalid, then <code>InvalidPatternException</code> will be thrown.
   */
  @NotNull
  public static PatternRangeMatcher create(@NotNull final String matchPattern,
                                           final @Nullable String excludePattern,
                                           final @Nullable String includePattern) throws InvalidPatternException {
    try {
      return new PatternRangeMatcher(matchPattern, excludePattern, includePattern);
    } catch (PatternSyntaxException e) {
      throw new InvalidPatternException(e);
    }
  }

  private final Pattern pattern;
  private final Pattern excludePattern;
  private final Pattern includePattern;

  private PatternRangeMatcher(@NotNull final String pattern,
                              final @Nullable String excludePattern,
                              final @Nullable String includePattern) {
    this.pattern = compile(pattern);
    this.excludePattern = excludePattern != null ? compile(excludePattern) : null;
    this.includePattern = includePattern != null ? compile(includePattern) : null;
  }

  /**
   * Finds substring occurrences of this pattern in the given string.
   *
   * @return a list of the non-overlapping ranges
   */
  @Nullable
  public List findMatches(@NotNull String str) {
    final List result = new ArrayList<>();

    // For an empty string this range ends at -1.
    final TextRange all = new TextRange(str, 0, str.length() - 1);
    List toMatch = new ArrayList<>();
    toMatch.add(all);

    if (includePattern != null) {
      toMatch = applyPattern(toMatch, includePattern, false);
    }
    if (excludePattern != null) {
      toMatch = applyPattern(toMatch, excludePattern, true);
    }

    for (TextRange range : (List<TextRange>)toMatch) {
      final Matcher matcher = pattern.matcher(range.text);
      while (matcher.find()) {
        // With any capturing group, only group 1 is taken as the highlight; otherwise the whole
        // match is.
        final boolean withHighlightGroup = matcher.groupCount() != 0;
        final int highlightGroup = withHighlightGroup ? 1 : 0;
        final TextRange matchedRange = PatternRangeMatcher.toRange(range, matcher, highlightGroup);
        if (matchedRange == null) {
          continue;
        }

        final MatchRange relativeRange;
        if (excludePattern == null) {
          relativeRange = new MatchRange(matchedRange.start, matchedRange.end, matchedRange.text);
        }
        else {
          // With an exclude pattern, a range that the main pattern matches more than once is
          // skipped entirely, and a single match reports the whole surrounding range.
          if (matcher.find()) {
            // further match in the same range -> ignore the range
            break;
          }

          // include whole "included" matched range, but substitute exact highlight range
          relativeRange = new MatchRange(range.start, range.end, matchedRange.text);
        }

        if (result.size() > 0) {
          final MatchRange lastMatch = (MatchRange)result.get(result.size() - 1);
          // Ranges are inclusive, so a start equal to the previous end counts as overlapping.
          if (relativeRange.getStart() <= lastMatch.getEnd()) {
            // overlapping match -> ignore
            continue;
          }
        }

        result.add(relativeRange);
      }
    }

    return result;
  }

  /**
   * @param ranges Contains a set of non-overlapping ranges, going from left to right
   * @param exclude true to keep the text between the matches instead of the matches
   */
  private static List applyPattern(@NotNull final List ranges, @NotNull final Pattern pattern, final boolean exclude) {
    final List replacedRanges = new ArrayList<>();

    for (final TextRange range : (List<TextRange>)ranges) {
      final Matcher matcher = pattern.matcher(range.text);
      int kept = range.start;
      while (matcher.find()) {
        final boolean withHighlightGroup = matcher.groupCount() != 0;
        final int highlightGroup = withHighlightGroup ? 1 : 0;
        final TextRange matchedRange = PatternRangeMatcher.toRange(range, matcher, highlightGroup);
        if (matchedRange == null) {
          continue;
        }
        if (!exclude) {
          replacedRanges.add(matchedRange);
          continue;
        }
        addRange(replacedRanges, range, kept, matchedRange.start);
        kept = matchedRange.end + 1;
      }
      if (exclude) {
        addRange(replacedRanges, range, kept, range.end + 1);
      }
    }

    return replacedRanges;
  }

  private static void addRange(final List ranges, final TextRange contextRange, final int from, final int to) {
    if (from < to) {
      ranges.add(new TextRange(contextRange.text.substring(from - contextRange.start, to - contextRange.start), from, to - 1));
    }
  }

  @Nullable
  private static TextRange toRange(final TextRange contextRange, @NotNull Matcher matcher, int groupNumber) {
    final String str = matcher.group(groupNumber);
    final int from = contextRange.start + matcher.start(groupNumber);
    final int to = contextRange.start + matcher.end(groupNumber) - 1;
    if (to < 0) {
      return null;
    }
    return new TextRange(str, from, to);
  }

  private static Pattern compile(String pattern) {
    return Pattern.compile(pattern);
  }
}
