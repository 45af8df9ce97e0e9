/*
 * Looks up five theme colors once, at construction, and serves them to ref labels. Each label's
 * color is chosen by its kind, and getColor returns the shared border color.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public final class RefColorScheme implements ColorSource, RefColorProvider {

  private final Color tagColor;
  private final Color localBranchColor;
  private final Color remoteBranchColor;
  private final Color otherBranchColor;
  private final Color borderColor;

  public RefColorScheme(final ThemeColorLookup themeLookup) {
    tagColor = themeLookup.getThemeColor("graph.tag");
    localBranchColor = themeLookup.getThemeColor("graph.branch.local");
    remoteBranchColor = themeLookup.getThemeColor("graph.branch.remote");
    otherBranchColor = themeLookup.getThemeColor("graph.branch.other");
    borderColor = themeLookup.getThemeColor("graph.ref.border");
  }

  @Override
  public Color getColorFor(ListItem entity) {
    // The cast assumes every entity is a RefLabel. The check order matters: a tag wins over
    // remote, and remote wins over local, so a label that is both remote and local gets the remote
    // color.
    final RefLabel ref = (RefLabel)entity;
    if (ref.getTag() != null) {
      return tagColor;
    }
    else if (ref.isRemote()) {
      return remoteBranchColor;
    }
    else if (ref.isLocal()) {
      return localBranchColor;
    }
    else {
      return otherBranchColor;
    }
  }

  @Override
  public Color getColor() {
    return borderColor;
  }

  @NotNull
  public RefStyle styleFor(@NotNull final GraphEntry refEntity) {
    return RefStyle.DEFAULT;
  }

  @NotNull
  @Override
  public RefStyle styleFor(@NotNull final GraphElement refEntity) {
    // Bridges the interface signature to the GraphEntry overload, which gives every entity
    // RefStyle.DEFAULT.
    return styleFor((GraphEntry)refEntity);
  }
}
