package com.lorlator.appl.learningpath;

import com.google.common.base.Function;
import com.lorlator.appl.course.Prerequisite;

/**
 * Maps a prerequisite to the learning id it requires, for the path iterator that compares an
 * item's prerequisites with the item before it.
 */
final class PrerequisiteFunction implements Function<Prerequisite, String> {
    private final PathChunkIterator<?> iterator;

    PrerequisiteFunction(final PathChunkIterator<?> iterator) {
        this.iterator = iterator;
    }

    @Override
    public String apply(final Prerequisite prerequisite) {
        // A null prerequisite maps to null, so the mapped ids may hold nulls.
        return prerequisite == null ? null : prerequisite.getLearningId();
    }
}
