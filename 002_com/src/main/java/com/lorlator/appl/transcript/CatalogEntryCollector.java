/*
 * Narrows transcript collection to the tags of one Batch: each tag is looked up as a term with no
 * subject, the per-tag results are pooled, and TranscriptResolver2.pickFromBatch chooses what is
 * returned for the batch. When Transcript.getStringTable() returns null only the first tag is
 * visited; otherwise every tag is. builder2 is the shared builder, while the per-tag lookups in
 * collectListAt run on copies from copyFor.
 */
package com.lorlator.appl.transcript;

import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.submission.Batch;

import java.sql.Timestamp;
import java.util.List;

class CatalogEntryCollector extends EntryCollector {
    private final Batch catalogCourse;
    final TranscriptResolver2 builder2;

    public CatalogEntryCollector(final TranscriptResolver2 builder, final Batch course) {
        super(builder);
        this.builder2 = builder;
        this.catalogCourse = course;
    }

    @Override
    public EvaluatedRecord collectAt(final Timestamp since, final String term, final String subject) {
        final List<EvaluatedRecord> entries = Lists.newArrayList();
        final boolean singlePass = Transcript.getStringTable() == null;
        for (final String courseCode : this.catalogCourse.getTags()) {
            TranscriptResolver2.addResults(builder2, entries, super.collectAt(since, courseCode, null));

            if (singlePass)
                break;
        }
        return TranscriptResolver2.pickFromBatch(this.builder2, this.catalogCourse, entries);
    }

    @Override
    public List<EvaluatedRecord> collectListAt(final Timestamp since, final String term, final String subject) {
        final boolean multiPass = Transcript.getStringTable() != null;

        final List<EvaluatedRecord> results = Lists.newArrayList();
        for (final String courseCode : this.catalogCourse.getTags()) {
            final List<EvaluatedRecord> codeResults = Lists.newArrayList();
            TranscriptResolver2.addResults(builder2, codeResults, new EntryCollector(this.builder2.copyFor(courseCode)).collectListAt(since, courseCode, null));

            // An empty tag is skipped only in multi-pass mode; in single-pass mode the first tag
            // is always processed.
            if (codeResults.isEmpty() && multiPass)
                continue;

            for (final String other : this.catalogCourse.getTags()) {
                if (!courseCode.equals(other)) {
                    final TranscriptResolver2 builder3 = this.builder2.copyFor(other);
                    // collect2 must fill the copy's lists before pickBest reads them.
                    new EntryCollector(builder3).collect2();
                    TranscriptResolver2.addResults(builder2, codeResults, builder3.pickBest());
                }
                if (!multiPass)
                    break;
            }
            TranscriptResolver2.addResults(builder2, results, TranscriptResolver2.pickFromBatch(builder2, catalogCourse, codeResults));

            if (multiPass)
                continue;
            break;
        }
        return results;
    }
}
