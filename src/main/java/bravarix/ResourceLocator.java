package bravarix;

import java.net.URL;

import org.jetbrains.annotations.Nullable;

public final class ResourceLocator
{
	private ResourceLocator()
	{
	}

	/**
	 * The URL of a class path resource, or null where there is none.
	 */
	@Nullable
	public static URL find(Class<?> owner, String path)
	{
		// Class.getResource resolves a path without a leading slash relative to the owner's
		// package.
		return owner.getResource(path);
	}
}
