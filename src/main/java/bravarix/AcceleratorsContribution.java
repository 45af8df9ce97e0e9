/*
 * Provides the action that opens the accelerator customization dialog. contribute registers the
 * shared ID under a localized label. An instance captures the manager, accelerator map, defaults,
 * settings, host and view options, and execute hands them to CustomizeAcceleratorsPage.open with
 * options::refresh as the callback to run.
 */
package bravarix;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class AcceleratorsContribution extends Action
{
    public static final ActionId ID =
        ActionId.create("customize");
    
    private Map accelerators;
    private DefaultAcceleratorSource defaults;
    private AcceleratorManager manager;
    private ViewOptions options;
    private Settings settings;
    private ActionSet host;
    
    public AcceleratorsContribution(AcceleratorManager manager, Map accelerators, DefaultAcceleratorSource defaults,
                                    Settings settings, ActionSet host, ViewOptions options)
    {
        this.manager = manager;
        this.accelerators = accelerators;
        this.defaults = defaults;
        this.settings = settings;
        this.host = host;
        this.options = options;
        // Tags the instance with the same ID that contribute registers.
        setActionId(ID);
    }
    
    public static void contribute(@NotNull ActionSink sink, @NotNull ActionRegistry registry)
    {
        sink.register(ID, Labels.get("Customize"), registry);
    }
    
    @Override
    protected void execute()
    {
        CustomizeAcceleratorsPage.open(
            manager, accelerators, defaults, settings, host, options::refresh);
    }
}
