/*
 * Node in a commit parent graph that holds a target Sha, an index (-1 when unindexed) and its
 * parent links. The links live in one Object field in one of three forms: null, a single
 * CommitParents, or an array. linkParents builds that form from up to two named parents plus a
 * rest array. The static helpers and forEachParent read it back by checking which form is present
 * and throw ActionNotFoundException for anything else. Equality is object identity, which the
 * duplicate checks rely on.
 */
package bravarix;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitParents
{
    // save a bit memory
    private static final CommitParents[] NO_PARENTS = new CommitParents[0];

    public static void setParents(@NotNull CommitParents node, @NotNull CommitParents[] parents) {
        // Example: parents [a, b, c, d] become parent0 a, parent1 b and a copied rest [c, d]. An
        // empty array passes three nulls.
        node.linkParents(
            parents.length >= 1 ? parents[0] : null,
            parents.length >= 2 ? parents[1] : null,
            parents.length >= 3 ? Arrays.copyOfRange(parents, 2, parents.length) : null);
    }

    public static CommitParents[] getParents(@NotNull CommitParents node) {
        // A single stored parent is wrapped in a new one-element array, while the array case hands
        // back the stored array itself.
        Object parents = node.parents;
        if (parents instanceof CommitParents) {
            return new CommitParents[] {(CommitParents) parents};
        }
        if (parents instanceof CommitParents[]) {
            return (CommitParents[]) parents;
        }
        if (parents == null) {
            return NO_PARENTS;
        }
        throw new ActionNotFoundException();
    }

    /**
     *
     * @return number of copied parents
     */
    public static int copyParents(@NotNull CommitParents node, @NotNull CommitParents[] array) {
        // The caller's array must have room for getParentCount() entries, or System.arraycopy
        // throws an index exception.
        Object parents = node.parents;
        if (parents instanceof CommitParents) {
            array[0] = (CommitParents) parents;
            return 1;
        }
        if (parents instanceof CommitParents[]) {
            CommitParents[] ar = (CommitParents[]) parents;
            System.arraycopy(ar, 0, array, 0, ar.length);
            return ar.length;
        }
        if (parents == null) {
            return 0;
        }
        throw new ActionNotFoundException();
    }

    static CommitParents create(Sha target, int index, boolean forceUnindexed)
    {
        // The index must be non-negative, or exactly -1 with forceUnindexed set. forceUnindexed in
        // turn admits only -1.
        Assertions.assertTrue(index >= 0 || index == -1 && forceUnindexed);
        Assertions.assertTrue(!forceUnindexed || index == -1);
        return new CommitParents(target, index);
    }

    static boolean isSameLink(CommitParents link1, CommitParents link2)
    {
        // Target and index must match first. Then both nodes must hold parents in the same form,
        // and arrays must match element by element, which means the same node objects since equals
        // is identity.
        if (!(Objects.equals(link1.target, link2.target) && link1.index == link2.index)) {
            return false;
        }
        Object parents1 = link1.parents;
        if (parents1 instanceof CommitParents) {
            return link2.parents instanceof CommitParents && link1.parents == link2.parents;
        }
        if (parents1 instanceof CommitParents[]) {
            return link2.parents instanceof CommitParents[] && Arrays.equals((CommitParents[]) link1.parents, (CommitParents[]) link2.parents);
        }
        if (link1.parents == null) {
            return link2.parents == null;
        }
        throw new ActionNotFoundException();
    }

    private final Sha target;
    private final int index;

    private Object parents; // null, CommitParents or CommitParents[]

    private CommitParents(Sha target, int index)
    {
        this.target = target;
        this.index = index; // -1 for an unindexed parent
    }

    /**
     * For debugging etc.
     */
    @Override
    public String toString()
    {
        return target.toString();
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        return super.equals(obj);
    }

    public @NotNull Sha getTarget()
    {
        return target;
    }

    public int getIndex() {
        return index;
    }

    void linkParents(@Nullable CommitParents parent0, @Nullable CommitParents parent1, @Nullable CommitParents[] parentRest)
    {
        // Parents must fill the slots left to right, and an unindexed node may have no parents.
        Assertions.assertTrue(parentRest == null || parent1 != null);
        Assertions.assertTrue(parent1 == null || parent0 != null);
        Assertions.assertTrue(index >= 0 || parent0 == null);
        if (parentRest != null) {
            // test for no duplicates
            Set<CommitParents> parentSet = new HashSet<>();
            // Each add must return true, so the same node object appearing twice fails the
            // assertion.
            Assertions.assertTrue(parentSet.add(parent0));
            Assertions.assertTrue(parentSet.add(parent1));
            for (CommitParents rest : parentRest) {
                Assertions.assertTrue(parentSet.add(rest));
            }
            this.parents = Stream.concat(
                Arrays.stream(new CommitParents[] {parent0, parent1}),
                Arrays.stream(parentRest))
                .toArray(CommitParents[]::new);
        }
        else if (parent1 != null) {
            Assertions.assertTrue(!Objects.equals(parent0, parent1));
            this.parents = new CommitParents[] {parent0, parent1};
        }
        else if (parent0 != null) {
            this.parents = parent0;
        }
        else {
            // With no parents the node stores the shared empty array, so later reads see the array
            // form with length 0 rather than null.
            this.parents = NO_PARENTS;
        }
    }

    void forEachParent(NodeVisitor visitor)
    {
        if (this.parents instanceof CommitParents) {
            // A single parent is reported as position 0 of 1. Its visitor result goes unchecked
            // because nothing follows it.
            visitor.consume((CommitParents) this.parents, 0, 1);
        }
        else if (this.parents instanceof CommitParents[]) {
            CommitParents[] ar = ((CommitParents[]) this.parents);
            for (int i = 0; i < ar.length; ++i) {
                // A false result from the visitor stops the walk before the remaining parents.
                if (!visitor.consume(ar[i], i, ar.length)) {
                    break;
                }
            }
        }
        else if (this.parents == null) {
            // done
        }
        else {
            throw new ActionNotFoundException();
        }
    }

    public int getParentCount()
    {
        if (parents instanceof CommitParents) {
            return 1;
        }
        if (parents instanceof CommitParents[]) {
            return ((CommitParents[]) parents).length;
        }
        if (parents == null) {
            return 0;
        }
        throw new ActionNotFoundException();
    }

    public boolean isUnindexed() {
        return this.index == -1;
    }

}
