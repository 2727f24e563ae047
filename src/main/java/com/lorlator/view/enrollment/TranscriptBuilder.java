package com.lorlator.view.enrollment;

import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.progress.Outcome;
import com.lorlator.appl.progress.ProgressEntry;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.view.ViewContext;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

/**
 * Builds the rows of a learner's enrollment overview: a row a course still to take, a row a
 * transcript and a row a program membership. It holds the learner's transcripts (by course id,
 * by shared id for shared courses), progress entries (by progress id) and program memberships
 * (by program code), which the row functions of this package look up.
 */
class TranscriptBuilder
{
private final ViewContext context;

private final ImmutableMap<Serializable, Transcript> transcripts;

private final ImmutableMap<String, ProgressEntry> progressEntries;

private final ImmutableMap<String, Enrollment> programMemberships;

TranscriptBuilder
(
final ViewContext                       context,
final Map<Serializable, Transcript>     transcripts,
final Map<String, ProgressEntry>        progressEntries,
final Map<String, Enrollment>           programMemberships
)
{
  this.context = context;
  // copyOf rejects null keys and values and takes a snapshot, so later changes to the caller's
  // maps don't show here.
  this.transcripts = ImmutableMap.copyOf(transcripts);
  this.progressEntries = ImmutableMap.copyOf(progressEntries);
  this.programMemberships = ImmutableMap.copyOf(programMemberships);
}

static ViewContext context(final TranscriptBuilder builder)
{
return builder.context;
}

static Map<Serializable, Transcript> transcripts(final TranscriptBuilder builder)
{
return builder.transcripts;
}

static Map<String, ProgressEntry> progressEntries(final TranscriptBuilder builder)
{
return builder.progressEntries;
}

static Map<String, Enrollment> programMemberships(final TranscriptBuilder builder)
{
return builder.programMemberships;
}

/**
 * A course still to take is behind once its due date has passed, on target before.
 */
static CourseRow rowForCourse(final TranscriptBuilder builder, final Course course)
{
final Timestamp due = course.getDueDate();
// Compared with the clock on each call; a course with no due date is never behind.
final Outcome outcome = due != null && due.before(new Date()) ? Outcome.BEHIND : Outcome.ON_TARGET;
return new CourseRow(builder, CourseRow.KIND_FIRST, due, course.courseKey(), course.getTitle(), outcome,
        attributes("courseId", course.getId()));
}

/**
 * A transcript is completed when it has a completion date or its progress entry is completed;
 * otherwise it is behind once its end date has passed.
 */
static CourseRow rowForTranscript(final TranscriptBuilder builder, final Transcript transcript)
{
final ProgressEntry progress = builder.progressEntries.get(transcript.getProgressId());
final Outcome outcome;
// && binds tighter than ||: a completion date alone makes the transcript completed; otherwise its
// progress entry must exist and be completed. Without a progress entry only the dates decide.
if (transcript.getCompletionDate() != null || progress != null && progress.isCompleted())
  outcome = Outcome.COMPLETED;
else if (transcript.getEndDate() != null && transcript.getEndDate().before(new Date()))
  outcome = Outcome.BEHIND;
else
  outcome = Outcome.ON_TARGET;
// Completed transcripts are dated by completion, all others by start, even when they are behind.
final Date date = transcript.getCompletionDate() != null ? transcript.getCompletionDate() : transcript.getStartDate();
return new CourseRow(builder, CourseRow.KIND_SECOND, date, transcript.getCourseCode(), transcript.getCourseName(),
        outcome, attributes("transcriptId", transcript.getTranscriptId()));
}

/**
 * A row of a program membership, dated by the due date of the course it was registered for.
 */
static CourseRow createRow
(
final TranscriptBuilder builder,
final Enrollment        membership,
final String            caption,
final Outcome           outcome,
final Course            registration,
final String            code
)
{
// Without a registered course the row has no date; membership must be non-null.
return new CourseRow(builder, CourseRow.KIND_THIRD, registration == null ? null : registration.getDueDate(), code,
        caption, outcome, attributes("enrollmentId", membership.getId()));
}

/**
 * The outcome of a record of the given status: completed for a completed status, otherwise behind once
 * the due date of the registered course has passed, on target before.
 */
static Outcome outcomeOf(final com.lorlator.appl.course.CourseStatus status, final Course registration)
{
final Timestamp due = registration == null ? null : registration.getDueDate();
// A completed status wins even after the due date has passed; a null status counts as not
// completed.
return status != null && com.lorlator.appl.course.CourseStatus.isCompleted(status) ? Outcome.COMPLETED
        : due != null && due.before(new Date()) ? Outcome.BEHIND : Outcome.ON_TARGET;
}

private static ImmutableMap<String, Object> attributes(final String key, final String value)
{
// ImmutableMap takes no null values, so a null id gives a row with no attributes.
return value == null ? ImmutableMap.<String, Object>of() : ImmutableMap.<String, Object>of(key, value);
}
}
