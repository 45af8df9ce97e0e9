/*
 * A BlockRange whose three line arguments all get the same line number.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A range of one line.
 */
public final class SingleLineRange extends BlockRange {
    public SingleLineRange(@NotNull final TreePath path, @NotNull final GitObjectId commit, final int line) {
        super(path, commit, line, line, line);
    }
}
