/*
 * Holds the values of one displayed row (date, code, caption, outcome and attribute map) and
 * exposes them through static accessors that the comparator and the mapping functions call.
 */
package com.lorlator.view.enrollment;

import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.progress.Outcome;

import java.util.Date;

class CourseRow
{
/**
 * Byte constants 0, 1 and 2, of the same type as the row identifier the constructor takes.
 */
public static final byte KIND_FIRST
=0   ;

public static final byte KIND_SECOND
=1   ;

public static final byte KIND_THIRD
=2   ;

public CourseRow
(
final TranscriptBuilder consumer,
final byte              rowIdent,
final Date              yearIdent,
final String            code,
final String            caption,
final Outcome           outcome,
final ImmutableMap      attributes
)
{
  ident
=rowIdent
  ;

 built
=yearIdent
  ;

 owner
=code
  ;

 label
=caption
  ;

 navigation
=attributes
  ;

priority
=outcome
  ;
}

static
ImmutableMap
attributes
(
final CourseRow row
)
{
return row.navigation
  ;
}

static
String
caption
(
final CourseRow row
)
{
return row.label
  ;
}

static
String
code
(
final CourseRow row
)
{
return row.owner
  ;
}

static
Date
date
(
final CourseRow row
)
{
return row.built
  ;
}

static
Outcome
priority
(
final CourseRow row
)
{
return row.priority
  ;
}

private final byte     ident;

private final Date       built;

private final String   owner;

private final String     label;

/**
 * Filled from the raw attributes map passed to the constructor and returned unchanged by
 * attributes().
 */
private final ImmutableMap<String, Object> navigation;

private final Outcome         priority;
}
