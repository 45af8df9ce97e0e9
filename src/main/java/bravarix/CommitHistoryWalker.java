/*
 * Follows one or more tracked paths backwards through commit history from a set of starting refs.
 * For each commit it decides which parents to continue into and whether the commit touched a
 * tracked path. Commits come from OwnerRevWalk, so each is a CommitNode carrying an array of
 * PathEntry records. walkHistory seeds these from the refs, then takes commits from a date queue
 * and compares each tracked path against every parent tree, level by level, with compareEntries.
 * It copies path entries onto the parents it follows, using the old path when rename detection
 * finds one, and hands each visited commit to the HistoryProcessor, which may stop the walk.
 */
package bravarix;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.DateRevQueue;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevFlag;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitHistoryWalker {
    private static final Logger LOG = LoggerFactory.getLogger("bravarix.log.core");

    /**
     * Chooses which parents of a merge are followed; see the branching after the parent comparison
     * in walkHistory.
     */
    private final ParentMode parentMode;
    /**
     * Package-visible so OwnerRevWalk can create the commit objects, which is why commits from the
     * walk can be cast to CommitNode.
     */
    final CommitFactory commitFactory;
    private final boolean detectRenames;
    /**
     * When true, a path that is absent from a parent and not found as a rename is not carried into
     * that parent, so its history ends there.
     */
    private final boolean dropAdditions;

    /**
     * Joins segments with "/"; for example {"src","Main.java"} becomes "src/Main.java".
     */
    private static TreePath toPath(String[] segments) {
        StringBuilder sb = new StringBuilder();
        for (String segment : segments) {
            if (sb.length() > 0) {
                sb.append("/");
            }
            sb.append(segment);
        }
        return TreePath.of(sb.toString());
    }

    public CommitHistoryWalker(ParentMode parentMode, CommitFactory commitFactory, boolean detectRenames, boolean dropAdditions) {
        this.parentMode = parentMode;
        this.commitFactory = commitFactory;
        this.detectRenames = detectRenames;
        this.dropAdditions = dropAdditions;
    }

    /**
     * @param repository the repository to walk history for
     * @param refs       the refs to start walking from
     */
    @SneakyThrows
    public void walkHistory(@NotNull GitRepository repository, @NotNull Collection<RepoRef> refs, @NotNull HistoryProcessor historyProcessor, TaskMonitor progress) {
        // Created only when rename detection is on; a null detector makes findRenamedPath return
        // null, so additions are never traced to an old path.
        RenameDetection renameDetector = detectRenames ? RenameDetection.create(repository.getRepository()) : null;
        RevWalk revWalk = new OwnerRevWalk(this, repository.getRepository().getObjectReader());
        @SuppressWarnings("resource")
        ObjectReader objectReader = revWalk.getObjectReader();
        // DateRevQueue hands out commits by commit time, newest first, so a commit reached from
        // several children is normally processed after they have added their path entries.
        DateRevQueue pending = new DateRevQueue();
        Set<GitObjectId> commitIds = new HashSet<>(); // we are not interested in duplicate commits
        // parse all heads into the commit queue
        for (RepoRef ref : refs) {
            GitObjectId commitId = ref.getCommit();
            CommitNode commit = (CommitNode) revWalk.parseCommit(ShaUtil.asSha(commitId));
            // addSource runs for every ref but only the first ref naming a commit queues it, so
            // one commit can start out tracking several paths.
            addSource(commit, new PathEntry(ref.getPath().getSegments()));
            if (commitIds.add(commitId)) {
                pending.add(commit);
            }
        }
        // A parent can be enqueued from several children; this flag makes every later pull of an
        // already processed commit a no-op.
        RevFlag revFlag = revWalk.newFlag("processed");
        while (true) {
            Cancellations.checkCancelled(progress);
            CommitNode commit = (CommitNode) pending.next();
            if (commit == null) {
                break;
            }
            if (commit.has(revFlag)) {
                continue;
            }
            commit.add(revFlag);
            // Every queued commit carries at least one path: each ref adds one, and enqueueParent
            // skips parents without entries.
            Assertions.check(commit.entries.length > 0);

            // included is tri-state, with null meaning not yet computed; here it becomes true only
            // if every level of the path exists in this commit's tree.
            for (PathEntry source : commit.entries) {
                if (source.included == null) {
                    source.included = hasAllObjects(source, objectReader, commit.getTree());
                }
            }

            // Index 0 of the returned order is treated as the primary parent below.
            RevCommit[] parents = CommitOrder.orderParents(commit);
            final List<CommitNode> newNodes = new ArrayList<>();
            // nodesChanged[i] becomes true if any tracked path differs between this commit and
            // parent i.
            boolean[] nodesChanged = new boolean[parents.length];
            for (int parentIdx = 0; parentIdx < parents.length; parentIdx++) {
                CommitNode parent = (CommitNode) parents[parentIdx];
                // compareEntries needs the parent's tree, which may not be parsed yet.
                if (parent.getTree() == null) {
                    revWalk.parseCommit(parent);
                }
                for (PathEntry source : commit.entries) {
                    // Reuses the entry the parent already has for this path, possibly from another
                    // child; otherwise a fresh entry with included unset.
                    PathEntry parentSource = findSource(parent, source.path);
                    if (parentSource == null) {
                        parentSource = new PathEntry(source.path);
                    }
                    // The child's slot goes first, so a path missing in the parent gives ADDITION
                    // and one missing in the child gives DELETION.
                    ChangeKind changes = compareEntries(new TreeSlot(source, objectReader, commit.getTree()), new TreeSlot(parentSource, objectReader, parent.getTree()), 0);
                    nodesChanged[parentIdx] |= changes != null;
                    // The path first appears in this commit relative to this parent; if a rename
                    // is found, the parent tracks the old path instead.
                    if (changes == ChangeKind.ADDITION) {
                        String[] renamedPath = findRenamedPath(source.path, commit, parent, renameDetector);
                        if (renamedPath != null) {
                            parentSource = new PathEntry(renamedPath);
                        } else {
                            if (dropAdditions) {
                                parentSource = null;
                            }
                        }
                    } else if (changes == ChangeKind.DELETION) {
                        // The path exists in the parent but not in the child, so it is known to
                        // exist there.
                        parentSource.included = true;
                    } else {
                        // Set to false first so the OR below never unboxes a null Boolean; after
                        // that, the parent's flag stays true once any child saw the path complete.
                        if (parentSource.included == null) {
                            parentSource.included = false;
                        }
                        parentSource.included = parentSource.included || source.included;
                    }
                    // Null only when dropAdditions removed an added path; addSource ignores a path
                    // the parent already tracks, so an existing entry wins.
                    if (parentSource != null) {
                        addSource(parent, parentSource);
                    }
                }
            }

            // True when at least one tracked path fully exists in this commit.
            boolean initial = false;
            for (PathEntry pathSource : commit.entries) {
                initial |= pathSource.included;
            }
            boolean hasChanges = false;
            // With one parent, or when only the first parent is wanted, parent 0 alone is
            // followed; a root commit counts as changed only if a tracked path exists in it.
            if (parents.length == 1 || parentMode == ParentMode.PRIMARY_PARENT_ONLY) {
                // no merge
                if (parents.length >= 1) {
                    hasChanges |= nodesChanged[0];
                    enqueueParent(pending, parents, 0, newNodes);
                } else {
                    hasChanges = initial;
                }
            } else if (parents.length > 1) {
                // merge; determine interesting parents
                RevCommit interesting = null;
                // Looks among parents 1..n-1 for exactly one parent in which no tracked path
                // changed. For example, parents [P0 changed, P1 unchanged, P2 changed] give idx 1,
                // while P1 and P2 both unchanged give idx -1 and a null interesting.
                int idx = -1;
                for (int i = 1; i < parents.length; i++) {
                    if (!nodesChanged[i]) {
                        if (interesting == null) {
                            interesting = parents[i];
                            idx = i;
                        } else {
                            interesting = null;
                            idx = -1;
                            break;
                        }
                    }
                }
                if (parentMode == ParentMode.ALL_PARENTS) {
                    for (int i = 0; i < parents.length; i++) {
                        hasChanges |= nodesChanged[0];
                        enqueueParent(pending, parents, i, newNodes);
                    }
                } else if (!nodesChanged[0]) {
                    enqueueParent(pending, parents, 0, newNodes);
                } else if (interesting != null) {
                    if (parentMode == ParentMode.UNCHANGED_AND_PRIMARY_PARENT) {
                        enqueueParent(pending, parents, 0, newNodes);
                        hasChanges = true;
                    }
                    if (parents[0] != interesting) {
                        enqueueParent(pending, parents, idx, newNodes);
                    }
                } else {
                    // Every parent differs, so the merge counts as changed and all parents are
                    // followed.
                    hasChanges = true;
                    for (int j = 0; j < parents.length; j++) {
                        enqueueParent(pending, parents, j, newNodes);
                    }
                }
            }
            PathEntry[] entries = commit.entries;
            // Copies each path so the processor can keep or change the arrays without touching the
            // entries that later steps still read.
            String[][] paths = new String[entries.length][];
            for (int i = 0; i < entries.length; i++) {
                String[] path = entries[i].path;
                paths[i] = Arrays.copyOf(path, path.length);
            }
            Assertions.check(new HashSet<>(newNodes).size() == newNodes.size());
            // A commit that holds a tracked path but leads to no followed parent is where that
            // path's history starts, so it counts as changed.
            if (newNodes.size() == 0 && initial) {
                hasChanges = true;
            }
            // A false result ends the walk at once.
            if (!historyProcessor.process(commit, paths, newNodes, hasChanges)) {
                return;
            }
        }
    }

    /**
     * Parents without path entries, for example when every path was dropped as an addition, are
     * neither queued nor reported as next nodes.
     */
    private void enqueueParent(DateRevQueue pending, RevCommit[] parents, int parentIdx, List<CommitNode> newNodes) {
        CommitNode parent = (CommitNode) parents[parentIdx];
        if (parent.entries.length == 0) {
            return;
        }
        pending.add(parent);
        newNodes.add(parent);
    }

    /**
     * Appends by copying into an array one longer; if the path is already present, the existing
     * entry stays and the new one is discarded.
     */
    private static void addSource(CommitNode commit, PathEntry source) {
        if (findSource(commit, source.path) != null) {
            return;
        }
        PathEntry[] oldSources = commit.entries;
        PathEntry[] newSources = new PathEntry[oldSources.length + 1];
        System.arraycopy(oldSources, 0, newSources, 0, oldSources.length);
        newSources[newSources.length - 1] = source;
        commit.entries = newSources;
    }

    @Nullable
    private static PathEntry findSource(CommitNode commit, String[] segments) {
        // Linear scan that compares segment contents, not array identity.
        PathEntry[] sources = commit.entries;
        for (PathEntry source : sources) {
            if (Arrays.equals(source.path, segments)) {
                return source;
            }
        }
        return null;
    }

    /**
     * True only if no level of the path is the zero id in this tree, so every directory on the way
     * and the final entry exist.
     */
    private static boolean hasAllObjects(PathEntry source, ObjectReader reader, RevTree tree) {
        TreeSlot slot = new TreeSlot(source, reader, tree);
        for (int i = 0; i < slot.ids.length; i++) {
            if (ObjectId.zeroId() == slot.getId(i)) {
                return false;
            }
        }
        return true;
    }

    // -----------------------------------------------------------------------------------
    // Compare tree level by level
    // -----------------------------------------------------------------------------------

    @NotNull
    static String entryName(CanonicalTreeParser p) {
        // getName writes the name starting at the given offset, so the buffer needs offset plus
        // length bytes; for example, offset 6 and length 4 give a 10-byte array whose last 4 bytes
        // are decoded as UTF-8.
        int o = p.getNameOffset();
        int l = p.getNameLength();
        byte[] nameBytes = new byte[o + l];
        p.getName(nameBytes, o);
        return new String(nameBytes, o, l, StandardCharsets.UTF_8);
    }

    /**
     * Walks both slots one path level at a time from the given level. Equal id and mode at a level
     * means nothing below differs, so the result is null. At the last level of either slot the
     * difference is classified: zero in b gives ADDITION, zero in a gives DELETION, anything else
     * gives CHANGE. Before the last level it descends only if either side is a tree; two differing
     * non-trees give null.
     */
    @Nullable
    private static ChangeKind compareEntries(@NotNull TreeSlot a, @NotNull TreeSlot b, int level) {
        Assertions.check(level < a.ids.length && level < b.ids.length);
        ObjectId aId = a.getId(level);
        ObjectId bId = b.getId(level);
        if ((Objects.equals(aId, bId) && Objects.equals(a.getMode(level), b.getMode(level)))) {
            return null;
        }
        if (level == a.ids.length - 1 || level == b.ids.length - 1) {
            ChangeKind result;
            if (ObjectId.zeroId() == bId) {
                result = ChangeKind.ADDITION;
            } else if (ObjectId.zeroId() == aId) {
                result = ChangeKind.DELETION;
            } else {
                result = ChangeKind.CHANGE;
            }
            return result;
        }
        boolean isTreeA = aId != ObjectId.zeroId() && Assertions.notNull(a).getMode(level) == FileMode.TREE;
        boolean isTreeB = bId != ObjectId.zeroId() && Assertions.notNull(b).getMode(level) == FileMode.TREE;
        if (isTreeA || isTreeB) {
            return compareEntries(a, b, level + 1);
        }
        return null;
    }

    @Nullable
    private static String[] findRenamedPath(@NotNull String[] path, @NotNull CommitNode child, @NotNull CommitNode parent, @Nullable RenameDetection renameDetector) {
        // Looks for a rename from the parent tree to the child tree ending at this path; the old
        // path it reports becomes what the parent tracks.
        if (renameDetector == null) {
            return null;
        }
        RenameInfo renameInfo = renameDetector.findRename(parent.getTree(), child.getTree(), toPath(path));
        if (renameInfo == null) {
            return null;
        }
        return renameInfo.getOldPath().getSegments();
    }
}
