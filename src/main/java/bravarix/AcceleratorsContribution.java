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
    
    public AcceleratorsContribution(AcceleratorManager shell, Map accelerators, DefaultAcceleratorSource model,
                                    Settings menu, ActionSet host, ViewOptions handler)
    {
        this.shell = shell;
        this.accelerators = accelerators;
        this.model = model;
        this.menu = menu;
        this.host = host;
        this.handler = handler;
        setActionId(key);
    }
    
    public static void contribute(@NotNull ActionSink sink, @NotNull ActionRegistry registry)
    {
        sink.register(key, Labels.get("Customize"), registry);
    }
    
    @Override
    protected void execute()
    {
        CustomizeAcceleratorsPage.open(
            shell, accelerators, model, menu, host, handler::refresh);
    }
}
