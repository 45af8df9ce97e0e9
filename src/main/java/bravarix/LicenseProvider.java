package bravarix;

import org.eclipse.jgit.annotations.Nullable;

public interface LicenseProvider {

    @Nullable
    License getLicense();

    /**
     * Shared provider that never has a license.
     */
    LicenseProvider EMPTY = () -> null;

    /**
     * The program's licence: the registered user, and no licence granted, as the program holds no key.
     */
    LicenseProvider STORED = () -> new License(UserInfo.load(), false);
}
