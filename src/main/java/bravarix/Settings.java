package bravarix;

import org.jetbrains.annotations.NotNull;

/** Compare and blame settings of a view. */
public class Settings implements ExecutionContext {

    @NotNull
    HistoryDepth historyDepth = HistoryDepth.SHALLOW;

    @NotNull
    public HistoryDepth getHistoryDepth() {
        return historyDepth;
    }

    @Override
    @NotNull
    public Settings getContext() {
        return this;
    }

    @NotNull
    public Differ getDiffer(final boolean ignoreWhitespace) {
        return new Differ(ignoreWhitespace);
    }
}
