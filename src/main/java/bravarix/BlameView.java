package bravarix;

import org.jetbrains.annotations.Nullable;

/**
 * Receives blame output and log messages for display.
 */
public interface BlameView {
  void clear();

  void log(final String s);

  void show(BlameState state, final BlameResult result, final int triesLeft, final int requestedSize, final int selectedIndex, final boolean resetSelection);

  void flush();

  /** Shows only what the filter lets through; null shows everything. */
  void setFilter(@Nullable Object filter);
}
