/*
 * A file visitor that adds each file found under a root to the caller's list, after
 * FileUtil.convertFileName has applied the converter to its name.
 */
package com.miratra.exec.io;

import bravarix.ValueConverter;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Collects the files below a root, their names passed through the converter.
 */
class PathCollector extends SimpleFileVisitor<Path> {
    private final Path root;
    @Nullable
    private final ValueConverter converter;
    /**
     * The caller's list, filled in the order the walk meets the files.
     */
    private final List<Path> result;

    PathCollector(Path root, @Nullable ValueConverter converter, List<Path> result) {
        this.root = root;
        this.converter = converter;
        this.result = result;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        // Skips the root itself, which is the case when the walk starts at a single file, and any
        // directory reported as a file, such as one at the walk's depth limit.
        if (!file.equals(root) && !attrs.isDirectory()) {
            result.add(FileUtil.convertFileName(file, converter));
        }
        return FileVisitResult.CONTINUE;
    }
}
