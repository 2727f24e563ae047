package com.lorlator.appl.course;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides a view of the entries of an HTTP servlet request.
 */
class RequestParameterSet extends AbstractSet<Map.Entry<String, String[]>>
{
   final RequestParameterMap owner;

   /**
    * Creates a set from the specified map.
    * 
    * @param owner
    *           the map which owns this set.
    */
   RequestParameterSet(RequestParameterMap owner)
   {
      super();

      this.owner = owner;
   }

   /**
    * Returns an iterator over the parameter entries of the request.
    */
   @Override
   public final Iterator<Map.Entry<String, String[]>> iterator()
   {
      return new EntryIterator(this, owner.request.getParameterMap().entrySet().iterator());
   }

   /**
    * Returns the number of elements in this set.
    */
   @Override
   public final int size()
   {
      return owner.request.getParameterMap().size();
   }
}
