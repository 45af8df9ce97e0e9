package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The program as it names itself, and the user it is registered to.
 */
public final class Product
{
	/**
	 * One shared instance.
	 */
	private static final Product CURRENT = new Product();

	private Product()
	{
	}

	@NotNull
	public static Product getCurrent()
	{
		return CURRENT;
	}

	@NotNull
	public static String getName()
	{
		// Fixed; used in captions such as "BravaRix - Preferences".
		return "BravaRix";
	}

	/** The e-mail the user registered, or "" before registering. */
	@NotNull
	public static String getEmail()
	{
		// Loaded again on every call.
		return UserInfo.load().getEmail();
	}
}
