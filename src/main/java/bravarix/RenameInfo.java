package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A detected rename or copy: the old path, the old blob id and JGit's similarity score.
 */
public final class RenameInfo {
	private final TreePath oldPath;
	private final GitObjectId oldBlobId;
	/**
	 * Similarity as JGit reports it; toString prints it with a percent sign.
	 */
	private final int score;
	private final boolean copy;

	public RenameInfo(@NotNull TreePath oldPath, @NotNull GitObjectId oldBlobId, int score, boolean copy) {
		this.oldPath = oldPath;
		this.oldBlobId = oldBlobId;
		this.score = score;
		this.copy = copy;
	}

	@NotNull
	public TreePath getOldPath() {
		return oldPath;
	}

	/**
	 * The blob id at the old path.
	 */
	@NotNull
	public GitObjectId getOldBlobId() {
		return oldBlobId;
	}

	public int getScore() {
		return score;
	}

	public boolean isCopy() {
		return copy;
	}

	@Override
	public String toString() {
		// Example: a rename with score 87 prints "rename from " + path + " (" + id + ", 87%)".
		return (copy ? "copy from " : "rename from ") + oldPath + " (" + oldBlobId.asString() + ", " + score + "%)";
	}
}
