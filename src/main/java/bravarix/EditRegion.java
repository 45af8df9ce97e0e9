package bravarix;

/**
 * A changed region between an old and a new line list; ends are inclusive, so an empty side has
 * end = start - 1.
 */
public final class EditRegion {
  private final String type;
  private final int oldStart;
  private final int oldEnd;
  private final int newStart;
  private final int newEnd;

  public EditRegion(String type, int oldStart, int oldEnd, int newStart, int newEnd) {
    this.type = type;
    this.oldStart = oldStart;
    this.oldEnd = oldEnd;
    this.newStart = newStart;
    this.newEnd = newEnd;
  }

  public int getOldStart() {
    return oldStart;
  }

  public int getOldEnd() {
    return oldEnd;
  }

  public int getNewStart() {
    return newStart;
  }

  public int getNewEnd() {
    return newEnd;
  }

  /**
   * Ends are inclusive: 3..5 counts 3 lines, and an empty side such as 4..3 counts 0.
   */
  public int getSourceCount() {
    return oldEnd - oldStart + 1;
  }

  public int getTargetCount() {
    return newEnd - newStart + 1;
  }

  @Override
  public String toString() {
    return type + " " + oldStart + ".." + oldEnd + " -> " + newStart + ".." + newEnd;
  }
}
