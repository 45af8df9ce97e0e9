/*
 * Attaches code completion to an SWT Text. The trigger stroke refreshes at once, while other keys
 * schedule a refresh for later. A refresh calls the subclass's computeProposals, whose
 * ResultConsumer feeds showProposal, which creates the popup on first use and then shows or hides
 * it. Once the popup exists, display-wide filters pass key, traversal and focus-out events to it.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextCompletionHandler {

    public static final KeyStroke DEFAULT_TRIGGER = KeyStroke.of( SWT.CTRL, ' ' );
    private static KeyStroke trigger = DEFAULT_TRIGGER;

    /**
     * Added as a display filter only when the popup is first created, so it then sees these events
     * from every control on the display.
     */
    final Listener eventListener = event -> {
        if( event.type == SWT.Traverse ) {
            if( this.popup != null ) {
                this.popup.onTraverse( event );
            }
        } else if( event.type == SWT.KeyDown ) {
            if( this.popup != null ) {
                this.popup.onKeyDown( event );
            }
        } else if( event.type == SWT.FocusOut ) {
            forwardEvent( event );
        }
    };

    TextAccessor textAccessor;
    CompletionPopup popup;

    public static @NotNull KeyStroke getTrigger() {
        return trigger;
    }

    public static void setTrigger( @NotNull KeyStroke trigger ) {
        TextCompletionHandler.trigger = trigger;
    }

    protected TextCompletionHandler() {
    }

    public final void install( Text text ) {
        attach( new TextAccessorAdapter( this, text ) );
    }

    protected boolean isTriggerChar( char c ) {
        return false;
    }

    protected boolean isTriggerText( @NotNull String context ) {
        return false;
    }

    protected abstract void computeProposals( @NotNull TextContext context, @NotNull Control control, @NotNull ResultListener listener );

    boolean handleProposal( @NotNull Proposal proposal, @NotNull ProposalRequest request, @NotNull ProposalFilter filter ) {
        return false;
    }

    private void forwardEvent( Event event ) {
        if( popup != null ) {
            popup.onFocusOut( event );
        }
    }

    protected void registerItems( ItemTable table ) {
        registerIndexed( 0, false, table );
    }

    protected final void registerIndexed( int index, boolean checked, ItemTable table ) {
        // Labels are "c" followed by the index, so index 2 gives "c2".
        table.add( new IndexedChoice( this, "c" + index, checked, index ) );
    }

    private void attach( TextAccessor textAccessor ) {
        this.textAccessor = textAccessor;
        textAccessor.getControl().addListener( SWT.KeyDown, event -> {
            if( getTrigger().matches( event ) ) {
                // The trigger keystroke is swallowed so that it does not reach the widget, and the
                // refresh is forced even when no popup is open.
                event.doit = false;
                event.type = SWT.None;
                refresh( true );
            } else {
                boolean includesTrigger = isTriggerChar( event.character );
                // Other keys refresh later through Context.runLater, and that refresh is forced
                // only when isTriggerChar accepts the typed character, which the default never
                // does.
                Runnable runnable = () -> refresh( includesTrigger );
                Context.runLater( runnable, textAccessor.getControl() );
            }
        } );
    }

    void refresh( boolean forceFilter ) {
        // Proposals are computed when a popup is already open or the caller forces it; with
        // neither, typing does nothing.
        if( popup != null && popup.isOpen() || forceFilter ) {
            computeProposals( textAccessor.getTextBeforeCaret(), textAccessor.getControl(), new ResultConsumer( this ) );
        }
    }

    void showProposal( @Nullable ProposalRequest request ) {
        if( request == null ) {
            if( popup != null ) {
                popup.hide();
            }
        } else {
            // The popup and its three filters are created once and reused for later requests.
            if( popup == null ) {
                Control control = textAccessor.getControl();
                Display display = control.getDisplay();
                popup = new CompletionPopupImpl( this, control, display, control );
                display.addFilter( SWT.FocusOut, eventListener );
                display.addFilter( SWT.KeyDown, eventListener );
                display.addFilter( SWT.Traverse, eventListener );
            }
            // Redraw stays off while getLocationAt moves the caret, and the finally block turns it
            // back on even if that call throws.
            textAccessor.getControl().setRedraw( false );
            Point location;
            try {
                location = textAccessor.getLocationAt( request.offset );
            } finally {
                textAccessor.getControl().setRedraw( true );
            }
            popup.show( request, request.prefix, request.filterText, location );
        }
    }

}
