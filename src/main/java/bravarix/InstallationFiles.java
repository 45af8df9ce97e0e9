package bravarix;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files of an installation: the folder a bundle was unpacked to, or the program's own.
 */
public final class InstallationFiles
{
	private final Path root;

	public InstallationFiles(@NotNull Path root)
	{
		this.root = root;
	}

	/** The entry of the file, or null if the installation has none. */
	@Nullable
	public InstallationEntry getEntry(@NotNull TreePath path)
	{
		// The check runs on every call, so it follows later changes on disk. Files.exists is false
		// also when existence can't be determined.
		return Files.exists(TreePath.resolveIn(root, path)) ? new InstallationEntry(path.getPath()) : null;
	}
}
