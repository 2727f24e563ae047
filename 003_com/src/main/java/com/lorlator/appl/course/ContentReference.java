/*
 * Immutable reference to content by path and version, with an optional suffix and a flag. Both
 * resolve methods pass these to ContentPathBuilder: one builds a File under the given directory
 * through a FileSink, the other builds only the path string.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.course.completion.ContentPathBuilder;
import com.lorlator.io.FileSink;

import java.io.File;

public final class ContentReference {

    public final String path;
    public final int version;
    public final String suffix;
    public final boolean flagged;

    /**
     * The short form leaves suffix null and sets flagged to true, so no suffix ever reaches the
     * builder.
     */
    public ContentReference(String path, int version) {
        this.path = path;
        this.version = version;
        suffix = null;
        flagged = true;
    }

    public ContentReference(String path, int version, String suffix, boolean flagged) {
        this.path = path;
        this.version = version;
        this.suffix = suffix;
        this.flagged = flagged;
    }

    public final File resolveFile(File file) {
        // When flagged is true the suffix is replaced with null, so only unflagged references pass
        // their suffix on.
        return ContentPathBuilder.build(new FileSink(file), path, version, flagged ? null : suffix, flagged)
                .getFile();
    }

    public final String resolvePath() {
        return ContentPathBuilder.buildPath(path, version, flagged ? null : suffix, flagged);
    }

}
