/*
 * Verb bean holding an id and a display map. The setters store their arguments as given, and
 * getDisplay returns that same map instance.
 */
package com.lorlator.appl.tincan.json;

import com.lorlator.view.ar.Serialization;
import com.lorlator.view.ar.SerializationFormat;

import java.util.Map;

@Serialization(format=SerializationFormat.JSON)
public class TincanJsonVerb
{
   private String id;
   private Map<String, String> display;
   
   public String getId()
   {
      return id;
   }
   
   public Map<String, String> getDisplay()
   {
      return display;
   }
   
   public void setId(String id)
   {
      this.id = id;
   }
   
   public void setDisplay(Map<String, String> display)
   {
      this.display = display;
   }
}
