/*
 * Names the tree to read from in one of three forms: a commit id built by ofCommit, the default
 * named ref in REF_ROOT, or the index in INDEX, which has neither.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public class TreeRef
{
    public static final TreeRef REF_ROOT = new TreeRef(null, NamedRef.DEFAULT_REF);

    public static final TreeRef INDEX = new TreeRef(null, null);

    private final GitObjectId commitId;
    private final NamedRef commitRef;

    public static TreeRef ofCommit(@NotNull GitObjectId commitId)
    {
        return new TreeRef(commitId, null);
    }

	private TreeRef(GitObjectId commitId, NamedRef commitRef)
	{
	    this.commitId = commitId;
	    this.commitRef = commitRef;
	}

    @Override
    public String toString()
    {
        // INDEX is detected by identity, because its null fields alone would print as an empty
        // CgTreeRef[].
        if ( this == INDEX )
        {
            return "INDEX";
        }
        final StringBuilder out = new StringBuilder();
        out.append("CgTreeRef[");
        // A commit id takes precedence over the ref when printing.
        if (commitId != null) {
            out.append("commitId=");
            out.append(commitId.asString());
        }
        else if (commitRef != null) {
            out.append("commitRef=");
            out.append(commitRef.getName());
        }
        out.append(']');
        return out.toString();
    }

    /**
     * Only valid if 'commitId' is not set.
     */
    public NamedRef getCommitRef() {
	    return commitRef;
	}

    /**
     * Can be null.
     */
    public GitObjectId getCommitId()
    {
        return commitId;
    }
}
