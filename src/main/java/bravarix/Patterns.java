package bravarix;

public final class Patterns
{
	public static final Pattern2 ACCEPT_ALL = name -> true;

	private Patterns()
	{
	}
}
