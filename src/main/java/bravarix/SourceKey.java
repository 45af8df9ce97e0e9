package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * The file version a line history shows: the repository path and the file's ref.
 */
public final class SourceKey {
	@Nullable private final String path;
	@Nullable private final RepoRef ref;

	public SourceKey(@Nullable RepoPath path, @Nullable RepoRef ref) {
		// Stored as text, so keys compare by path string; a null path stays null.
		this.path = path != null ? path.getPath().toString() : null;
		this.ref = ref;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SourceKey && Objects.equals(path, ((SourceKey) obj).path) && Objects.equals(ref, ((SourceKey) obj).ref);
	}

	@Override
	public int hashCode() {
		// Agrees with equals, so keys work in hash maps.
		return Objects.hash(path, ref);
	}
}
