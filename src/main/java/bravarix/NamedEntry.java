package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NamedEntry implements ListItem
{
  final String label;
  private final boolean plainStyle;

  public NamedEntry( String label, boolean plainStyle )
  {
    this.label = label;
    this.plainStyle = plainStyle;
  }

  @Override
  public boolean isExpandable()
  {
    return false;
  }

  @Override
  public boolean isSelected()
  {
    return false;
  }

  @Override
  @Nullable
  public LabelStyle style()
  {
    return plainStyle ? LabelStyle.plain : null;
  }

  @Override
  public boolean isEnabled()
  {
    return true;
  }

  @Override
  @NotNull
  public String displayName()
  {
    return label;
  }

  @Override
  @NotNull
  public String sortKey()
  {
    return "\u0000" + label;
  }
}
