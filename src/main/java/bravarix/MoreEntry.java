/*
 * Supplies a fixed, enabled, unselectable list item labelled "<More>" that has no style.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MoreEntry implements ListItem{
  @Override
  public boolean isExpandable() {
    return false;
  }

  @Override
  public boolean isSelected() {
    return false;
  }

  @Nullable
  @Override
  public LabelStyle style() {
    return null;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @NotNull
  @Override
  public String displayName() {
    return "<More>";
  }

  @NotNull
  @Override
  public String sortKey() {
    // The U+FFFF prefix makes this key compare after NamedEntry keys, which start with U+0000.
    return "\uFFFF" + displayName();
  }
}
