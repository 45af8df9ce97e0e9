package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class PatternRangeMatcherTest {

    @Test
    void excludePatternReportsOnlyRangesWithASingleMatch() throws InvalidPatternException {
        final PatternRangeMatcher matcher = PatternRangeMatcher.create("a", " ", null);
        // The blanks are excluded, leaving "xa", "aa" and "aaa": "xa" holds one match and is
        // reported whole; "aa" and "aaa" hold more and are skipped.
        final List<MatchRange> ranges = matcher.findMatches("xa aa aaa");
        assertEquals(1, ranges.size());
        // The end is inclusive, so 0 to 1 covers both characters of "xa".
        assertEquals(0, ranges.get(0).getStart());
        assertEquals(1, ranges.get(0).getEnd());
    }
}
