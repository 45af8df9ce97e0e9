/*
 * Adapts a plain Runnable to ActionTask, running it directly whenever execute is called.
 */
package bravarix;

class RunnableAction extends ActionTask
{
    final Runnable action;
    
    RunnableAction(Runnable action)
    {
        this.action = action;
    }
    
    @Override
    protected void execute()
    {
        action.run();
    }
}
