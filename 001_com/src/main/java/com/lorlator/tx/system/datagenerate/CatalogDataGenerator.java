/*
 * Generates catalog data through a shared set of collaborators fixed at construction:
 * generateCatalog builds the named catalog in the session locale, and the other public methods
 * fetch an academy's ids over the connection and generate or publish one entry per id. Each loop
 * calls Condition once before iterating, and a non-zero result limits it to the first id. Course
 * publishing goes through publishLearningObject inside the held transaction context.
 */
package com.lorlator.tx.system.datagenerate;

import com.lorlator.appl.Course;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.catalog.CatalogItemLookup;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.CourseDao;
import com.lorlator.dao.appl.course.CourseRecordDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.errors.DeleteException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.SetLearningObject;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CatalogDataGenerator {
    private TransactionContext transactionContext;
    private Connection connection;
    private ContextManager dataContext;
    private UserSession dataService;
    private UserAssignment user;
    private Catalog catalog;


    public CatalogDataGenerator(
            TransactionContext transactionContext, Connection connection,
            ContextManager dataContext, UserSession dataService,
            UserAssignment user, Catalog catalog) {
        this.transactionContext = transactionContext;
        this.connection = connection;
        this.dataContext = dataContext;
        this.dataService = dataService;
        this.user = user;
        this.catalog = catalog;
    }

    public void generateCatalog(String name) throws LocalizedException {
            //Generate the catalog with the given name
        catalog.generate(this.dataContext, this.dataService, name, this.dataService.getLocale());
    }


    /**
     * Returns the count of ids found, not handled: with five ids and a non-zero flag it still
     * returns 5 after generating one item.
     */
    public int generateCatalogItems(String academyName) throws DeleteException, LocalizedException {

        int exitNow = Condition.check();
        Collection ids = CatalogItemLookup.findIds(
                this.connection, academyName);
        for (Iterator it = ids.iterator(); it.hasNext();) {
            String id = (String) it.next();
            this.catalog.generate(this.dataContext, this.dataService, this.user, id);
            // A non-zero flag stops after the first item
            if (exitNow != 0) {
                break;
            }
        }

        return ids.size();
    }

    /**
     * Ids come from CourseRecordDao, and each one is published as a course rather than generated
     * as a catalog item; nothing is returned.
     */
    public void generateCourses(String academyName) {
        int exitNow = Condition.check();
        List ids = CourseRecordDao.findIds(
                this.connection, academyName);
        for (Iterator it = ids.iterator(); it.hasNext();) {
            String id = (String) it.next();
            this.publishLearningObject(id);
            if (exitNow != 0) {
                break;
            }
        }
    }

    public int generateCoursesInBatches(String academyName) {
        List ids = CourseDao.findIds(
                this.connection, academyName);
        int exitNow = Condition.check();
        // Publish the courses in reverse order
        Collections.reverse(ids);
        for (Iterator it = ids.iterator(); it.hasNext();) {
            String id = (String) it.next();
            this.publishLearningObject(id);
            if (exitNow != 0) {
                break;
            }
        }

        // Integer division of the full id count, whatever the loop published: 27 ids give 2, and
        // fewer than 13 give 0.
        return ids.size() / 13;
    }

    /**
     * Loads the course through the session's item service, then passes SetLearningObject an empty
     * first argument, the course, null and the translation for the course's own default locale.
     */
    private void publishLearningObject(String id) {
        Course item = this.dataService.getItemService().getItem(this.connection, id);

        LearningObject translation = item.getTranslation(
                item.getDefaultLocale());
        new SetLearningObject().execute(
                "",
                this.transactionContext,
                item,
                null,
                translation);
    }
}
