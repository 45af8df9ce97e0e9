/*
 * Snapshot of per-repository change lists plus a set of flags, compared with sameState.
 */
package bravarix;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class ViewState {

    private final Map<RepoContext, List<Change>> entries;
    private final Set<String> flags;

    protected ViewState(Map<RepoContext, List<Change>> entries, Set<String> flags) {
        // Copies the map and the set; a null map becomes empty, but a null flag set throws from
        // the HashSet constructor.
        this.entries = entries != null ? new HashMap<>(entries) : new HashMap<>();
        this.flags = new HashSet<>(flags);
    }

    protected static boolean sameState(ViewState first, ViewState second) {
        if (!Objects.equals(first.flags, second.flags) ||
                !Objects.equals(first.entries.keySet(), second.entries.keySet()))
            return false;

        for (RepoContext key : first.entries.keySet()) {
            // Lists are compared by reference, so two equal but distinct list objects make the
            // states differ.
            if (first.entries.get(key) != second.entries.get(key))
                return false;
        }

        return true;
    }
}
