package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The refs of one ref group (or of the singles) mapped onto a commit: those that changed the
 * commit's content and those that only start there.
 */
public class ObjectRef {
	private final int refKind;
	private final List<NamedRef> modified;
	private final List<NamedRef> unmodified;

	public ObjectRef(int refKind, @NotNull List<NamedRef> modified, @NotNull List<NamedRef> unmodified) {
		this.refKind = refKind;
		this.modified = modified;
		this.unmodified = unmodified;
	}

	/**
	 * The index of the group pattern in the ref mapping.
	 */
	public int getRefKind() {
		return refKind;
	}

	public List<NamedRef> getModified() {
		return modified;
	}

	public List<NamedRef> getUnmodified() {
		return unmodified;
	}
}
