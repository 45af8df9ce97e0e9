package bravarix;

/** A line callback that can drop what was applied to it. */
public interface Unbindable {
    /**
     * Drops what the given owner applied, and only that.
     */
    void detach(Object owner);
}
