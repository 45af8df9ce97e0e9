/*
 * A visitor for Files.walkFileTree. It deletes matching files as the walk meets them, and deletes
 * directories only on the way back up, after their contents are handled. The root is taken from
 * the first directory the walk enters.
 */
package com.miratra.exec.io;

import bravarix.NameFilter;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Deletes a tree: it descends into the directories whose names the directory filter matches,
 * deletes the entries whose names the other filter matches, and then each directory left empty.
 */
class RecursiveDeleteVisitor extends SimpleFileVisitor<Path> {
    private final NameFilter directoryFilter;
    private final boolean forceDelete;
    private final NameFilter deleteFilter;
    /**
     * The first directory visited; it is always descended into and is deleted once empty, whatever
     * the filters say.
     */
    private Path root;

    RecursiveDeleteVisitor(NameFilter directoryFilter, boolean forceDelete, NameFilter deleteFilter) {
        this.directoryFilter = directoryFilter;
        this.forceDelete = forceDelete;
        this.deleteFilter = deleteFilter;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
        if (root == null) {
            root = dir;
        }
        // A skipped subtree gets no postVisitDirectory call, so nothing inside it is deleted, and
        // neither is the directory itself.
        return dir == root || directoryFilter.matches(PathUtil.getFileName(dir)) ? FileVisitResult.CONTINUE : FileVisitResult.SKIP_SUBTREE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        if (deleteFilter.matches(PathUtil.getFileName(file))) {
            FileUtil.deleteFile(file, forceDelete);
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
        // If listing the directory failed, the walk ends with that exception before anything tries
        // to delete the directory.
        if (exc != null) {
            throw exc;
        }
        // The root or a directory whose name matches is deleted only when it is empty. For
        // example, a kept file inside it keeps that directory and each of its ancestors in place.
        if ((dir == root || deleteFilter.matches(PathUtil.getFileName(dir))) && FileUtil.isEmptyDirectory(dir)) {
            FileUtil.deleteFile(dir, forceDelete);
        }
        return FileVisitResult.CONTINUE;
    }
}
