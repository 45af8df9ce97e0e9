package bravarix;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One line of a mapping file, "id=text": the id is the key, and both are escaped as
 * {@link StringEscapes#escape} writes them. An id whose quoted text holds '=' ends at the first
 * '"='. The text may refer to other keys as "${key}": it is then made of their texts.
 */
public record MappingRecord(@NotNull String id, @NotNull String rawText) {
    @NotNull
    public static MappingRecord parse(@NotNull String line) {
        int quote = line.indexOf('"');
        int equals = line.indexOf('=');
        // A quote before the first '=' makes the id run to the first '"='. For the line "a=b"=x,
        // quote 0 and '"=' at 4 give end 5: the id is "a=b" with its quotes, and the text is x.
        int end = quote >= 0 && quote < equals ? line.indexOf("\"=") + 1 : equals;
        // No '=', an '=' at the start, or a quote with no closing '"=' gives end -1 or 0. The
        // whole line is then the id and the text is empty.
        if (end <= 0) {
            return new MappingRecord(line, "");
        }
        return new MappingRecord(line.substring(0, end), line.substring(end + 1));
    }

    /**
     * A record lives only in its mapping file, which is written as a whole, so there is nothing
     * kept apart for the id to delete.
     */
    public static void delete(@NotNull String id) throws IOException {
    }

    @NotNull
    public String key() {
        return StringEscapes.unescape(id);
    }

    @NotNull
    public String text() {
        return StringEscapes.unescape(rawText);
    }

    /**
     * The keys the text refers to, null if it refers to none.
     */
    @Nullable
    public Set<String> dependencies() {
        String text = text();
        Set<String> keys = new LinkedHashSet<>();
        // An unclosed "${" stops the scan. A repeated key is kept once, in order of first use.
        for (int start = text.indexOf("${"); start >= 0; start = text.indexOf("${", start + 2)) {
            int end = text.indexOf('}', start);
            if (end < 0) {
                break;
            }
            keys.add(text.substring(start + 2, end));
        }
        return keys.isEmpty() ? null : keys;
    }
}
