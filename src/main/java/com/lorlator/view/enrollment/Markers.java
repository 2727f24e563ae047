package com.lorlator.view.enrollment;

/**
 * The markers the transcript finders of this package read once a lookup: while they are set,
 * a finder matches transcripts by course id and looks past the first entry of a course.
 */
final class Markers
{
/**
 * Volatile so that a newly assigned array is seen by every thread; an empty array means unset.
 */
private static volatile String[] current = new String[0];

private Markers()
{
}

static String[] current()
{
// Returns the shared array itself, so callers must not change its elements.
return current;
}
}
