/*
 * Builds and drives the accelerator editing page: one AcceleratorEntry per labelled action, a
 * filterable table with label, current and default columns, an accelerator field and assign, clear
 * and reset buttons. Edits change only the in-memory entries; applyChanges later hands the whole
 * set to the manager, which saves just the differences from defaults. Selecting a single row loads
 * its accelerator into the field, and changes to the field or selection recheck for other rows
 * already using that accelerator, reporting them through setMessage. createControl must run before
 * any helper that uses table or field.
 */
package bravarix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AcceleratorsPanel {
    private final FilterBarFactory filterBar = FilterBarFactory.create();
    /**
     * Model rows behind the table; the actions mutate these same objects, and applyChanges reads
     * them.
     */
    private final List<AcceleratorEntry> entries;
    private final AcceleratorManager manager;
    /**
     * Default bindings shown by the Default column and restored by Reset.
     */
    final DefaultAcceleratorSource defaultSource;
    private final ActionSet actionSet;

    /**
     * Both stay null until createControl runs.
     */
    TreeTable table;
    AcceleratorField field;

    protected AcceleratorsPanel(@NotNull Map<ActionId, String> labels,
                                @NotNull DefaultAcceleratorSource defaultSource,
                                @NotNull AcceleratorManager manager,
                                @NotNull ActionSet actionSet) {
        this.manager = manager;
        this.defaultSource = defaultSource;
        this.actionSet = actionSet;
        entries = new ArrayList<>();
        // Rows follow the label map's iteration order, each seeded with the accelerator the
        // manager resolves for its id.
        for (Map.Entry<ActionId, String> entry : labels.entrySet()) {
            final ActionId id = entry.getKey();
            final Accelerator accelerator = manager.getAccelerator(id);
            entries.add(new AcceleratorEntry(id, accelerator, entry.getValue()));
        }
    }

    public String getTitle() {
        return "Accelerators";
    }

    protected abstract void setMessage(@Nullable String message);

    public Control createControl(final Composite parent) {
        final Composite panel = PanelFactory.createPanel(parent);

        final Control filter = filterBar.createFilterBar("Filter", true, panel);

        table = new TreeTable(true, panel);
        table.setHeaderVisible(true);
        table.setLinesVisible(false);
        table.addColumn(new MenuItemColumn(this, "Menu Item"));
        table.addColumn(new AcceleratorColumn(this, "Accelerator"));
        table.addColumn(new DefaultColumn(this, "Default"));
        // noinspection MagicNumber
        table.setSize(12, 400);
        new AcceleratorFilter(this, filterBar, table, null).setItems(entries);

        // The field must exist before the selection listener and AcceleratorSelection below use
        // it.
        field = new AcceleratorField("Accelerator", panel);
        table.addSelectionListener((Runnable)this::updateFieldFromSelection);
        table.addAction(new RefreshAction(this));

        AcceleratorSelection selection = new AcceleratorSelection(table, field);
        Action assign = createAssignAction(selection);
        Action clear = createClearAction(selection);
        Action reset = createResetAction(selection);

        // Each selection change, including field edits relayed by AcceleratorSelection, rechecks
        // conflicts and updates the message.
        selection.addChangeListener(() -> checkConflicts(selection));
        // Syncs the field with the starting selection, leaving it empty and disabled unless
        // exactly one row is selected.
        updateFieldFromSelection();

        Button assignButton = ButtonFactory.create(assign, panel);
        Button clearButton = ButtonFactory.create(clear, panel);
        Button resetButton = ButtonFactory.create(reset, panel);
        // Only the clear and reset buttons are grouped; assign is laid out on its own.
        ButtonGroup buttons = ButtonGroup.create();
        buttons.add(clearButton);
        buttons.add(resetButton);
        buttons.finish();

        final GridLayoutBuilder layout = GridLayoutBuilder.create(panel);
        layout.addSpacer();
        layout.setMargins();
        layout.setSpacing();
        layout.addGap();
        layout.addSpacer();
        layout.addGap();
        layout.addSpacer();
        layout.addGap();
        layout.addSpacer();
        layout.place(filter, layout.labelColumn(), 0, 1, 9);
        layout.nextRow();
        layout.place(table.getControl(), layout.fieldColumn(), 0, 1, 9);
        layout.nextRow();
        layout.place(field, layout.labelColumn(), 0);
        layout.place(assignButton, layout.buttonColumn(), 4);
        layout.place(clearButton, layout.buttonColumn(), 6);
        layout.place(resetButton, layout.buttonColumn(), 8);

        return panel;
    }

    public void applyChanges() {
        // Every entry goes into the map, null accelerators included, so the manager can compare
        // each against its default.
        final Map<ActionId, Accelerator> map = new HashMap<>();
        for (AcceleratorEntry entry : entries) {
            map.put(entry.getActionId(), entry.getAccelerator());
        }
        manager.save(map);
    }

    /**
     * The panel's widgets and listeners go with the dialog's shell; nothing outside holds on to them.
     */
    public void dispose() {
    }

    public static String getAssignLabel() {
        return "Assign";
    }

    private void checkConflicts(final AcceleratorSelection selection) {
        final Accelerator accelerator = field.getAccelerator();
        // With nothing in the field there is nothing to conflict with, so any earlier message is
        // cleared.
        if (accelerator == null) {
            setMessage(null);
            return;
        }
        final List<AcceleratorEntry> conflicts = findConflicts(selection.getEntries(), accelerator);
        setMessage(conflicts.isEmpty() ? null : buildConflictMessage(conflicts));
    }

    /**
     * Names only the first conflict; e.g. conflicts Open and Save give "This accelerator is
     * already used for Open and other menu items."
     */
    private @NotNull String buildConflictMessage(final List<AcceleratorEntry> conflicts) {
        final StringBuilder builder = new StringBuilder();
        builder.append("This accelerator is already used for ");
        builder.append(conflicts.get(0).getLabel());
        if (conflicts.size() > 1) {
            builder.append(" and other menu items");
        }
        builder.append(".");
        return builder.toString();
    }

    /**
     * For each given entry, adds at most one conflict: the first other row, in full list order,
     * holding an equal accelerator. All rows are searched, not just those the filter shows, and
     * the same row can appear twice if several given entries hit it.
     */
    private List<AcceleratorEntry> findConflicts(final Set<AcceleratorEntry> entries, final Accelerator accelerator) {
        final List<AcceleratorEntry> conflicts = new ArrayList<>();
        for (AcceleratorEntry entry : entries) {
            final AcceleratorEntry conflict = findOther(accelerator, entry, this.entries);
            if (conflict != null) {
                conflicts.add(conflict);
            }
        }

        return conflicts;
    }

    private void updateFieldFromSelection() {
        final List<AcceleratorEntry> selected = table.getSelectedItems();
        // Only a single selected row loads the field; with zero or several rows it is emptied and
        // disabled, which also keeps Assign disabled.
        if (selected.size() == 1) {
            field.setAccelerator(commonAccelerator(selected));
            field.setEnabled(true);
        } else {
            field.setAccelerator((Accelerator) null);
            field.setEnabled(false);
        }
    }

    private Action createAssignAction(final AcceleratorSelection selection) {
        final ActionButtonAction<AcceleratorSelection> assign = new AssignAction(this, selection);
        assign.setText(getAssignLabel());
        assign.configure();

        return assign;
    }

    private Action createClearAction(final AcceleratorSelection selection) {
        final ActionButtonAction<AcceleratorSelection> clear = new ClearAction(this, selection);
        clear.setText("Clear");
        clear.configure();

        return clear;
    }

    private Action createResetAction(final AcceleratorSelection selection) {
        final ActionButtonAction<AcceleratorSelection> reset = new ResetAction(this, selection);
        reset.setText("Reset");
        reset.configure();

        return reset;
    }

    void assign(final @NotNull Set<AcceleratorEntry> entries) {
        // Assign is enabled only when the field holds an accelerator, so null is not expected
        // here.
        final Accelerator accelerator = Assertions.notNull(field.getAccelerator());
        // Collects every row whose accelerator changes so the table updates them together; it
        // starts empty and the conflict handler may add cleared rows.
        final Set<AcceleratorEntry> changed = new HashSet<>();
        final List<AcceleratorEntry> conflicts = findConflicts(entries, accelerator);
        if (conflicts.isEmpty()) {
            applyAccelerator(accelerator, entries, changed);
            return;
        }
        final String message = buildConflictMessage(conflicts);
        // With conflicts nothing is modified here; the assignment is left to the
        // ClearConflictsHandler passed to the dialog.
        new ConflictDialog("qEditAcceleratorsConflicting",
                           getTitle(),
                           "Other menu items have this accelerator assigned. Should their accelerator be cleared?",
                           message,
                           "Clear Others", "Keep Others",
                           true, false, actionSet)
                .show(new ClearConflictsHandler(this, conflicts, changed, accelerator, entries));
    }

    /**
     * Sets the accelerator on every given entry and records each in changed. The model changes
     * first; only then are both sets trimmed in place to table.getItems(), so table.update
     * receives only rows the table holds while filtered-out entries keep their new value.
     */
    void applyAccelerator(final Accelerator accelerator,
                          final @NotNull Set<AcceleratorEntry> entries,
                          final @NotNull Set<AcceleratorEntry> changed) {
        for (final AcceleratorEntry entry : entries) {
            entry.setAccelerator(accelerator);
            changed.add(entry);
        }

        final Set<AcceleratorEntry> items = new HashSet<>(table.getItems());
        changed.retainAll(items);
        entries.retainAll(items);

        table.update(changed, entries);
    }

    private @Nullable AcceleratorEntry findOther(final Accelerator accelerator,
                                                 final AcceleratorEntry self,
                                                 final Iterable<AcceleratorEntry> candidates) {
        for (AcceleratorEntry entry : candidates) {
            // Identity, not equality, excludes the row itself; a row with no accelerator never
            // matches because the comparison starts from the non-null argument.
            if (entry != self && accelerator.equals(entry.getAccelerator())) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Returns the accelerator shared by all given entries, or null when they differ or the list is
     * empty; e.g. [Ctrl+O, Ctrl+O] gives Ctrl+O, [Ctrl+O, null] gives null.
     */
    private @Nullable Accelerator commonAccelerator(final List<AcceleratorEntry> entries) {
        Accelerator accelerator = null;
        boolean first = true;
        for (AcceleratorEntry entry : entries) {
            if (first) {
                accelerator = entry.getAccelerator();
                first = false;
                continue;
            }

            if (!Objects.equals(entry.getAccelerator(), accelerator)) {
                return null;
            }
        }

        return accelerator;
    }
}
