/*
 * Renders commit rows with a bracketed note when a commit's paths differ from its first parent's
 * by a rename or a move. Subclasses supply findRefs, which gives each side's path list.
 * describeRename compares the two lists and yields a long label and an optional short label.
 * Painting draws the bold label, shifts x and width past it, and then hands the rest of the row to
 * the subclass's paintRow. appendRefText and buildLabelText emit the same note as styled or plain
 * text. The bold font is cached across paints and cleared on each measure pass.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.miratra.q.gui.theme.Theme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for renderers that prefix a row with a note about paths that were renamed or moved
 * compared to the first parent.
 */
public abstract class RefLabelRenderer extends RowRenderer {
  /**
   * Bold variant of the GC's current font, built lazily in drawLabels and reset by measure.
   */
  private Font labelFont;

  protected RefLabelRenderer(final RefPairProvider pairProvider, RendererSettings settings, final RefColorProvider colorScheme) {
    super(pairProvider, settings, colorScheme);
  }

  /**
   * Returns the paths to compare for a commit, or null; null on either side suppresses the note
   * entirely.
   */
  @Nullable
  protected abstract List findRefs(CommitRow commit);

  @NotNull
  @Override
  protected ColumnWidths measure(@NotNull RenderRow row,
                                 int width,
                                 boolean hierarchy,
                                 org.eclipse.swt.graphics.GC contextGC,
                                 Display display,
                                 Event event) {
    // Drops the cached bold font, so the next paint rebuilds it from whatever font the GC then
    // carries.
    labelFont = null;

    return super.measure(row, width, hierarchy, contextGC, display, event);
  }

  protected abstract void paintRow(CommitRow commit,
                                   int x,
                                   int y,
                                   int width,
                                   int height,
                                   org.eclipse.swt.graphics.GC gc,
                                   Color selectionForeground,
                                   Color selectionBg,
                                   Display display,
                                   Theme theme,
                                   LookAndFeel lf,
                                   Event event);
  
  protected void drawLabels(CommitRow commit,
                            int x,
                            int y,
                            int width,
                            final int height,
                            final org.eclipse.swt.graphics.GC gc,
                            Color selectionForeground,
                            Color selectionBg,
                            Display display,
                            Theme theme,
                            LookAndFeel lf,
                            Event event) {
    final List parents = commit.getParents();
    // With no parent, no note is drawn and the full x and width go to paintRow.
    if (parents.size() > 0) {
      // Only the first parent is compared, so a merge's other parents never affect the note.
      final List parentRefs = findRefs((CommitRow)parents.get(0));
      final List commitRefs = findRefs(commit);
      final SelectionResult formatted = describeRename(commitRefs, parentRefs);

      if (formatted != null) {
        final String longLabel = (String)formatted.getFirst();
        final String shortLabel = (String)formatted.getSecond();
        final String label;
        // The short label is used only when the long one exceeds LabelLimits.MAX_LENGTH and a
        // short form exists. The ambiguous case has no short form, so it always shows its long
        // text.
        if (longLabel.length() > LabelLimits.MAX_LENGTH && shortLabel != null) {
          label = shortLabel;
        }
        else {
          label = longLabel;
        }

        gc.setForeground(selectionForeground);

        final Font currentFont = gc.getFont();
        // Built on first use from the first FontData of the current font, keeping its name and
        // height but with bold style.
        if (labelFont == null) {
          final FontData fontData = currentFont.getFontData()[0];
          labelFont = Context.get().getFont(new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        }

        gc.setFont(labelFont);

        final String drawnText = "[" + label + "]";
        gc.drawText(drawnText, x, y);

        // Advance past the label plus a 3-pixel gap; for example, a label 60 pixels wide moves x
        // right by 63 and shrinks width by 63.
        final int labelWidth = gc.stringExtent(drawnText).x + 3;
        x += labelWidth;
        width -= labelWidth;

        // Restores the caller's font, so paintRow draws with it and not with the bold label font.
        gc.setFont(currentFont);
      }
    }
    paintRow(commit, x, y, width, height, gc, selectionForeground, selectionBg, display, theme, lf, event);
  }

  protected void appendLabel(@NotNull final CommitRow commit, final int revIndex, @NotNull final StyledOutput output, final MessageOptions messageOptions) {
    super.appendLabel(commit, revIndex, output, messageOptions);
    appendRefText(commit, output);
  }

  protected void appendRefText(@NotNull final CommitRow commit, @NotNull final StyledOutput output) {
    final List parents = commit.getParents();
    if (parents.size() > 0) {
      final List parentRefs = findRefs((CommitRow)parents.get(0));
      final List commitRefs = findRefs(commit);
      // Unlike drawLabels, this always writes the long label, in output style 2, without brackets.
      final SelectionResult formatted = describeRename(commitRefs, parentRefs);
      if (formatted != null) {
        output.setStyle(2);
        output.append((String)formatted.getFirst());
      }
    }
  }

  public void buildLabelText(CommitRow commit, StringBuilder builder) {
    final List parents = commit.getParents();
    if (parents.size() > 0) {
      final List parentRefs = findRefs((CommitRow)parents.get(0));
      final List commitRefs = findRefs(commit);
      final SelectionResult formatted = describeRename(commitRefs, parentRefs);

      if (formatted != null) {
        final String longLabel = (String)formatted.getFirst();
        final String shortLabel = (String)formatted.getSecond();
        final String label;
        // Same long-or-short choice as drawLabels, appended as plain text in brackets with a
        // trailing space.
        if (longLabel.length() > LabelLimits.MAX_LENGTH && shortLabel != null) {
          label = shortLabel;
        }
        else {
          label = longLabel;
        }
        builder.append("[" + label + "] ");
      }
    }
  }

  @Nullable
  private SelectionResult describeRename(@Nullable final List commitRefs, @Nullable final List parentRefs) {
    if (commitRefs == null || parentRefs == null) {
      return null;
    }

    // The one-sided differences use List.contains, so equality is by equals. A path repeated in
    // one list stays repeated in its difference, which makes the later size check ambiguous.
    final List onlyInCommit = new ArrayList();
    for (final Object commitRef : commitRefs) {
      if (!parentRefs.contains(commitRef)) {
        onlyInCommit.add(commitRef);
      }
    }

    final List onlyInParent = new ArrayList();
    for (final Object parentRef : parentRefs) {
      if (!commitRefs.contains(parentRef)) {
        onlyInParent.add(parentRef);
      }
    }

    // nothing was both removed and added --> nothing to show
    if (onlyInParent.size() == 0 || onlyInCommit.size() == 0) {
      return null;
    }

    // check whether exactly 1 path replaced one other
    // -> only in this case it is sure which paths belong to each other
    if (onlyInParent.size() == 1 && onlyInCommit.size() == 1) {
      // These casts assume findRefs yields TreePath elements.
      final TreePath parentRef = (TreePath)onlyInParent.get(0);
      final TreePath commitRef = (TreePath)onlyInCommit.get(0);

      final String longLabel;
      final String shortLabel;
      if (Objects.equals(parentRef.getParentPath(), commitRef.getParentPath())) {
        longLabel = "Renamed from " + parentRef.getName();
        shortLabel = "Renamed";
      }
      else if (Objects.equals(parentRef.getName(), commitRef.getName())) {
        shortLabel = "Moved";
        longLabel = "Moved from " + parentRef.getParent().getPath();
      }
      else {
        // Both directory and name changed, so the long label shows the full old path.
        shortLabel = "Moved";
        longLabel = "Moved from " + parentRef.getPath();
      }
      return new SelectionResult(longLabel, shortLabel);
    }

    // in all other cases, it is ambiguous, what actually changed --> just note the ambiguity
    return new SelectionResult("Paths changed (ambiguous)", null);
  }

  @Override
  protected void appendLabel(@NotNull GraphEntry commit, int revIndex, @NotNull StyledOutput output, MessageOptions messageOptions) {
    // These bridge overloads cast to CommitRow, so any other entity type fails with
    // ClassCastException.
    appendLabel((CommitRow)commit, revIndex, output, messageOptions);
  }

  @Override
  protected void paintRow(GraphEntry commit,
                          int x,
                          int y,
                          int width,
                          int height,
                          org.eclipse.swt.graphics.GC gc,
                          Color selectionForeground,
                          Color selectionBg,
                          Display display,
                          Theme theme,
                          LookAndFeel lf,
                          Event event) {
    // Routes the generic paint call through drawLabels, so the note is drawn before the subclass's
    // own row content.
    drawLabels((CommitRow)commit, x, y, width, height, gc, selectionForeground, selectionBg, display, theme, lf, event);
  }

  @Override
  public void buildLabelText(RowItem commit, StringBuilder builder) {
    buildLabelText((CommitRow)commit, builder);
  }

  @Override
  protected void appendLabel(@NotNull RowItem commit, int revIndex, @NotNull StyledOutput output, MessageOptions messageOptions) {
    appendLabel((CommitRow)commit, revIndex, output, messageOptions);
  }
}
