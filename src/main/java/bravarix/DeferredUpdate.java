package bravarix;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Base class for updates that are deferred for a short period of time.
 * Used to prevent copious updating during mass modifications or when editing.
 */
public abstract class DeferredUpdate
{
	// Whether each update is followed by another scheduled one
	private final boolean keepPending;

	// Updates are skipped once this widget is disposed.
	private final Widget widget;

	// Delay before the update runs
	private int delay;

	boolean pending;		// whether another update follows the running one
	Runnable scheduledTask;	// the waiting task, or null if no task is scheduled.

	protected abstract void doUpdate();

	protected DeferredUpdate(int delay, boolean keepPending, @NotNull Widget widget)
	{
		this.delay = delay;
		this.keepPending = keepPending;
		this.widget = widget;
	}

	/**
	 * Schedules an update to run after the delay, unless an update is already
	 * scheduled.
	 */
	public final void requestUpdate()
	{
		schedule(false);
	}

	/**
	 * Schedules a new update, replacing an already scheduled one.
	 */
	public final void requestImmediate()
	{
		schedule(true);
	}

	/**
	 * Cancels the pending update (if any).
	 */
	public final void cancel()
	{
		synchronized (this)
		{
			// A task already handed to the timer finds itself no longer current and does nothing.
			scheduledTask = null;
			pending = false;
		}
	}

	final boolean isWidgetDisposed()
	{
		return widget.isDisposed();
	}

	final synchronized void schedule(boolean immediate)
	{
		// Every request resets this, so with keepPending the update re-runs after each run until
		// cancel() clears it.
		pending = keepPending;
		// A plain request joins the task already waiting; only an immediate one replaces it, and
		// the replaced task then returns without updating.
		if (immediate || scheduledTask == null)
		{
			final DeferredUpdateTask task = new DeferredUpdateTask(this);
			scheduledTask = task;
			// The timer is started on the UI thread, with the disposal check passed along.
			Context.asyncExec(() -> Context.timerExec(delay, task),
					() -> isWidgetDisposed());
		}
	}
}
