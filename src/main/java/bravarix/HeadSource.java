package bravarix;

import org.jetbrains.annotations.Nullable;

/**
 * The repository's current branch, or {@link NamedRef#HEAD} when HEAD is detached.
 */
public interface HeadSource {
	/**
	 * Null when no head is known, e.g. HEAD could not be read.
	 */
	@Nullable
	NamedRef getHead();
}
