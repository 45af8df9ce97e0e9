package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where lines of the blamed file (the original range) came from (the previous range): created
 * there, changed in place, or moved/copied from similar lines.
 */
public final class LinesMatch {

    private final BlockRange original;
    private final BlockRange previous;
    @Nullable
    private final BlockRange current;
    private final OriginKind kind;
    @Nullable
    private final Double score;
    private final boolean split;

    /**
     * Private, so kind always fits the fields. Only the IN_PLACE factory sets current or split,
     * and only SIMILARITY sets a score.
     */
    private LinesMatch(final BlockRange original, final BlockRange previous, @Nullable final BlockRange current,
                       final OriginKind kind, @Nullable final Double score, final boolean split) {
        this.original = original;
        this.previous = previous;
        this.current = current;
        this.kind = kind;
        this.score = score;
        this.split = split;
    }

    /** The lines appeared in the previous range's commit. */
    @NotNull
    public static LinesMatch create(@NotNull final BlockRange original, @NotNull final BlockRange previous) {
        // No score and no current range: getScore returns null for this kind.
        return new LinesMatch(original, previous, null, OriginKind.CREATION, null, false);
    }

    /** The lines were changed in place; split when they were removed, so previous is a boundary. */
    @NotNull
    public static LinesMatch create(@NotNull final BlockRange original, @NotNull final BlockRange previous,
                                    @Nullable final BlockRange current, final boolean split) {
        return new LinesMatch(original, previous, current, OriginKind.IN_PLACE, null, split);
    }

    /** The lines were moved or copied from similar lines. */
    @NotNull
    public static LinesMatch create(@NotNull final BlockRange original, @NotNull final BlockRange previous, final double score) {
        return new LinesMatch(original, previous, null, OriginKind.SIMILARITY, score, false);
    }

    @NotNull
    public static LinesMatch copyOf(@NotNull final LinesMatch m) {
        // Fields are final, so the copy shares the same range objects.
        return new LinesMatch(m.original, m.previous, m.current, m.kind, m.score, m.split);
    }

    @NotNull
    public static LinesMatch withScore(@NotNull final LinesMatch m, final double score) {
        // Replaces the score whatever the kind, so a CREATION or IN_PLACE match can carry one too.
        return new LinesMatch(m.original, m.previous, m.current, m.kind, score, m.split);
    }

    /** True when both ranges lie in the same file at the same commit and share a line. */
    public static boolean overlaps(@NotNull final BlockRange a, @NotNull final BlockRange b) {
        // Ranges are inclusive at both ends. Example: 3..5 and 5..7 overlap, but 3..4 and 5..7 do
        // not.
        return a.getRef().equals(b.getRef()) && a.getStart() <= b.getEnd() && b.getStart() <= a.getEnd();
    }

    @NotNull
    public BlockRange getOriginal() {
        return original;
    }

    @NotNull
    public BlockRange getPrevious() {
        return previous;
    }

    @Nullable
    public BlockRange getCurrent() {
        return current;
    }

    @NotNull
    public OriginKind getKind() {
        return kind;
    }

    @Nullable
    public Double getScore() {
        return score;
    }

    public boolean isSplit() {
        return split;
    }

    /** True when there are no previous lines: the lines were added. */
    public boolean isAddition() {
        // An empty range has its end below its start. Example: 5..4.
        return previous.getEnd() < previous.getStart();
    }

    @Override
    public String toString() {
        return kind + " " + original + " <- " + previous + (current != null ? " / " + current : "") +
               (score != null ? " score " + score : "") + (split ? " split" : "");
    }
}
