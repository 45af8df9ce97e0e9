/*
 * Compares the root trees of one or more "A" commits against that of a "B" commit and reports each
 * differing path, or every path when unchanged ones are wanted, to a TreeChangeListener. walk
 * first checks that every id resolves to a non-zero tree, then adds the A trees and B to one
 * recursive TreeWalk. With no A trees it reports every B path as ADDED. Otherwise it gathers
 * WalkEntry records for each A tree in a single pass, optionally runs rename detection over each
 * list, and only then reports, so reportChange can turn deletions and additions into renames or
 * copies.
 */
package bravarix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.AndTreeFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiffTreeWalker {
    private static final Logger LOG = LoggerFactory.getLogger("smartgit.log.treewalker");

    private final GitRepo repository;
    private final boolean detectRenames;
    /**
     * When false, paths identical in all trees are skipped, both by the walk filter and by
     * collectChanges.
     */
    private final boolean reportUnchanged;
    private final RenameDetection renameDetector;

    public DiffTreeWalker(GitRepository gitRepository, boolean detectRenames, boolean reportUnchanged) {
        repository = gitRepository.getRepository();
        this.detectRenames = detectRenames;
        this.reportUnchanged = reportUnchanged;
        renameDetector = RenameDetection.create(gitRepository.getRepository());
    }

    @SneakyThrows
    public boolean walk(@NotNull List<GitObjectId> treesA, @NotNull GitObjectId treeB,
                        @NotNull TreeChangeListener listener) {
        LOG.debug("Walking " + treesA + " to " + treeB + " (reportUnchangedFiles=" + reportUnchanged + ")");
        // Any id that resolves to the zero tree id makes the walk return false before anything is
        // reported.
        for (GitObjectId a : treesA) {
            if (!isValidTree(a, repository)) {
                LOG.warn("Invalid tree '" + a + "' encountered.");
                return false;
            }
        }
        if (!isValidTree(treeB, repository)) {
            LOG.warn("Invalid tree '" + treeB + "' encountered.");
            return false;
        }
        // Turns raw path bytes into TreePath values; one pool serves the whole walk.
        PathPool pathPool = new PathPool();
        GitObjectId[] trees = treesA.toArray(new GitObjectId[0]);
        try {
            @SuppressWarnings("resource")
            TreeWalk walk = repository.newTreeWalk();
            // The A trees are added first, in list order, and B last, so A tree i is walk index i
            // and bIndex is the last index.
            int bIndex = configureWalk(trees, treeB, reportUnchanged, walk, repository);
            // With no A trees, B is the only tree in the walk (index 0), so each of its files is
            // reported as ADDED with no parent tree or parent object.
            if (trees.length == 0) {
                while (walk.next()) {
                    listener.checkCancelled();
                    TreePath path = pathPool.intern(walk.getRawPath(), walk.getPathLength());
                    FileModeType fileMode = FileModeType.of(walk.getFileMode(0));
                    GitObjectId objectId = ShaUtil.fromObjectId(walk.getObjectId(0));
                    listener.onChange(new TreeChange(null, null, treeB, objectId,
                            path, walk.getRawPath(), fileMode, ChangeType.ADDED, null));
                }
            } else {
                // One list per A tree; a single pass of the walk fills all of them, comparing each
                // A index with B at every path.
                List<WalkEntry>[] walkEntries = new ArrayList[trees.length];
                for (int i = 0; i < trees.length; i++) {
                    walkEntries[i] = new ArrayList<>();
                }
                while (walk.next()) {
                    listener.checkCancelled();
                    for (int i = 0; i < trees.length; i++) {
                        collectChanges(walk, i, bIndex, reportUnchanged, walkEntries[i]);
                    }
                }
                List<RenameIndex> renamesByTree;
                // Renames are detected separately for each A tree, over that tree's collected
                // entries only.
                if (detectRenames) {
                    renamesByTree = new ArrayList<>(trees.length);
                    for (int i = 0; i < trees.length; i++) {
                        RenameIndex renames = renameDetector.detectRenames(walkEntries[i], listener);
                        renamesByTree.add(renames);
                    }
                } else {
                    renamesByTree = null;
                }
                // Reports all changes against A tree 0 first, then A tree 1, and so on; without
                // rename detection, no entry gets rename data.
                for (int i = 0; i < trees.length; i++) {
                    for (WalkEntry entry : walkEntries[i]) {
                        RenameIndex renames = renamesByTree != null ? renamesByTree.get(i) : null;
                        // The A side's id becomes the change's parent object id and the B side's
                        // id its object id.
                        GitObjectId parentObjectId = entry.parentObjectId != null
                                ? ShaUtil.fromObjectIdOrNull(entry.parentObjectId)
                                : null;
                        GitObjectId objectId = entry.objectId2 != null
                                ? ShaUtil.fromObjectIdOrNull(entry.objectId2)
                                : null;
                        reportChange(entry, listener, trees[i], parentObjectId, treeB, objectId,
                                renames, reportUnchanged, pathPool);
                    }
                }
            }
            return true;
        } catch (IOException ex) {
            throw new UserException(ex);
        }
    }

    // ---------------------------------------------------------------------------------
    // Getting trees from repository
    // ---------------------------------------------------------------------------------

    private static boolean isValidTree(@NotNull GitObjectId treeSHA, @NotNull GitRepo repository) {
        // The id is resolved through its commit to the commit's root tree; a zero tree id counts
        // as invalid.
        ObjectId setupTreeId = resolveTreeId(ShaUtil.asSha(treeSHA), repository);
        if (ObjectId.zeroId().equals(setupTreeId)) {
            LOG.warn("Zero tree ID encountered for '" + treeSHA + "'.");
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------------------------
    // Configuring the walk
    // ---------------------------------------------------------------------------------

    private static int configureWalk(@NotNull GitObjectId[] treesA, @NotNull GitObjectId treeB, boolean reportUnchanged, @NotNull TreeWalk walk, @NotNull GitRepo repository) throws IOException {
        // Recursive mode yields the files inside subdirectories rather than the subtrees
        // themselves.
        walk.setRecursive(true);
        walk.reset();
        // ANY_DIFF lets through only paths whose entries are not identical across all of the
        // walk's trees.
        TreeFilter filter = reportUnchanged ? null : TreeFilter.ANY_DIFF;
        for (GitObjectId treeA : treesA) {
            TreeFilter delta = addTreeToWalk(treeA, walk, repository);
            if (delta != null) {
                filter = filter != null ? AndTreeFilter.create(delta, filter) : delta;
            }
        }
        TreeFilter delta;
        delta = addTreeToWalk(treeB, walk, repository);
        if (delta != null) {
            filter = filter != null ? AndTreeFilter.create(delta, filter) : delta;
        }
        if (filter != null) {
            walk.setFilter(filter);
        }
        // B is added last, so its index is the tree count minus one; for example, two A trees sit
        // at 0 and 1 and B at 2.
        return walk.getTreeCount() - 1;
    }

    @Nullable
    private static TreeFilter addTreeToWalk(@NotNull GitObjectId treeSHA1, @NotNull TreeWalk walk, @NotNull GitRepo repository) throws IOException {
        ObjectId treeId = resolveTreeId(ShaUtil.asSha(treeSHA1), repository);
        Assertions.notNull(Boolean.valueOf(ObjectId.zeroId().equals(treeId)));
        CanonicalTreeParser t = new CanonicalTreeParser();
        t.reset(walk.getObjectReader(), treeId);
        walk.addTree(t);
        return null;
    }

    // ---------------------------------------------------------------------------------
    // Dealing with really resolving a GIT repo object
    // ---------------------------------------------------------------------------------

    private static ObjectId resolveTreeId(ObjectId objectId, GitRepo repository) {
        // The id is read as a commit, and that commit's root tree id is returned.
        return GitRepo.getCommit(repository, objectId).getTree().getId();
    }

    // ---------------------------------------------------------------------------------
    // Walking
    // ---------------------------------------------------------------------------------

    private static void collectChanges(TreeWalk walk, int a, int b, boolean reportUnchanged, List<WalkEntry> addTo) {
        // MISSING mode means the path is absent from that tree, and NEW here stands for "no
        // difference". Missing in A but present in B gives ADDED with B's id; present only in A
        // gives DELETED with A's id; differing ids give MODIFIED_STAGED; the same id with a
        // different mode gives MODIFIED.
        int modeA = walk.getRawMode(a);
        int modeB = walk.getRawMode(b);

        ObjectId objectIdA = walk.getObjectId(a);
        ObjectId objectIdB = walk.getObjectId(b);

        ChangeType statusType = ChangeType.NEW;
        DiffEntry.ChangeType delta = null;
        ObjectId objectId = null;
        if (modeA == FileMode.MISSING.getBits() && modeB != FileMode.MISSING.getBits()) {
            statusType = ChangeType.ADDED;
            delta = DiffEntry.ChangeType.ADD;
            objectId = objectIdB;
        } else if (modeA != FileMode.MISSING.getBits() && modeB == FileMode.MISSING.getBits()) {
            statusType = ChangeType.DELETED;
            delta = DiffEntry.ChangeType.DELETE;
            objectId = objectIdA;
        } else if (!walk.idEqual(a, b)) {
            statusType = ChangeType.MODIFIED_STAGED;
        } else if (modeA != modeB) {
            statusType = ChangeType.MODIFIED;
        }
        // With several A trees, a path can differ from another A tree but match this one; it is
        // then NEW here and dropped unless unchanged paths are wanted.
        if (statusType == ChangeType.NEW && !reportUnchanged) {
            return;
        }
        // B's mode is preferred; for a deletion B lacks the path, so A's mode is used.
        FileMode mode = walk.getFileMode(b);
        if (mode == null || mode == FileMode.MISSING) {
            mode = walk.getFileMode(a);
        }
        // objectId is set only for additions and deletions, and then to the same objectIdA or
        // objectIdB instance passed alongside, as WalkEntry's constructor requires.
        WalkEntry entry = new WalkEntry(walk.getPathString(), objectId, delta,
                walk.getRawPath(), statusType, modeA, objectIdA, modeB, objectIdB, mode);
        addTo.add(entry);
    }

    /**
     * A delete that is the source of a non-copy rename is suppressed, because the rename is
     * reported at the new path instead. A rename target becomes COPIED, RENAMED_STAGED (score 100,
     * an exact match) or RENAMED, and its second parent is set to the rename's old blob id.
     */
    private static void reportChange(WalkEntry entry, TreeChangeListener listener, @Nullable GitObjectId aSHA1, @Nullable GitObjectId a2SHA1, @NotNull GitObjectId bSHA1, @Nullable GitObjectId b2SHA1, @Nullable RenameIndex renameInformation, boolean reportUnchanged, PathPool pathPool) {
        int parentRawMode = entry.parentRawMode;
        int rawMode = entry.rawMode;
        ChangeType statusType = entry.statusType;
        TreePath path = pathPool.intern(entry.rawPath, entry.rawPath.length);
        RenameInfo renameByNewPath;
        if (statusType != ChangeType.NEW) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("  Path " + path + ": " + statusType);
            }
            // Both lookups run and both results are handled, so one path may act as one rename's
            // source and another rename's target.
            RenameInfo renameByOldPath = renameInformation != null ? renameInformation.findByOldPath(path) : null;
            renameByNewPath = renameInformation != null ? renameInformation.findByNewPath(path) : null;
            if (renameByOldPath != null) {
                LOG.debug("   rename by old path: " + renameByOldPath);
                if (!renameByOldPath.isCopy()) {
                    if (statusType == ChangeType.DELETED) {
                        return;
                    } else if (parentRawMode != rawMode) {
                        statusType = ChangeType.ADDED;
                        aSHA1 = null;
                    } else {
                        LOG.warn("Strange renamed detected (" +
                                "path=" + path + ";" +
                                "statusType=" + statusType + ";" +
                                "parentRawMode=" + parentRawMode + ";" +
                                "thisRawMode=" + rawMode + ";" +
                                "renameByOldPath=" + renameByOldPath + ";" +
                                "renameInformation=" + renameByNewPath + ")");
                    }
                }
            }
            if (renameByNewPath != null) {
                LOG.debug("   rename by new path: " + renameByNewPath);
                if (renameByNewPath.isCopy()) {
                    statusType = ChangeType.COPIED;
                } else if (renameByNewPath.getScore() == 100) {
                    statusType = ChangeType.RENAMED_STAGED;
                } else {
                    statusType = ChangeType.RENAMED;
                }
                a2SHA1 = Assertions.notNull(renameByNewPath.getOldBlobId());
            }
        } else {
            // Unchanged entries are reported only when wanted, and never with rename data.
            if (!reportUnchanged) {
                return;
            }
            renameByNewPath = null;
        }
        FileModeType fileMode = FileModeType.of(entry.fileMode);
        listener.onChange(new TreeChange(aSHA1, a2SHA1, bSHA1, b2SHA1, path, entry.rawPath, fileMode, statusType, renameByNewPath));
    }
}
