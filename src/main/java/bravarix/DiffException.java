package bravarix;

/** A line diff could not be made. */
public class DiffException extends Exception {
    /**
     * Carries the runtime failure of the diff library as a checked exception.
     */
    public DiffException(final Throwable cause) {
        super(cause);
    }
}
