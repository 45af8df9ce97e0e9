/*
 * Holds the raw signature bytes of a signed commit. fromCommit returns null for an unsigned commit
 * and is the only way to build one.
 */
package bravarix;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GpgSignature {

    private final byte[] signatureBytes;

    @Nullable public static GpgSignature fromCommit(@NotNull RevCommit commit) {
      byte[] bytes = commit.getRawGpgSignature();
      if (bytes != null) {
        return new GpgSignature(bytes);
      }
      return null;
    }

    private GpgSignature(@NotNull byte[] signatureBytes) {
        this.signatureBytes = signatureBytes;
    }
}
