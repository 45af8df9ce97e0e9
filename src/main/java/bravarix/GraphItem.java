/*
 * Graph row element that exposes the underlying item it wraps.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface GraphItem
{
    /**
     * "Unwrapped" base item.
     */
    public @NotNull Object getItem();
}
