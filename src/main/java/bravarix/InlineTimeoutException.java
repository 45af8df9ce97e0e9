package bravarix;

/** Thrown by an inline diff's check callback when the diff took too long. */
public class InlineTimeoutException extends RuntimeException {
}
