/*
 * Action that steps to the previous (-1) or next (+1) change across four sources in a fixed
 * priority: branches, then tags, commits and stashes. Only the first source that reports changes
 * is tried. If its move fails, that source is told it reached the end, and an alert follows. The
 * action is enabled while any source has changes, and updateState is called on construction and on
 * every focus gain or loss.
 */
package bravarix;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class DiffNavigator extends ActionContext implements FocusListener {
  private final Branches branches;
  private final Tags tags;
  private final Commits commits;
  private final Stashes stashes;

  /**
   * Step passed to each source's move: -1 for previous, +1 for next; it also picks the action
   * label.
   */
  private final int direction;

  public static ActionContext createPrevious(Branches branches, Tags tags, Commits commits, Stashes stashes) {
    return new DiffNavigator(branches, tags, commits, stashes, -1);
  }

  public static ActionContext createNext(Branches branches, Tags tags, Commits commits, Stashes stashes) {
    return new DiffNavigator(branches, tags, commits, stashes, 1);
  }

  private DiffNavigator(Branches branches, Tags tags, Commits commits, Stashes stashes, int direction) {
    super(direction < 0 ? "Previous Change" : "Next Change");
    this.branches = branches;
    this.tags = tags;
    this.commits = commits;
    this.stashes = stashes;
    this.direction = direction;
    branches.addListener(this);
    tags.addListener(this);
    commits.addListener(this);
    this.updateState();
  }

  @Override
  protected boolean isEnabled() {
    return this.branches.hasChanges() || this.tags.hasChanges() || this.commits.hasChanges() || this.stashes.hasChanges();
  }

  @Override
  protected final void execute() {
    // Sources are not fallen through: once one source has changes, the others are skipped even
    // when its move fails.
    if (this.branches.hasChanges()) {
      if (this.branches.moveTo(this.direction)) {
        return;
      }
      this.branches.notifyEnd(this.direction, "No more changes.");
    } else if (this.tags.hasChanges()) {
      if (this.tags.moveTo(this.direction)) {
        return;
      }
      this.tags.notifyEnd(this.direction, "No more changes.");
    } else if (this.commits.hasChanges()) {
      if (this.commits.move(this.direction)) {
        return;
      }
      this.commits.notifyEnd(this.direction, "No more changes.");
    } else if (this.stashes.hasChanges()) {
      if (this.stashes.move(this.direction)) {
        return;
      }
      this.stashes.notifyEnd(this.direction, "No more changes.");
    }

    // reached only when no source could move on
    Alerts.signal();
  }

  public void focusGained(FocusEvent event) {
    this.updateState();
  }

  public void focusLost(FocusEvent event) {
    this.updateState();
  }
}
