/*
 * Converts between JGit object ids, hex strings and the GitObjectId and Sha types, wrapping ids in
 * ShaImpl. JGit's zero id maps to null in the OrNull variants and fails an assertion in the
 * others. Only ShaImpl instances are accepted back.
 */
package bravarix;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShaUtil
{
    /**
     * Cast object-id to SHA.
     */
    @SneakyThrows
    public static ObjectId asSha(@NotNull GitObjectId objectId)
    {
        // Only ShaImpl instances can be handed back as a JGit ObjectId; any other GitObjectId is
        // rejected as user input.
        if ( !(objectId instanceof ShaImpl) )
        {
            // @SneakyThrows lets this UserException leave without a throws clause, unlike
            // asSpecificId below.
            throw new UserException("Invalid SHA '" + objectId + "'.");
        }
        // The same ShaImpl instance is returned, typed as a JGit ObjectId.
        return  (ShaImpl) objectId;
    }

    /**
     * See {@link org.eclipse.jgit.lib.ObjectId#isId(String)}.
     */
    public static boolean isSha(@NotNull String name)
    {
        return ObjectId.isId(name);
    }

    /**
     * See {@link org.eclipse.jgit.lib.ObjectId#fromString(java.lang.String)}.
     */
    public static @NotNull GitObjectId fromString(@NotNull String name)
    {
        // Checks that the string is a valid id before parsing, since ObjectId.fromString throws on
        // malformed input.
        Assertions.assertTrue(ObjectId.isId(name));
        return fromObjectId(ObjectId.fromString(name));
    }

    public static @NotNull GitObjectId fromObjectId(@NotNull ObjectId objectId) {
        // Asserts that the result is non-null, so passing the zero id trips the assertion.
        return Assertions.assertNotNull(fromObjectIdOrNull(objectId));
    }

    /**
     * Returns null for the zero id.
     */
    public static @Nullable GitObjectId fromObjectIdOrNull(@NotNull ObjectId objectId) {
        if (objectId.equals(ObjectId.zeroId())) {
            return null;
        }
        return new ShaImpl(objectId);
    }

    public static @NotNull Sha fromAnyObjectId(@NotNull AnyObjectId objectId) {
        return Assertions.assertNotNull(fromAnyObjectIdOrNull(objectId));
    }

    public static @Nullable Sha fromAnyObjectIdOrNull(@NotNull AnyObjectId objectId) {
        if (objectId.equals(ObjectId.zeroId())) {
            return null;
        }
        return new ShaImpl(objectId);
    }

    public static @NotNull Sha asSpecificId(@NotNull GitObjectId objectId) throws UserException {
        if (!(objectId instanceof ShaImpl)) {
            throw new UserException("Invalid SHA '" + objectId + "'.");
        }
        return (Sha) objectId;
    }

    public static @NotNull Sha create(
        int w1,
        int w2,
        int w3,
        int w4,
        int w5)
    {
        // Builds the id straight from the five int words, with no zero-id check.
        return new ShaImpl(w1, w2, w3, w4, w5);
    }
}
