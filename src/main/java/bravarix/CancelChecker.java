/*
 * Callback that long-running work calls to abort when cancellation was requested; NOOP has an
 * empty body and never aborts.
 */
package bravarix;

public interface CancelChecker
{
	CancelChecker NOOP = () -> {};

	void checkCancelled();
}
