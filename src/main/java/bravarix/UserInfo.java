/*
 * Holds the registered name and e-mail: load reads them from the preferences under the two keys
 * below, and save writes them back under the same keys.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The user the program is registered to: name and e-mail, stored in the preferences by Register.
 */
public final class UserInfo
{
	static final String NAME_KEY = "license.user.name";
	static final String EMAIL_KEY = "license.user.email";

	private final String name;
	private final String email;

	public UserInfo(@NotNull String name, @NotNull String email)
	{
		this.name = name;
		this.email = email;
	}

	@NotNull
	public static UserInfo load()
	{
		// An absent entry becomes the empty string, so a loaded UserInfo has non-null name and
		// e-mail.
		return new UserInfo(Strings.nullToEmpty(Preferences.getString(NAME_KEY, "")), Strings.nullToEmpty(Preferences.getString(EMAIL_KEY, "")));
	}

	public void save()
	{
		Preferences.setProperty(NAME_KEY, name);
		Preferences.setProperty(EMAIL_KEY, email);
	}

	@NotNull
	public String getName()
	{
		return name;
	}

	@NotNull
	public String getEmail()
	{
		return email;
	}
}
