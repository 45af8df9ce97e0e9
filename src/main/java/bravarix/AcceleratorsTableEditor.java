package bravarix;

import java.util.Map;

/**
 * Accelerator panel tied to one dialog page. Selecting an item shows its id as the page message.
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
    protected void handleSelection(String itemId)
    {
        // Each selection replaces the previous message, so only the latest item id is visible.
        page.setMessage(itemId);
    }
}
