package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The id of an action, such as "customize": the key of its default binding, its stored accelerator and its
 * registration.
 */
public final class ActionId
{
	private final String id;

	private ActionId(@NotNull String id)
	{
		this.id = id;
	}

	@NotNull
	public static ActionId create(@NotNull String id)
	{
		// Each call makes a new instance; equality goes by the string, so ids made by separate
		// calls still match as map keys.
		return new ActionId(id);
	}

	@NotNull
	public String getId()
	{
		return id;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof ActionId other && id.equals(other.id);
	}

	@Override
	public int hashCode()
	{
		return id.hashCode();
	}

	@Override
	public String toString()
	{
		return id;
	}
}
