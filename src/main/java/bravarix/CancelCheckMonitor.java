/*
 * Adapts a CancelChecker to JGit's ProgressMonitor so that JGit work can be stopped. Every
 * progress callback is ignored, and only cancellation is reported.
 */
package bravarix;

import org.eclipse.jgit.lib.ProgressMonitor;

class CancelCheckMonitor implements ProgressMonitor {
  private final CancelChecker cancelChecker;

  public CancelCheckMonitor(final CancelChecker checker) {
    cancelChecker = checker;
  }

  @Override
  public void start(int totalTasks) {
  }

  @Override
  public void beginTask(String title, int totalWork) {
  }

  @Override
  public void update(int completed) {
  }

  @Override
  public void endTask() {
  }

  @Override
  public void showDuration(boolean enabled) {
  }

  @Override
  public boolean isCancelled() {
    try {
      // A thrown UncheckedCancelledException becomes true, so JGit stops on its own instead of the
      // exception unwinding through JGit code.
      cancelChecker.checkCancelled();
    }
    catch (UncheckedCancelledException e) {
      return true;
    }

    return false;
  }
}
