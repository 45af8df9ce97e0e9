package bravarix;

import org.jetbrains.annotations.NotNull;

/** Compare and blame settings of a view. */
public class Settings {

    @NotNull
    HistoryDepth historyDepth = HistoryDepth.SHALLOW;

    @NotNull
    public HistoryDepth getHistoryDepth() {
        return historyDepth;
    }
}
