package com.lorlator.appl.calendar;

import com.lorlator.util.Pair;

import java.util.Calendar;

/**
 * An entry of a facility or training resource schedule: its title, its kind and the period it
 * takes, from its start to its end.
 */
public class ScheduleEntry
{
   private final String title;
   private final ContentKind kind;
   /**
    * The pair holds the start, then the end. It is kept as given, so later changes to those
    * Calendar objects change this entry.
    */
   private final Pair<Calendar, Calendar> period;

   public ScheduleEntry( String title, ContentKind kind, Pair<Calendar, Calendar> period )
   {
      this.title = title;
      this.kind = kind;
      this.period = period;
   }

   public String getTitle()
   {
      return title;
   }

   /**
    * Returns the same title as getTitle.
    */
   public String getName()
   {
      return title;
   }

   public ContentKind getKind()
   {
      return kind;
   }

   public Pair<Calendar, Calendar> getPeriod()
   {
      return period;
   }
}
