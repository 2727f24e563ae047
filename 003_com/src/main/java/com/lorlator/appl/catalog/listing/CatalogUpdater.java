/*
 * Saves submitted catalog item changes through CatalogDao, then emails a notice for each saved
 * item that reports itself notifiable. Both submit methods share one connection and session. The
 * DAO writes with the connection, then notifyItems reads the configured recipient from the
 * session's system configuration, looks up the submitting user and calls sendNotice for each item.
 * No notice is sent when there is no session or system, no recipient, or no matching recipient
 * record.
 */
package com.lorlator.appl.catalog.listing;

import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.user.User;
import com.lorlator.appl.notification.EmailSender;
import com.lorlator.appl.notification.RecipientData;
import com.lorlator.appl.notification.WorkflowSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class CatalogUpdater {

    private final Connection connection;

    private final ContextManager session;

    public CatalogUpdater(Connection connection, ContextManager session) {
        this.connection = connection;
        this.session = session;
    }

    public void submitCatalog(String termName,
                              String catName,
                              Map<String, CatalogItem> itemUpdate,
                              ESignature signature,
                              String userId) {
        CatalogDao database = new CatalogDao(connection);
        Collection<CatalogItem> items = database.saveItems(termName, catName, itemUpdate, signature);
        notifyItems(items, userId, termName, catName);
    }

    public void submitCatalogByName(String termName,
                                    Map<String, CatalogItem> itemSubmission,
                                    ESignature signature,
                                    String userId) {
        CatalogDao database = new CatalogDao(connection);
        Collection<CatalogItem> items = database.saveItems(termName, itemSubmission, signature);
        // No catalog name is known on this path, so the notices carry a null catalog name.
        notifyItems(items, userId, termName, null);
    }

    private final void notifyItems(Collection<CatalogItem> items,
            String userId, String termName, String catName) {
        // Returning early stops a missing session or system from raising a NullPointerException
        // after the items have already been saved.
        if (session == null || session.getSystem() == null)
            return;
        String recipient = session.getSystem().getConfiguration().getRecipient();
        if (!Validate.isBlank(recipient) && RecipientData.exists(connection, recipient)) {
            // The user is looked up once and shared by all notices for this submission.
            User user = User.find(session, connection, userId);
            for(CatalogItem item : items) {
                if (item.isNotifiable())
                    sendNotice(recipient, item, user, termName, catName);
            }
        }
    }

    private void sendNotice(String recipient, CatalogItem item,
                            User user, String termName, String catName) {
        // The access checker is built for the submitting user and passed to the sender along with
        // the session's time zone and locale.
        AccessChecker checker = session.getAccessFactory().forUser(user.getId());
        WorkflowSettings settings = new WorkflowSettings(recipient);
        settings.setItemId(item.getId());
        settings.setUserName(user.getName());
        settings.setItemTitle(item.getTitle());
        settings.setTermName(termName);
        settings.setCatalogName(catName);
        settings.setImmediate(true);
        EmailSender sender = new EmailSender(settings);
        sender.send(connection, session, Collections.emptyList(),
                session.getTimeZone(), session.getLocale(), checker, null);
    }

}
