package com.lorlator.appl.catalogrows;

import com.lorlator.appl.LearningObjectData;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.language.BundleHolder;
import com.lorlator.appl.language.BundleRef;
import com.lorlator.dao.binding.LearningObjectField;
import com.lorlator.tx.comment.CommentCounts;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.component.table.TableColumn;
import com.lorlator.view.util.ButtonState;

import java.util.Locale;

/**
 * <p>
 * This is a row of the catalog viewer.
 * </p>
 */
public class CatalogRow implements BundleHolder {

  public Module module;
  public LearningObjectData context;
  public String code;
  public String title;
  public String description;
  public Double price;
  public String language;
  public CommentCounts comment;
  public boolean enabled;

  /**
   * Shared by every row and every loader; the loaders stop after one item whenever this is null.
   */
  private static ViewContext[] rendererCache;
  static {
      // Sets up a three-slot array when the class loads, so the cache is non-null unless
      // setRendererCache is later passed null.
      if (getRendererCache() == null) setRendererCache(new ViewContext[3]);
  }

  /**
   * This returns a display-format table for the learning module catalog viewer.
   * @param viewContext is the current page session data.
   * @param isAscendingSort is true if we are sorting ascending.
   * @return the table to format the data.
   */
  public static final TableColumn<CatalogRow> createModuleTable(
      ViewContext viewContext, final ButtonState location, int sortColumn, CatalogColumn column,
      boolean isAscendingSort, String moduleId) {

    // This builds the same table type as createModuleTitleTable does not; here a ModuleTable is
    // built, and the location is passed through to it.
    return new ModuleTable(CatalogColumn.MODULE_TITLE, sortColumn, column, isAscendingSort, moduleId, viewContext, location);
  }

  /**
   * This returns a display-format table for the learning module catalog viewer.
   * @param viewContext is the current page session data.
   * @param isAscendingSort is true if we are sorting ascending.
   * @return the table to format the data.
   */
  public static final TableColumn<CatalogRow> createModuleTitleTable(
      ViewContext viewContext, final ButtonState location, int sortColumn, CatalogColumn column,
      boolean isAscendingSort, String moduleId) {

    // Unlike createModuleTable this builds a ModuleTitleTable, whose rows can be ordered by
    // TitleComparator.
    return new ModuleTitleTable(CatalogColumn.MODULE_TITLE, sortColumn, column, isAscendingSort, moduleId, viewContext, location);
  }
  /**
   * This returns a display-format table for the learning type column.
   * @param viewContext is the current page session data.
   * @param isAscendingSort is true if we are sorting ascending.
   * @return the table to format the data.
   */
  public static final TableColumn<CatalogRow> createLearningTypeTable(
      ViewContext viewContext, int sortColumn, CatalogColumn column,
      boolean isAscendingSort, String catalogId) {

    return new LearningTypeTable(CatalogColumn.LEARNING_TYPE, sortColumn, column, isAscendingSort, catalogId, viewContext);
  }

  /**
   * This returns a display-format table for the vendor viewer.
   * @param viewContext is the current page session data.
   * @param isAscendingSort is true if we are sorting ascending.
   * @return the table to format the data.
   */
  public static final TableColumn<CatalogRow> createVendorTable(
      ViewContext viewContext, int sortColumn, CatalogColumn column,
      boolean isAscendingSort, String catalogId) {

    return new VendorTable(CatalogColumn.VENDOR, sortColumn, column, isAscendingSort, catalogId, viewContext);
  }

  /**
   * This returns a display-format table for the rating viewer.
   * @param viewContext is the current page session data.
   * @param ratingLabel is the rating label.
   * @param isAscendingSort is true if we are sorting ascending.
   * @return the table to format the data.
   */
  public static final TableColumn<CatalogRow> createRatingTable(
      ViewContext viewContext, final String ratingLabel, int sortColumn, CatalogColumn column,
      boolean isAscendingSort, String moduleId) {

    return new RatingTable(CatalogColumn.RATING, sortColumn, column, isAscendingSort, moduleId, viewContext, ratingLabel);
  }

  /**
   * This returns a display-format table for the review viewer.
   * @param viewContext is the current page session data.
   * @param reviewLabel is not used.
   * @param isAscendingSort is true if we are sorting ascending.
   * @return the table to format the data.
   */
  public static final TableColumn<CatalogRow> createReviewTable(
      ViewContext viewContext, final String reviewLabel, String reviewCode,
      final ButtonState location, int sortColumn, CatalogColumn column,
      boolean isAscendingSort, String moduleId) {

    // The review label is not passed on; the review code and location are.
    return new ReviewTable(CatalogColumn.REVIEW, sortColumn, column, isAscendingSort, moduleId,
      viewContext, reviewCode, location);
  }

  /**
   * This returns a display-format table for the language viewer.
   * @param viewContext is the current page session data.
   * @param locale is not used.
   * @param isAscendingSort is true if we are sorting ascending.
   * @return the table to format the data.
   */
  public static final TableColumn<CatalogRow> createLanguageTable(
      ViewContext viewContext, final Locale locale, int sortColumn, CatalogColumn column,
      boolean isAscendingSort, String moduleId) {

    // The locale argument is not passed on; the table takes its settings from the view context.
    return new LanguageTable(CatalogColumn.LANGUAGE, sortColumn, column, isAscendingSort, moduleId, viewContext);
  }

  /**
   * This returns the default display-format table.
   * @param viewContext is the current page session data.
   * @return the table to format the data.
   */
  public static TableColumn<CatalogRow> createDefaultTable(
      ViewContext viewContext, ButtonState location) {

    // Only the view context is passed on; the location is not used here.
    return new DefaultTable(viewContext);

  }

  /**
   * This returns the language bundle from inside of the context object.
   */
  @Override
  public BundleRef<LearningObjectField> getBundle() {
    // Throws NullPointerException if the context has not been set on this row.
    return context.getBundle();
  }

  /**
   * @param renderers the rendererCache to set
   */
  public static void setRendererCache(ViewContext[] renderers) {
      // Replaces the shared array for all loaders; passing null makes them handle only one item.
      CatalogRow.rendererCache = renderers;
  }

  /**
   * @return the rendererCache
   */
  public static ViewContext[] getRendererCache() {
      return rendererCache;
  }
}
