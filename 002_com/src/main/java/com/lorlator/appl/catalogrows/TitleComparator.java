package com.lorlator.appl.catalogrows;

import com.lorlator.format.TitleAndIdFormat;

import java.text.Collator;
import java.util.Comparator;

/**
 * <p>
 * This compares catalog rows by their formatted title and ID, using a
 * language-sensitive collator.
 * </p>
 */
class TitleComparator implements Comparator<CatalogRow> {

  final ModuleTitleTable table;

  /**
   * Constructor for the comparator object.
   *
   * @param loMap is the table whose view context supplies the format and locale.
   */
  TitleComparator(final ModuleTitleTable loMap) {
      this.table = loMap;
  }

  /**
   * This is a comparator method to compare two catalog items based on their
   * formatted titles.
   *
   * @param item1 is the first element to compare.
   * @param item2 is the second element to compare.
   */
  @Override
  public final int compare(CatalogRow item1, CatalogRow item2) {

      // Format and locale are read on every comparison, so changes to the view context apply to
      // the next sort.
      final TitleAndIdFormat titleAndIdFormat = table.viewContext.getTitleAndIdFormat();

      // A new collator is made per comparison, so sort order follows the view's locale rather than
      // raw character codes.
      final Collator collator = Collator.getInstance(table.viewContext.getLocale());

      // Both rows must have a context set, or this throws NullPointerException.
      return collator.compare(titleAndIdFormat.format(item1.context.getTitleAndId()),
        titleAndIdFormat.format(item2.context.getTitleAndId()));
  }
}
