/*
 * Builds the origin candidates tree from nodes whose role is fixed by the factory that made them,
 * each filling at most one of kind, candidate, exclusion or message. The group, candidate and
 * exclusion factories take a commit, the message never has one, and the root's may be null.
 * Children are appended in order to a list that getChildren returns directly, so callers can
 * change it too.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the origin candidates tree of a commit: the root, a group of one origin kind, a
 * candidate, a file left out of the search (a move whose origins were omitted), or a message.
 */
public final class OriginNode {

    @Nullable
    private final GitObjectId commit;
    @Nullable
    private final OriginKind kind;
    @Nullable
    private final OriginCandidate origin;
    @Nullable
    private final OriginError exclusion;
    @Nullable
    private final String explanation;
    private final List<OriginNode> children = new ArrayList<>();

    /**
     * Private, so only the five factories decide which fields go together.
     */
    private OriginNode(@Nullable final GitObjectId commit, @Nullable final OriginKind kind, @Nullable final OriginCandidate origin,
                       @Nullable final OriginError exclusion, @Nullable final String explanation) {
        this.commit = commit;
        this.kind = kind;
        this.origin = origin;
        this.exclusion = exclusion;
        this.explanation = explanation;
    }

    @NotNull
    public static OriginNode createRoot(@Nullable final GitObjectId commit) {
        return new OriginNode(commit, null, null, null, null);
    }

    @NotNull
    public static OriginNode createGroup(@NotNull final GitObjectId commit, @NotNull final OriginKind kind) {
        return new OriginNode(commit, kind, null, null, null);
    }

    @NotNull
    public static OriginNode createCandidate(@NotNull final GitObjectId commit, @NotNull final OriginCandidate origin) {
        return new OriginNode(commit, null, origin, null, null);
    }

    @NotNull
    public static OriginNode createExclusion(@NotNull final GitObjectId commit, @NotNull final OriginError exclusion) {
        return new OriginNode(commit, null, null, exclusion, null);
    }

    @NotNull
    public static OriginNode createMessage(@NotNull final String explanation) {
        return new OriginNode(null, null, null, null, explanation);
    }

    public void addChild(@NotNull final OriginNode child) {
        children.add(child);
    }

    @NotNull
    public List<OriginNode> getChildren() {
        return children;
    }

    @Nullable
    public OriginCandidate getOrigin() {
        return origin;
    }

    @Nullable
    public OriginError getExclusion() {
        return exclusion;
    }

    @Nullable
    public String getExplanation() {
        return explanation;
    }

    @Nullable
    public OriginKind getKind() {
        return kind;
    }

    @Override
    public String toString() {
        // Shows the first non-null of origin, exclusion, explanation and kind, in that order, and
        // adds " @ " and the commit name when there is a commit. A root with no commit prints
        // "null", and a group prints its kind followed by " @ " and the name.
        return (origin != null ? origin : exclusion != null ? exclusion : explanation != null ? explanation : kind) +
               (commit != null ? " @ " + commit.getName() : "");
    }
}
