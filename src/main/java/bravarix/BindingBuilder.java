/*
 * Validates and applies keyboard shortcuts and images for an action being defined, returning
 * itself so that calls can be chained. Every key method funnels into bindKeys, which checks a
 * default stroke and a macOS stroke and then hands only the stroke for the running platform to the
 * subclass's applyKey. validateKey and isBindable hold the rules: each stroke needs a permitted
 * key code, and macOS strokes must also avoid a list of exact strokes, part of which depends on a
 * feature flag. Images skip validation and go straight to applyImage.
 */
package bravarix;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BindingBuilder {

    /**
     * Receives the single stroke chosen for the running platform, at most once per bindKeys call
     * and never null.
     */
    protected abstract void applyKey( KeyStroke keyStroke );

    /**
     * Receives the image arguments from withImage unchanged; ActionBindingBuilder passes them on
     * to the action's descriptor.
     */
    protected abstract void applyImage( @NotNull Image image, @Nullable String disabledImageSrc, @NotNull String description );

    protected BindingBuilder() {
    }

    /**
     * Builds one stroke and uses it for every platform, so it must also pass the macOS-only
     * checks.
     */
    public final @NotNull BindingBuilder withKeyCode( int modifier, int keyCode ) {
        return withKey( KeyStroke.of( modifier, keyCode ) );
    }

    /**
     * A null stroke passes through bindKeys and binds nothing on any platform.
     */
    public final @NotNull BindingBuilder withKey( @Nullable KeyStroke keyStroke ) {
        return bindKeys( keyStroke, keyStroke );
    }

    public final @NotNull BindingBuilder withKeys( int modifier, int keyCode, int modifierMacOs, int keyCodeMacOs ) {
        KeyStroke keyStroke;
        // A key code of 0 means no key for that platform: for example withKeys(SWT.CTRL, 'S', 0,
        // 0) binds Ctrl+S elsewhere and leaves macOS unbound.
        if( keyCode != 0 ) {
            keyStroke = KeyStroke.of( modifier, keyCode );
        } else {
            keyStroke = null;
        }
        KeyStroke keyStrokeMacOs;
        if( keyCodeMacOs != 0 ) {
            keyStrokeMacOs = KeyStroke.of( modifierMacOs, keyCodeMacOs );
        } else {
            keyStrokeMacOs = null;
        }
        return bindKeys( keyStroke, keyStrokeMacOs );
    }

    public final @NotNull BindingBuilder bindKeys( @Nullable KeyStroke keyDefault, @Nullable KeyStroke keyMacOs ) {
        // Both strokes are validated before the platform is chosen, macOS first, so an unbindable
        // macOS stroke fails even when running elsewhere.
        if( keyMacOs != null ) {
            validateKey( keyMacOs, true );
        }
        if( keyDefault != null ) {
            validateKey( keyDefault, false );
        }
        KeyStroke toUse;
        if( Platform.isMac() ) {
            toUse = keyMacOs;
        } else {
            toUse = keyDefault;
        }
        // When the running platform's stroke is null, applyKey is skipped and the registry is left
        // as it was.
        if( toUse != null ) {
            applyKey( toUse );
        }
        return this;
    }

    public final @NotNull BindingBuilder withImage( @NotNull Image image, @NotNull String disabledImageSrc, @NotNull String description ) {
        applyImage( image, disabledImageSrc, description );
        return this;
    }

    private void validateKey( KeyStroke keyStroke, boolean keyIsForMacOs ) {
        int keyCode = keyStroke.getKeyCode();
        // Every stroke must first have a bindable key code; a default stroke needs nothing more,
        // while a macOS stroke also goes through the checks below.
        Assertions.check( isBindable( keyCode, keyIsForMacOs ), keyCode + " should not be used by default" );
        if( !keyIsForMacOs ) {
            return;
        }

        // key strokes which must not be bound on macOS:
        Assertions.check( keyCode != SWT.INSERT );
        // Unlike the INSERT check, which rejects that key with any modifiers, each of these
        // rejects one exact stroke built by KeyStroke.of.
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND, ',' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND, 'H' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.ALT, 'H' ) ) );
        // The longer list below is enforced only while FeatureFlags.enabled is true; otherwise
        // only the four checks above apply to macOS strokes.
        if( ! FeatureFlags.enabled ) {
            return;
        }

        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.ALT, 'D' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( 0, SWT.F11 ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( 0, SWT.F12 ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( 0, SWT.F14 ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( 0, SWT.F15 ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.CTRL, SWT.ARROW_UP ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.CTRL, SWT.ARROW_DOWN ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.CTRL, SWT.ARROW_LEFT ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.CTRL, SWT.ARROW_RIGHT ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.CTRL, SWT.F1 ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.CTRL, SWT.F2 ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.CTRL, SWT.F3 ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.CTRL, SWT.F4 ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.CTRL, SWT.F5 ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.CTRL, SWT.F6 ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.CTRL, SWT.F7 ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.CTRL, SWT.F8 ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND, '`' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.SHIFT, '3' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.CTRL | SWT.SHIFT, '3' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.SHIFT, '4' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.CTRL | SWT.SHIFT, '4' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.SHIFT, '5' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.SHIFT, 'A' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.SHIFT, 'B' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.SHIFT, 'F' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.SHIFT, 'L' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.SHIFT, 'M' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.SHIFT, 'Y' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND, ' ' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.ALT, ' ' ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND, SWT.F5 ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.ALT, SWT.F5 ) ) );
        Assertions.check( ! Objects.equals( keyStroke, KeyStroke.of( SWT.COMMAND | SWT.SHIFT, '/' ) ) );
    }

    /**
     * Decides by key code alone and ignores modifiers; lowercase letters match no case, so 'a'
     * (97) is rejected while 'A' (65) is accepted.
     */
    private boolean isBindable( int keyCode, boolean keyIsForMacOs ) {
        if( RangeChecks.inRange( SWT.F1, keyCode, SWT.F12 ) ) {
            // can always be bound
            return true;
        }
        if( RangeChecks.inRange( 'A', keyCode, 'Z' ) ) {
            // can always be bound (uppercase keyCode)
            return true;
        }
        if( RangeChecks.inRange( '0', keyCode, '9' ) ) {
            // can always be bound (digits)
            return true;
        }
        if( RangeChecks.inRange( SWT.ARROW_UP, keyCode, SWT.ARROW_RIGHT ) ) {
            // can always be bound (arrow keys)
            return true;
        }
        // INSERT is accepted only for the default stroke, and validateKey also rejects it directly
        // for macOS.
        if( !keyIsForMacOs && ( keyCode == SWT.INSERT ) ) {
            // can be bound, but not for macOS
            return true;
        }
        // Anything else must be one of these exact key codes, or the check in validateKey fails
        // with a message naming the code.
        return
            keyCode == SWT.ESC
            || keyCode == SWT.TAB
            || keyCode == SWT.BS
            || keyCode == SWT.CR
            || keyCode == ','
            || keyCode == '.'
            || keyCode == '-'
            || keyCode == ' '
            || keyCode == SWT.PAGE_UP
            || keyCode == SWT.PAGE_DOWN
            || keyCode == SWT.DEL
            || keyCode == SWT.HOME
            || keyCode == SWT.END
            || keyCode == SWT.KEYPAD_MULTIPLY
            || keyCode == SWT.KEYPAD_SUBTRACT
            || keyCode == SWT.KEYPAD_DIVIDE
            || keyCode == SWT.KEYPAD_ADD;
    }

}
