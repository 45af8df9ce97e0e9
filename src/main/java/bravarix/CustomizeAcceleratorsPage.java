package bravarix;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class CustomizeAcceleratorsPage extends BaseDialog
{
    private final AcceleratorsPanel editor;
    
    /**
     * Builds the dialog and shows it. The runnable is wrapped so the dialog can run it as its
     * completion action.
     */
    public static void open(
        @NotNull AcceleratorManager shell,
        @NotNull Map accelerators,
        @NotNull DefaultAcceleratorSource model,
        Settings menu,
        @NotNull ActionSet host,
        @NotNull Runnable runnable)
    {
        CustomizeAcceleratorsPage page =
            new CustomizeAcceleratorsPage(shell, accelerators, model, menu,
                host);
        page.show(new RunnableAction(runnable));
    }
    
    private CustomizeAcceleratorsPage(
        @NotNull AcceleratorManager shell,
        Map accelerators,
        DefaultAcceleratorSource model,
        @NotNull Settings menu,
        @NotNull ActionSet host)
    {
        // SWT style bits: application modal, border, close, title, resize
        super(67696, "scCustomizeAccelerators", "Customize Accelerators", "Double click on the menu item for which the accelerator should be changed, then press the accelerator keys and click the " + AcceleratorsPanel.getAssignLabel() + " button.", host);
        setHelpId("Customize");
        // Restores the saved size under the "customize" key, falling back to a default of 600.
        restoreSize("customize", 600, menu);
        // The editor is built last, after the dialog base is configured, and it gets this page so
        // that selections can update the dialog message.
        this.editor = new AcceleratorsTableEditor(
            this, accelerators, model, shell, host);
    }
    
    @Override
    @NotNull
    protected Control createControl(@NotNull Composite composite)
    {
        Control control = editor.createControl(composite);
        return control;
    }
    
    @Override
    protected void saveSettings()
    {
        editor.applyChanges();
    }
    
    @Override
    protected void dispose()
    {
        editor.dispose();
        super.dispose();
    }
}
