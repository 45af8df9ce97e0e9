/*
 * Supplies a file's content as a fresh stream on each createStream call, reporting a missing file
 * as FileNotFoundException.
 */
package com.miratra.exec.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class PathInputSource implements ContentSource {
    private final Path path;

    public PathInputSource(@NotNull Path path) {
        this.path = path;
    }

    @NotNull
    @Override
    public InputStream createStream() throws IOException {
        try {
            return Files.newInputStream(path);
        } catch (NoSuchFileException e) {
            throw new FileNotFoundException(path.toString());
        }
    }

    @Override
    public String toString() {
        return PathUtil.getPathString(path);
    }

}
