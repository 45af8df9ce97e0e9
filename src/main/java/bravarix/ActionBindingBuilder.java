/*
 * Connects the generic binding builder to a KeyBindingRegistry entry: a validated stroke goes into
 * the registry's keyBindings map under this action id, and an image goes to the action's
 * descriptor.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ActionBindingBuilder extends BindingBuilder {

    final ActionId actionId;
    final ActionDescriptor descriptor;
    final KeyBindingRegistry registry;

    ActionBindingBuilder( KeyBindingRegistry registry, ActionId actionId, ActionDescriptor descriptor ) {
        this.registry = registry;
        this.actionId = actionId;
        this.descriptor = descriptor;
    }

    @Override
    protected void applyKey( KeyStroke keyStroke ) {
        // Map.put replaces any earlier stroke for this id, so the last key applied wins.
        registry.keyBindings.put( actionId, keyStroke );
    }

    @Override
    protected void applyImage( @NotNull Image image, @Nullable String disabledImageSrc, @NotNull String description ) {
        descriptor.setImage( image, disabledImageSrc, description );
    }

}
