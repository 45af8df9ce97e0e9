/*
 * Immutable value holding one commit's ids, people, time, message and parents as passed to the
 * constructor. Two dates are kept apart: getAuthorDate reads the author ident's own instant, while
 * getTime and getDate use the separate commitTime in seconds.
 */
package bravarix;

import java.util.Date;
import java.util.List;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The details of a commit.
 */
public final class Revision
{
	/**
	 * Stands for the author or committer of a commit that could not be read.
	 */
	public static final PersonIdent NO_PERSON = new PersonIdent("", "");

	private final GitObjectId id;
	private final GitObjectId treeId;
	private final PersonIdent author;
	private final PersonIdent committer;
	private final int commitTime;
	private final String message;
	private final String svnInfo;
	private final GpgSignature signature;
	private final List<GitObjectId> parents;

	public Revision(@NotNull GitObjectId id, @NotNull GitObjectId treeId, @NotNull PersonIdent author, @NotNull PersonIdent committer,
			int commitTime, @NotNull String message, @Nullable String svnInfo, @Nullable GpgSignature signature,
			@NotNull List<GitObjectId> parents)
	{
		this.id = id;
		this.treeId = treeId;
		this.author = author;
		this.committer = committer;
		this.commitTime = commitTime;
		this.message = message;
		this.svnInfo = svnInfo;
		this.signature = signature;
		// Kept as given: getParents returns this same list, so the caller's list and the
		// revision's share any later change.
		this.parents = parents;
	}

	@NotNull
	public GitObjectId getId()
	{
		return id;
	}

	@NotNull
	public GitObjectId getTreeId()
	{
		return treeId;
	}

	/**
	 * The primary parent, or null for a root commit.
	 */
	@Nullable
	public GitObjectId getParentId()
	{
		// First element of the parent list, e.g. [a, b] gives a and [] gives null.
		return parents.isEmpty() ? null : parents.get(0);
	}

	@NotNull
	public List<GitObjectId> getParents()
	{
		return parents;
	}

	@NotNull
	public PersonIdent getAuthor()
	{
		return author;
	}

	@NotNull
	public String getAuthorName()
	{
		return author.getName();
	}

	@NotNull
	public Date getAuthorDate()
	{
		return Date.from(author.getWhenAsInstant());
	}


	/**
	 * The commit time, in seconds since the epoch.
	 */
	public int getTime()
	{
		return commitTime;
	}

	@NotNull
	public Date getDate()
	{
		// The 1000L makes the product long: 1,700,000,000 seconds times 1000 is 1.7e12
		// milliseconds, far past what int arithmetic can hold.
		return new Date(commitTime * 1000L);
	}

	@NotNull
	public String getMessage()
	{
		return message;
	}


}
