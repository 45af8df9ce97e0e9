package bravarix;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One file version in the blame graph: its lines in order. A line left unchanged from the parent
 * version is the same object in both.
 */
public final class BlameRevision {
  private final BlameRequest request;
  private final BlameState state;
  private final boolean binary;
  private final int index;
  private final List<BlameLine> lines = new ArrayList<>();
  private final List<BlameRevision> linkTargets = new ArrayList<>();
  private BlameRevision parent;
  private boolean realParent;
  private BlameRevision linkSource;
  private List<EditRegion> edits;

  /** The regular-file flag is not kept: a non-regular file arrives as one placeholder line. */
  BlameRevision(@NotNull BlameRequest request, @NotNull BlameState state, boolean binary, int index, boolean regularFile) {
    this.request = request;
    this.state = state;
    this.binary = binary;
    this.index = index;
  }

  @NotNull
  public BlameRequest getRequest() {
    return request;
  }

  @NotNull
  public RepoRef getRef() {
    return request.getRef();
  }

  public boolean isBinary() {
    return binary;
  }

  /** A version without a parent, or linked to a real parent, is a base that later versions are diffed against. */
  public boolean isRoot() {
    return parent == null || realParent;
  }

  void setParent(@Nullable BlameRevision parent, boolean realParent) {
    this.parent = parent;
    this.realParent = realParent;
  }

  /** With {@code any} the parent whatever its link, otherwise only a real parent. */
  @Nullable
  public BlameRevision getParent(boolean any) {
    return any || realParent ? parent : null;
  }

  void setLinkSource(@NotNull BlameRevision source) {
    linkSource = source;
  }

  void addLinkTarget(@NotNull BlameRevision target) {
    linkTargets.add(target);
  }

  /**
   * A read-only view; lines are added only through addLine.
   */
  @NotNull
  public List<BlameLine> getLines() {
    return Collections.unmodifiableList(lines);
  }

  public int getLineCount() {
    return lines.size();
  }

  @NotNull
  public BlameLine getLine(int index) {
    return lines.get(index);
  }

  /** By identity; -1 if the line is not in this version. */
  public int indexOf(@Nullable BlameLine line) {
    for (int i = 0; i < lines.size(); i++) {
      if (lines.get(i) == line) {
        return i;
      }
    }
    return -1;
  }

  /**
   * The index comes from the state's counter, so it is unique across versions. The number is the
   * line's position when added, for example 0 for the first line.
   */
  @NotNull
  BlameLine addLine(@NotNull byte[] content, @NotNull LineKey source, @Nullable BlameLine previous, @Nullable Charset charset) {
    final BlameLine line = new BlameLine(this, content, source, charset, state.nextCounter(), lines.size());
    if (previous != null) {
      line.addPrevious(previous);
    }
    lines.add(line);
    return line;
  }

  /**
   * Shares a line from the parent version; its home, number and index stay as they were.
   */
  void addLine(@NotNull BlameLine line) {
    lines.add(line);
  }

  void setEdits(@NotNull List<EditRegion> edits) {
    this.edits = edits;
  }

  /** The line diff against the parent version, when both are text bases and the parent is the direct one. */
  @Nullable
  public List<EditRegion> getInlineSegments() {
    return edits;
  }

  @NotNull
  public static List<TextLine> toLines(@NotNull BlameRevision revision, @NotNull Charset charset) {
    final List<TextLine> result = new ArrayList<>(revision.lines.size());
    for (BlameLine line : revision.lines) {
      result.add(line.toTextLine(charset));
    }
    return result;
  }

  @Override
  public String toString() {
    return "#" + index + " " + request;
  }
}
