package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a file of a repository into styled text.
 */
public final class ResourceFormatter {

    private ResourceFormatter() {
    }

    public static void appendTo(@NotNull final TreePath path, @NotNull final StyledTextBuilder text) {
        // Appends only the path string.
        text.append(path.getPath());
    }
}
