package com.miratra.exec.io;

import bravarix.Platform;
import bravarix.Preferences;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps prefixed paths using a {@linkplain PathAbbreviator}.
 * <p>
 * If the {@code filePathMapper.expandTildeToHome} property ({@linkplain TildeExpansionProp})
 * is set to {@code true}, the {@code ~} will be expanded
 * to the user's home directory.
 * <p>
 * If the {@code filePathMapper.expandTildeToHome} property is set to {@code false} (the default),
 * the {@code ~} will not be expanded and paths starting
 * with {@code ~/} will pass unchanged.
 */
public final class TildePathMapper implements PathMapper {

    /**
     * Read once per class load; in development builds the default is true instead of the
     * property's false.
     */
    private static final boolean expandTilde = new TildeExpansionProp().getValue(Platform.isDevelopment());
    private final PathAbbreviator mapper;

    public static TildePathMapper create() {
        final TildePathMapper pathMapper = new TildePathMapper();
        if (expandTilde) {
            pathMapper.addMappingPath("~", Preferences.USER_HOME);
        }
        return pathMapper;
    }

    public TildePathMapper() {
        mapper = PathAbbreviator.createEmpty();
    }

    @Override
    @Nullable
    public Path expandPath(@NotNull String path) {
        // The first matching prefix is applied, so overlapping prefixes depend on the
        // abbreviator's order.
        for (String key : mapper.getPrefixes()) {
            if (!path.startsWith(key)) {
                continue;
            }

            // "~/subdir/subdir" vs "~/": the prefix must be followed by a separator or end the path
            final int keyLength = key.length();
            if (path.length() > keyLength) {
                final char separator = path.charAt(keyLength);
                // Example: with "~" mapped to "/home/u", "~/a" becomes "/home/u/a" and "~" becomes
                // "/home/u", but "~x/a" stays unchanged.
                if (!(separator == '/' || separator == File.separatorChar)) {
                    continue;
                }
            }

            final String mapped = mapper.getReplacement(key);
            // Only the prefix is replaced; the rest, including the separator, is kept as given.
            path = mapped + path.substring(keyLength);
            break;
        }

        return PathUtil.toPath(path);
    }

    @Override
    @NotNull
    public String collapsePath(@NotNull Path path) {
        // On Windows and macOS the prefix match ignores case, since those file systems usually do
        // too.
        return mapper.findAbbreviation(path.toString(), Platform.isWindows() || Platform.isMac());
    }

    public void addMappingPath(@NotNull String prefix, @NotNull Path replacement) {
        addMapping(prefix, PathUtil.getPathString(replacement));
    }

    public void addMapping(@NotNull String prefix, @NotNull String replacement) {
        mapper.addMapping(prefix, replacement);
    }

}
