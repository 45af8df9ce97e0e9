/*
 * Adapts an SWT Text widget to the TextAccessor calls the completion handler makes: reading the
 * text before the caret, finding the screen point under a text position, and replacing a range.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

class TextAccessorAdapter implements TextAccessor {

    final Text text;
    final TextCompletionHandler owner;

    TextAccessorAdapter( TextCompletionHandler owner, Text text ) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public @NotNull Control getControl() {
        return text;
    }

    @Override
    public @NotNull TextContext getTextBeforeCaret() {
        int caretPosition = text.getCaretPosition();
        // Text.getText(start, end) includes the end index, so caretPosition - 1 returns exactly
        // the characters before the caret; at position 0 the range is empty.
        String textBeforeCaret = text.getText( 0, caretPosition - 1 );
        return new TextContext( caretPosition, textBeforeCaret, 0 );
    }

    @Override
    public @NotNull Point getLocationAt( int position ) {
        Point caretLocation;
        Point selection = text.getSelection();
        // Moves the caret temporarily to read its location, then restores the saved selection;
        // showProposal turns redraw off around this call.
        text.setSelection( position );
        caretLocation = text.getCaretLocation();
        caretLocation.y += text.getLineHeight();
        text.setSelection( selection );
        if( Platform.isMac() && ( text.getStyle() & SWT.SINGLE ) != 0 ) {
            caretLocation.y += DisplayUtil.getScale( text ) * 4;
        }
        return caretLocation;
    }

    @Override
    public void replaceRange( @NotNull String text, int cursorOffset, int to, int from ) {
        this.text.setSelection( from, to );
        this.text.insert( text );
        this.text.setSelection( from + cursorOffset, from + text.length() );
    }

}
