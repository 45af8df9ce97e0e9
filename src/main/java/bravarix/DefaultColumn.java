/*
 * Shows a row's default accelerator only where it differs from the current one.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultColumn extends ColumnLabelProvider<AcceleratorEntry> {
    final AcceleratorsPanel panel;

    DefaultColumn(final AcceleratorsPanel panel, final String headerText) {
        super(headerText);
        this.panel = panel;
    }

    @Override
    public @Nullable String getText(final @NotNull AcceleratorEntry entry) {
        final Accelerator accelerator = entry.getAccelerator();
        final Accelerator defaultAccelerator =
                panel.defaultSource.getDefault(entry.getActionId());
        if (Objects.equals(accelerator, defaultAccelerator)) {
            return null;
        }

        return defaultAccelerator != null ? defaultAccelerator.getText() : "<none>";
    }
}
