package bravarix;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Builds and positions graph nodes for a repository. initialize runs before nodes are created and
 * can fail with a UserException.
 */
public interface GraphController
{
    void initialize(GitRepository repository2) throws UserException;

    BlameResult createNode(RepositoryNodeCache layout, GitObjectId commit, Map refs, BlameState blameState, int currentRow, int currentColumn, @NotNull RepositoryHandle dragHandle);

    void moveNode(BlameState blameState, BlameResult node, int columnWidth, int rowHeight);

    void select(String input);
}
