/*
 * Holds an account's home page and name as two plain strings in a JSON-annotated bean. Each setter
 * stores its argument as given, with no checks, and each getter returns it unchanged.
 */
package com.lorlator.appl.tincan.json;

import com.lorlator.view.ar.Serialization;
import com.lorlator.view.ar.SerializationFormat;

@Serialization(format=SerializationFormat.JSON)
public class TincanJsonAccount
{
   private String homePage;
   private String name;
   
   public String getHomePage()
   {
      return homePage;
   }
   
   public String getName()
   {
      return name;
   }
   
   public void setHomePage(String homePage)
   {
      this.homePage = homePage;
   }
   
   public void setName(String name)
   {
      this.name = name;
   }
}
