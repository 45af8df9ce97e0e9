package bravarix;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Implements a shared pool of Repositories. Only one thread at a time
 * may hold the repository for a given path; further requests for that
 * path wait until it has been released.
 */
public final class SharedRepositoryPool implements RepositoryPool {
    private static final boolean debug = Preferences.getBoolean("repository.pool.debug", false);

    private static final Logger poolLog;
    static {
        poolLog = LoggerFactory.getLogger("bravarix.repository.pool");
    }

    /**
     * Maps each path to its PoolSlot. A slot is removed once it has no owner and no waiting
     * requests.
     */
    private final Map repositories = new HashMap();

    /**
     * Stack traces of where each currently open repository was handed out.
     */
    private final Map openTraces = new HashMap();

    /**
     * Never assigned in this class, so a release for an unknown path throws
     * ActionNotFoundException.
     */
    private Set knownRepositories;

    @Override
    @NotNull
    public GitRepository open(@NotNull Path p) {
        PoolSlot slot;
        PoolRequest request = new PoolRequest(Thread.currentThread().getName());
        // The slot is registered under the map lock, so release cannot remove it between lookup
        // and enqueue.
        synchronized (this.repositories) {
            slot = (PoolSlot) this.repositories.get(p);
            if (slot == null) {
                slot = new PoolSlot();
                this.repositories.put(p, slot);
            }
            synchronized (slot) {
                slot.requests.add(request);
            }
        }
        synchronized (slot) {
            if (debug)
                poolLog.trace("REQUEST: " + p + " (" + slot.requests + ")", new Exception());
            // Blocks while another request owns the slot. release clears the owner and notifies
            // all waiters.
            while (slot.owner != null) {
                Monitors.waitFor(slot);
            }
            Assertions.assertTrue(slot.requests.remove(request));
            slot.owner = request;
            if (debug)
                poolLog.trace("LOCK: " + p + " (" + slot.requests + ")", new Exception());
        }
        // A fresh GitRepository is built for every open, outside any lock. Only exclusive access
        // per path is pooled. An open that fails frees the slot again for the waiting requests.
        final GitRepository h;
        try {
            h = createRepository(p);
        } catch (Throwable e) {
            synchronized (this.repositories) {
                synchronized (slot) {
                    slot.owner = null;
                    if (slot.requests.isEmpty()) {
                        this.repositories.remove(p);
                    }
                    slot.notifyAll();
                }
            }
            throw e;
        }
        synchronized (this.repositories) {
            this.openTraces.put(h, new Throwable());
        }
        return h;
    }

    @Override
    public void release(@NotNull GitRepository h) {
        final Path p = h.getPath();
        // Closed before the slot is freed, so the next owner never sees this instance still open.
        closeRepository(h);
        synchronized (this.repositories) {
            PoolSlot slot = (PoolSlot) this.repositories.get(p);
            if (slot == null) {
                if (this.knownRepositories == null)
                    throw new ActionNotFoundException();
                boolean wasRequested = this.knownRepositories.contains(h);
                boolean wasOpen = this.openTraces.containsKey(h);
                Assertions.assertTrue(wasRequested || wasOpen);
            } else {
                synchronized (slot) {
                    slot.owner = null;
                    // The slot is removed only when nobody is waiting. Waiters still hold
                    // references to it and would otherwise wait forever.
                    if (slot.requests.isEmpty()) {
                        this.repositories.remove(p);
                    }
                    slot.notifyAll();
                    this.openTraces.remove(h);
                    if (debug)
                        poolLog.trace("DISPOSE: " + p + " (" + slot.requests + ")", new Exception());
                }
            }
        }
    }

    private GitRepository createRepository(Path p) {
        return GitRepository.open(p, this, DelegatingFS.INSTANCE);
    }

    private void closeRepository(GitRepository h) {
        h.close();
    }
}
