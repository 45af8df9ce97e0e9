package bravarix;

import java.util.concurrent.Executor;

/**
 * Starts tasks on threads of their own. It must run its tasks concurrently and without bound, as
 * callers start several blocking tasks at once.
 */
public interface TaskRunner extends Executor
{
	default void start(Runnable task)
	{
		// Same as execute; the executor must not queue or bound tasks.
		execute(task);
	}
}
