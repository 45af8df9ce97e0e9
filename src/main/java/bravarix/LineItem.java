package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One row of the blame view: the line's last-changing commit and its marks.
 */
public final class LineItem {
	private final BlameLineInfo info;

	LineItem(@NotNull BlameLineInfo info) {
		this.info = info;
	}

	/** The kind of the chosen origin whose match covers the line, or null. */
	@Nullable
	public OriginKind getOrigin() {
		return info.getMatchType();
	}

	/** Whether the line changed in the shown commit or differs from the chosen origin's lines. */
	public boolean isModified() {
		// Either mark counts: a line changed in the shown commit is modified even with no diff
		// state.
		return info.isChangedInRevision() || info.getDiffState() != null;
	}

	@Nullable
	public Revision getRevision() {
		return info.getRevision();
	}
}
