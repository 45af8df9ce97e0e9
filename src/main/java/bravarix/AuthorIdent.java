/*
 * Immutable value for a person's name, email, timestamp and time-zone offset, built from a JGit
 * PersonIdent or directly. Name and email may be null, while equality and hashing cover all four
 * fields.
 */
package bravarix;

import java.util.Date;
import java.util.Objects;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuthorIdent {

    /**
     * Placeholder used when no real identity is known, with "?" as both name and email and the
     * time taken when the class is initialized.
     */
    public static final AuthorIdent UNKNOWN = fromIdent(new PersonIdent("?", "?"));

    private final String name;
    private final String email;
    private final Date when;
    private final int timeZoneOffset;

    public static @NotNull AuthorIdent fromIdent(@NotNull PersonIdent ident) {
        return new AuthorIdent(
            ident.getName(),
            ident.getEmailAddress(),
            ident.getWhen(),
            ident.getTimeZoneOffset()
        );
    }

    @Nullable public static AuthorIdent fromNullableIdent(@Nullable PersonIdent ident) {
        return ident == null
                ? null
                : AuthorIdent.fromIdent(ident);
    }

    public static @Nullable String nameOf(@Nullable AuthorIdent authorIdent) {
        return authorIdent != null ? authorIdent.name : null;
    }

    public AuthorIdent(@Nullable String name, @Nullable String email, @NotNull Date when, int timeZoneOffset) {
        this.name = name;
        this.email = email;
        this.when = when;
        this.timeZoneOffset = timeZoneOffset;
    }

    @Override
    public int hashCode() {
        // XOR of the field hashes, with a null name or email adding 0. Fields that are equal under
        // equals give equal parts, so equal objects hash alike.
        return (name != null ? name.hashCode() : 0)
            ^ (email != null ? email.hashCode() : 0)
            ^ when.hashCode()
            ^ timeZoneOffset;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing exact classes means an instance of a subclass is never equal to a plain
        // AuthorIdent.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        AuthorIdent ident = (AuthorIdent)o;
        return Objects.equals(name, ident.name)
            && Objects.equals(email, ident.email)
            && Objects.equals(when, ident.when)
            && timeZoneOffset == ident.timeZoneOffset;
    }

    @Override
    public String toString() {
        // The time-zone offset is left out of the text, and a null name or email prints as "null".
        return name + " <" + email + "> " + when;
    }

    public @Nullable String getName() {
        return name;
    }

    public @Nullable String getEmail() {
        return email;
    }

    public @NotNull Date getWhen() {
        return when;
    }
}
