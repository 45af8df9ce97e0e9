package bravarix;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs execute once the delay has passed after a request; requests that come while one is pending
 * join it. It runs on the GUI thread if isEdt is set, else on a background thread.
 */
public abstract class DelayedAction {
    /**
     * One daemon thread shared by every instance, so it never keeps the JVM alive. A long execute
     * without isEdt delays all other actions.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DelayedAction");
        thread.setDaemon(true);
        return thread;
    });

    private final long delayMs;
    private final boolean isEdt;
    private boolean pending;

    protected DelayedAction(long delayMs, boolean isEdt) {
        this.delayMs = delayMs;
        this.isEdt = isEdt;
    }

    public synchronized void request() {
        // Later requests join the pending one, so the delay counts from the first request, not the
        // last.
        if (!pending) {
            pending = true;
            TIMER.schedule(this::fire, delayMs, TimeUnit.MILLISECONDS);
        }
    }

    private void fire() {
        synchronized (this) {
            // Cleared before execute, so a request made while execute runs schedules a new run.
            pending = false;
        }
        if (isEdt) {
            Context.invokeLater(this::execute, null);
        } else {
            execute();
        }
    }

    protected abstract void execute();
}
