package com.ca.gateway.rest.api;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return the files under the folder, at any depth, whose names end with the extension, in name order
     */
    public static List<Path> getAllPathsFromFolder(Path folder, String extension) throws IOException {
        // Files.walk keeps directories open until the stream is closed, which the try does.
        // Sorting by Path order makes the result the same on every run.
        try (Stream<Path> paths = Files.walk(folder)) {
            // The whole path string is matched, so extension ".xml" matches "a.xml" and any other
            // path ending that way.
            return paths.filter(path -> Files.isRegularFile(path) && path.toString().endsWith(extension))
                    .sorted().collect(Collectors.toList());
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // A null closeable is skipped, and errors from close are dropped.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
