package bravarix;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * Steps to the previous or next change across four sources, trying branches, tags, commits, then
 * stashes in that order.
 */
class DiffNavigator extends ActionContext implements FocusListener {
  private final Branches source;
  private final Tags secondSource;
  private final Commits thirdSource;
  private final Stashes fourthSource;

  /**
   * -1 moves backwards, 1 forwards.
   */
  private final int direction;

  public static ActionContext createPrevious(Branches branches, Tags tags, Commits commits, Stashes stashes) {
    return new DiffNavigator(branches, tags, commits, stashes, -1);
  }

  public static ActionContext createNext(Branches branches, Tags tags, Commits commits, Stashes stashes) {
    return new DiffNavigator(branches, tags, commits, stashes, 1);
  }

  private DiffNavigator(Branches source, Tags secondSource, Commits thirdSource, Stashes fourthSource, int direction) {
    super(direction < 0 ? "Previous Change" : "Next Change");
    this.source = source;
    this.secondSource = secondSource;
    this.thirdSource = thirdSource;
    this.fourthSource = fourthSource;
    this.direction = direction;
    // Stashes get no listener, so their changes are only seen on refresh or focus change.
    source.addListener(this);
    secondSource.addListener(this);
    thirdSource.addListener(this);
    this.updateState();
  }

  @Override
  protected boolean isEnabled() {
    return this.source.hasChanges() || this.secondSource.hasChanges() || this.thirdSource.hasChanges() || this.fourthSource.hasChanges();
  }

  @Override
  protected final void execute() {
    // Only the first source that has changes is tried; if it cannot move, later sources are not
    // tried even when they have changes.
    if (this.source.hasChanges()) {
      if (this.source.moveTo(this.direction)) {
        return;
      }
      this.source.notifyEnd(this.direction, "No more changes.");
    } else if (this.secondSource.hasChanges()) {
      if (this.secondSource.moveTo(this.direction)) {
        return;
      }
      this.secondSource.notifyEnd(this.direction, "No more changes.");
    } else if (this.thirdSource.hasChanges()) {
      if (this.thirdSource.move(this.direction)) {
        return;
      }
      this.thirdSource.notifyEnd(this.direction, "No more changes.");
    } else if (this.fourthSource.hasChanges()) {
      if (this.fourthSource.move(this.direction)) {
        return;
      }
      this.fourthSource.notifyEnd(this.direction, "No more changes.");
    }

    // reached only when no source could move on
    Alerts.signal();
  }

  /**
   * Both focus events refresh so enabled state follows the focused view.
   */
  public void focusGained(FocusEvent event) {
    this.updateState();
  }

  public void focusLost(FocusEvent event) {
    this.updateState();
  }
}
