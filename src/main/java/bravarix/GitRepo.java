/*
 * Wraps a JGit Repository together with one ObjectReader that is created lazily and shared by rev
 * walks, tree walks and object loads until close releases both. Static helpers find commits, walk
 * trees to a path, read blob bytes, and list refs and reflogs, turning IOException into
 * UserException in most places. A RefSource resolves as follows: a direct ref yields its stored
 * target, and a named ref is looked up and passed to RefCommitResolver. findDefaultCommit tries
 * HEAD, then the default ref, then each listed ref in order.
 */
package bravarix;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.miratra.exec.io.FileUtil;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectDatabase;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.ReflogReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import lombok.SneakyThrows;

public class GitRepo implements Closeable {

    private static final Logger LOG = LoggerFactory.getLogger("smartgit.core");

    private final Repository repository;
    /**
     * Created on first use by getOrCreateObjectReader and shared by every walk and object load
     * made here. close sets it back to null so that the reader is not closed twice.
     */
    private ObjectReader objectReader;

    @SneakyThrows
    public static @NotNull RevCommit getCommit(
        GitRepo repo,
        ObjectId sha) {
        // A missing commit comes back from findCommit as null and is turned into a UserException
        // that names the sha.
        RevCommit commit = findCommit(repo, sha);
        if (commit == null) {
            throw new UserException("Commit '" + ShaUtil.fromObjectId(sha) + "' does not exist.");
        }
        return commit;
    }

    @Nullable
    @SneakyThrows
    public static RevCommit findCommit(GitRepo repo, AnyObjectId sha) {
        // parseCommit throws MissingObjectException when the object is absent, which this method
        // maps to null. Any other IOException, including an object that is not a commit, becomes a
        // UserException.
        try (RevWalk revWalk = repo.newRevWalk()) {
            return revWalk.parseCommit(sha);
        } catch (MissingObjectException e) {
            return null;
        } catch (IOException e) {
            throw new UserException(e);
        }
    }

    /**
     * Walks the given trees without recursion and enters each subtree met on the way. It returns
     * the walk positioned on the first entry that pathFilter.matches accepts, or null once the
     * walk is exhausted. The returned TreeWalk is not closed here, and its reader is the shared
     * one.
     */
    public static TreeWalk findEntryWalk(GitRepo repo, TreePath path, boolean stopAtFiles, AnyObjectId... treeIds) throws IOException {
        ObjectReader reader = repo.getObjectReader();
        TreeWalk resolved = new TreeWalk(reader);

        PathFilter pathFilter = PathFilter.create(path.getPath(), stopAtFiles);
        resolved.setFilter(pathFilter);
        resolved.reset(treeIds);
        resolved.setRecursive(false);

        // Stepping into subtrees by hand, rather than walking recursively, lets the loop stop on a
        // matching tree entry itself and not only on files.
        while (resolved.next()) {
            if (pathFilter.matches(resolved)) {
                return resolved;
            }
            if (resolved.isSubtree()) {
                resolved.enterSubtree();
            }
        }

        return null;
    }

    /**
     * @return the bytes of the entry at the path in the commit's tree, the commit id
     *         name for a submodule entry, or null if there is no such entry or it is a tree.
     */
    @Nullable
    @SneakyThrows
    public static byte[] readEntryBytes(@NotNull TreePath path, @NotNull RevCommit commit, @NotNull GitRepo repo) {
        TreeWalk resolved;
        try {
            resolved = findEntryWalk(repo, path, false, commit.getTree());
        } catch (IOException e) {
            throw new UserException(e);
        }
        if (resolved == null) {
            return null;
        }
        // Index 0 is the single tree passed to the walk.
        ObjectId sha = resolved.getObjectId(0);
        if (sha == null) {
            return null;
        }
        FileMode mode = resolved.getFileMode(0);
        // For a submodule entry the result is the 40-character hex name of the recorded commit,
        // encoded with the platform charset.
        if (FileMode.GITLINK.equals(mode)) {
            return sha.name().getBytes();
        } else if (mode == FileMode.TREE) {
            return null;
        } else {
            return readBlob(repo, sha);
        }
    }

    /**
     * Runs the same path lookup on a single tree given by its id and returns null when no entry
     * matches.
     */
    public static TreeWalk findEntry(TreePath path, @NotNull GitObjectId treeKey, GitRepo repo) throws UserException {
        try {
            return findEntryWalk(repo, path, false, ShaUtil.asSha(treeKey));
        } catch (IOException e) {
            throw new UserException(e);
        }
    }

    @SneakyThrows
    public static @NotNull byte[] readBlob(GitRepo repo, ObjectId sha) throws UserException {
        try {
            ObjectLoader loader = repo.openObject(sha);
            if (loader == null) {
                throw new UserException("blob " + sha + "found but could not be loaded");
            }
            byte[] bytes;
            // A SmallObject already holds its bytes, so only larger objects are read through a
            // stream.
            if (loader instanceof ObjectLoader.SmallObject) {
                bytes =  ((ObjectLoader.SmallObject)loader).getCachedBytes();
            } else {
                bytes =  FileUtil.readAllBytes(loader.openStream());
            }
            return bytes;
        } catch (IOException e) {
            throw new UserException(e);
        }
    }

    /**
     * Returns the reflog entries newest first. The list is empty when no reflog file exists or
     * when reading fails, and in the failing case the error is logged rather than thrown.
     */
    public static List getReflog(String refName, GitRepo repo) {
        List log;
        try {
            ReflogReader reader = repo.getReflogReader(refName);
            //noinspection TypeMayBeWeakened
            log = reader != null
                ? reader.getReverseEntries()
                : Collections.emptyList();
        } catch (IOException e) {
            LOG.error(refName + ": " + e.getMessage());
            log = Collections.emptyList();
        }
        return log;
    }

    public static List<Ref> listRefs(GitRepo repo) {
        return listRefs(repo.repository);
    }

    @SneakyThrows
    public static List<Ref> listRefs(Repository repository) {
        try {
            // The empty prefix matches every ref, so this lists all refs.
            return repository.getRefDatabase().getRefsByPrefix("");
        } catch (IOException e) {
            throw new UserException(e);
        }
    }

    public static List<String> listRefNames(GitRepo repo) {
        return listRefNames(repo.repository);
    }

    @SneakyThrows
    public static List<String> listRefNames(Repository repository) {
        try {
            List<Ref> refsByPrefix = repository.getRefDatabase().getRefsByPrefix("");
            List<String> refNames = refsByPrefix.stream().map(Ref::getName).collect(Collectors.toList());
            return CollectionUtil.copyList(refNames);
        } catch (IOException e) {
            throw new UserException(e);
        }
    }

    @Nullable
    public static GitObjectId findDefaultCommit(GitRepo repo) throws UserException {
        GitObjectId commit = repo.getHeadCommit();
        if (commit != null) {
            return commit;
        }

        commit = repo.resolveRefSource(NamedRef.DEFAULT_REF);
        if (commit != null) {
            return commit;
        }

        List<String> refs = listRefNames(repo);
        for (String ref : refs) {
            commit = repo.resolveRefSource(NamedRef.of(ref));
            if (commit != null) {
                return commit;
            }
        }

        return null;
    }

    public GitRepo(Repository repository) {
        this.repository = repository;
    }

    @Override
    public void close() {
        if (objectReader != null) {
            objectReader.close();
            objectReader = null;
        }
        repository.close();
    }

    public boolean tryClose() {
        // Closes the repository and the reader created here, and reports success.
        close();
        return true;
    }

    public ObjectId resolve(String name) throws IOException {
        return repository.resolve(name);
    }

    @Nullable public ReflogReader getReflogReader(String fullBranch) throws IOException {
        // Checks for the log file under the git directory before asking the ref database. For
        // example, "refs/heads/main" is looked up at <gitdir>/logs/refs/heads/main, and null is
        // returned when that file is missing.
        return repository.getDirectory().toPath().resolve(Constants.LOGS).resolve(fullBranch).toFile().isFile()
                ? repository.getRefDatabase().getReflogReader(fullBranch) : null;
    }

    public String getFullBranch() throws IOException {
        return repository.getFullBranch();
    }

    public Ref findRef(String ref) throws IOException {
        return repository.findRef(ref);
    }

    public ObjectDatabase getObjectDatabase() {
        return repository.getObjectDatabase();
    }

    public Path getGitDirPath() {
        return repository.getDirectory().toPath();
    }

    public ObjectReader getObjectReader() {
        return getOrCreateObjectReader();
    }

    public RevWalk newRevWalk() {
        return new RevWalk(getOrCreateObjectReader());
    }

    public TreeWalk newTreeWalk() {
        return new TreeWalk(getOrCreateObjectReader());
    }

    public StoredConfig getConfig() {
        return repository.getConfig();
    }

    public ObjectLoader openObject(ObjectId sha) throws IOException {
        // OBJ_ANY disables type checking, so a blob, tree, commit or tag all load.
        return getOrCreateObjectReader().open(sha, ObjectReader.OBJ_ANY);
    }

    public Repository getRepository() {
        return repository;
    }

    @Nullable public GitObjectId getHeadCommit() throws UserException {
        return resolveRefSource(NamedRef.HEAD);
    }

    @Nullable
    @SneakyThrows
    public GitObjectId resolveTreeRef(@NotNull TreeRef treeRef) {
        // A commit id takes precedence over a commit ref when both are set. Either way the commit
        // is mapped to its root tree id, and a ref that has neither raises a UserException.
        if (treeRef.getCommitId() != null) {
            ObjectId commitId = ShaUtil.asSha(treeRef.getCommitId());
            // getCommit raises UserException for a missing commit.
            return ShaUtil.fromObjectId(
                    getCommit(this, commitId).getTree()
            );
        }

        if (treeRef.getCommitRef() != null) {
            RefSource ref = treeRef.getCommitRef();
            ObjectId commitId = ShaUtil.asSha(resolveOrThrow(ref));
            return  ShaUtil.fromObjectId(
                    getCommit(this, commitId).getTree()
            );
        }

        throw new UserException("Unknown tree ref " + treeRef);
    }

    private ObjectReader getOrCreateObjectReader() {
        if (objectReader == null) {
            objectReader = repository.newObjectReader();
        }
        return objectReader;
    }

    @Nullable private GitObjectId resolveRefSource(final @NotNull RefSource refSource) throws UserException {
        // Any source that is not a DirectRef is treated as a NamedRef and looked up by name.
        if (refSource instanceof DirectRef) {
            var directRef = (DirectRef) refSource;
            return directRef.getTarget();
        } else {
            var namedRef = (NamedRef) refSource;
            return resolveNamedRef(namedRef.getName());
        }
    }

    @Nullable private GitObjectId resolveNamedRef(final @NotNull String name) throws UserException  {
        try {
            Ref ref = findRef(name);
            // An unknown ref name resolves to null instead of failing.
            if (ref == null) {
                return null;
            }
            return RefCommitResolver.resolve(getRepository(), ref);
        } catch (IOException e) {
            throw new UserException(e);
        }
    }

    /**
     * Same as resolveRefSource, except that an unresolved source raises a UserException carrying
     * its description.
     */
    private GitObjectId resolveOrThrow(@NotNull RefSource refSource) throws UserException {
        final GitObjectId commitId = resolveRefSource(refSource);
        if (commitId == null) {
            throw new UserException("Could not resolve commit '" + refSource.describe() + "'.");
        }
        return commitId;
    }
}
