package bravarix;

import org.jetbrains.annotations.NotNull;

public class RepoRef
{
	private final TreeId repository;

	private final BundleResource ref;

	public RepoRef(@NotNull TreeId repository, @NotNull BundleResource ref)
	{
		this.repository = repository;
		this.ref = ref;
	}

	@Override
	public boolean equals(Object obj)
	{
		// The exact class must match, so subclasses never equal a RepoRef.
		if (obj == null || obj.getClass() != RepoRef.class) return false;
		final RepoRef other = (RepoRef)obj;
		return repository.equals(other.repository) && ref.equals(other.ref);
	}

	@Override
	public int hashCode()
	{
		// XOR gives the same hash when both parts are swapped, which is consistent with equals.
		return repository.hashCode() ^ ref.hashCode();
	}

	@Override
	public String toString()
	{
		return ref + "@" + repository;
	}

	@NotNull
	public TreeId getRepository()
	{
		return repository;
	}

	@NotNull
	public BundleResource getRef()
	{
		return ref;
	}
}
