package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An action with a caption whose enabled state is refreshed by updateState(). */
public abstract class ActionContext extends Action {

    private final String caption;
    private boolean enabled;

    protected ActionContext(@NotNull final String caption) {
        this.caption = caption;
        setText(caption);
    }

    @NotNull
    public String getCaption() {
        return caption;
    }

    protected boolean isEnabled() {
        return true;
    }

    protected void execute() {
    }

    /** The drop-down menu of the action; null when it has none. */
    @Nullable
    public MenuContributor buildMenu() {
        return null;
    }

    public void updateState() {
        enabled = isEnabled();
        // tells the buttons and menu items that show the action
        setEnabled(enabled);
    }

    @Override
    public String toString() {
        return caption + (enabled ? "" : " (disabled)");
    }
}
