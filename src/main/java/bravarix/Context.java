package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application's GUI context: runs work on the GUI thread of the display it was started with.
 * Without a display (e.g. headless) nothing is available and callers run their work inline.
 * An instance is the context of one repository window: what its panels and dialogs ask for.
 */
public final class Context implements ViewListener {

    private static final Logger LOG = LoggerFactory.getLogger("bravarix.open");

    /**
     * Set by init and null when headless; volatile because other threads read it.
     */
    @Nullable
    private static volatile Display display;
    /**
     * Work deferred by runLater and not yet run; clearPending empties it, which cancels that work.
     */
    private static final Set<Runnable> PENDING = ConcurrentHashMap.newKeySet();

    private final ActionListener actions;
    private final Path workDir;
    private final ViewModel model;
    private final TaskRunner taskRunner;
    private final ViewServices services;

    @Nullable
    private static volatile Context current;

    /** The context of a window with its services: their model and task runner. */
    public Context(@NotNull final ActionListener actions, @NotNull final Path workDir, @NotNull final ViewServices services) {
        this.services = services;
        this.actions = actions;
        this.workDir = workDir;
        this.model = services.getModel();
        this.taskRunner = services.getExecutor();
        // The newest context becomes the current one, replacing any earlier window's.
        current = this;
        // each new position gets its blame, opened by register or moved to in the file (log, back, forward)
        final BlamePosition[] requested = {null};
        model.getListeners().subscribe(topics -> {
            final BlamePosition position = model.getBlamePosition();
            final BlameRevision shown = model.getBlameLineSet();
            // Skipped when this position was already requested, or when the shown blame is already
            // of the same file ref.
            if (position != null && !position.equals(requested[0]) && (shown == null || !shown.getRef().equals(position.getRef()))) {
                // Recorded before blaming, so a repeated notice for the same position starts no
                // second blame.
                requested[0] = position;
                blame(position);
            }
        }, "blame-position-changed");
    }

    /** The context of the window opened last. */
    public static Context getCurrent() {
        // Null until a context has been constructed.
        return current;
    }

    public static Context getInstance() {
        return getCurrent();
    }

    /** The action context that prompts of the program open over. */
    @NotNull
    public ActionListener getDefaultAction() {
        return actions;
    }

    /** The image resource at the path, loaded once; a blank 16x16 placeholder if there is none. */
    @NotNull
    public Image getImage(@NotNull final String path) {
        // Kept in the map for the rest of the run; nothing here disposes them.
        return IMAGES.computeIfAbsent(path, key -> {
            try (InputStream in = Context.class.getResourceAsStream(key)) {
                if (in != null) {
                    return new Image(display, in);
                }
            } catch (IOException | SWTException e) {
                LOG.warn("Could not load the image " + key, e);
            }
            // Also used when loading fails, so callers always get an image.
            return new Image(display, 16, 16);
        });
    }

    private static final Map<String, Image> IMAGES = new ConcurrentHashMap<>();

    /** The services of the window. */
    @NotNull
    public ViewServices getAppContext() {
        return services;
    }

    @NotNull
    public ActionListener getActions() {
        return actions;
    }

    @NotNull
    public Shell getParentShell() {
        return actions.getShell();
    }

    /** The working tree of the window's repository. */
    @NotNull
    public Path getWorkDir() {
        return workDir;
    }

    /**
     * Opens the file at the commit in the window: it becomes the model's blame position, and the blame of it is
     * computed in the background and handed to the model on the GUI thread.
     *
     * @param workTree the working tree of the file's repository
     * @param line     the line to select, or null
     */
    public void register(@NotNull final Path workTree, @NotNull final RepoRef file, @Nullable final Integer line) {
        // The blame is started by the model listener subscribed in the constructor.
        model.setBlamePosition(new BlamePosition(RepoContext.of(null, null, new RepoPath(workTree), null), file), line, false, true);
    }

    /**
     * Computes the blame of the position on the GUI thread once the current event is done, and hands it to the model.
     * Not through the pool: the model's update runs the GUI's queued work, which may wait for the pool itself.
     */
    private void blame(@NotNull final BlamePosition position) {
        final RepoRef file = position.getRef();
        // The pool task only hands over to the GUI thread; the blame itself runs there.
        taskRunner.execute(() -> ViewModel.runOnGuiThread(() -> {
            // a later position has taken over in the meantime
            if (!position.equals(model.getBlamePosition())) {
                return;
            }
            // Each blame opens the repository and closes it again once done.
            try (Git git = Git.open(position.getRepository().getPath().getPath().toFile())) {
                BlameController.update(model, new GitRepo(git.getRepository()));
            }
            catch (IOException e) {
                LOG.warn("Could not blame " + file, e);
            }
        }, error -> LOG.warn("Could not blame " + file, error), true));
    }

    public static void init(@Nullable final Display display) {
        Context.display = display;
    }

    public static boolean isAvailable() {
        final Display d = display;
        return d != null && !d.isDisposed();
    }

    /** Runs the work queued so far: dispatches it on the GUI thread, waits for it elsewhere. */
    public static void flush() {
        final Display d = display;
        // Needs a display from init.
        if (d.getThread() == Thread.currentThread()) {
            // Dispatches until the event queue is empty, asyncExec work included.
            while (d.readAndDispatch()) {
                // dispatch queued work
            }
        } else {
            // An empty syncExec returns only after the asyncExec work queued before it has run.
            d.syncExec(() -> {
            });
        }
    }

    public static void invokeAndWait(@NotNull final Runnable runnable, @Nullable final ErrorHandler errorHandler) {
        // The caller blocks until the work has run on the GUI thread.
        display.syncExec(guard(runnable, errorHandler));
    }

    public static void invokeLater(@NotNull final Runnable runnable, @Nullable final ErrorHandler errorHandler) {
        display.asyncExec(guard(runnable, errorHandler));
    }

    /** Runs the work on the GUI thread later, unless skip is true by then. */
    public static void asyncExec(@NotNull final Runnable runnable, @NotNull final BooleanSupplier skip) {
        display.asyncExec(() -> {
            if (!skip.getAsBoolean()) {
                runnable.run();
            }
        });
    }

    /** Runs the work on the control's GUI thread later, unless the control is disposed or the work was cleared by then. */
    public static void runLater(@NotNull final Runnable runnable, @NotNull final Control control) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // remove is false once cleared, so cleared work does nothing; removing the entry
                // also keeps PENDING from growing.
                if (PENDING.remove(this) && !control.isDisposed()) {
                    runnable.run();
                }
            }
        };
        // Added before queueing, so run finds it unless it was cleared in the meantime.
        PENDING.add(task);
        control.getDisplay().asyncExec(task);
    }

    /** Drops the work that runLater deferred and that has not run yet. */
    public static void clearPending() {
        // Clears the deferred work of all controls, not only one window's.
        PENDING.clear();
    }

    /** Runs the work on the GUI thread later; dropped once the display is gone. */
    public static void asyncExec(@NotNull final Runnable runnable) {
        final Display d = display;
        // Dropped without notice when headless or after disposal, unlike invokeLater.
        if (d != null && !d.isDisposed()) {
            d.asyncExec(runnable);
        }
    }

    public static void assertUiThread() {
        // Also fails when there is no display.
        Assertions.assertTrue(display != null && display.getThread() == Thread.currentThread());
    }

    /** Registered resources are disposed with the display. */
    @NotNull
    public static ResourceManager getResourceManager() {
        // The resource is disposed when the display is, not earlier.
        return resource -> display.disposeExec(resource::dispose);
    }

    public interface ResourceManager {
        void register(@NotNull Resource resource);
    }

    /** Runs the work on the GUI thread after the delay in milliseconds; to be called on the GUI thread. */
    public static void timerExec(final int delay, @NotNull final Runnable runnable) {
        display.timerExec(delay, runnable);
    }

    /** The display's own cursor of the given SWT.CURSOR_* type. */
    @NotNull
    public static Cursor getCursor(final int type) {
        return display.getSystemCursor(type);
    }

    /** The resources the program shares while it runs. */
    @NotNull
    public static Resources get() {
        return RESOURCES;
    }

    private static final Resources RESOURCES = new Resources();

    /** Colours and fonts made once and shared. */
    public static final class Resources {
        private final Map<RGB, Color> colors = new ConcurrentHashMap<>();
        private final Map<FontData, Font> fonts = new ConcurrentHashMap<>();

        /** The font of the data on the GUI display. */
        @NotNull
        public Font getFont(@NotNull final FontData data) {
            // One font per font data for the whole run; nothing here disposes them.
            return fonts.computeIfAbsent(data, d -> new Font(display, d));
        }

        @NotNull
        public Color getColor(@NotNull final ColorFactory factory) {
            // Keyed by RGB, so factories that build the same RGB share one colour.
            return colors.computeIfAbsent(factory.build(), Color::new);
        }
    }

    /** Runs GUI work now, on the calling GUI thread, handing what it throws to the handler. */
    public static void run(@NotNull final Runnable runnable, @Nullable final ErrorHandler errorHandler) {
        guard(runnable, errorHandler).run();
    }

    /** The application's look, called on the GUI thread: its font is the display's. */
    @NotNull
    public static Theme getTheme() {
        // Display.getCurrent is null off the GUI thread.
        return () -> Display.getCurrent().getSystemFont();
    }

    public interface Theme {
        @NotNull
        Font getFont();
    }

    private static Runnable guard(final Runnable runnable, final ErrorHandler errorHandler) {
        // Without a handler the work runs as it is, and what it throws is not caught here.
        return errorHandler == null ? runnable : () -> {
            try {
                runnable.run();
            } catch (RuntimeException | Error e) {
                errorHandler.handle(e);
            }
        };
    }
}
