/*
 * Holds an action's label plus its optional image, image key and description, and copies all four
 * onto an ActionContext when the action is executed.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ActionDescriptor {

    private final String label;
    private String description;
    private Image image;
    private String imageKey;

    ActionDescriptor( String label ) {
        this.label = label;
    }

    protected void applyTo( ActionContext ctx ) {
        ctx.setLabel( label );
        ctx.setDescription( description );
        ctx.setImage( image );
        ctx.setImageKey( imageKey );
    }

    protected void setImage( @NotNull Image image, @Nullable String imageKey, @NotNull String description ) {
        // An image may be set only once per descriptor, so a second withImage call fails this
        // check.
        Assertions.check( this.image == null );
        this.image = image;
        this.imageKey = imageKey;
        this.description = description;
    }

}
