/*
 * Keeps, for each action id, a descriptor created by createAction and an optional key stroke
 * written by that action's builder. execute looks up the descriptor, copies its label, description
 * and image onto the caller's context and stamps the action id on it; an unknown id throws
 * ActionNotFoundException.
 */
package bravarix;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class KeyBindingRegistry extends ActionRegistry implements ActionExecutor, DefaultStore {

    /**
     * This map is separate from the superclass's map: createAction fills only this one, so find
     * and get in ActionRegistry do not see these entries.
     */
    private final Map actions = new HashMap();
    final Map keyBindings = new HashMap();
    private final Map handlers = new HashMap();
    private final Map descriptors = new HashMap( 2 );

    @Override
    public @NotNull ActionContext execute( @NotNull ActionContext ctx, @NotNull ActionId actionId ) {
        ActionDescriptor descriptor = ( ActionDescriptor )actions.get( actionId );
        if( descriptor == null ) {
            throw new ActionNotFoundException( "undefined action " + actionId.getId() );
        }
        descriptor.applyTo( ctx );
        ctx.setActionId( actionId );
        return ctx;
    }

    @Override
    public @NotNull BindingBuilder createAction( @NotNull ActionId actionId, @NotNull String label ) {
        Assertions.check( !keyBindings.containsKey( actionId ) );
        ActionDescriptor descriptor = new ActionDescriptor( label );
        actions.put( actionId, descriptor );
        return new ActionBindingBuilder( this, actionId, descriptor );
    }

    public @Nullable KeyStroke getKeyBinding( ActionId actionId ) {
        return ( KeyStroke )keyBindings.get( actionId );
    }

    public @NotNull Set getActionIds() {
        return Collections.unmodifiableSet( actions.keySet() );
    }

}
