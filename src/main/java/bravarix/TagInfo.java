/*
 * Records an annotated tag's tagger, which is null when the tag has none, and its full message
 * after Strings.normalizeLineEndings. Only fromTag builds instances, because the constructor is
 * private.
 */
package bravarix;

import org.eclipse.jgit.revwalk.RevTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagInfo {

    private final AuthorIdent tagger;
    private final String message;

    static @NotNull TagInfo fromTag(final @NotNull RevTag tag) {
        return new TagInfo(
                AuthorIdent.fromNullableIdent(tag.getTaggerIdent()),
                Strings.normalizeLineEndings(tag.getFullMessage())
        );
    }

    private TagInfo(@Nullable AuthorIdent tagger, @NotNull String message) {
        this.tagger = tagger;
        this.message = message;
    }
}
