package bravarix;

/**
 * Told about changes of a {@link DockItemInfo}.
 */
public interface DockItemListener {
    /**
     * The title changed.
     */
    void onTitleChanged();

    /**
     * The item became active or inactive.
     */
    void onSelectionChanged();
}
