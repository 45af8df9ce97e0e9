/*
 * Holds one shared predicate that accepts every item it gets.
 */
package bravarix;

import java.util.function.Predicate;

public final class Predicates {
	public static final Predicate ALWAYS = item -> true;

	private Predicates() {
	}
}
