/*
 * Read-only view that combines a catalog entry with its owning entity: code, summary, hours and
 * credits come from the entry, and category and subcategory come from the entity.
 */
package com.lorlator.appl.listing;

import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.dao.binding.CatalogEntity;

public class CourseInfo
{
   /**
    * Both objects are kept as they are and read on each call, so neither may be null for the
    * getters that use it.
    */
   public CourseInfo( CatalogEntry2 item, CatalogEntity detail )
   {
      catalogItem = item;
      ownerInfo = detail;
   }

   public String getCode()
   {
      return catalogItem.getCode();
   }

   public String getCategory()
   {
      // Category is read from the entity's title.
      return ownerInfo.getTitleText();
   }

   public String getSubcategory()
   {
      // The subcategory is the entity's description text.
      return ownerInfo.getDescription();
   }

   public String getSummary()
   {
      return catalogItem.getSummary();
   }

   public int getHours()
   {
      return catalogItem.getHours();
   }

   public int getCredits()
   {
      return catalogItem.getCredits();
   }

   private CatalogEntry2 catalogItem;
   private CatalogEntity ownerInfo;
}
