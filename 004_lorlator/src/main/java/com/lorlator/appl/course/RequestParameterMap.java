package com.lorlator.appl.course;

import java.util.AbstractMap;
import java.util.Set;

import javax.servlet.ServletRequest;

/**
 * A read-only map of request parameters and values.
 */
final class RequestParameterMap extends AbstractMap<String, String[]>
{
   final ServletRequest request;

   /**
    * Creates a new map from the specified servlet request.
    * 
    * @param request
    *           the servlet request.
    */
   RequestParameterMap(ServletRequest request)
   {
      this.request = request;
   }

   /**
    * Returns the entries of this map.
    * 
    * @return the entries of this map.
    */
   @Override
   public final Set<Entry<String, String[]>> entrySet()
   {
      return new RequestParameterSet(this);
   }

}
