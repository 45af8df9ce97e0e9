package bravarix;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;

/**
 * A SHA-1 object id that is both a JGit ObjectId and a GitObjectId.
 */
public abstract class Sha extends ObjectId implements GitObjectId
{
	protected Sha(AnyObjectId src)
	{
		super(src);
	}

	/**
	 * The five 32-bit words, first to last, make up the 160-bit id.
	 */
	protected Sha(int w1, int w2, int w3, int w4, int w5)
	{
		super(w1, w2, w3, w4, w5);
	}

	@Override
	public String asString()
	{
		// The form ObjectId.name gives: 40 lowercase hex digits.
		return name();
	}
}
