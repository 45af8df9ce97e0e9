package bravarix;

import org.jetbrains.annotations.NotNull;

/** Adds entries to a menu. */
public interface MenuContributor {
    /**
     * Entries are added through the builder, which decides whether disabled ones show.
     */
    void contribute(@NotNull MenuBuilder menu);
}
