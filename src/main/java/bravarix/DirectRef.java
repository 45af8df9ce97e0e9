/*
 * A RefSource fixed to one commit id, whose name and description are both that id's name.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A commit given by its id.
 */
public final class DirectRef implements RefSource
{
	private final GitObjectId target;

	public DirectRef(@NotNull GitObjectId target)
	{
		this.target = target;
	}

	@NotNull
	public GitObjectId getTarget()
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
