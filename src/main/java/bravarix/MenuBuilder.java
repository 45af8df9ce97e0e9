package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Collects the entries of a menu. */
public class MenuBuilder {

    private final List<ActionContext> actions = new ArrayList<>();

    public void addAction(@NotNull final ActionContext action) {
        actions.add(action);
    }
}
