/*
 * Orders Sha values by their own compareTo, offering a typed compareIds and a raw Comparator entry
 * point.
 */
package bravarix;

import java.util.Comparator;

/**
 * Compares ids by their natural order.
 */
final class ObjectIdComparator implements Comparator
{
	public int compareIds ( Sha a, Sha b )
	{
		return a.compareTo ( b );
	}

	@Override
	public int compare ( Object object1, Object object2 )
	{
		return compareIds ( (Sha)object1, (Sha)object2 );
	}
}
