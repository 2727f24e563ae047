package com.lorlator.appl.loader;

import com.lorlator.appl.LearningObject;
import com.lorlator.appl.language.LocalizedItem;
import com.lorlator.appl.language.MessageBundle;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.dao.order.FieldLimits;
import com.lorlator.tx.comment.Comment;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogviewer.CatalogColumnType;
import com.lorlator.view.component.table.ColumnSpec;
import com.lorlator.view.util.CourseListOptions;

import java.util.Locale;

public class CatalogColumns implements LocalizedItem {
    /**
     * Static and shared by every instance and caller. The static block below sets it to true when
     * the class loads, so it reads false only after setInitialized(false).
     */
    private static boolean initialized;
    
    public NavPage modelType;
    public LearningObject bundle;
    public String title;
    public String description;
    public String summary;
    public Double rating;
    public String reviewText;
    public Comment comment;
    public boolean enabled;
    
    static {
        if (!isInitialized()) setInitialized(true);
    }

    /**
     * Each factory fixes the CatalogColumnType passed as the first constructor argument, separate
     * from the caller's type argument. This one and createModuleTitleColumn both fix MODULE_TITLE
     * but build different column classes.
     */
    public static final ColumnSpec<CatalogColumns> createModuleColumn(ViewContext pageContext, CourseListOptions listOptions,
            int width, CatalogColumnType type, boolean sortable, String format) {
        return new OrganizationLimit(CatalogColumnType.MODULE_TITLE, width, type, sortable, format, pageContext, listOptions);
    }

    public static final ColumnSpec<CatalogColumns> createModuleTitleColumn(ViewContext pageContext, CourseListOptions listOptions,
            int width, CatalogColumnType type, boolean sortable, String format) {
        return new ProgressCache(CatalogColumnType.MODULE_TITLE, width, type, sortable, format, pageContext, listOptions);
    }

    /**
     * Unlike the module factories, this one takes no list options.
     */
    public static final ColumnSpec<CatalogColumns> createLearningTypeColumn(ViewContext pageContext, 
            int width, CatalogColumnType type, boolean sortable, String format) {
        return new ReviewHelper(CatalogColumnType.LEARNING_TYPE, width, type, sortable, format, pageContext);
    }

    public static final ColumnSpec<CatalogColumns> createVendorColumn(ViewContext pageContext, 
            int width, CatalogColumnType type, boolean sortable, String format) {
        return new DECODED_CACHE(CatalogColumnType.VENDOR, width, type, sortable, format, pageContext);
    }

    /**
     * basePath is forwarded to the rating column.
     */
    public static final ColumnSpec<CatalogColumns> createRatingColumn(ViewContext pageContext, String basePath,
            int width, CatalogColumnType type, boolean sortable, String format) {
        return new CourseUserMatcher(CatalogColumnType.RATING, width, type, sortable, format, pageContext, basePath);
    }

    /**
     * The column receives userNS and the list options along with the common settings.
     */
    public static final ColumnSpec<CatalogColumns> createReviewColumn(ViewContext pageContext,                                        
                                        String basePath, String userNS, CourseListOptions listOptions,
                                                                int width, CatalogColumnType type, boolean sortable, String format) {
        return new CourseUserFinder(CatalogColumnType.REVIEW, width, type, sortable, format, pageContext, userNS, listOptions);
    }

    /**
     * The column is built from the page context and the common settings only.
     */
    public static final ColumnSpec<CatalogColumns> createLanguageColumn(ViewContext pageContext, Locale locale,
            int width, CatalogColumnType type, boolean sortable, String format) {
        return new ReportFlags(CatalogColumnType.LANGUAGE, width, type, sortable, format, pageContext);
    }
    
    /**
     * Carries no width, type, sort or format; the column takes only the page context.
     */
    public static ColumnSpec<CatalogColumns> createItemColumn(ViewContext pageContext, CourseListOptions listOptions) {
        return new LimitRule(pageContext);
    }
    
    /**
     * Delegates to the bundle field, so that field must be set before this is called.
     */
    @Override
    public MessageBundle<FieldLimits> getBundle() {
        return bundle.getBundle();
    }
    
    public static void setInitialized(boolean flag) {
        initialized = flag;
    }
    
    public static boolean isInitialized() {
        return initialized;
    }
    
    public static boolean isNotInitialized() {
        return !isInitialized();
    }
}
