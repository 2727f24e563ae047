package com.lorlator.appl.transcript;

import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.group.CatalogCourse;

import java.sql.Timestamp;
import java.util.List;

/**
 * Treats a catalog course as a group of course codes and combines per-code entries into one group.
 */
class CatalogEntryCollector extends EntryCollector {
    private final CatalogCourse catalogCourse;
    final TranscriptBuilder2 builder2;

    public CatalogEntryCollector(final TranscriptBuilder2 builder, final CatalogCourse course) {
        super(builder);
        this.builder2 = builder;
        this.catalogCourse = course;
    }

    @Override
    public TranscriptGroup collectAt(final Timestamp since, final String term, final String subject) {
        final List<TranscriptGroup> entries = Lists.newArrayList();
        final boolean singlePass = TranscriptEntry3.singlePass();
        for (final String courseCode : this.catalogCourse.getCourseCodes()) {
            // Subject is null so any subject under each code matches.
            builder2.addIfPresent(entries, super.collectAt(since, courseCode, null));

            if (singlePass)
                break;
        }
        return this.builder2.createCombinedEntry(this.catalogCourse, entries);
    }

    @Override
    public List<TranscriptGroup> collectListAt(final Timestamp since, final String term, final String subject) {
        final boolean flag = TranscriptEntry3.multiPass();

        final List<TranscriptGroup> result2 = Lists.newArrayList();
        for (final String courseCode : this.catalogCourse.getCourseCodes()) {
            final List<TranscriptGroup> result3 = Lists.newArrayList();
            // Each code is collected through its own copy, so its term replaces the caller's.
            builder2.addAllIfPresent(result3, new EntryCollector(this.builder2.copyFor(courseCode)).collectListAt(since, courseCode, null));

            // In multiPass mode, codes with no own entry are skipped.
            if (result3.isEmpty() && flag)
                continue;

            // Adds the selected entry of every other code, so each combination starts from one
            // code's list and is completed by the rest.
            for (final String other : this.catalogCourse.getCourseCodes()) {
                if (!courseCode.equals(other)) {
                    final TranscriptBuilder2 builder3 = this.builder2.copyFor(other);
                    new EntryCollector(builder3).collect2();
                    builder2.addIfPresent(result3, builder3.selectEntry());
                }
                if (!flag)
                    break;
            }
            // Null when the parts do not complete the course, so no group is added.
            builder2.addIfPresent(result2, builder2.createCombinedEntry(catalogCourse, result3));

            if (flag)
                continue;
            break;
        }
        return result2;
    }
}
