/*
 * Runs one deferred update for its owner, skipping stale or disposed runs, then reschedules if
 * more were requested.
 */
package bravarix;

class DeferredUpdateTask implements Runnable
{
	final DeferredUpdate owner;

	DeferredUpdateTask(DeferredUpdate owner) { this.owner = owner; }

	@Override public void run()
	{
		synchronized (owner)
		{
			// A newer request or a cancel has replaced this task.
			if (owner.scheduledTask != this) return;
			owner.scheduledTask = null;
		}

		if (owner.isWidgetDisposed())
			return;

		owner.doUpdate();

		synchronized (owner)
		{
			if (owner.pending)
				owner.schedule(false);
		}
	}
}
