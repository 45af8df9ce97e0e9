/*
 * Adapts a CancellationCheck flag to CancelChecker by throwing OperationCancelledException when
 * the flag reports cancellation.
 */
package bravarix;

import com.miratra.exec.io.CancellationCheck;

public class FlagCancelChecker implements CancelChecker
{
	private final CancellationCheck cancelFlag;

	public FlagCancelChecker(CancellationCheck cancelFlag)
	{
		this.cancelFlag = cancelFlag;
	}

	@Override
	public void checkCancelled()
	{
		try {
			// OperationCancelledException is checked, since UserException extends Exception. It,
			// and anything isCancelled throws, leave through rethrowUnchecked without being
			// declared.
			if (cancelFlag.isCancelled()) throw new OperationCancelledException();
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The cast to T is erased, so the original throwable propagates unchanged; the return type
		// only lets callers write throw.
		throw (T)thrown;
	}
}
