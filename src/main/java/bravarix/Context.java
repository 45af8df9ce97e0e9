package bravarix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application's GUI context: runs work on the GUI thread of the display it was started with.
 * Without a display (e.g. headless) nothing is available and callers run their work inline.
 */
public final class Context {

    @Nullable
    private static volatile Display display;

    private Context() {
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
        if (d.getThread() == Thread.currentThread()) {
            while (d.readAndDispatch()) {
                // dispatch queued work
            }
        } else {
            d.syncExec(() -> {
            });
        }
    }

    public static void invokeAndWait(@NotNull final Runnable runnable, @Nullable final ErrorHandler errorHandler) {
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

    /** Colours made once and shared. */
    public static final class Resources {
        private final Map<RGB, Color> colors = new ConcurrentHashMap<>();

        @NotNull
        public Color getColor(@NotNull final ColorFactory factory) {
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
        return () -> Display.getCurrent().getSystemFont();
    }

    public interface Theme {
        @NotNull
        Font getFont();
    }

    private static Runnable guard(final Runnable runnable, final ErrorHandler errorHandler) {
        return errorHandler == null ? runnable : () -> {
            try {
                runnable.run();
            } catch (RuntimeException | Error e) {
                errorHandler.handle(e);
            }
        };
    }
}
