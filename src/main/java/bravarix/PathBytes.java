package bravarix;

import java.io.UnsupportedEncodingException;

/**
 * Conversion of filesystem paths to bytes (e.g. for JGit).
 */
public class PathBytes {
    /**
     * Logger category name as used by the wider application's logging configuration.
     */
    private static final Logger LOG = LoggerFactory.getLogger("smartgit.core.path");


    /**
     * Never return <code>null</code> but rather throw an exception.
     */
    public static byte[][] encodePath(String path, boolean resolveUtf8Conflicts) {
        // The first element is what callers should try first; when two are returned, the
        // native-encoding bytes come before UTF-8.
        try {
            byte[] utf8Bytes = path.getBytes("UTF-8");
            // Both variants are offered only when the platform says its native encoding matters
            // and the caller asked for it.
            if (Platform.isNativeEncodingRelevant() && resolveUtf8Conflicts) {
                byte[] osBytes = path.getBytes();
                if (!Compare.isEqual(utf8Bytes, osBytes)) {
                    // platform encoding differs from UTF-8: offer both variants
                    return new byte[][]{osBytes, utf8Bytes};
                }
            }
            return new byte[][]{utf8Bytes};
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this branch is not expected to run.
            throw new InternalError(e.getMessage());
        }
    }

}
