package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes items of type T as styled text.
 */
public abstract class TextRenderer<T> {

    /** The tooltip for the item, or null for none. */
    @Nullable
    public abstract Tooltip getTooltip(@NotNull T item, @NotNull RenderContext context);
}
