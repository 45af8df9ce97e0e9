package bravarix;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.AmbiguousObjectException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a Git repository.<p/>
 * A Git repository consists of two parts: An admin directory
 * (traditionally ".git"), and a working tree located elsewhere.
 * However, both may be the same directory -- which is the case
 * for bare repositories.<p/>
 * This class distinguishes both directories. Note that an admin
 * directory may be a plain file, which contains the actual path
 * to the .git directory.<p/>
 * This class does not open and hold a handle on the
 * {@link org.eclipse.jgit.lib.Repository} unless #getRepository
 * is called, but only stores the paths used to open a
 * {@link org.eclipse.jgit.lib.Repository}. It also stores the file system
 * abstraction used to open it.
 */
public class GitRepository {
    private static final Logger LOG = LoggerFactory.getLogger("bravarix.repository");


    /**
     * Order matters: a .git directory wins over a .git file, and the given directory itself is
     * tried last. Throws if none of the three applies.
     */
    @NotNull
    private static Path findAdminDirectory(Path p) throws UserException {
        // aDir may also be a file, or may not exist. We just try to find it
        // by ourselves.

        final Path adminFile = TreePath.resolveIn(p, gitDirName);
        if (Files.isDirectory(adminFile)) {
            LOG.debug(() -> "Admin directory for " + p + " found at " + adminFile);
            return adminFile;
        }
        if (Files.isRegularFile(adminFile)) {
            // Could be a link to the target
            LOG.debug(() -> ".git file found for " + p + " found at " + adminFile);
            // A null target, from an unreadable file or one not starting with "gitdir:", falls
            // through to the bare-directory check instead of failing.
            final Path gitDir = readGitFileTarget(adminFile);
            LOG.debug(() -> ".git file points to " + gitDir);
            if (gitDir!=null) {
                return gitDir;
            }
        }
        // A directory named like the admin directory is never taken as a repository itself, so a
        // stray refs and objects pair inside it cannot make it look bare.
        if (!com.miratra.exec.io.PathUtil.getFileName(p).equals(gitDirName.getName())
                && Files.isDirectory(p.resolve("refs")) && Files.isDirectory(p.resolve("objects"))
                ) {
            // Given directory could itself be a repository.
            LOG.debug(() -> "Admin directory for " + p + " found at " + p);
            return p;
        }
        throw new UserException("Admin area for repository at '" + p + "' does not exist.");
    }

    // Returns true if the given path belongs to a Git repository
    // with an existing object database.

    private static boolean isWorkingTreeRoot(Path p, FS fs) {
        // Any failure to resolve or open counts as "not a root", so the upward search goes on to
        // the parent.
        try {
            RepositoryPaths paths = resolvePaths(p, fs);
            return hasObjectDatabase(paths, fs);
        } catch (IOException | UserException e) {
            LOG.exception(e::getMessage, e);
            return false;
        }
    }

    // Tries to find a working tree path that is supposed to contain the
    // given absolute path.

    public static @Nullable Path findWorkingTree(Path p, FS fs) {
        // Walks up one parent per call until a root with an object database is found. Returns null
        // once the filesystem root is passed.
        LOG.debug(() -> "Trying to find working tree at " + p);
        if (isWorkingTreeRoot(p, fs))
            return p;
        Path parent = p.getParent();
        return parent != null
                ? findWorkingTree(parent, fs)
                : null;
    }

    /**
     * Absolute targets are returned as written. Relative ones are resolved against adminDir and
     * made real, which throws IOException if the target does not exist.
     */
    private static Path resolveGitDir(Path adminDir, String relative) throws IOException {
        Path gitDir = com.miratra.exec.io.PathUtil.toPath(relative);
        return gitDir.isAbsolute()
                ? gitDir
                : com.miratra.exec.io.PathUtil.resolve(adminDir, relative).toRealPath()
                ;
    }

    private static final TreePath gitDirName = TreePath.create(".git");

    private final Path path;
    private final RepositoryPool pool;
    private final FS fs;
    private GitRepo repository;
    private final RepositoryPaths paths;

    /**
     * The user config is opened with the system config as its base, so user values override system
     * ones. Both are loaded before returning.
     */
    @SneakyThrows
    public static FileBasedConfig loadConfig(FS fs) {
        FileBasedConfig config = SystemReader.getInstance().openSystemConfig(null, fs);
        config.load();
        config = SystemReader.getInstance().openUserConfig(config, fs);
        config.load();
        return config;
    }

    // Factory method that tries to map an arbitrary path to
    // a specific Git repository.

    static GitRepository open(@NotNull Path p, @NotNull RepositoryPool pool, @NotNull FS fs) {
        RepositoryPaths paths;
        try {
            // A path with no admin area still yields an instance, with a null admin path. Callers
            // must check via checkValid before using repository methods.
            paths = resolvePaths(p, fs);
        } catch (IOException | UserException e) {
            LOG.debug(() -> "No admin directory at " + p + ": " + e.getMessage());
            paths = new RepositoryPaths(null, p);
        }
        return new GitRepository(p, pool, fs, paths.adminPath, paths.workTreePath);
    }

    private GitRepository(@NotNull Path p, @NotNull RepositoryPool pool, @NotNull FS fs, @Nullable Path adminPath, @Nullable Path workTreePath) {
        this.path = p;
        this.pool = pool;
        this.paths = new RepositoryPaths(adminPath, workTreePath);
        this.fs = fs;
    }

    /**
     * Attempts to close this repository. The repository can later recreated when needed.
     */
    public synchronized void close() {
        // GitRepo.tryClose closes the held repository. One that fails to close is logged as an
        // error with a stack trace, then dropped anyway.
        if (this.repository != null) {
            if (!this.repository.tryClose()) {
                LOG.error("Failed to closed repository", new Exception());
            }
            this.repository = null;
        }
    }

    @SneakyThrows
    public GitObjectId resolve(@NotNull String name) {
        try {
            // Try directly resolving name as a SHA
            try {
                AbbreviatedObjectId sha1 = AbbreviatedObjectId.fromString(name);
                // A name that is not hex throws IllegalArgumentException and goes on to the ref
                // lookup. A null abbreviation falls back to HEAD.
                ObjectId resolved = getRepository().resolve(sha1 != null ? sha1.name() : Constants.HEAD);
                if (resolved != null) {
                    return ShaUtil.fromObjectId(resolved);
                }
            } catch (IllegalArgumentException | AmbiguousObjectException e) {
                // Silently ignore: We need to continue
            }

            // Try resolving name as a refname.
            final String postfix = name.startsWith("/") ? name : "/" + name;

            final List<Ref> precise = new ArrayList<>();
            final List<Ref> imprecise = new ArrayList<>();
            for (Ref r : GitRepo.listRefs(getRepository())) {
                final String refName = r.getName();
                if (refName.equals(name) ||
                        refName.equals("refs/heads/" + name) ||
                        refName.equals("refs/tags/" + name)
                        ) {
                    // An exact match like 'refs/heads/topic'
                    precise.add(r);
                } else if (refName.endsWith(postfix)) {
                    // An imprecise match like 'refs/remotes/origin/topic'
                    imprecise.add(r);
                }
            }
            // Exact matches shadow suffix matches. For example, with "refs/heads/topic" present,
            // "refs/remotes/origin/topic" is ignored.
            List<Ref> refs = precise.size() > 0 ? precise : imprecise;

            if (refs.isEmpty()) {
                throw new UserException("Unknown ref or SHA '" + name + "'");
            }
            // Two exact matches, such as a branch and a tag with the same name, are also reported
            // as ambiguous.
            if (refs.size() >= 2) {
                throw new UserException("Ambiguous ref '" + name + "'");
            }
            ObjectId id = refs.get(0).getObjectId();
            // A ref with no object id, such as an unborn symbolic ref, yields null rather than an
            // error.
            return id != null ? ShaUtil.fromObjectId(id) : null;
        } catch (IOException e) {
            throw new UserException(e);
        }
    }

    private boolean isValid() {
        // Opens and closes a fresh repository on each call. It does not use the cached instance.
        return this.paths.adminPath != null && hasObjectDatabase(this.paths, this.fs);
    }

    public void checkValid() throws UserException {
        if (!isValid()) {
            LOG.exception(() -> "Repository '" + getPath() + "' is not valid.", new Exception());
            throw new UserException("Repository '" + getPath() + "' is not valid.");
        }
    }

    @NotNull
    @SneakyThrows
    public synchronized GitRepo getRepository() {
        // Requires a resolved admin path. Instances created from a path without an admin area fail
        // here.
        Assertions.require(paths.adminPath);
        try {
            // Opened lazily once and cached until close. The method is synchronized, so concurrent
            // callers share one instance.
            if (this.repository == null) {
                this.repository = openRepository(this.paths, this.fs);
            }
            return this.repository;
        } catch (IllegalArgumentException | IOException e) {
            throw new UserException(e);
        }
    }

    @Nullable
    public GitObjectId getHead()
            throws UserException {
        Assertions.require(paths.adminPath);
        return resolveTarget(NamedRef.HEAD);
    }

    @NotNull
    public GitObjectId requireHead()
            throws UserException {
        Assertions.require(paths.adminPath);
        final GitObjectId head = getHead();
        if (head == null) {
            throw new UserException("Could not resolve HEAD.");
        }
        return head;
    }

    /**
     * Resolves a ref source to an object id using this Repository
     */
    @Nullable
    private GitObjectId resolveTarget(@NotNull RefSource refInfo) throws UserException {
        Assertions.require(paths.adminPath);

        // A DirectRef already carries its id, so only named refs need a lookup.
        if (refInfo instanceof DirectRef) {
            return ((DirectRef) refInfo).getTarget();
        } else {
            return resolveRefName(((NamedRef) refInfo).getPath());
        }
    }

    @NotNull
    public Revision getCommit(@NotNull GitObjectId shaOfCommit) {
        Assertions.require(paths.adminPath);
        ObjectId id = ShaUtil.asSha(shaOfCommit);
        return toCommit(GitRepo.getCommit(getRepository(), id));
    }

    @NotNull
    private Revision toCommit(@NotNull RevCommit commit) {
        return CommitInfos.fromCommit(commit);

    }

    @NotNull
    public final Path getPath() {
        return this.path;
    }

    /**
     * The repository is no longer required and may thus be closed.
     */
    public final void release() {
        // The pool closes this instance and lets the next waiting thread take the path. Do not use
        // it afterwards.
        this.pool.release(this);
    }

    // Resolves a refname using JGit.

    @Nullable
    private GitObjectId resolveRefName(@NotNull String refName)
            throws UserException {
        final GitRepo repository = getRepository();
        try {
            // Returns null when the ref is missing, so getHead is null for an unresolvable HEAD.
            Ref ref = repository.findRef(refName);
            return ref != null
                    ? RefCommitResolver.resolve(repository.getRepository(), ref)
                    : null;
        } catch (IOException e) {
            throw new UserException(e);
        }
    }


    @NotNull
    private static GitRepo openRepository(@NotNull RepositoryPaths paths, @NotNull FS fs) throws IOException {
        FileRepositoryBuilder frb = new FileRepositoryBuilder();
        frb.setFS(fs);
        frb.setGitDir(com.miratra.exec.io.PathUtil.toFile(paths.adminPath));
        frb.setWorkTree(com.miratra.exec.io.PathUtil.toFile(paths.workTreePath));
        FileRepository db = new FileRepository(frb.setup());
        return new GitRepo(db);
    }

    private static String readTrimmed(Path dotfile) throws IOException {
        if (!Files.isRegularFile(dotfile))
            throw new IOException("File '" + dotfile + "' does not exist.");
        // Decodes with the platform default charset and trims surrounding whitespace, including
        // the trailing newline.
        return new String(Files.readAllBytes(dotfile)).trim();
    }

    /**
     * Reads a '.git' file, located in a non-bare Git working tree directory and returns
     * the target it is pointing to, or null, should the file not exists (or have a weird
     * content or read failures).
     */
    @Nullable
    private static Path readGitFileTarget(Path dotGitFile) {
        try {
            if (!Files.isRegularFile(dotGitFile))
                return null;
            final String line;
            try (BufferedReader reader = Files.newBufferedReader(dotGitFile)) {
                // Only the first line is read. Content after it is ignored.
                line = reader.readLine();
            }
            if (line == null) {
                return null;
            }
            if (!line.startsWith("gitdir:")) {
                return null;
            }
            // A "gitdir:" line with only whitespace after the prefix counts as no target.
            final String rawTarget = Strings.trimToNull(line.substring("gitdir:".length()));
            if (rawTarget == null) {
                return null;
            }
            // Relative targets are resolved against the directory holding the .git file, not the
            // working directory.
            return resolveGitDir(dotGitFile.getParent(), rawTarget);
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean hasObjectDatabase(@NotNull RepositoryPaths paths, @NotNull FS fs) {
        // The repository is opened only for the probe and is closed by try-with-resources.
        try (GitRepo g = openRepository(paths, fs)) {
            boolean result = g.getObjectDatabase().exists();
            if (!result) {
                LOG.debug("objectdb does not exist.");
            }
            return result;
        } catch (IOException e1) {
            LOG.exception(e1::getMessage, e1);
            return false;
        }
    }

    private static boolean isBareRepository(@NotNull Path p, @NotNull FS fs) {
        try {
            FileRepositoryBuilder frb = new FileRepositoryBuilder();
            frb.setGitDir(p.toFile());
            frb.setFS(fs);
            // Any IOException from setup counts as "not bare".
            return frb.setup().isBare();
        } catch (IOException e) {
            // Just silently ignore
        }
        return false;
    }

    private static RepositoryPaths resolvePaths(@NotNull Path p, @NotNull FS fs) throws UserException, IOException {
        Path pathToAdminDir = findAdminDirectory(p);
        Path commonDir = pathToAdminDir.resolve("commondir");
        boolean hasCommonDir = Files.isRegularFile(commonDir);
        Path workingTreeRootPath;
        // A commondir file marks a linked worktree. Its gitdir file must point back to the .git
        // file inside p.
        if (hasCommonDir) {
            final Path commonDirPath = resolveGitDir(pathToAdminDir, readTrimmed(commonDir));

            String relGitdirPath = readTrimmed(pathToAdminDir.resolve("gitdir"));
            // The literal ".git" is taken to mean the worktree root is p itself.
            if (".git".equals(relGitdirPath)) {
                workingTreeRootPath = p;
            } else {
                Path adminDirPath = resolveGitDir(commonDirPath.getParent(), relGitdirPath).getParent();
                // Rejects a worktree whose back-pointer names another directory, so a moved or
                // copied worktree fails here instead of opening the wrong tree.
                if (!Objects.equals(p, adminDirPath)) {
                    LOG.error("Actual working tree root: " + adminDirPath);
                    throw new UserException("gitDir for " + pathToAdminDir + " does not point back to " + p);
                }
                workingTreeRootPath = adminDirPath;
            }
            return new RepositoryPaths(pathToAdminDir, workingTreeRootPath);
        } else {
            // When p is the admin directory itself, or the repository is bare, there is no working
            // tree.
            workingTreeRootPath = Objects.equals(p, pathToAdminDir) ? null : p;
            if ((workingTreeRootPath != null) && isBareRepository(pathToAdminDir, fs)) {
                workingTreeRootPath = null;
            }
            return new RepositoryPaths(pathToAdminDir, workingTreeRootPath);
        }
    }
}
