/*
 * Copies a transcript index entry into a new UserProfile, mapping each transcript property onto a
 * profile field. Numbers and the pass flag are converted to text, and the grade label is wrapped
 * in a CourseInfo. TranscriptIndexEntry exposes this function as TO_RECORD.
 */
package com.lorlator.core.index.transcript;

import com.google.common.base.Function;
import com.lorlator.appl.course.CourseInfo;
import com.lorlator.appl.manager.UserProfile;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.util.Values;
import com.lorlator.view.ViewContext;

final class TranscriptRecordFunction implements Function<TranscriptIndexEntry, UserProfile>
{
	private static final String reportLabel;

	static
	{
		final char[] chars = "".toCharArray();
		final int length = chars.length;
		final int seed = 150;
		int index = 0;
		// a string of at most one character is decoded once before the length is checked
		boolean decodeNext = length <= 1;
		while (true)
		{
			if (decodeNext)
			{
				final int mask;
				switch (index % 7)
				{
					case 0:
						mask = 31;
						break;
					case 1:
						mask = 185;
						break;
					case 2:
						mask = 56;
						break;
					case 3:
						mask = 121;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 232;
						break;
					default:
						mask = 21;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
				decodeNext = false;
				continue;
			}
			if (length <= index)
			{
				break;
			}
			decodeNext = true;
		}
		reportLabel = new String(chars).intern();
	}

	@Override
	public UserProfile apply(final TranscriptIndexEntry entry)
	{
		final UserProfile record = new UserProfile();
		final Transcript transcript = entry.getTranscript();
		record.setPid(transcript.getTranscriptId());
		record.setLastName(transcript.getOfferingCode());
		final String[] flags = IndexField.flags();
		record.setGroupName(transcript.getCategory());
		record.setStartDate(transcript.getSignatureDate());
		record.setEndDate(transcript.getEndDate());
		// The pass flag becomes text through Values.booleanToText and is interned, so equal
		// statuses share one string instance.
		record.setStatus(Values.booleanToText(transcript.isPassed()).intern());
		record.setComments(transcript.getRemarks());
		// String.valueOf turns primitives into their decimal text and a null object into the text
		// null, so these profile fields are never left null.
		record.setDepartment(String.valueOf(transcript.getMaxScore()));
		record.setLocation(String.valueOf(transcript.getMinScore()));
		record.setSessionLabel(transcript.getCourseCode());
		record.setJobTitle(String.valueOf(transcript.getProgress()));
		record.setOrganization(transcript.getOrganization());
		record.setRank(transcript.getStatusCode());
		record.setSequence(transcript.getSequenceNumber());
		// Only the grade label is filled in; the other three CourseInfo arguments are null.
		record.setEnrollment(new CourseInfo(transcript.getGradeLabel(), null, null, null));
		// The transcript's start and completion dates become the created and updated times. These
		// are separate from the profile's start and end dates, which come from the signature and
		// end dates.
		record.setCreatedAt(transcript.getStartDate());
		record.setUpdatedAt(transcript.getCompletionDate());
		// The entry key fills the middle name, so the middle name is null unless setKey was
		// called.
		record.setMiddleName(entry.getKey());
		if (flags != null)
		{
			ViewContext.report(reportLabel);
		}
		return record;
	}
}
