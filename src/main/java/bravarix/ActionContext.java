package bravarix;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An action with a caption whose enabled state is refreshed by updateState(). */
public abstract class ActionContext extends Action {

    private final String caption;
    private boolean enabled;
    @Nullable
    private String description;
    @Nullable
    private Image image;
    @Nullable
    private String imageKey;

    protected ActionContext(@NotNull final String caption) {
        this.caption = caption;
        // The caption is kept for toString, while setLabel may later change the shown text.
        setText(caption);
    }

    /** The label of the action's menu item, from its registered descriptor. */
    public void setLabel(@NotNull final String label) {
        setText(label);
    }

    public void setDescription(@Nullable final String description) {
        this.description = description;
    }

    public void setImage(@Nullable final Image image) {
        this.image = image;
    }

    /** The image's key, for the image of the disabled state. */
    public void setImageKey(@Nullable final String imageKey) {
        this.imageKey = imageKey;
    }

    /**
     * run() asks this method; unless a subclass overrides it, the action executes whatever
     * setEnabled set.
     */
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
        // The result is kept for toString and passed on to Action's enabled state.
        enabled = isEnabled();
        // tells the buttons and menu items that show the action
        setEnabled(enabled);
    }

    @Override
    public String toString() {
        // The suffix shows the state found by the last updateState().
        return caption + (enabled ? "" : " (disabled)");
    }
}
