/*
 * Carries a pending assignment across the conflict dialog, holding the rows to assign, the
 * accelerator and the shared changed set from AcceleratorsPanel.assign.
 */
package bravarix;

import java.util.List;
import java.util.Set;

class ClearConflictsHandler extends AnswerHandler {
    final List<AcceleratorEntry> conflicts;
    final Set<AcceleratorEntry> changed;
    final Accelerator accelerator;
    final Set<AcceleratorEntry> entries;
    final AcceleratorsPanel panel;

    ClearConflictsHandler(final AcceleratorsPanel panel,
                          final List<AcceleratorEntry> conflicts,
                          final Set<AcceleratorEntry> changed,
                          final Accelerator accelerator,
                          final Set<AcceleratorEntry> entries) {
        this.panel = panel;
        this.conflicts = conflicts;
        this.changed = changed;
        this.accelerator = accelerator;
        this.entries = entries;
    }

    @Override
    protected void onYes() {
        // Clears each conflicting row and marks it changed, then falls through to onNo so the
        // assignment happens on either answer; e.g. assigning Ctrl+O held by Open leaves Open
        // empty here but untouched in onNo alone.
        for (AcceleratorEntry conflict : conflicts) {
            conflict.setAccelerator(null);
            changed.add(conflict);
        }
        onNo();
    }

    @Override
    protected void onNo() {
        panel.applyAccelerator(accelerator, entries, changed);
    }
}
