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
        DefaultAcceleratorSource model,
        AcceleratorManager shell,
        ActionSet host)
    {
        super(accelerators, model, shell, host);
        this.page = page;
        
    }
    
    @Override
    protected void setMessage(String itemId)
    {
        // Each check replaces the previous message; null shows the page's own message again.
        page.setMessage(itemId);
    }
}
