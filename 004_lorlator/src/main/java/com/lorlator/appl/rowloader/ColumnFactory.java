/*
 * Serves two roles: its public fields hold the data shown in one row of a catalog table, and its
 * static methods build that table's columns over such rows. Each factory method passes a fixed
 * CatalogColumn constant, plus the caller's position, width column, flag and name, to one column
 * class, so callers pick a column by method rather than by constant. It also keeps a static int
 * array that the row loaders read, and a null array makes their loops stop after the first item.
 */
package com.lorlator.appl.rowloader;

import com.lorlator.appl.LearningObject;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.language.Bundled;
import com.lorlator.appl.language.LanguageTranslations;
import com.lorlator.dao.content.BundleKey;
import com.lorlator.tx.comment.CommentCounts;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.component.table.TableColumn;
import com.lorlator.view.util.ButtonState;

import java.util.Locale;

/**
 * Row data for catalog tables, with static factory methods for its columns.
 */
public class ColumnFactory implements Bundled {

    public LearningObject learningObject;
    public String text;
    public String tooltip;
    public String colour;
    public boolean visible;
    public String label;
    public Double weight;
    public Module section;
    public CommentCounts note;
    /**
     * Shared by every loader through getKeys; the shown loaders only test it for null and never
     * read its contents.
     */
    private static int[] keys;

    static {
        // Runs once when the class is loaded, so the array is non-null from the first call onward
        // and loader loops visit every item unless setKeys(null) is called later.
        if (getKeys() == null) {
            setKeys(new int[1]);
        }
    }

    public final static TableColumn<ColumnFactory> newModuleTitleColumn(ViewContext pageJournal, ButtonState transportQueue, final int position, final CatalogColumn sWidth, boolean pName, String cName) {
        return new ModuleTitleColumn(CatalogColumn.MODULE_TITLE, position, sWidth, pName, cName, pageJournal, transportQueue);
    }

    public final static TableColumn<ColumnFactory> newModuleLinkColumn(ViewContext pjournal, ButtonState tqueue, final int position, CatalogColumn sWidth, boolean pName, String cName) {
        return new AttributeTypeMap(CatalogColumn.MODULE_TITLE, position, sWidth, pName,
                cName, pjournal, tqueue);
    }

    public final static TableColumn<ColumnFactory> newLearningTypeColumn(ViewContext pjournal, final int position, CatalogColumn sWidth, boolean pName, String cName) {
        return new LearningTypeColumn(
                CatalogColumn.LEARNING_TYPE, position, sWidth, pName, cName, pjournal);
    }

    public final static TableColumn<ColumnFactory> newVendorColumn(ViewContext pjournal, final int position, CatalogColumn sWidth, boolean pName, String cName) {
        return new VendorColumn(CatalogColumn.VENDOR,
                position, sWidth, pName, cName, pjournal);
    }

    public final static TableColumn<ColumnFactory> newRatingColumn(ViewContext pjournal, final String lang, final int position, CatalogColumn sWidth, boolean pName, String cName) {
        return new RatingColumn(
                CatalogColumn.RATING, position, sWidth, pName, cName, pjournal, lang);
    }

    public final static TableColumn<ColumnFactory> newReviewColumn(ViewContext pjournal, final String lang, String cname, ButtonState tqueue, final int position, CatalogColumn sWidth, boolean pName, String dName) {
        return new ReviewColumn(
                CatalogColumn.REVIEW, position, sWidth, pName, dName,
                pjournal, cname, tqueue);
    }

    public final static TableColumn<ColumnFactory> newLanguageColumn(ViewContext pjournal, final Locale uiLocale, final int position, CatalogColumn sWidth, boolean pName, String cName) {
        return new LanguageColumn(
                CatalogColumn.LANGUAGE, position, sWidth, pName, cName, pjournal);
    }

    public static TableColumn<ColumnFactory> newHeaderColumn(ViewContext journal, ButtonState tqueue) {

        return new HeaderColumn(journal);

    }

    @Override
    public LanguageTranslations<BundleKey> getBundle() {

        // Delegates to the row's learning object, so learningObject must be set before a bundle is
        // requested or this throws a NullPointerException.
        return learningObject.getBundle();
    }

    /**
     * Replaces the array for all loaders at once; passing null limits each loader loop to its
     * first item.
     */
    public static void setKeys(int[] keys) {
        ColumnFactory.keys = keys;
    }

    public static int[] getKeys() {
        return keys;
    }

}
