package bravarix;

/** Counts the steps of a running calculation. */
public interface Progress {
    /**
     * Called once per finished step.
     */
    void increaseProgress();
}
