package bravarix;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Computes and shows a blame result for a repository. initialize runs before the result is computed and
 * can fail with a UserException.
 */
public interface BlameWorker
{
    void initialize(GitRepository repository) throws UserException;

    /**
     * refs is a raw Map; its entry types are whatever the caller and the implementation agree on.
     */
    BlameResult computeResult(RepositoryNodeCache nodeCache, GitObjectId commit, Map refs, BlameState blameState, int triesLeft, int requestedSize, @NotNull RepositoryHandle handle);

    /**
     * Gets the same state, tries left and size as the computeResult call that made the result.
     */
    void showResult(BlameState blameState, BlameResult result, int triesLeft, int requestedSize);

    void reportError(String error);
}
