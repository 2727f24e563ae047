/*
 * Holds one dated entry for a calendar view: a date, an HtmlSection carrying its rendered content,
 * a ContentKind, and several identifying strings. compareTo orders entries by date, while
 * compareByName orders them by the sort key. Most text getters are not stored here but read
 * through to the HtmlSection, so they return whatever that section holds. The position set through
 * setOrder is the only value changed after construction.
 */
package com.lorlator.appl.calendar;

import com.lorlator.util.Validate;

import java.util.Calendar;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Div;

public final class ScheduledItem implements Comparable<ScheduledItem>
{
   /**
    * Shared placeholder built with every argument null, including the date and content that most
    * methods read.
    */
   public static final ScheduledItem EMPTY = new ScheduledItem( null, null, null, null, null, null, null, null, null );

   /**
    * Arguments are stored as given: idKey becomes the sort key, idValue the base id, oper the id
    * suffix and hint the description; order starts out null.
    */
   public ScheduledItem( Calendar d, HtmlSection c, ContentKind t, String n, String k, String idKey, String idValue,
         String oper, String hint )
   {
      date = d;
      content = c;
      type = t;
      name = n;
      code = k;
      sortKey = idKey;
      baseId = idValue;
      suffix = oper;
      description = hint;
   }

   @Override
   public int compareTo( ScheduledItem rhs )
   {
      // Chronological order through Calendar.compareTo, which compares the instants in
      // milliseconds; both dates must be non-null.
      return date.compareTo( rhs.date );
   }

   public int compareByName( ScheduledItem rhs )
   {
      // Plain String.compareTo, so the order is case-sensitive and by char value; both sort keys
      // must be non-null.
      return sortKey.compareTo( rhs.sortKey );
   }

   public final Calendar getDate()
   {
      return date;
   }

   public final Element toElement( boolean asCell )
   {
      // In cell form a prebuilt element from the section is used when present; otherwise the
      // section's plain text is wrapped in a new container.
      if ( asCell )
      {
         return content.getElement() != null ? content.getElement() : new ElementContainer().addElement( content.getText() );
      }
      else
      {
         return content.buildContainer();
      }
   }

   public ContentKind getType()
   {
      return type;
   }

   public Div getContentDiv()
   {
      return content.getWrapper();
   }

   public String getHeading()
   {
      return content.getTooltip();
   }

   public String getDescription()
   {
      return description;
   }

   public String render()
   {
      // Produces the HTML text of the section's wrapper div.
      return getContentDiv().toString();
   }

   public String getSummary()
   {
      return content.getTitle();
   }

   public String getName()
   {
      return name;
   }

   public String getCode()
   {
      return code;
   }

   public String getKeyword()
   {
      return content.getLabel();
   }

   public String getLabel()
   {
      return content.getFooter();
   }

   public String getSortKey()
   {
      return sortKey;
   }

   public Integer getOrder()
   {
      return order;
   }

   public void setOrder( Integer n )
   {
      order = n;
   }

   public String getBaseId()
   {
      return baseId;
   }

   // Base id, followed by "_" and the suffix when one is set.
   public String getQualifiedId()
   {
      String i = getBaseId();
      // Example: base id "c12" with suffix "edit" gives "c12_edit", while a blank suffix leaves
      // "c12".
      if ( !Validate.isBlank( suffix ) )
      {
         i += '_' + suffix;
      }
      return i;
   }

   private Calendar date;
   private final HtmlSection content;
   private final ContentKind type;
   private String name;
   private String code;
   private String sortKey;
   /**
    * Null until setOrder is called, since the constructor does not set it.
    */
   private Integer order;
   private String baseId;
   private String suffix;
   private String description;
}
