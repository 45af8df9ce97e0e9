package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.Sequence;
import org.eclipse.jgit.diff.SequenceComparator;
import org.jetbrains.annotations.NotNull;

/**
 * Finds the changes inside the lines of changed regions: the old and new lines of each region are
 * diffed with JGit's histogram diff over word tokens (or single characters), and the edits are
 * given as byte offsets into the region's lines joined by '\n'. The check callback is polled while
 * diffing; it aborts the diff by throwing.
 */
public final class InlineDiffer {

    /**
     * One edit list per region, in region order. A region without lines on both sides gets an
     * empty one, so the indexes stay matched.
     */
    private final List<EditList> edits = new ArrayList<>();

    private InlineDiffer() {
    }

    @NotNull
    public static InlineDiffer diff(@NotNull final List<TextLine> oldLines, @NotNull final List<TextLine> newLines,
                                    final boolean words, @NotNull final List<EditRegion> segments,
                                    @NotNull final Settings settings, @NotNull final Runnable check) {
        final InlineDiffer differ = new InlineDiffer();
        final TokenComparator comparator = new TokenComparator(check);
        for (final EditRegion segment : segments) {
            // Polled per region as well as per hashed token, so an abort can also come between
            // regions.
            check.run();
            final EditList result = new EditList();
            // Only regions with lines on both sides have inner-line changes.
            if (segment.getOldEnd() >= segment.getOldStart() && segment.getNewEnd() >= segment.getNewStart()) {
                final Tokens a = new Tokens(oldLines, segment.getOldStart(), segment.getOldEnd(), words);
                final Tokens b = new Tokens(newLines, segment.getNewStart(), segment.getNewEnd(), words);
                for (final Edit edit : new HistogramDiff().diff(comparator, a, b)) {
                    // Token indexes become byte offsets; an end index equal to size maps to the
                    // text length.
                    result.add(new Edit(a.offset(edit.getBeginA()), a.offset(edit.getEndA()),
                                        b.offset(edit.getBeginB()), b.offset(edit.getEndB())));
                }
            }
            differ.edits.add(result);
        }
        return differ;
    }

    @NotNull
    public InlineResult build() {
        return new InlineResult(edits);
    }

    /** The joined lines of a region, cut into tokens. */
    private static final class Tokens extends Sequence {
        final byte[] text;
        final int[] starts;
        final int size;

        Tokens(final List<TextLine> lines, final int first, final int last, final boolean words) {
            int length = 0;
            for (int i = first; i <= last; i++) {
                // Each line counts one '\n', and the last is dropped below: lines of 3 and 5 bytes
                // give 3+1+5+1-1 = 9 bytes.
                length += lines.get(i).getContent().length + 1;
            }
            text = new byte[length - 1];
            int pos = 0;
            for (int i = first; i <= last; i++) {
                final byte[] content = lines.get(i).getContent();
                System.arraycopy(content, 0, text, pos, content.length);
                pos += content.length;
                // No '\n' follows the last line.
                if (pos < text.length) {
                    text[pos++] = '\n';
                }
            }
            // Room for a token at every byte plus the end mark.
            starts = new int[text.length + 1];
            int n = 0;
            for (int i = 0; i < text.length; i++) {
                // A UTF-8 continuation byte always stays with its character; in word mode runs of
                // word characters or of blanks stay together.
                final boolean joins = i > 0 && ((text[i] & 0xC0) == 0x80 ||
                        words && kind(text[i]) != 0 && kind(text[i]) == kind(text[i - 1]));
                if (!joins) {
                    starts[n++] = i;
                }
            }
            // End mark: token t spans starts[t] up to starts[t+1], which equals and hash rely on.
            starts[n] = text.length;
            size = n;
        }

        private static int kind(final byte b) {
            if (b == ' ' || b == '\t') {
                return 1;
            }
            // Bytes of non-ASCII characters are negative and count as word bytes. Any byte of kind
            // 0 never joins, so each punctuation mark is its own token: in word mode "foo  bar;"
            // gives "foo", "  ", "bar", ";".
            return b < 0 || b == '_' || Character.isLetterOrDigit(b) ? 2 : 0;
        }

        int offset(final int token) {
            return starts[token];
        }

        @Override
        public int size() {
            return size;
        }
    }

    private static final class TokenComparator extends SequenceComparator<Tokens> {
        private final Runnable check;

        TokenComparator(final Runnable check) {
            this.check = check;
        }

        @Override
        public boolean equals(final Tokens a, final int ai, final Tokens b, final int bi) {
            // Tokens are equal when their bytes are.
            final int length = a.starts[ai + 1] - a.starts[ai];
            if (length != b.starts[bi + 1] - b.starts[bi]) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                if (a.text[a.starts[ai] + i] != b.text[b.starts[bi] + i]) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hash(final Tokens seq, final int ptr) {
            // Polled for each hashed token, so a long diff can be aborted by the callback
            // throwing.
            check.run();
            int hash = 0;
            for (int i = seq.starts[ptr]; i < seq.starts[ptr + 1]; i++) {
                // Equal bytes give equal hashes, as the comparator contract requires.
                hash = hash * 31 + seq.text[i];
            }
            return hash;
        }
    }
}
