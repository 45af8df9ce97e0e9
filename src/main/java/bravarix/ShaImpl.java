/*
 * The concrete Sha, built from another id or from five int words.
 */
package bravarix;

import org.eclipse.jgit.lib.AnyObjectId;

final class ShaImpl extends Sha
{
	ShaImpl(AnyObjectId src)
	{
		super(src);
	}

	ShaImpl(int w1, int w2, int w3, int w4, int w5)
	{
		super(w1, w2, w3, w4, w5);
	}
}
