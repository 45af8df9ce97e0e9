package bravarix;

/** Maps a line of a changed region proportionally onto the matching region of the other version. */
final class RangeCalculator {
  private RangeCalculator() {
  }

  /**
   * Ends are inclusive. The first source line maps to targetStart and the mapping never decreases.
   * An empty target maps to the line above it, or to the line below at the top of the file.
   */
  static int mapLine(int sourceStart, int sourceEnd, int sourceLine, int targetStart, int targetEnd) {
    final int targetCount = targetEnd - targetStart + 1;
    if (targetCount <= 0) {
      // For target 7..6 the result is 6; for 0..-1 it stays 0.
      return targetStart > 0 ? targetStart - 1 : targetStart;
    }
    final int sourceCount = sourceEnd - sourceStart + 1;
    return targetStart + (int)((long)(sourceLine - sourceStart) * targetCount / sourceCount);
  }
}
