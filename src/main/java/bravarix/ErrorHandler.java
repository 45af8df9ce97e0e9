package bravarix;

/** Receives what a task run on the GUI thread threw. */
public interface ErrorHandler {
    /**
     * Gets any Throwable the task threw, errors as well as exceptions.
     */
    void handle(Throwable error);
}
