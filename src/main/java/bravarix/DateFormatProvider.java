package bravarix;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

/** Supplies the date format the views use. */
public interface DateFormatProvider {

    @NotNull
    Formats getFormats();

    /** A date pattern and its format. */
    final class Formats {
        private final String pattern;

        public Formats(@NotNull final String pattern) {
            this.pattern = pattern;
        }

        @NotNull
        public String getPattern() {
            return pattern;
        }

        @NotNull
        public DateFormat getDateFormat() {
            // A new instance on each call, since SimpleDateFormat is mutable and not thread-safe.
            // An invalid pattern fails here, not in the constructor.
            return new SimpleDateFormat(pattern);
        }
    }
}
