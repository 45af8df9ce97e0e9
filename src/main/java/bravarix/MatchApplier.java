/*
 * Diffs the text of a LinesMatch's original range against its previous range and feeds each
 * resulting line change to the matching per-line callback. Both callback lists are detached before
 * any diffing, so they end up detached even when a range is empty and the method returns early.
 * Lines are decoded as ISO-8859-1 and given a trailing newline before the configured differ runs.
 */
package bravarix;

import static bravarix.Assertions.check;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MatchApplier {

    /**
     * Diffs the lines of both ranges of {@code match} and passes the resulting changes to the callbacks.
     *
     * @param match             ranges to compare
     * @param originalLines     lines for the original range
     * @param originalCallbacks callbacks for the original lines
     * @param previousLines     lines for the previous range
     * @param previousCallbacks callbacks for the previous lines
     * @param settingsProvider  provides the differ
     */
    public static void applyLinesMatch(
            final LinesMatch match,
            final List originalLines,
            final List originalCallbacks,
            final List previousLines,
            final List previousCallbacks,
            @NotNull final SettingsProvider settingsProvider) {
        // Each line must have exactly one callback, because the hunks address both lists by the
        // same index.
        check(previousLines.size() == previousCallbacks.size());
        check(originalLines.size() == originalCallbacks.size());

        detachCallbacks(originalCallbacks);

        detachCallbacks(previousCallbacks);

        final var currentRange = match.getOriginal();
        final BlockRange previousRange = match.getPrevious();

        // work out text change
        final List currentLines = collectLines(originalLines, currentRange);
        final List previousRangeLines = collectLines(previousLines, previousRange);
        // No diff runs when either range is empty, and the callbacks stay detached.
        if (currentLines.isEmpty() || previousRangeLines.isEmpty()) {

            return;
        }
        final Differ differ = settingsProvider.getSettings().getDiffer(false);
        final Hunks hunks;
        try {
            final var diffResult = differ.diff(
                    currentLines,
                    previousRangeLines,
                    false,
                    DiffAlgorithm.DEFAULT);
            List fileDiffs = new ArrayList();
            if (diffResult != null) {
                final var currentStart = currentRange.getStart();
                final var previousStart = previousRange.getStart();
                // The range starts are passed with the diff, presumably so that hunk positions map
                // back to file indices rather than range-relative ones.
                fileDiffs.add(new FileDiff(
                        currentStart,
                        previousStart,
                        diffResult));
            }
            hunks = new Hunks(fileDiffs);
        } catch (DiffException e) {

            // A diff failure is rethrown as ActionNotFoundException, and no callback is updated.
            throw new ActionNotFoundException(e);
        }
        // The first lambda receives changes on the original side and the second on the previous
        // side. Each casts its list entry to LineStateUpdater, so both lists must hold that type.
        hunks.applyHunks((index, newLine) -> {

            ((LineStateUpdater) originalCallbacks.get(index)).update(newLine);
        }, (index, newLine) -> {

            ((LineStateUpdater) previousCallbacks.get(index)).update(newLine);
        }, originalCallbacks.size(), previousCallbacks.size());
    }

    private static void detachCallbacks(final List callbacks) {

        // The unchecked cast requires every entry to be an Unbindable, or a ClassCastException is
        // thrown.
        for (Unbindable callback : (List<Unbindable>) callbacks) {

            callback.detach(null);
        }
    }

    /**
     * Collects the lines from range start to end inclusive. ISO-8859-1 maps each byte to one
     * character, so decoding never fails and distinct bytes stay distinct. Each line must already
     * lack a line terminator before the single newline is added.
     */
    private static List collectLines(final List textLines, final BlockRange range) {
        final var r = new ArrayList();
        for (int i = range.getStart(); i <= range.getEnd(); ++i) {

            final var textLine = new String(((TextLine) textLines.get(i)).getContent(), StandardCharsets.ISO_8859_1);
            Assertions.check(!textLine.endsWith("\r") && !textLine.endsWith("\n"));
            r.add(textLine + "\n");
        }
        return r;
    }

    /**
     * This null-tolerant overload lets callers detach either list or both.
     */
    public static void detachCallbacks(@Nullable final List updaters, @Nullable final List notifiers) {

        if (updaters != null) {

            detachCallbacks(updaters);
        }
        if (notifiers != null) {

            detachCallbacks(notifiers);
        }
    }
}
