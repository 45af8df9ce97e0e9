/*
 * Callback that adds repository-specific entries to a menu for a given reference.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface MenuFiller {

    void fillMenu(@NotNull MenuBuilder menu, @NotNull RepoRef repoRef);

}
