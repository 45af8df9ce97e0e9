package bravarix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.miratra.exec.io.Utf8Detector;

import org.jetbrains.annotations.NotNull;

/** Loads the lines of a file at a commit; optionally detects UTF-8 content. */
final class ContentLoader {

    private final boolean detectCharset;

    ContentLoader(final boolean detectCharset) {
        this.detectCharset = detectCharset;
    }

    /**
     * @return the file's lines (List of TextLine) and the detected charset, or null when none was
     *         detected; a missing file has no lines
     */
    @NotNull
    static SelectionResult load(@NotNull final RepoRef ref, @NotNull final GitRepository repository,
                                @NotNull final ContentLoader loader) throws UserException {
        final GitRepo repo = repository.getRepository();
        final byte[] bytes = GitRepo.readEntryBytes(ref.getPath(), GitRepo.getCommit(repo, ShaUtil.asSha(ref.getCommit())), repo);
        // No entry at that path in the commit: no lines and no charset.
        if (bytes == null) {
            return new SelectionResult(List.of(), null);
        }
        // Stays null when detection is off or the bytes are not UTF-8.
        final Charset charset = loader.detectCharset && Utf8Detector.isUtf8(bytes) ? StandardCharsets.UTF_8 : null;
        // The byte order mark's length goes to the splitter together with the whole content.
        return new SelectionResult(new LineSplitter().split(bytes, Utf8Detector.bomLength(bytes)), charset);
    }
}
