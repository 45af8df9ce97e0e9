package bravarix;

/**
 * What a question's answers do; {@link ConflictDialog} calls one of them.
 */
public abstract class AnswerHandler
{
	/**
	 * Subclasses must give the effect of both answers; neither has a default.
	 */
	protected abstract void onYes();

	protected abstract void onNo();
}
