package bravarix;

import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;

/**
 * A ref given by its full name, such as "refs/heads/main" or "HEAD".
 */
public final class NamedRef implements RefSource
{
	public static final NamedRef HEAD = new NamedRef(Constants.HEAD);
	public static final NamedRef DEFAULT_REF = new NamedRef(Constants.R_HEADS + Constants.MASTER);

	/**
	 * "refs/" must stay last: it prefixes all the others, so placed earlier it would be returned
	 * for every branch, remote and tag.
	 */
	private static final String[] PREFIXES = {Constants.R_HEADS, Constants.R_REMOTES, Constants.R_TAGS, Constants.R_REFS};

	private final String name;

	private NamedRef(@NotNull String name)
	{
		this.name = name;
	}

	@NotNull
	public static NamedRef of(@NotNull String name)
	{
		// Only HEAD is shared. Other names get a new instance each time, but equality goes by
		// name.
		return Constants.HEAD.equals(name) ? HEAD : new NamedRef(name);
	}

	/**
	 * The name shown to the user, the short name.
	 */
	@NotNull
	public static String describe(@NotNull NamedRef ref)
	{
		return ref.getShortName();
	}

	/**
	 * The full name.
	 */
	@Override
	@NotNull
	public String getName()
	{
		return name;
	}

	@NotNull
	public String getFullName()
	{
		return name;
	}

	/**
	 * The full name, as JGit looks a ref up.
	 */
	@NotNull
	public String getPath()
	{
		return name;
	}

	/**
	 * "refs/heads/", "refs/remotes/", "refs/tags/", "refs/" or, for names outside refs/, "".
	 */
	@NotNull
	public String getPrefix()
	{
		for (String prefix : PREFIXES) {
			if (name.startsWith(prefix)) {
				return prefix;
			}
		}
		return "";
	}

	@NotNull
	public String getShortName()
	{
		// "refs/remotes/origin/main" becomes "origin/main". A name outside refs/, such as "HEAD",
		// is returned whole.
		return name.substring(getPrefix().length());
	}

	public boolean isRemote()
	{
		return name.startsWith(Constants.R_REMOTES);
	}

	@Override
	public String describe()
	{
		return getShortName();
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof NamedRef && name.equals(((NamedRef)obj).name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
