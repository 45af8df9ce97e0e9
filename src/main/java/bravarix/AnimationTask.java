/*
 * Moves a shell in steps along a straight line, rescheduling itself on the timer until the last
 * step, then tells the animator it has finished.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * Used to animate a shell.
 */
class AnimationTask implements Runnable {
    final Shell shell;
    final long startTime;
    final int[] steps;
    final Point startPoint;
    final Point endPoint;
    final int delay;

    final WindowAnimator animator;

    AnimationTask(WindowAnimator animator, Shell shell, long startTime, int[] steps, Point startPoint, Point endPoint, int delay) {
        this.animator = animator;
        this.shell = shell;
        this.startTime = startTime;
        this.steps = steps;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.delay = delay;
    }

    @Override
    public void run() {
        // If the shell was disposed, stop animation
        if (shell.isDisposed()) {
            animator.onFinished();
            return;
        }

        // Determine which step we're on
        int index = RangeChecks.clamp(0, (int) ((System.currentTimeMillis() - startTime) * steps.length / 300), steps.length - 1);
        int progress = steps[index];

        // Move the shell
        int x = startPoint.x + ((endPoint.x - startPoint.x) * progress) / 10;
        int y = startPoint.y + ((endPoint.y - startPoint.y) * progress) / 10;
        Point current = shell.getLocation();
        if (current.x != x || current.y != y) {
            shell.setLocation(x, y);
        }

        // Keep going?
        if (index + 1 < steps.length) {
            Context.timerExec(delay, this);
        } else {
            animator.onFinished();
        }
    }
}
