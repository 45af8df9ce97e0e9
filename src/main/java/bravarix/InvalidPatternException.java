package bravarix;

import java.util.regex.PatternSyntaxException;

/** A highlight pattern is not a valid regular expression. */
public class InvalidPatternException extends Exception {
    public InvalidPatternException(final PatternSyntaxException cause) {
        // The syntax exception's message becomes this exception's message, with the cause
        // attached.
        super(cause.getMessage(), cause);
    }
}
