/*
 * Holds one changed file that origin detection left out: the kind of problem, a readable reason
 * and the file's path. Two errors with the same kind, reason and path are equal and hash alike.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/** A changed file left out of origin detection, and why. */
public final class OriginError {

    private final ErrorKind kind;
    private final String reason;
    private final TreePath originSource;

    public OriginError(@NotNull final ErrorKind kind, @NotNull final String reason, @NotNull final TreePath originSource) {
        this.kind = kind;
        this.reason = reason;
        this.originSource = originSource;
    }

    @NotNull
    public ErrorKind getKind() {
        return kind;
    }

    @NotNull
    public String getReason() {
        return reason;
    }

    @NotNull
    public TreePath getOriginSource() {
        return originSource;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof OriginError && kind == ((OriginError) obj).kind && reason.equals(((OriginError) obj).reason) &&
               originSource.equals(((OriginError) obj).originSource);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, reason, originSource);
    }

    @Override
    public String toString() {
        // The kind is left out of the text, so two errors that differ only in kind print the same.
        return originSource + ": " + reason;
    }
}
