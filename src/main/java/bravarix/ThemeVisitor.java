package bravarix;

import java.util.regex.PatternSyntaxException;

/** A highlight pattern is not a valid regular expression. */
public class ThemeVisitor extends Exception {
    public ThemeVisitor(final PatternSyntaxException cause) {
        super(cause.getMessage(), cause);
    }
}
