package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A file of an installation, by its path relative to the installation's folder.
 */
public final class InstallationEntry
{
	/**
	 * Kept as given; it is not checked again against the disk.
	 */
	private final String name;

	InstallationEntry(@NotNull String name)
	{
		this.name = name;
	}

	/** The path relative to the installation's folder. */
	@NotNull
	public String getName()
	{
		return name;
	}
}
