package bravarix;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Finds the origins of blamed lines among the files a commit changed. */
public interface OriginDetector {
    /** @return one OriginCandidate per origin found or per file that could not be searched */
    @NotNull
    List calculate(@NotNull List changes, @NotNull RepositoryHandle repositoryHandle, @NotNull Progress progress,
                   @NotNull TaskMonitor monitor) throws UserException, IOException;
}
