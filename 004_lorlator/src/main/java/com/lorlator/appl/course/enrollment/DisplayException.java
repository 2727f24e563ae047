/*
 * A checked exception with no state of its own; getText returns one constant shared by every
 * instance.
 */
package com.lorlator.appl.course.enrollment;

public final class DisplayException extends Exception
{
   private static final long serialVersionUID = 1L;
   private static final String text = "".intern();

   public String getText()
   {
      return text;
   }
}
