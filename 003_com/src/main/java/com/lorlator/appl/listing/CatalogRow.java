/*
 * Row model for a catalog table, plus static factories for its columns. Each factory builds one
 * TableColumn subclass and passes it a fixed CatalogColumn constant along with the caller's index,
 * column descriptor, pub flag, name and view context. Row data sits in public fields that callers
 * fill in directly, and getBundle delegates to the catalog data object. A static column-title
 * array is shared by all rows, and the listing loaders read it to decide whether to process only
 * their first item.
 */
package com.lorlator.appl.listing;

import com.lorlator.appl.LearningObjectData;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.language.BundleHolder;
import com.lorlator.appl.language.BundleRef;
import com.lorlator.dao.binding.LearningObjectField;
import com.lorlator.tx.comment.CommentCounts;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.component.table.TableColumn;
import com.lorlator.view.util.ActionState;

import java.util.Locale;

public class CatalogRow implements BundleHolder
{
   public static final TableColumn<CatalogRow> moduleTitleColumn(
         ViewContext ctx, ActionState action, int idx, CatalogColumn row, boolean pub, String name )
   {
      return new ModuleTitleColumn( CatalogColumn.MODULE_TITLE, idx, row, pub, name, ctx, action );
   }

   public static final TableColumn<CatalogRow> moduleDetailColumn(
         ViewContext ctx, ActionState action, int idx, CatalogColumn row, boolean pub, String name )
   {
      // Passes the same MODULE_TITLE constant as moduleTitleColumn, but builds a
      // ModuleDetailColumn.
      return new ModuleDetailColumn( CatalogColumn.MODULE_TITLE, idx, row, pub, name, ctx, action );
   }

   public static final TableColumn<CatalogRow> learningTypeColumn(
         ViewContext ctx, int idx, CatalogColumn row, boolean pub, String name )
   {
      return new LearningTypeColumn( CatalogColumn.LEARNING_TYPE, idx, row, pub, name, ctx );
   }

   public static final TableColumn<CatalogRow> vendorColumn(
         ViewContext ctx, int idx, CatalogColumn row, boolean pub, String name )
   {
      return new VendorColumn( CatalogColumn.VENDOR, idx, row, pub, name, ctx );
   }

   public static final TableColumn<CatalogRow> ratingColumn(
         ViewContext ctx, String labels, int idx, CatalogColumn row, boolean pub, String name )
   {
      return new RatingColumn( CatalogColumn.RATING, idx, row, pub, name, ctx, labels );
   }

   public static final TableColumn<CatalogRow> reviewColumn(
         ViewContext ctx, String resource, String title, ActionState action, int idx, CatalogColumn row, boolean pub,
         String name )
   {
      return new ReviewColumn( CatalogColumn.REVIEW, idx, row, pub, name, ctx, title, action );
   }

   public static final TableColumn<CatalogRow> languageColumn(
         ViewContext ctx, Locale display, int idx, CatalogColumn row, boolean pub, String name )
   {
      return new LanguageColumn( CatalogColumn.LANGUAGE, idx, row, pub, name, ctx );
   }

   public static TableColumn<CatalogRow> headerColumn( ViewContext ctx, ActionState action )
   {
      return new HeaderColumn( ctx );
   }

   @Override
   public BundleRef<LearningObjectField> getBundle()
   {
      // Requires catalog to be set, because the bundle comes from the LearningObjectData and not
      // from the row.
      return catalog.getBundle();
   }

   public static void setColumnTitles( String[] values )
   {
      // Stores the array itself, so every caller of getColumnTitles sees it; once it is non-null,
      // the loaders in this package handle only their first item.
      columnTitles = values;
   }

   public static String[] getColumnTitles()
   {
      return columnTitles;
   }

   // Catalog Parts
   public CommentCounts comment;
   public String title;
   public String subtitle;
   public String summary;
   public LearningObjectData catalog;
   public String vendor;
   /**
    * Boxed, so it may hold null.
    */
   public Double price;
   public Module rating;
   public boolean enabled;

   // static

   private static String[] columnTitles;

   static
   {
      if ( getColumnTitles() != null ) setColumnTitles( new String[4] );
   }
}
