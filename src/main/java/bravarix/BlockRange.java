/*
 * Value naming an inclusive line range of a file at a commit, together with the line it was built
 * around.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/** Lines start..end (inclusive) of a file at a commit, with the line the range was built around. */
public class BlockRange {

    private final TreePath path;
    private final GitObjectId commit;
    private final int start;
    private final int end;
    private final int line;

    public BlockRange(@NotNull final TreePath path, @NotNull final GitObjectId commit, final int start, final int end,
                      final int line) {
        this.path = path;
        this.commit = commit;
        this.start = start;
        this.end = end;
        this.line = line;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * Returns the stored line, not a value computed from start and end.
     */
    public int getMiddle() {
        return line;
    }

    @NotNull
    public TreePath getResource() {
        return path;
    }

    @NotNull
    public RepoRef getRef() {
        // Builds a new RepoRef on each call.
        return new RepoRef(commit, path);
    }

    @Override
    public String toString() {
        // Example output: "path@commit:3..7(5)".
        return path + "@" + commit + ":" + start + ".." + end + "(" + line + ")";
    }
}
