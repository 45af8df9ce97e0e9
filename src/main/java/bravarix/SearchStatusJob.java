package bravarix;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/**
 * Moves pending results and status from the dialog into the widgets on the display thread, under
 * the dialog's shared state lock.
 */
class SearchStatusJob extends DeferredUpdate {
   final OpenFileDialog owner;

   SearchStatusJob(OpenFileDialog owner, int delay, boolean repeat, Control control) {
      super(delay, repeat, control);
      this.owner = owner;
   }

   @Override
   protected void doUpdate() {
      synchronized (OpenFileDialog.lock()) {
         // Copying before clearing hands the sink its own list while later hits start a fresh
         // batch.
         if (this.owner.pendingItems != null) {
            this.owner.resultSink.accept(new ArrayList(this.owner.pendingItems));
            this.owner.pendingItems = null;
         }

         if (this.owner.statusText != null) {
            // status messages are shown in red, the default text in black
            this.owner.statusLabel.setForeground(this.owner.statusLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
            this.owner.statusLabel.setText(this.owner.statusText);
         } else {
            this.owner.statusLabel.setForeground(this.owner.statusLabel.getDisplay().getSystemColor(SWT.COLOR_BLACK));
            // With no status and no default text the label keeps its previous text, only its
            // colour is reset.
            if (this.owner.defaultText != null) {
               this.owner.statusLabel.setText(this.owner.defaultText);
            }
         }
      }
   }
}
