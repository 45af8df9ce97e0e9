/*
 * Tracks the table selection together with the accelerator last entered in the field, caching it
 * and notifying change listeners each time the field reports a change.
 */
package bravarix;

final class AcceleratorSelection extends TableSelection {
    private Accelerator accelerator;

    protected AcceleratorSelection(final TreeTable table, final AcceleratorField field) {
        super(table);

        field.addListener(u -> {
            accelerator = field.getAccelerator();
            notifyChanged();
        });
        setTracking(true);
    }

    protected Accelerator getAccelerator() {
        return accelerator;
    }
}
