package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Animates a shell translate in position.
 */
public class WindowAnimator {
    /**
     * Animates the given shell from its current position to the target location.
     */
    public void animate(@NotNull Shell shell, @NotNull Point endPoint) {
        Point startPoint = shell.getLocation();
        long originTime  = System.currentTimeMillis();
        // Progress per frame in tenths of the distance: slow start, fast middle, slow end.
        long duration    = 300;
        // Each progress entry is out of this many parts; the task divides by 10 directly, so both
        // must change together.
        int  steps       = 10;
        int[] stepList   = {0, 1, 5, 9, 10};
        // Delay per frame is the duration split by the number of progress entries: 300 / 5 = 60
        // ms, so the five frames span about the full duration.
        int  delay       = (int)duration / stepList.length;
        Context.timerExec(delay, new AnimationTask(this, shell, originTime, stepList, startPoint, endPoint, delay));
    }

    /**
     * Called when the animation is finished.
     */
    protected void onFinished() {
    }
}
