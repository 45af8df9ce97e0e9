package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The program's licence: the user it is registered to, and whether a licence was granted to them.
 */
public final class License
{
	private final UserInfo user;
	private final boolean licensed;

	/**
	 * The user is always set, even when licensed is false.
	 */
	public License(@NotNull UserInfo user, boolean licensed)
	{
		this.user = user;
		this.licensed = licensed;
	}

	@NotNull
	public UserInfo getUser()
	{
		return user;
	}

	public boolean isLicensed()
	{
		return licensed;
	}
}
