package bravarix;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One line of the blame graph. It records the version that last changed it (its origin), the
 * lines of the parent version it replaced (parent bounds), the lines of the child version that
 * replaced it (child bounds), and the removed lines hung on it.
 */
public final class BlameLine {
  private final BlameRevision home;
  private final byte[] content;
  private final LineKey source;
  private final Charset charset;
  private final int index;
  private int number;
  private BlameRequest origin;
  private BlameRevision revision;
  private boolean original;
  private boolean selected;
  private BlameLine parentLine;
  private BlameLine nextParentLine;
  private BlameRevision parentRevision;
  private BlameLine childLine;
  private BlameLine nextChildLine;
  private BlameRevision childRevision;
  /**
   * Removed lines hung on this one, in the order they were added; usually none, hence capacity 0.
   */
  private final List<BlameLine> previous = new ArrayList<>(0);

  BlameLine(@NotNull BlameRevision home, @NotNull byte[] content, @NotNull LineKey source, @Nullable Charset charset,
            int index, int number) {
    this.home = home;
    this.content = content;
    this.source = source;
    this.charset = charset;
    this.index = index;
    this.number = number;
  }

  @NotNull
  public byte[] getContent() {
    return content;
  }

  @NotNull
  public LineKey getSource() {
    return source;
  }

  /** Unique within a blame state. */
  public int getIndex() {
    return index;
  }

  /** The line's index in its origin version. */
  public int getNumber() {
    return number;
  }

  /**
   * Sets origin and revision together, so getRequest and getRef refer to the same blame step.
   */
  void setOrigin(@NotNull BlameRequest origin, @NotNull BlameRevision revision) {
    this.origin = origin;
    this.revision = revision;
  }

  /** The version that last changed this line. */
  @Nullable
  public BlameRequest getOrigin() {
    return origin;
  }

  @NotNull
  public RepoRef getRef() {
    return origin.getRef();
  }

  /** The version this line belongs to: where it was added, or for a removed line where it was removed. */
  @NotNull
  public BlameRequest getRequest() {
    return revision.getRequest();
  }

  void setRevision(@NotNull BlameRevision revision) {
    this.revision = revision;
  }

  /** The lines of the version this line was added to. */
  @NotNull
  public List<BlameLine> getLines() {
    return home.getLines();
  }

  /** Whether a later version removed this line. */
  public boolean isRemoved() {
    // A line stays in its home version; setRevision moves revision to the version that removed it.
    return revision != home;
  }

  /** An original line replaces an old line one for one. */
  void setOriginal(boolean original) {
    this.original = original;
  }

  public boolean isNew() {
    return !original;
  }

  public boolean isSelected() {
    return selected;
  }

  void addPrevious(@NotNull BlameLine line) {
    previous.add(line);
  }

  /** The first line removed where this line stands. */
  @Nullable
  public BlameLine getPreviousNode() {
    // Only the first hung line counts; more can be reached through expand.
    return previous.isEmpty() ? null : previous.get(0);
  }

  /** The version the previous node was added to. */
  @Nullable
  public BlameRevision getPreviousRevision() {
    return previous.isEmpty() ? null : previous.get(0).home;
  }

  void setBounds(@Nullable BlameLine start, @Nullable BlameLine end, @Nullable BlameRevision revision) {
    parentLine = start;
    nextParentLine = end;
    parentRevision = revision;
  }

  /** Takes over another line's origin, number and parent bounds. */
  void copyFrom(@Nullable BlameRequest origin, int number, @Nullable BlameLine start, @Nullable BlameLine end,
                @Nullable BlameRevision parent, boolean selected) {
    this.origin = origin;
    this.number = number;
    setBounds(start, end, parent);
    this.selected = selected;
  }

  /**
   * Makes {@code self} in {@code revision} the child of the parent lines {@code start..end}; an
   * inserted line replaces nothing and links no child.
   */
  void linkTo(@NotNull BlameLine self, @NotNull BlameRevision revision, @Nullable BlameLine start, @Nullable BlameLine end,
              @Nullable BlameRevision parent, boolean insertion) {
    if (start == null || parent == null || insertion) {
      return;
    }
    for (int i = parent.indexOf(start); i <= parent.indexOf(end); i++) {
      final BlameLine line = parent.getLine(i);
      // The first link from a revision sets childLine; later lines of the same revision only move
      // nextChildLine.
      if (line.childRevision != revision) {
        line.childLine = self;
        line.childRevision = revision;
      }
      line.nextChildLine = self;
    }
  }

  @Nullable
  public BlameLine getParentLine() {
    return parentLine;
  }

  @Nullable
  public BlameLine getNextParentLine() {
    return nextParentLine;
  }

  @Nullable
  public BlameRevision getParentRevision() {
    return parentRevision;
  }

  @Nullable
  public BlameLine getChildLine() {
    return childLine;
  }

  @Nullable
  public BlameLine getNextChildLine() {
    return nextChildLine;
  }

  @Nullable
  public BlameRevision getChildRevision() {
    return childRevision;
  }

  public boolean hasText() {
    return content != null;
  }

  public boolean hasCommit() {
    return origin != null;
  }

  public boolean hasAuthor() {
    return origin != null && origin.getRevision().getAuthor() != Revision.NO_PERSON;
  }

  public boolean hasTime() {
    return origin != null && origin.getRevision().getTime() != 0;
  }

  /**
   * A negative number means the line has no position in its origin version.
   */
  public boolean hasNumber() {
    return number >= 0;
  }

  /** The line for display in the given charset, re-encoded if its file was read in another. */
  @NotNull
  public TextLine toTextLine(@NotNull Charset target) {
    // Without a charset the bytes are shown unchanged. Otherwise they are decoded and encoded
    // again, so bytes the target cannot map may change.
    if (charset == null || charset.equals(target)) {
      return new TextLine(content, source);
    }
    return new TextLine(new String(content, charset).getBytes(target), source);
  }

  /** Each line followed by the removed lines hung on it, and with {@code recursive} theirs in turn. */
  @NotNull
  public static List<BlameLine> expand(@NotNull Collection<BlameLine> lines, boolean recursive) {
    final List<BlameLine> result = new ArrayList<>();
    for (BlameLine line : lines) {
      result.add(line);
      result.addAll(recursive ? expand(line.previous, true) : line.previous);
    }
    return result;
  }

  @Override
  public String toString() {
    // Falls back to the platform charset when the file's charset is unknown.
    return number + "@" + origin + ": " + new String(content, charset != null ? charset : Charset.defaultCharset());
  }
}
