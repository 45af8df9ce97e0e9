package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The heading of the selected line's details: its author and abbreviated commit (both null without a line), and
 * the repository's colour.
 */
public final class DetailsHeading {
	@Nullable final String author;
	@Nullable final String commit;
	/**
	 * Never null, even when author and commit are null.
	 */
	@NotNull final LineColor color;

	public DetailsHeading(@Nullable String author, @Nullable String commit, @NotNull LineColor color) {
		this.author = author;
		this.commit = commit;
		this.color = color;
	}
}
