/*
 * Holds a keyed, labelled entry with a mutable priority (starting at 1) and index.
 */
package com.lorlator.training.transcript;

final class TranscriptRecord implements Comparable<TranscriptRecord> {
    final String key;
    final String label;
    int priority;
    int index;

    TranscriptRecord(final String key, final String label, final int index) {
        this.priority = 1;
        this.key = key;
        this.label = label;
        this.index = index;
    }

    @Override
    public int compareTo(final TranscriptRecord other) {
        // Records are ordered by key alone, so equal keys compare as 0.
        return key.compareTo(other.key);
    }
}
