/*
 * Guava Function mapping each CourseItem to the TranscriptEntry3 returned by its
 * getTranscriptEntry method.
 */
package com.lorlator.appl.course;

import com.google.common.base.Function;
import com.lorlator.appl.transcript.TranscriptEntry3;

final class ItemTranscriptFunction implements Function<CourseItem, TranscriptEntry3>
{
    @Override
    public TranscriptEntry3 apply(CourseItem item)
    {
	return item.getTranscriptEntry();
    }

}
