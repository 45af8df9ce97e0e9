package bravarix;

/** Takes the diff state of one line of a matched range. */
public interface LineStateUpdater {
    /**
     * Each call carries the state of a single line.
     */
    void update(LineState state);
}
