package bravarix;

/** Carries a UserException out of a stream source during blame. */
final class BlameWrappedException extends Exception {
  BlameWrappedException(UserException cause) {
    super(cause);
  }
}
