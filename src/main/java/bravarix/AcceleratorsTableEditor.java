package bravarix;

import java.util.Map;

/**
 * Accelerator panel tied to one dialog page. A conflict of the typed accelerator is shown as the page message.
 */
class AcceleratorsTableEditor extends AcceleratorsPanel
{
    final CustomizeAcceleratorsPage page;
    
    AcceleratorsTableEditor(
        CustomizeAcceleratorsPage page,
        Map accelerators,
        DefaultAcceleratorSource defaults,
        AcceleratorManager manager,
        ActionSet host)
    {
        super(accelerators, defaults, manager, host);
        this.page = page;
        
    }
    
    @Override
    protected void setMessage(String message)
    {
        // Each check replaces the previous message; null shows the page's own message again.
        page.setMessage(message);
    }
}
