package bravarix;

import org.eclipse.jgit.annotations.Nullable;

public interface LicenseProvider {

    @Nullable
    License getLicense();

    /**
     * Shared provider that never has a license.
     */
    LicenseProvider EMPTY = () -> null;
}
