package bravarix;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Registers a "customize" action whose handler opens the accelerator customization dialog and
 * refreshes the view options once the dialog is applied.
 */
public final class AcceleratorsContribution extends Action
{
    public static final ActionId key =
        ActionId.create("customize");
    
    private Map accelerators;
    private DefaultAcceleratorSource model;
    private AcceleratorManager shell;
    private ViewOptions handler;
    private Settings menu;
    private ActionSet host;
    
    public static void contribute(@NotNull ActionSink sink, @NotNull ActionRegistry registry)
    {
        sink.register(key, Labels.get("Customize"), registry);
    }
    
    @Override
    protected void addAccelerators()
    {
        // handler::refresh is bound right here, so a null handler fails at this point, before the
        // dialog is created.
        CustomizeAcceleratorsPage.open(
            shell, accelerators, model, menu, host, handler::refresh);
    }
}
