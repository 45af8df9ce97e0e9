/*
 * Applies a lines match between a four-line current text and a three-line previous text and checks
 * that only lines that differ inside the matched ranges are marked modified. The Line stub records
 * the last state it is given; lines left untouched stay null.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MatchApplierTest {

    /**
     * Records the last state passed to update; detach clears it.
     */
    private static final class Line implements LineStateUpdater, Unbindable {
        LineState state;

        @Override
        public void update(final LineState state) {
            this.state = state;
        }

        @Override
        public void detach(final Object owner) {
            state = null;
        }
    }

    private static List<TextLine> lines(final String... texts) {
        final List<TextLine> lines = new ArrayList<>();
        for (String text : texts) {
            final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            lines.add(new TextLine(bytes, new LineKey(0, bytes)));
        }
        return lines;
    }

    /** The blamed lines (text lines, not strings) are diffed against the origin lines of the match's ranges. */
    @Test
    void marksTheChangedLinesOfBothRanges() {
        final GitObjectId c = ShaUtil.fromString("0123456789012345678901234567890123456789");
        final TreePath path = TreePath.of("f");
        final LinesMatch match = LinesMatch.create(new BlockRange(path, c, 1, 3, 2), new BlockRange(path, c, 0, 2, 1), 0.8);
        final List<Line> current = Arrays.asList(new Line(), new Line(), new Line(), new Line());
        final List<Line> previous = Arrays.asList(new Line(), new Line(), new Line());
        // Line "top" lies outside the current range, so it is never compared.
        MatchApplier.applyLinesMatch(match, lines("top", "a", "b2", "c"), current, lines("a", "b", "c"), previous,
                new SettingsBuilder());
        assertEquals(Arrays.asList(null, null, LineState.modified, null), Arrays.asList(current.get(0).state,
                current.get(1).state, current.get(2).state, current.get(3).state));
        assertEquals(Arrays.asList(null, LineState.modified, null), Arrays.asList(previous.get(0).state,
                previous.get(1).state, previous.get(2).state));
    }
}
