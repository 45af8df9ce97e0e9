/*
 * Shows an ImageHolder's image on a Label that is stored apart from the control handed to the
 * superclass.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.Nullable;

class LabelImageHolder extends ImageHolder {
    final Label label;

    LabelImageHolder(Control widget, Label label) {
        super(widget);
        this.label = label;
    }

    @Override
    protected void applyImage(@Nullable Image image) {
        label.setImage(image);
    }

    @Override
    public void refreshImage() {
        // Reapplies whatever getImage currently returns, so a null image clears the label's image.
        applyImage(getImage());
    }
}
