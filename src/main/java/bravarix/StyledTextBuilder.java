package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text built from parts, each plain, in a theme colour or bold; toString gives the text.
 */
public final class StyledTextBuilder {

    /** A styled part of the text: start and end offsets, and its colour or bold. */
    public record Span(int start, int end, @Nullable ThemeColor color, boolean bold) {
    }

    private final StringBuilder text = new StringBuilder();
    private final List<Span> spans = new ArrayList<>();

    public void append(@NotNull final String part) {
        // Plain text adds no span, so spans cover only the styled parts.
        text.append(part);
    }

    public void appendStyled(@NotNull final String part, @NotNull final ThemeColor color) {
        add(part, color, false);
    }

    public void appendBold(@NotNull final String part) {
        add(part, null, true);
    }

    private void add(final String part, final ThemeColor color, final boolean bold) {
        // Offsets are taken before appending and end is exclusive: "ab" and then bold "cd" give a
        // span from 2 to 4.
        spans.add(new Span(text.length(), text.length() + part.length(), color, bold));
        text.append(part);
    }

    /** The styled parts, in text order. */
    @NotNull
    public List<Span> getSpans() {
        // The builder's own list, not a copy; changing it changes the spans.
        return spans;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
