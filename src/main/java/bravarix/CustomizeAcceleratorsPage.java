/*
 * Builds and shows a modal, resizable dialog for editing accelerators, whose content is an
 * AcceleratorsTableEditor. open constructs the page and shows it with the caller's Runnable
 * wrapped in a RunnableAction. The page then forwards control creation, saving and disposal to
 * that editor, and disposes it together with itself.
 */
package bravarix;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class CustomizeAcceleratorsPage extends BaseDialog
{
    private final AcceleratorsPanel editor;
    
    public static void open(
        @NotNull AcceleratorManager manager,
        @NotNull Map accelerators,
        @NotNull DefaultAcceleratorSource defaults,
        Settings settings,
        @NotNull ActionSet host,
        @NotNull Runnable runnable)
    {
        CustomizeAcceleratorsPage page =
            new CustomizeAcceleratorsPage(manager, accelerators, defaults, settings,
                host);
        page.show(new RunnableAction(runnable));
    }
    
    private CustomizeAcceleratorsPage(
        @NotNull AcceleratorManager manager,
        Map accelerators,
        DefaultAcceleratorSource defaults,
        @NotNull Settings settings,
        @NotNull ActionSet host)
    {
        super(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE, "scCustomizeAccelerators", "Customize Accelerators", "Double click on the menu item for which the accelerator should be changed, then press the accelerator keys and click the " + AcceleratorsPanel.getAssignLabel() + " button.", host);
        setHelpId("Customize");
        restoreSize("customize", 600, settings);
        // Passing this page lets the editor report accelerator conflicts as the page message.
        this.editor = new AcceleratorsTableEditor(
            this, accelerators, defaults, manager, host);
    }
    
    @Override
    @NotNull
    protected Control createControl(@NotNull Composite composite)
    {
        return editor.createControl(composite);
    }
    
    @Override
    protected void saveSettings()
    {
        // Saving the dialog is the step that commits the edited accelerators.
        editor.applyChanges();
    }
    
    @Override
    protected void dispose()
    {
        // The editor is released before the base dialog disposes itself.
        editor.dispose();
        super.dispose();
    }
}
