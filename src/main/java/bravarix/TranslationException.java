package bravarix;

import java.io.IOException;

/**
 * A text's mapping record could not be updated.
 */
public class TranslationException extends RuntimeException {
    public TranslationException(String id, IOException cause) {
        // The message starts with the id, so the failing text can be identified.
        super(id + ": " + cause.getMessage(), cause);
    }
}
