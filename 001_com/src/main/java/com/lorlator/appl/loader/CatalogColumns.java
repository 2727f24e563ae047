/*
 * Holds the values of one catalog table row in public fields and offers static factories that
 * build the TableColumn for each kind of column. Each factory passes a fixed CatalogColumn
 * constant, followed by the caller's type, width, sortable flag, format and page context, plus
 * extra arguments for some column classes. getBundle delegates to the learning object in the
 * bundle field, so that field must be assigned before translations are read. A static flag records
 * initialization and is set when the class loads.
 */
package com.lorlator.appl.loader;

import com.lorlator.appl.LearningObject;
import com.lorlator.appl.language.Bundled;
import com.lorlator.appl.language.LanguageTranslations;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.dao.content.BundleKey;
import com.lorlator.tx.comment.CommentCounts;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumn;
import com.lorlator.view.component.table.TableColumn;
import com.lorlator.view.util.ButtonState;

import java.util.Locale;

public class CatalogColumns implements Bundled {
    /**
     * Static, so a single value is shared by every row and every factory call.
     */
    private static boolean initialized;
    
    /**
     * These fields are public and mutable; the column classes built below are all typed to this
     * class and can read them.
     */
    public NavPage modelType;
    public LearningObject bundle;
    public String title;
    public String description;
    public String summary;
    public Double rating;
    public String reviewText;
    public CommentCounts comment;
    public boolean enabled;
    
    static {
        // Runs once when the class is loaded, so isInitialized returns true unless
        // setInitialized(false) is called later.
        if (!isInitialized()) setInitialized(true);
    }

    /**
     * Each factory fixes the CatalogColumn passed as the first constructor argument, separate
     * from the caller's type argument. This one and createModuleTitleColumn both fix MODULE_TITLE
     * but build different column classes.
     */
    public static final TableColumn<CatalogColumns> createModuleColumn(ViewContext pageContext, ButtonState listOptions,
            int width, CatalogColumn type, boolean sortable, String format) {
        return new OrganizationLimit(CatalogColumn.MODULE_TITLE, width, type, sortable, format, pageContext, listOptions);
    }

    public static final TableColumn<CatalogColumns> createModuleTitleColumn(ViewContext pageContext, ButtonState listOptions,
            int width, CatalogColumn type, boolean sortable, String format) {
        return new ProgressCache(CatalogColumn.MODULE_TITLE, width, type, sortable, format, pageContext, listOptions);
    }

    public static final TableColumn<CatalogColumns> createLearningTypeColumn(ViewContext pageContext, 
            int width, CatalogColumn type, boolean sortable, String format) {
        // LEARNING_TYPE is fixed here, whatever the caller passes as type.
        return new ReviewHelper(CatalogColumn.LEARNING_TYPE, width, type, sortable, format, pageContext);
    }

    public static final TableColumn<CatalogColumns> createVendorColumn(ViewContext pageContext, 
            int width, CatalogColumn type, boolean sortable, String format) {
        return new DECODED_CACHE(CatalogColumn.VENDOR, width, type, sortable, format, pageContext);
    }

    public static final TableColumn<CatalogColumns> createRatingColumn(ViewContext pageContext, String basePath,
            int width, CatalogColumn type, boolean sortable, String format) {
        // Among the factories, only this one passes basePath on to its column class.
        return new CourseUserMatcher(CatalogColumn.RATING, width, type, sortable, format, pageContext, basePath);
    }

    public static final TableColumn<CatalogColumns> createReviewColumn(ViewContext pageContext,                                        
                                        String basePath, String userNS, ButtonState listOptions,
                                                                int width, CatalogColumn type, boolean sortable, String format) {
        // The review column also receives the user namespace and list options, in that order,
        // after the page context.
        return new CourseUserFinder(CatalogColumn.REVIEW, width, type, sortable, format, pageContext, userNS, listOptions);
    }

    public static final TableColumn<CatalogColumns> createLanguageColumn(ViewContext pageContext, Locale locale,
            int width, CatalogColumn type, boolean sortable, String format) {
        // The LANGUAGE constant is fixed; the column is built from the same six values as the
        // vendor column.
        return new ReportFlags(CatalogColumn.LANGUAGE, width, type, sortable, format, pageContext);
    }
    
    public static TableColumn<CatalogColumns> createItemColumn(ViewContext pageContext, ButtonState listOptions) {
        // LimitRule is built from the page context alone and receives no CatalogColumn constant,
        // width, sort flag or format.
        return new LimitRule(pageContext);
    }
    
    @Override
    public LanguageTranslations<BundleKey> getBundle() {
        // A null bundle field makes this throw NullPointerException.
        return bundle.getBundle();
    }
    
    public static void setInitialized(boolean isInitialized) {
        initialized = isInitialized;
    }
    
    public static boolean isInitialized() {
        return initialized;
    }
    
    public static boolean isNotInitialized() {
        return !isInitialized();
    }
}
