package bravarix;

import java.util.regex.Pattern;

public final class Patterns
{
	/**
	 * Accepts every name.
	 */
	public static final NameFilter ACCEPT_ALL = name -> true;

	/** Filter globs: a name matches when it holds the text anywhere, ignoring case; * stands for any run of characters, ? for one. */
	public static final Syntax glob = text -> {
		final StringBuilder regex = new StringBuilder();
		// The lookarounds keep each * and ? as a part of its own: "a*b?" splits into "a", "*",
		// "b", "?".
		for (String part : text.split("((?<=[*?])|(?=[*?]))")) {
			regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
		}
		final Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		// find, not matches, so the pattern may match anywhere in the name.
		return name -> pattern.matcher(name).find();
	};

	private Patterns()
	{
	}

	/** Turns a filter text into a pattern. */
	public interface Syntax
	{
		NameFilter toPattern(String text);
	}
}
