package bravarix;

/** Line diff algorithms a Differ can use. */
public enum DiffAlgorithm {
    /**
     * The only value; Differ.diff takes it as a parameter.
     */
    DEFAULT
}
