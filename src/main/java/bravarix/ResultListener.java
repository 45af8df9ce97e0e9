package bravarix;

import org.jetbrains.annotations.Nullable;

/**
 * Takes the result of a completion: a {@link ProposalRequest}, or null for none.
 */
public interface ResultListener
{
	void onDismiss();

	/**
	 * Takes a plain Object; implementations must check for null before casting.
	 */
	void consume(@Nullable Object proposal);
}
