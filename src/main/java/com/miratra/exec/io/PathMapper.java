package com.miratra.exec.io;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps paths between their string form and {@link Path}.
 */
public interface PathMapper {

    @Nullable
    Path expandPath(@NotNull String path);

    @NotNull
    String collapsePath(@NotNull Path path);

}
