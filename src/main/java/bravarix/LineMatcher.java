package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Finds where lines moved from: every old line similar to the selected line anchors a match, which
 * grows up and down while the neighbouring lines on both sides stay similar. Similarity is the Dice
 * coefficient of the trimmed lines' character pairs; equal lines score 1.0.
 */
public class LineMatcher {

    /**
     * A pair scoring below 0.5 neither anchors a match nor extends one.
     */
    private static final double MIN_SIMILARITY = 0.5;

    /**
     * @param nodes     the lines around the selected line
     * @param nodeIndex the selected line in nodes
     * @param lines     the old lines to search
     * @return one match per anchor; the score is the mean similarity of the matched line pairs
     */
    @NotNull
    public List<MoveMatch> find(@NotNull final List<String> nodes, final int nodeIndex, @NotNull final List<String> lines) {
        final List<MoveMatch> matches = new ArrayList<>();
        if (nodes.get(nodeIndex).trim().isEmpty()) {
            // A blank line says nothing about where it came from.
            return matches;
        }
        for (int j = 0; j < lines.size(); j++) {
            // Every old line at or above the threshold anchors its own match, so the matches
            // returned may overlap.
            final double anchor = similarity(nodes.get(nodeIndex), lines.get(j));
            if (anchor < MIN_SIMILARITY) {
                continue;
            }
            double sum = anchor;
            int start = 0;
            // Grows upward while both lists still have a line above. start counts the pairs added
            // above the anchor.
            while (nodeIndex - start > 0 && j - start > 0) {
                final double s = similarity(nodes.get(nodeIndex - start - 1), lines.get(j - start - 1));
                if (s < MIN_SIMILARITY) {
                    break;
                }
                sum += s;
                start++;
            }
            int end = 0;
            // Grows downward the same way. end counts the pairs added below the anchor.
            while (nodeIndex + end + 1 < nodes.size() && j + end + 1 < lines.size()) {
                final double s = similarity(nodes.get(nodeIndex + end + 1), lines.get(j + end + 1));
                if (s < MIN_SIMILARITY) {
                    break;
                }
                sum += s;
                end++;
            }
            // Mean over start+end+1 pairs. Example: an anchor of 1.0 with one neighbour at 0.6
            // scores 0.8.
            matches.add(new MoveMatch(nodeIndex - start, nodeIndex + end, nodeIndex, j - start, j + end, j,
                                      sum / (start + end + 1)));
        }
        return matches;
    }

    static double similarity(final String a, final String b) {
        final String x = a.trim();
        final String y = b.trim();
        // Checked first, so equal lines shorter than two characters still score 1.0.
        if (x.equals(y)) {
            return 1.0;
        }
        // A line under two characters has no pairs, so it scores 0 against any other line.
        if (x.length() < 2 || y.length() < 2) {
            return 0.0;
        }
        final Map<Integer, Integer> pairs = new HashMap<>();
        for (int i = 0; i + 1 < x.length(); i++) {
            // Two 16-bit chars are packed into one int key: the first shifted up, the second below
            // it.
            pairs.merge(x.charAt(i) << 16 | x.charAt(i + 1), 1, Integer::sum);
        }
        int common = 0;
        for (int i = 0; i + 1 < y.length(); i++) {
            final Integer n = pairs.get(y.charAt(i) << 16 | y.charAt(i + 1));
            if (n != null && n > 0) {
                // Each pair of x is used up once matched, so a repeated pair counts only as often
                // as it occurs in both.
                pairs.put(y.charAt(i) << 16 | y.charAt(i + 1), n - 1);
                common++;
            }
        }
        // Example: "abc" and "abd" share only "ab", so 2*1/(2+2) = 0.5.
        return 2.0 * common / (x.length() - 1 + y.length() - 1);
    }
}
