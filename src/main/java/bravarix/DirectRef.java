package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A commit given by its id.
 */
public final class DirectRef implements RefSource
{
	private final TreeId target;

	public DirectRef(@NotNull TreeId target)
	{
		this.target = target;
	}

	@NotNull
	public TreeId getTarget()
	{
		return target;
	}

	@Override
	public String getName()
	{
		return target.getName();
	}

	@Override
	public String describe()
	{
		return target.getName();
	}
}
