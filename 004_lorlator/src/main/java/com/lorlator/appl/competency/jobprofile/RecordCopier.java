/*
 * Copies a job profile record to a new name. It loads the original, builds a JobProfile with the
 * new name, and resolves the alternate and local names for the record's language. It then saves
 * the copy, renames the old record, and copies the backup bundle. renameRecord separately moves
 * the attribute rows from the old name to the new one.
 */
package com.lorlator.appl.competency.jobprofile;

import com.google.common.base.Throwables;
import com.lorlator.appl.action.ActionSession;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.language.BackupBundle;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.PageHeaderWriter;
import com.lorlator.dao.competency.AttributeDao;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.model.competency.JobProfile;
import com.lorlator.util.StringUtils2;

import java.sql.Connection;
import java.util.ResourceBundle;

public class RecordCopier {

    private final Connection connection;
    private final String sessionId;

    public RecordCopier(Connection con, String session, ResourceBundle bundle) {
        connection = con;
        sessionId = session;
    }

    public JobProfile copyRecordWithName(String oldName, String newName, PageHeaderWriter messageWriter,
        PermittedObjectPool securePool, AccessContext securityContext, ActionSession session) {

        JobProfile orig = JobProfileDao.findOne(connection, oldName);
        // Copies every field except the name unchanged; altName and localName go through
        // language-specific lookups first.
        JobProfile copyProp = new JobProfile(orig.languageId, newName,
            resolveAltValue(orig.languageId, orig.altName), orig.description, orig.jobFamily,
            orig.category, resolveValue(orig.languageId, orig.localName), orig.level, orig.grade, orig.status,
            orig.owner, orig.organization, orig.location,
            orig.jobCode, orig.getKeywords(), orig.getCreatedBy(), orig.getCreatedOn(), orig.getModifiedBy(),
            orig.getModifiedOn(), orig.getEffectiveFrom(),
            orig.getEffectiveTo(), orig.getExternalId(), orig.getSourceSystem(), orig.getNotes(), orig.getVisibility(),
            orig.getApprovalState());

        JobProfileDao.saveRecord(connection, copyProp, sessionId, messageWriter,
            securePool, securityContext, session);
        // Runs after saveRecord, so the copy already exists when the rename and the bundle copy
        // happen.
        JobProfileDao.rename(connection, oldName, newName);

        BackupBundle backup = new BackupBundle(connection, messageWriter, securePool, securityContext, session);
        try {
            // Copies the backup-bundle entries from the old name to the new one, using this
            // copier's session id.
            backup.copy(oldName, newName, null, true, sessionId);
        } catch (MessageException e) {
            // Throwables.propagate rethrows the MessageException unchecked and wraps it if it is
            // checked, so callers of copyRecordWithName never see a checked exception.
            Throwables.propagate(e);
        }
        return copyProp;
    }

    public void renameRecord(String oldName, String newName) {
        (new AttributeDao(connection)).renameJobProfile(oldName, newName);
    }

    /**
     * Shortens the value with truncate at a limit of 85, looks up the local name for that
     * language, and returns the shortened input when the lookup gives an empty result.
     */
    private String resolveValue(int lang, String preliminaryValue) {
        preliminaryValue = StringUtils2.truncate(preliminaryValue, 85);
        return StringUtils2.defaultIfEmpty(JobProfileDao.lookupLocalName(connection, lang, preliminaryValue),
            preliminaryValue);
    }

    /**
     * Works like resolveValue but uses the alternate-name lookup; the same limit of 85 applies
     * before the lookup.
     */
    private String resolveAltValue(int lang, String preliminaryValue) {
        preliminaryValue = StringUtils2.truncate(preliminaryValue, 85);
        return StringUtils2.defaultIfEmpty(JobProfileDao.lookupAltName(connection, lang, preliminaryValue),
            preliminaryValue);
    }

}
