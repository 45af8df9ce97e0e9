package bravarix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A mapping of text keys to texts, read from and written to a UTF-8 file of {@link MappingRecord}
 * lines; blank lines and lines starting with '#' are left out.
 */
public final class MappingFile {
    private final Map<String, MappingRecord> records = new LinkedHashMap<>();

    private MappingFile() {
    }

    @NotNull
    public static MappingFile empty() {
        return new MappingFile();
    }

    /**
     * A missing stream (a resource that is not there) gives an empty mapping.
     */
    @NotNull
    public static MappingFile read(@Nullable InputStream input) throws IOException {
        MappingFile mapping = new MappingFile();
        if (input == null) {
            return mapping;
        }
        // The reader is not closed here; the caller owns the stream, and read(Path) closes it.
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            // Only lines starting with '#' are comments; an indented '#' goes to the parser.
            if (!line.isBlank() && !line.startsWith("#")) {
                MappingRecord record = MappingRecord.parse(line);
                // A key repeated in the file keeps its last record, in the place of its first.
                mapping.records.put(record.key(), record);
            }
        }
        return mapping;
    }

    @NotNull
    public static MappingFile read(@NotNull Path file) throws IOException {
        try (InputStream input = Files.newInputStream(file)) {
            return read(input);
        }
    }

    public static void write(@NotNull Path file, @NotNull MappingFile mapping) throws IOException {
        Map<String, String> lines = new LinkedHashMap<>();
        for (MappingRecord record : mapping.records.values()) {
            // Written under the id with the raw text, not the key and text().
            lines.put(record.id(), record.rawText());
        }
        write(file, lines);
    }

    public static void write(@NotNull Path file, @NotNull Map map) throws IOException {
        write(file, map, null);
    }

    /**
     * Writes the map's entries sorted by key as they are, after the comment, if any.
     */
    public static void write(@NotNull Path file, @NotNull Map map, @Nullable String comment) throws IOException {
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            if (comment != null) {
                // The comment must hold no line break, or its later lines, lacking the '#', read
                // back as records.
                writer.write("# " + comment + "\n");
            }
            for (String key : sortedKeys(map.keySet())) {
                // Keys and values go out as they are, with no escaping and always "\n"; a value
                // holding a line break splits into two lines.
                writer.write(key + "=" + map.get(key) + "\n");
            }
        }
    }

    /**
     * Each key that a text refers to must be in the mapping.
     */
    public static void validate(@NotNull MappingFile mapping) throws IOException {
        for (MappingRecord record : mapping.records.values()) {
            Set<String> dependencies = record.dependencies();
            // A record with null dependencies refers to nothing and always passes.
            if (dependencies != null && !mapping.records.keySet().containsAll(dependencies)) {
                // Only the first record with an unknown key is reported.
                throw new IOException("Unknown key referred to in " + record.id());
            }
        }
    }

    @NotNull
    public static List<String> sortedKeys(@NotNull Collection keys) {
        List<String> sorted = new ArrayList<>(keys);
        // Natural String order, so "B" sorts before "a"; a null or non-String key throws.
        Collections.sort(sorted);
        return sorted;
    }

    @NotNull
    public Collection<String> keys() {
        // The keys in the order first read.
        return records.keySet();
    }

    @Nullable
    public MappingRecord getRecord(@NotNull String key) {
        return records.get(key);
    }

    @Nullable
    public MappingValue getValue(@Nullable MappingRecord record) {
        return record != null ? new MappingValue(record.text(), record.dependencies()) : null;
    }

    @Nullable
    public MappingValue getValue(@NotNull String key) {
        return getValue(getRecord(key));
    }

    /**
     * The key's text, null if the mapping has none or an empty one.
     */
    @Nullable
    public String getText(@NotNull String key) {
        MappingRecord record = records.get(key);
        // An empty raw text counts as none, so translate then falls back to the master value.
        return record != null && !record.rawText().isEmpty() ? record.text() : null;
    }

    /**
     * The key's text in this mapping. Without one, a master value that refers to other keys gives
     * its text with each "${key}" replaced by that key's text here, if all are here. Else null:
     * the caller then shows the core text.
     */
    @Nullable
    public String translate(@NotNull String key, @Nullable MappingValue masterValue, @NotNull String core) {
        String text = getText(key);
        // Example: master "${a} and ${b}" with a = "x" and b = "y" gives "x and y"; with b missing
        // it gives null.
        if (text != null || masterValue == null || masterValue.dependencies() == null) {
            return text;
        }
        String composed = masterValue.text();
        for (String dependency : masterValue.dependencies()) {
            String part = getText(dependency);
            if (part == null) {
                return null;
            }
            // Every placeholder of the dependency is replaced; a placeholder not listed in
            // dependencies stays as written.
            composed = composed.replace("${" + dependency + "}", part);
        }
        return composed;
    }
}
