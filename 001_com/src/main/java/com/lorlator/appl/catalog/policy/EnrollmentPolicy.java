/*
 * Holds one enrollment policy as a cached, persistent record: display fields, permission and
 * requirement flags, and a set of template document uids, each paired with text resolved from that
 * document. Each of insert, load, sqlSave and sqlDelete binds or reads the fields in a fixed
 * positional order against SQL text produced by decodeString, keyed by policyId throughout. Load,
 * insert and sqlSave also call resolveTemplates, which uses the context and resolver captured at
 * construction or restored by readObject or initContext. decodeString reads tables that the static
 * initializer fills, so every SQL constant is derived there before any instance exists. The
 * remaining methods reach steps, assignments and signers by delegating with policyId.
 */
package com.lorlator.appl.catalog.policy;

import com.lorlator.hierarchy.ResultSetReader;
import com.lorlator.hierarchy.StatementBinder;
import com.lorlator.hierarchy.Statistics;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.cache.CachedObject;
import com.lorlator.appl.cache.ObjectCache;
import com.lorlator.appl.document.SignerDetails;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.policy.PolicyDetailDao;
import com.lorlator.dao.appl.catalog.policy.PolicyLookupDao;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.layout.base.Layout2;
import com.lorlator.objects.ObjectType;
import com.lorlator.persistence.AppException;
import com.lorlator.persistence.DeleteException;
import com.lorlator.persistence.bean.Identifiable;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Identity is policyId alone: primaryKey, getObjectId, removeFromCache and the key parameter of
 * every statement all read the current value of that field, so changing it with setPolicyId after
 * the object is cached means removeFromCache removes under the new value.
 */
public final class EnrollmentPolicy extends CachedObject implements Identifiable, SignatureInfo {

    /**
     * Serialization writes the non-transient fields only; context and resolver are transient and
     * are rebuilt by readObject, so a deserialized instance depends on the current context of the
     * reading thread.
     */
    private static final long serialVersionUID = 9222120754483290460L;
    /**
     * Audit fields: insert stamps createdDate itself but takes createdByUid from whatever the
     * caller set, sqlSave stamps lastUpdatedDate, and load reads all four back from result columns
     * 18 to 21.
     */
    private String createdByUid = null;
    private Timestamp createdDate = null;
    private String lastUpdatedByUid = null;
    private Timestamp lastUpdatedDate = null;

    /**
     * Assigned once in the static initializer, like selectSql and updateSql, after the string
     * tables are filled; it is public, so other classes read it as a ready constant.
     */
    public static final String countSql;
    /**
     * Read by load, which takes the result columns by position 1 to 25; any change to this query's
     * column list must be matched in load.
     */
    private static final String selectSql;
    private static final String updateSql;

    private String policyId;
    /**
     * Both default to the empty string, but load can store null from the column, so getName and
     * getDescription guard null again.
     */
    private String name = "";
    private String description = "";
    /**
     * Defaults apply only to an instance that is never loaded: enabled and signatureRequired start
     * true and the other flags start false, and load overwrites every one of them from the row.
     */
    private boolean enabled = true;

    // The template fields hold document uids; the *Text fields hold the
    // text resolved from those documents.
    private String signatureTemplate;
    private String signatureTemplateText;

    /**
     * Only resolveTemplates and the package-level assign methods write the text fields; the uid
     * setters never touch them, so a text field keeps its old value after its uid is changed until
     * templates are resolved again.
     */
    private String documentTemplate;
    private String documentTemplateText;

    private String consentTemplate;
    private String auditTemplate;

    private String auditTemplateText;
    private String consentTemplateText;
    private String kickoffTemplate;
    private String kickoffTemplateText;

    /**
     * The three allow flags are bound with StatementBinder.setBoolean in insert and sqlSave and
     * read with ResultSetReader.getBoolean in load.
     */
    private boolean allowDelegate = false;
    private boolean allowUpdate = false;
    private boolean allowCancel = false;
    private String initialsTemplate;
    private String initialsTemplateText;
    /**
     * signatureRequired, witnessRequired and autoSend are written as BooleanStrings strings,
     * unlike the other flags, yet load reads them with ResultSetReader.getBoolean; keep each
     * column's write form the same in insert and sqlSave.
     */
    private boolean signatureRequired = true;
    private boolean witnessRequired = false;

    private boolean notify = false;

    private boolean autoSend = false;

    /**
     * Captured from ContextManager.current() in the constructor and passed to SignerDetails.load
     * and loadDetail; it can be null if no context is current when the object is built or
     * deserialized.
     */
    private transient ContextManager context;

    private String remarks = "";

    private String confirmationTemplate;
    private String confirmationTemplateText;

    private String reviewTemplate;
    private String reviewTemplateText;

    /**
     * Passed to every SignerDetails.load call in resolveTemplates; the constructor receives it,
     * while readObject and initContext take it from the context.
     */
    private transient Layout2 resolver;

    /**
     * Null until load or reloadDetail runs; after either, loadDetail guarantees a non-null value.
     */
    private PolicyDetail detail;

    /**
     * Part of SignatureInfo; both values are written by insert and sqlSave and read back by load
     * as columns 22 and 23.
     */
    private String updateMeaning;
    private String updaterLegalName;

    /**
     * The cache comes from the current context when there is one; otherwise it stays null and
     * removeFromCache does nothing for this instance.
     */
    public EnrollmentPolicy(String policyId, Layout2 resolver) {
        super(ContextManager.current() != null ? ContextManager.current().getCache() : null);
        this.policyId = policyId;
        context = ContextManager.current();
        this.resolver = resolver;
    }

    /**
     * Used by CachedObject as this object's cache key.
     */
    @Override
    protected final String primaryKey() {
        return policyId;
    }

    public final String getPolicyId() {
        return this.policyId;
    }

    /**
     * @param policyId
     *            The policyId
     */
    public final void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public String getName() {
        // load can leave name null, so this guard keeps callers from seeing null.
        return name == null ? "" :  name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return (description == null) ?  "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return Returns the documentTemplate.
     */
    public String getDocumentTemplate() {
        // Returns "" when unset; the field itself may be null after setDocumentTemplate, load or a
        // failed resolve.
        return (documentTemplate == null) ? "" : documentTemplate;
    }

    public String getDocumentTemplateText() {
        return (documentTemplateText == null) ? "" : documentTemplateText;
    }

    /**
     * @param documentTemplate
     *            The documentTemplate to set.
     */
    public void setDocumentTemplate(String documentTemplate) {
        // A blank value clears the document.
        if (documentTemplate != null && documentTemplate.trim().equals("")) {
            this.documentTemplate = null;
        } else {
            this.documentTemplate = documentTemplate;
        }
    }


    public String getConsentTemplate() {
        return (consentTemplate == null) ? "" : consentTemplate;
    }

    public String getAuditTemplate() {
        // Unlike most template getters this returns the raw field, which can be null; insert binds
        // this getter directly.
        return auditTemplate;
    }

    public void setAuditTemplate(String auditTemplate) {
        this.auditTemplate = auditTemplate;
    }

    public String getAuditTemplateText() {
        return (auditTemplateText == null) ? "" : auditTemplateText;
    }

    public String getKickoffTemplate() {
        // Returns the raw field, which can be null, as with getAuditTemplate; insert binds it
        // directly.
        return kickoffTemplate;
    }

    public void setKickoffTemplate(String kickoffTemplate) {
        this.kickoffTemplate = kickoffTemplate;
    }

    public String getKickoffTemplateText() {
        // defaultString turns a null text into the empty string.
        return StringUtils.defaultString(kickoffTemplateText, "");
    }

    /**
     * The text version of the consent document.
     *
     * @return The consent document in plain text.
     */
    public String getConsentTemplateText() {
        return (consentTemplateText == null) ? "" : consentTemplateText;
    }

    /**
     * @param consentTemplate
     *            The consentTemplate to set.
     */
    public void setConsentTemplate(String consentTemplate) {
        // Same rule as setDocumentTemplate: whitespace-only input is stored as null, any other
        // value as given.
        if (consentTemplate != null && consentTemplate.trim().equals("")) {
            this.consentTemplate = null;
        } else {
            this.consentTemplate = consentTemplate;
        }
    }

    public String getInitialsTemplate() {
        return (initialsTemplate == null) ? "" : initialsTemplate;
    }

    public void setInitialsTemplate(String initialsTemplate) {
        // Null and whitespace-only input both become "", so after this setter the field is never
        // null; load can still store null from the row.
        if (initialsTemplate == null || initialsTemplate.trim().equals("")) {
            this.initialsTemplate = "";
        } else {
            this.initialsTemplate = initialsTemplate;
        }
    }

    public String getInitialsTemplateText() {
        return (initialsTemplateText == null) ? "" : initialsTemplateText;
    }

    public String getSignatureTemplateText() {
        return (signatureTemplateText == null) ? "" : signatureTemplateText;
    }

    /**
     * @return Returns the signatureTemplate.
     */
    public String getSignatureTemplate() {
        return (signatureTemplate == null) ? "" : signatureTemplate;
    }

    public void setSignatureTemplate(String signatureTemplate) {
        // Same normalization as setInitialsTemplate: null or whitespace-only input is stored as
        // "".
        if (signatureTemplate == null || signatureTemplate.trim().equals("")) {
            this.signatureTemplate = "";
        } else {
            this.signatureTemplate = signatureTemplate;
        }
    }

    public boolean isAllowDelegate() {
        return this.allowDelegate;
    }

    public void setAllowDelegate(boolean delegate) {
        this.allowDelegate = delegate;
    }

    public boolean isAllowUpdate() {
        return this.allowUpdate;
    }

    public void setAllowUpdate(boolean allowUpdate) {
        this.allowUpdate = allowUpdate;
    }

    public boolean isAllowCancel() {
        return this.allowCancel;
    }

    public void setAllowCancel(boolean cancel) {
        this.allowCancel = cancel;
    }

    public String getConfirmationTemplate() {
        return (confirmationTemplate == null) ? "" : confirmationTemplate;
    }

    public String getConfirmationTemplateText() {
        return (confirmationTemplateText == null) ? "" : confirmationTemplateText;
    }

    /**
     * 确认文档模板
     *
     * @param confirmationTemplate
     *            The confirmationTemplate to set.
     */
    public void setConfirmationTemplate(String confirmationTemplate) {
        // Whitespace-only input is stored as null; null stays null.
        if (confirmationTemplate != null && confirmationTemplate.trim().equals("")) {
            this.confirmationTemplate = null;
        } else {
            this.confirmationTemplate = confirmationTemplate;
        }
    }

    public String getReviewTemplate() {
        return (reviewTemplate == null) ? "" : reviewTemplate;
    }

    public String getReviewTemplateText() {
        return (reviewTemplateText == null) ? "" : reviewTemplateText;
    }

    /**
     * 回顾文档模板
     *
     * @param reviewTemplate
     *            The reviewTemplate to set.
     */
    public void setReviewTemplate(String reviewTemplate) {
        // Same blank-to-null rule as the other document setters; setReviewTemplateId writes the
        // same field without this normalization.
        if (reviewTemplate != null && reviewTemplate.trim().equals("")) {
            this.reviewTemplate = null;
        } else {
            this.reviewTemplate = reviewTemplate;
        }
    }

    /**
     * Resolves the text of every template document that is set. A template
     * whose document cannot be loaded is logged and cleared.
     *
     * @param cn
     *            The database connection
     */
    public final void resolveTemplates(Connection cn) {
        // Each template is resolved in its own try block, in the order kickoff, signature,
        // document, consent, audit, initials, confirmation and review, so one document that fails
        // to load does not stop the rest. A blank uid is skipped and its text field is left as it
        // was.
        try {
            if (!Validate.isBlank(kickoffTemplate)) {
                kickoffTemplateText = SignerDetails.load(context, cn, kickoffTemplate, resolver).getText();
            }
        } catch (AppException ex) {
            // The log line carries the policyId and the failing uid, joined by two fixed strings
            // from decodeString.
            AbstractLogger.getLogger().error(decodeString(541, 28485) + policyId + decodeString(538, 19637) + kickoffTemplate);
            // Only the uid is cleared; the matching text field keeps any earlier value. Because
            // insert and sqlSave bind their parameters before calling this method, a uid cleared
            // here is written to the database only by a later save.
            kickoffTemplate = null;
        }
        try {
            if (!Validate.isBlank(signatureTemplate)) {
                signatureTemplateText = SignerDetails.load(context, cn, signatureTemplate, resolver).getText();
            }
        } catch (AppException ex) {
            AbstractLogger.getLogger().error(decodeString(541, 28485) + policyId + decodeString(538, 19637) + signatureTemplate);
            signatureTemplate = null;
        }
        try {
            if (!Validate.isBlank(documentTemplate)) {
                documentTemplateText = SignerDetails.load(context, cn, documentTemplate, resolver).getText();
            }
        } catch (AppException ex) {
            AbstractLogger.getLogger().error(decodeString(541, 28485) + policyId + decodeString(538, 19637) + documentTemplate);
            documentTemplate = null;
        }
        try {
            if (!Validate.isBlank(consentTemplate)) {
                consentTemplateText = SignerDetails.load(context, cn, consentTemplate, resolver).getText();
            }
        } catch (AppException ex) {
            AbstractLogger.getLogger().error(decodeString(541, 28485) + policyId + decodeString(538, 19637) + consentTemplate);
            consentTemplate = null;
        }
        try {
            if (!Validate.isBlank(auditTemplate)) {
                auditTemplateText = SignerDetails.load(context, cn, auditTemplate, resolver).getText();
            }
        } catch (AppException ex) {
            AbstractLogger.getLogger().error(decodeString(541, 28485) + policyId + decodeString(538, 19637) + auditTemplate);
            auditTemplate = null;
        }
        try {
            if (!Validate.isBlank(initialsTemplate)) {
                initialsTemplateText = SignerDetails.load(context, cn, initialsTemplate, resolver).getText();
            }
        } catch (AppException ex) {
            AbstractLogger.getLogger().error(decodeString(541, 28485) + policyId + decodeString(538, 19637) + initialsTemplate);
            initialsTemplate = null;
        }
        try {
            if (!Validate.isBlank(confirmationTemplate)) {
                confirmationTemplateText = SignerDetails.load(context, cn, confirmationTemplate, resolver).getText();
            }
        } catch (AppException ex) {
            AbstractLogger.getLogger().error(decodeString(541, 28485) + policyId + decodeString(538, 19637) + confirmationTemplate);
            confirmationTemplate = null;
        }
        try {
            if (!Validate.isBlank(reviewTemplate)) {
                reviewTemplateText = SignerDetails.load(context, cn, reviewTemplate, resolver).getText();
            }
        } catch (AppException ex) {
            AbstractLogger.getLogger().error(decodeString(541, 28485) + policyId + decodeString(538, 19637) + reviewTemplate);
            reviewTemplate = null;
        }
    }


    public final String getRemarks() {
        // defaultString maps a null remarks value to "", while setRemarks stores exactly what it
        // is given.
        return StringUtils.defaultString(remarks);
    }

    public final void setRemarks(String remarks) {
        // Stored as given; only load trims remarks.
        this.remarks = remarks;
    }

    public final boolean isSignatureRequired() {
        return this.signatureRequired;
    }

    public final void setSignatureRequired(boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    public final boolean isWitnessRequired() {
        return this.witnessRequired;
    }

    public final void setWitnessRequired(boolean witnessRequired) {
        this.witnessRequired = witnessRequired;
    }

    public final boolean isAutoSend() {
        return this.autoSend;
    }

    public final void setAutoSend(boolean autoSend) {
        this.autoSend = autoSend;
    }

    public final boolean isNotify() {
        return this.notify;
    }

    public final void setNotify(boolean notify) {
        this.notify = notify;
    }

    public String getCreatedByUid() {
        // insert binds this value as the creator but does not fill it in, so it must be set before
        // insert.
        return createdByUid;
    }

    public Timestamp getCreatedDate() {
        return createdDate;
    }

    @Override
    public String getLastUpdatedByUid() {
        return lastUpdatedByUid;
    }

    @Override
    public Timestamp getLastUpdatedDate() {
        return lastUpdatedDate;
    }


    public String getReviewTemplateId(){
        // Returns the same field as getReviewTemplate, but without the null-to-empty guard.
        return reviewTemplate;
    }

    public void setReviewTemplateId(String reviewTemplateId){
        // Writes reviewTemplate directly, skipping the blank-to-null rule in setReviewTemplate.
        this.reviewTemplate = reviewTemplateId;
    }

    public void setCreatedByUid(String createdByUid) {
        this.createdByUid = createdByUid;
    }

    public void setCreatedDate(Timestamp createdOn) {
        this.createdDate = createdOn;
    }

    @Override
    public void setLastUpdatedByUid(String lastUpdatedByUid) {
        this.lastUpdatedByUid = lastUpdatedByUid;
    }

    @Override
    public void setLastUpdatedDate(Timestamp lastUpdatedOn) {
        this.lastUpdatedDate = lastUpdatedOn;
    }

    @Override
    public void setUpdateMeaning(String updateMeaning) {
        // Stored only in memory until the next insert or sqlSave binds it.
        this.updateMeaning = updateMeaning;
    }

    @Override
    public String getUpdateMeaning() {
        return this.updateMeaning;
    }

    @Override
    public void setUpdaterLegalName(String updaterLegalName) {
        this.updaterLegalName = updaterLegalName;
    }
    @Override
    public String getUpdaterLegalName() {
        return this.updaterLegalName;
    }

    private void setSignatureTemplateText(String signatureTemplateText) {
        // The private text setters are reached only through the static assign methods below.
        this.signatureTemplateText = signatureTemplateText;
    }

    private void setDocumentTemplateText(String documentTemplateText) {
        this.documentTemplateText = documentTemplateText;
    }

    private void setKickoffTemplateText(String kickoffTemplateText) {
        this.kickoffTemplateText = kickoffTemplateText;
    }

    private void setAuditTemplateText(String auditTemplateText) {
        this.auditTemplateText = auditTemplateText;
    }

    private void setConsentTemplateText(String consentTemplateText) {
        this.consentTemplateText = consentTemplateText;
    }

    private void setInitialsTemplateText(String initialsTemplateText) {
        this.initialsTemplateText = initialsTemplateText;
    }

    private void setConfirmationTemplateText(String confirmationTemplateText) {
        this.confirmationTemplateText = confirmationTemplateText;
    }

    private void setReviewTemplateText(String reviewTemplateText) {
        this.reviewTemplateText = reviewTemplateText;
    }

    public PolicyDetail getDetail() {
        return this.detail;
    }

    private final void loadDetail(ContextManager cm, Connection cn) {
        // When no detail row exists for this policyId, a fresh PolicyDetail is built instead, so
        // detail is never null once this method has run.
        PolicyDetail pd = PolicyDetailDao.find(cm, cn, policyId);
        if (pd == null) {
            pd = new PolicyDetail(policyId);
        }
        detail = pd;
    }

    /**
     * This method makes sure that people see a value in the policyId field even
     * if they didn't explicitly set one.
     *
     * @return The bean's locator.
     */
    public final String getDisplayId() {
        final String tmps = this.getPolicyId();
        // A blank or null policyId shows a fixed string from decodeString in its place; a
        // non-blank id is returned unchanged.
        return StringUtils.isBlank(tmps) ? decodeString(539, 846) : tmps;
    }

    /**
     * 判断该政策下是否有步骤
     *
     * @param cn
     *            The database connection
     * @return 是否有步骤。
     */
    public final boolean isInUse(Connection cn) {
        // True when countSteps reports at least one step.
        return countSteps(cn) > 0;
    }

    @Override
    public void removeFromCache() {
        // The cache is null when no context was current at construction or deserialization, so the
        // guard prevents a NullPointerException.
        if (this.cache != null) {
            this.cache.remove(policyId);
        }
    }

    // Package-level accessors for the private setters
    static void assignDocumentTemplateText(EnrollmentPolicy instance, String text) {
        // These static methods let code in the same package set resolved text directly, without
        // going through resolveTemplates and its document loads.
        instance.setDocumentTemplateText(text);
    }
    static void assignConsentTemplateText(EnrollmentPolicy instance, String text) {
        instance.setConsentTemplateText(text);
    }
    static void assignInitialsTemplateText(EnrollmentPolicy instance, String text) {
        instance.setInitialsTemplateText(text);
    }
    static void assignSignatureTemplateText(EnrollmentPolicy instance, String text) {
        instance.setSignatureTemplateText(text);
    }
    static void assignConfirmationTemplateText(EnrollmentPolicy instance, String text) {
        instance.setConfirmationTemplateText(text);
    }
    static void assignReviewTemplateText(EnrollmentPolicy instance, String text) {
        instance.setReviewTemplateText(text);
    }
    static void assignAuditTemplateText(EnrollmentPolicy instance, String text) {
        instance.setAuditTemplateText(text);
    }
    static void assignKickoffTemplateText(EnrollmentPolicy instance, String text) {
        instance.setKickoffTemplateText(text);
    }
    static void reloadDetail(EnrollmentPolicy instance, ContextManager cm, Connection cn) {
        // Runs loadDetail for the given instance with a caller-supplied context, which need not be
        // the instance's own.
        instance.loadDetail(cm, cn);
    }

    /**
     * Check to make sure that we haven't already used this name.
     *
     * @param cn
     *            The database connection
     * @param name
     *            The name to try
     */
    private final void ensureUnique(Connection cn, String name) {
        // Looks up which policy currently holds this name.
        final String id = new PolicyLookupDao(cn).findIdByName(name);
        // A null id means the name is free, and the same id means this policy already owns it, so
        // saving with an unchanged name passes; any other id throws an IllegalArgumentException
        // with no message.
        if (id != null && !id.equals(this.policyId)) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final void insert(Connection cn) {
        // ensureUnique runs inside this try, but its IllegalArgumentException is not a
        // SQLException, so it propagates unchanged.
        try {
            this.ensureUnique(cn, this.name);
            // The statement takes 26 positional parameters in the order bound below, with policyId
            // first and kickoffTemplate last.
            final String insertSql = decodeString(543, -9857);
            final PreparedStatement stmt = cn.prepareStatement(insertSql);
            try {
                // A running index means a new column is added by inserting its bind at the
                // matching place in the sequence; every later position then shifts by one.
                int paramIndex = 1;
                stmt.setString(paramIndex++, this.policyId);
                stmt.setString(paramIndex++, this.name);
                stmt.setString(paramIndex++, this.description);
                StatementBinder.setBoolean(stmt, paramIndex++, enabled);
                stmt.setString(paramIndex++, this.documentTemplate);
                stmt.setString(paramIndex++, this.consentTemplate);
                StatementBinder.setBoolean(stmt, paramIndex++, this.allowDelegate);
                StatementBinder.setBoolean(stmt, paramIndex++, this.allowUpdate);
                StatementBinder.setBoolean(stmt, paramIndex++, this.allowCancel);
                stmt.setString(paramIndex++, this.initialsTemplate);
                stmt.setString(paramIndex++, this.signatureTemplate);
                stmt.setString(paramIndex++, BooleanStrings.valueOf(signatureRequired));
                stmt.setString(paramIndex++, BooleanStrings.valueOf(this.witnessRequired));
                stmt.setString(paramIndex++, BooleanStrings.valueOf(this.autoSend));
                StatementBinder.setBoolean(stmt, paramIndex++, this.notify);
                stmt.setString(paramIndex++, this.remarks);
                stmt.setString(paramIndex++, this.confirmationTemplate);
                stmt.setString(paramIndex++, this.reviewTemplate);

                // Stamped in memory before the statement runs, so the field stays set even when
                // executeUpdate then fails.
                this.createdDate = new Timestamp(System.currentTimeMillis());
                stmt.setString(paramIndex++, this.createdByUid);
                stmt.setTimestamp(paramIndex++, this.createdDate);
                stmt.setString(paramIndex++, this.getLastUpdatedByUid());
                stmt.setTimestamp(paramIndex++, this.getLastUpdatedDate());
                stmt.setString(paramIndex++, this.getUpdateMeaning());
                stmt.setString(paramIndex++, this.getUpdaterLegalName());
                stmt.setString(paramIndex++, this.getAuditTemplate());
                stmt.setString(paramIndex++, this.getKickoffTemplate());
                // Runs after every parameter is bound, so it fills the text fields without
                // changing what this insert writes.
                this.resolveTemplates(cn);

                stmt.executeUpdate();
            } finally {
                // Closing in finally releases the statement whether the update succeeds or throws.
                stmt.close();
            }

            // The settings and detail rows for this policyId are created only after the policy
            // row's executeUpdate has returned.
            CatalogSettings.create(cn, this.policyId);

            PolicyDetailDao.insert(cn, this.policyId);

        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public final void load(Connection cn) {
        // The counter is bumped before the query runs, so failed loads are counted too.
        Statistics.enrollmentPolicies.loadCount.incrementAndGet();
        try {
            // Query based on the primary key
            final PreparedStatement stmt = cn.prepareStatement(selectSql);
            try {
                stmt.setString(1, this.policyId);
                final ResultSet rs = stmt.executeQuery();
                try {
                    // Only the first row is read; when there is none, an AppException is thrown.
                    // Since load declares no checked exceptions, AppException must be unchecked.
                    if (rs.next()) {
                        // Columns are read by position and must follow selectSql's column order;
                        // policyId is not read back because it is the query key.
                        this.name = rs.getString(1);
                        this.description = rs.getString(2);
                        this.enabled = ResultSetReader.getBoolean(rs, 3);
                        this.documentTemplate = rs.getString(4);
                        this.consentTemplate = rs.getString(5);
                        this.allowDelegate = ResultSetReader.getBoolean(rs, 6);
                        this.allowUpdate = ResultSetReader.getBoolean(rs, 7);
                        this.allowCancel = ResultSetReader.getBoolean(rs, 8);
                        this.initialsTemplate = rs.getString(9);
                        this.signatureTemplate = rs.getString(10);
                        this.signatureRequired = ResultSetReader.getBoolean(rs, 11);
                        this.witnessRequired = ResultSetReader.getBoolean(rs, 12);
                        this.autoSend = ResultSetReader.getBoolean(rs, 13);
                        this.notify = ResultSetReader.getBoolean(rs, 14);
                        String rememberRemarks = rs.getString(15);
                        // A null column becomes "" and is then trimmed, so remarks is never null
                        // after load.
                        this.remarks = StringUtils.defaultString(rememberRemarks).trim();
                        this.confirmationTemplate = rs.getString(16);
                        this.reviewTemplate = rs.getString(17);

                        this.createdByUid = rs.getString(18);
                        this.createdDate = rs.getTimestamp(19);
                        this.lastUpdatedByUid = rs.getString(20);
                        this.lastUpdatedDate = rs.getTimestamp(21);
                        this.updateMeaning = rs.getString(22);
                        this.updaterLegalName = rs.getString(23);
                        this.auditTemplate = rs.getString(24);
                        this.kickoffTemplate = rs.getString(25);

                        // The detail row is loaded before templates are resolved, and both use the
                        // same connection while the result set is still open.
                        this.loadDetail(this.context, cn);
                        this.resolveTemplates(cn);
                    } else {
                        throw new AppException();
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }



    /**
     * Returns all the EnrollmentPolicy objects.
     *
     * @param cm
     *            The context manager
     * @param cn
     *            The database connection
     * @param resolver
     *            The resolver for the loaded policies
     * @return The list of policies
     */
    public static final List<EnrollmentPolicy> findAll(ContextManager cm, Connection cn, Layout2 resolver) {
        // The ordering and the query text both come from decodeString; each row of the result is
        // handled by a PolicyLoader built from the given resolver, context and connection.
        final String order = decodeString(532, -20657);
        final String query = decodeString(540, 24219);
        return QueryExecutor.queryList(query, cn, order,
                new PolicyLoader(resolver, cm, cn));
    }


    /**
     * Update the data fields for this object.
     */
    @Override
    protected final void sqlSave(Connection cn, String key) {
        // Runs outside the try, so a name clash throws before any statement is prepared.
        this.ensureUnique(cn, this.name);
        try {
            final String updateString = decodeString(535, -28392);
            final PreparedStatement stmt = cn.prepareStatement(updateString);
            try {
                // Parameters 1 to 23 follow the insert order but leave out policyId and the two
                // created columns; parameter 24 is policyId, the row key.
                stmt.setString(1, this.name);
                stmt.setString(2, this.description);
                StatementBinder.setBoolean(stmt, 3, enabled);
                stmt.setString(4, this.documentTemplate);
                stmt.setString(5, this.consentTemplate);
                StatementBinder.setBoolean(stmt, 6, this.allowDelegate);
                StatementBinder.setBoolean(stmt, 7, this.allowUpdate);
                StatementBinder.setBoolean(stmt, 8, this.allowCancel);
                stmt.setString(9, this.initialsTemplate);
                stmt.setString(10, this.signatureTemplate);
                stmt.setString(11, BooleanStrings.valueOf(signatureRequired));
                stmt.setString(12, BooleanStrings.valueOf(witnessRequired));
                stmt.setString(13, BooleanStrings.valueOf(this.autoSend));
                StatementBinder.setBoolean(stmt, 14, this.notify);
                stmt.setString(15, this.remarks);

                stmt.setString(16, this.confirmationTemplate);
                stmt.setString(17, this.reviewTemplate);
                stmt.setString(18, this.lastUpdatedByUid);

                // Stamped in memory before executeUpdate, so the field changes even when the
                // update then fails or matches no row.
                this.lastUpdatedDate = new Timestamp(System.currentTimeMillis());
                stmt.setTimestamp(19, this.lastUpdatedDate);
                stmt.setString(20, this.updateMeaning);
                stmt.setString(21, this.updaterLegalName);
                stmt.setString(22, this.auditTemplate);
                stmt.setString(23, this.kickoffTemplate);

                stmt.setString(24, this.policyId);
                // As in insert, this runs after binding, so it only refreshes the in-memory text
                // fields.
                this.resolveTemplates(cn);

                final int affectedRows = stmt.executeUpdate();
                // Zero matched rows, for example when no row has this policyId, raise an
                // AppException.
                if (affectedRows < 1) {
                    throw new AppException();
                }

            } finally {
                stmt.close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }


    /**
     * Deletes this policy together with its dependent records.
     */
    @Override
    protected final void sqlDelete(Connection cn) throws DeleteException {
        // Dependent records are removed first, in this order: id-linked rows, sections,
        // assignments, settings and detail; the policy row itself is deleted last.
        PolicyIdDeleter.delete(cn, this.policyId);

        CourseSection.deleteByCourseId(cn, this.policyId);

        PolicyAssignment.deleteByPolicyId(cn, this.policyId);

        CatalogSettings.delete(cn, this.policyId);

        PolicyDetailDao.delete(cn, this.policyId);
        try {
            // The delete statement takes a single parameter, the policyId.
            final String deleteString = decodeString(533, -16);

            // Delete the object
            final PreparedStatement stmt = cn.prepareStatement(deleteString);
            try {
                stmt.setString(1, this.policyId);
                final int affectedRows = stmt.executeUpdate();
                // When no policy row matched, an AppException is raised, after the dependent
                // deletes above have already run.
                if (affectedRows < 1) {
                    throw new AppException();
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns the entries of this policy.
     *
     * @param cn
     *            The database connection
     * @return The entries.
     */
    public final List<PolicyAssignment> loadEntries(Connection cn) {
        // Delegates to PolicyAssignment using this policy's id.
        return PolicyAssignment.findByPolicyId(cn, this.policyId);
    }

    /**
     * @param cn
     *            The database connection
     */
    public final List<PolicySigner> loadFilters(Connection cn) {
        // Delegates to PolicySigner using this policy's id.
        return PolicySigner.findByPolicyId(cn, this.policyId);
    }

    /**
     * Get all steps of this policy.
     *
     * @param cm
     *            The context manager
     * @param cn
     *            The database connection
     * @param resolver
     *            The resolver for the loaded steps
     * @return The steps.
     */
    public final List<CourseSection> loadSteps(ContextManager cm, Connection cn, Layout2 resolver) {
        // The given resolver is passed through to CourseSection; the instance's own resolver is
        // not used.
        return CourseSection.findByCourseId(cm, cn, this.policyId, resolver);
    }

    /**
     * 获取当前政策的下1个步骤
     *
     * @param cn
     *            The database connection
     * @param current
     *            The current section in the policy
     * @param resolver
     *            The resolver for the loaded step
     * @return 下1个section或null
     */
    public final CourseSection findNextStep(Connection cn, CourseSection current, Layout2 resolver)
            throws AppException {

        // Verify that we aren't already at the end
        if (current == null) {
            // With no current step the first step, ordinal 1, is returned; for a policy with no
            // steps that is whatever findByCourseAndOrdinal returns for a missing ordinal.
            return CourseSection.findByCourseAndOrdinal(cn, this.policyId, 1, resolver);
        } else if (current.getOrdinal() >= CourseSection.countByCourseId(cn, this.policyId)) {
            return null;
        } else {
            return CourseSection.findByCourseAndOrdinal(cn, this.policyId, current.getOrdinal() + 1, resolver);
        }
    }


    /**
     * Returns the Locator for this bean.
     *
     * @return The locator
     */
    @Override
    public final String getObjectId() {
        // Same value as getPolicyId, so the object id and the cache key always agree.
        return getPolicyId();
    }

    /**
     * Returns the object type of this bean.
     *
     * @return The object type
     */
    @Override
    public final ObjectType getObjectType() {
        return ObjectType.ENROLLMENT_POLICY;
    }

    /**
     * 获取政策下的步骤数
     *
     * @param cn
     *            The database connection
     * @return The number of steps.
     */
    public final int countSteps(Connection cn) {
        // Counts sections through CourseSection.countByCourseCode, keyed by this policyId.
        return CourseSection.countByCourseCode(cn, this.policyId);
    }

    /**
     * setKeyTable stores the given array reference as is, and getKeyTable returns that same
     * reference.
     */
    private static int[] keyTable;
    /**
     * Parallel arrays with one slot per string: encodedStrings holds the packed form and
     * decodedStrings caches each result after its first decode.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;
    public static void setKeyTable(int[] values) {
        keyTable = values;
    }
    public static int[] getKeyTable() {
        return keyTable;
    }
    private static  final String decodeString(int index, int key) {
        // The caller's index is folded into a slot by XOR with 540, keeping the low 16 bits; for
        // example 541 ^ 540 = 1.
        index = (index ^ 540) & 0xFFFF;
        // A cached slot is returned at once, so each string is decoded at most once per slot.
        if (decodedStrings[index] != null) {
            return decodedStrings[index];
        }

        // The low byte of the first character picks the offset through the table below; that
        // character is itself decoded and kept in the result.
        char[] res = encodedStrings[index].toCharArray();
        int offset;
        switch (res[0] & 0xFF) {
            case 0: offset = 10; break;
            case 1: offset = 248; break;
            case 2: offset = 115; break;
            case 3: offset = 19; break;
            case 4: offset = 206; break;
            case 5: offset = 139; break;
            case 6: offset = 202; break;
            case 7: offset = 245; break;
            case 8: offset = 234; break;
            case 9: offset = 222; break;
            case 10: offset = 241; break;
            case 11: offset = 215; break;
            case 12: offset = 221; break;
            case 13: offset = 198; break;
            case 14: offset = 168; break;
            case 15: offset = 109; break;
            case 16: offset = 232; break;
            case 17: offset = 212; break;
            case 18: offset = 199; break;
            case 19: offset = 218; break;
            case 20: offset = 88; break;
            case 21: offset = 181; break;
            case 22: offset = 42; break;
            case 23: offset = 18; break;
            case 24: offset = 228; break;
            case 25: offset = 81; break;
            case 26: offset = 146; break;
            case 27: offset = 124; break;
            case 28: offset = 30; break;
            case 29: offset = 163; break;
            case 30: offset = 63; break;
            case 31: offset = 229; break;
            case 32: offset = 74; break;
            case 33: offset = 128; break;
            case 34: offset = 41; break;
            case 35: offset = 182; break;
            case 36: offset = 126; break;
            case 37: offset = 71; break;
            case 38: offset = 173; break;
            case 39: offset = 138; break;
            case 40: offset = 75; break;
            case 41: offset = 52; break;
            case 42: offset = 70; break;
            case 43: offset = 136; break;
            case 44: offset = 1; break;
            case 45: offset = 123; break;
            case 46: offset = 37; break;
            case 47: offset = 89; break;
            case 48: offset = 127; break;
            case 49: offset = 108; break;
            case 50: offset = 8; break;
            case 51: offset = 24; break;
            case 52: offset = 152; break;
            case 53: offset = 189; break;
            case 54: offset = 193; break;
            case 55: offset = 104; break;
            case 56: offset = 194; break;
            case 57: offset = 46; break;
            case 58: offset = 32; break;
            case 59: offset = 154; break;
            case 60: offset = 64; break;
            case 61: offset = 12; break;
            case 62: offset = 57; break;
            case 63: offset = 203; break;
            case 64: offset = 171; break;
            case 65: offset = 185; break;
            case 66: offset = 62; break;
            case 67: offset = 79; break;
            case 68: offset = 118; break;
            case 69: offset = 85; break;
            case 70: offset = 135; break;
            case 71: offset = 204; break;
            case 72: offset = 188; break;
            case 73: offset = 84; break;
            case 74: offset = 184; break;
            case 75: offset = 191; break;
            case 76: offset = 192; break;
            case 77: offset = 249; break;
            case 78: offset = 80; break;
            case 79: offset = 66; break;
            case 80: offset = 34; break;
            case 81: offset = 68; break;
            case 82: offset = 158; break;
            case 83: offset = 231; break;
            case 84: offset = 156; break;
            case 85: offset = 29; break;
            case 86: offset = 45; break;
            case 87: offset = 244; break;
            case 88: offset = 159; break;
            case 89: offset = 239; break;
            case 90: offset = 147; break;
            case 91: offset = 122; break;
            case 92: offset = 137; break;
            case 93: offset = 69; break;
            case 94: offset = 226; break;
            case 95: offset = 101; break;
            case 96: offset = 61; break;
            case 97: offset = 153; break;
            case 98: offset = 39; break;
            case 99: offset = 55; break;
            case 100: offset = 0; break;
            case 101: offset = 13; break;
            case 102: offset = 107; break;
            case 103: offset = 20; break;
            case 104: offset = 157; break;
            case 105: offset = 233; break;
            case 106: offset = 237; break;
            case 107: offset = 59; break;
            case 108: offset = 134; break;
            case 109: offset = 220; break;
            case 110: offset = 14; break;
            case 111: offset = 73; break;
            case 112: offset = 240; break;
            case 113: offset = 144; break;
            case 114: offset = 177; break;
            case 115: offset = 195; break;
            case 116: offset = 170; break;
            case 117: offset = 165; break;
            case 118: offset = 83; break;
            case 119: offset = 243; break;
            case 120: offset = 21; break;
            case 121: offset = 87; break;
            case 122: offset = 169; break;
            case 123: offset = 96; break;
            case 124: offset = 190; break;
            case 125: offset = 47; break;
            case 126: offset = 200; break;
            case 127: offset = 149; break;
            case 128: offset = 183; break;
            case 129: offset = 91; break;
            case 130: offset = 175; break;
            case 131: offset = 143; break;
            case 132: offset = 82; break;
            case 133: offset = 145; break;
            case 134: offset = 246; break;
            case 135: offset = 253; break;
            case 136: offset = 113; break;
            case 137: offset = 125; break;
            case 138: offset = 77; break;
            case 139: offset = 60; break;
            case 140: offset = 213; break;
            case 141: offset = 252; break;
            case 142: offset = 197; break;
            case 143: offset = 26; break;
            case 144: offset = 53; break;
            case 145: offset = 38; break;
            case 146: offset = 15; break;
            case 147: offset = 238; break;
            case 148: offset = 140; break;
            case 149: offset = 111; break;
            case 150: offset = 235; break;
            case 151: offset = 98; break;
            case 152: offset = 9; break;
            case 153: offset = 3; break;
            case 154: offset = 27; break;
            case 155: offset = 247; break;
            case 156: offset = 120; break;
            case 157: offset = 209; break;
            case 158: offset = 6; break;
            case 159: offset = 186; break;
            case 160: offset = 166; break;
            case 161: offset = 205; break;
            case 162: offset = 227; break;
            case 163: offset = 167; break;
            case 164: offset = 25; break;
            case 165: offset = 219; break;
            case 166: offset = 148; break;
            case 167: offset = 179; break;
            case 168: offset = 178; break;
            case 169: offset = 58; break;
            case 170: offset = 100; break;
            case 171: offset = 114; break;
            case 172: offset = 72; break;
            case 173: offset = 242; break;
            case 174: offset = 236; break;
            case 175: offset = 50; break;
            case 176: offset = 201; break;
            case 177: offset = 133; break;
            case 178: offset = 224; break;
            case 179: offset = 187; break;
            case 180: offset = 132; break;
            case 181: offset = 131; break;
            case 182: offset = 172; break;
            case 183: offset = 230; break;
            case 184: offset = 92; break;
            case 185: offset = 161; break;
            case 186: offset = 35; break;
            case 187: offset = 103; break;
            case 188: offset = 2; break;
            case 189: offset = 110; break;
            case 190: offset = 223; break;
            case 191: offset = 130; break;
            case 192: offset = 4; break;
            case 193: offset = 97; break;
            case 194: offset = 31; break;
            case 195: offset = 102; break;
            case 196: offset = 86; break;
            case 197: offset = 93; break;
            case 198: offset = 95; break;
            case 199: offset = 129; break;
            case 200: offset = 11; break;
            case 201: offset = 162; break;
            case 202: offset = 217; break;
            case 203: offset = 65; break;
            case 204: offset = 112; break;
            case 205: offset = 22; break;
            case 206: offset = 207; break;
            case 207: offset = 44; break;
            case 208: offset = 67; break;
            case 209: offset = 106; break;
            case 210: offset = 28; break;
            case 211: offset = 225; break;
            case 212: offset = 210; break;
            case 213: offset = 214; break;
            case 214: offset = 176; break;
            case 215: offset = 33; break;
            case 216: offset = 48; break;
            case 217: offset = 94; break;
            case 218: offset = 180; break;
            case 219: offset = 5; break;
            case 220: offset = 117; break;
            case 221: offset = 119; break;
            case 222: offset = 116; break;
            case 223: offset = 105; break;
            case 224: offset = 36; break;
            case 225: offset = 78; break;
            case 226: offset = 216; break;
            case 227: offset = 254; break;
            case 228: offset = 121; break;
            case 229: offset = 251; break;
            case 230: offset = 51; break;
            case 231: offset = 150; break;
            case 232: offset = 142; break;
            case 233: offset = 56; break;
            case 234: offset = 211; break;
            case 235: offset = 196; break;
            case 236: offset = 40; break;
            case 237: offset = 155; break;
            case 238: offset = 151; break;
            case 239: offset = 164; break;
            case 240: offset = 208; break;
            case 241: offset = 174; break;
            case 242: offset = 17; break;
            case 243: offset = 90; break;
            case 244: offset = 16; break;
            case 245: offset = 255; break;
            case 246: offset = 7; break;
            case 247: offset = 160; break;
            case 248: offset = 49; break;
            case 249: offset = 43; break;
            case 250: offset = 23; break;
            case 251: offset = 141; break;
            case 252: offset = 99; break;
            case 253: offset = 76; break;
            case 254: offset = 54; break;
            default: offset = 250; break;
        }
        // Two running bytes come from the key: the low byte and the next byte, each minus the
        // offset and wrapped into 0 to 255. With an offset of 130, a low byte of 121 gives 121 -
        // 130 = -9, which becomes 247.
        int el0 = (key & 0xFF) - offset;
        if (el0 < 0) el0 += 256;
        int ml = ((key & 0xFFFF) >>> 8) - offset;
        if (ml < 0) ml += 256;
        // Even positions are XORed with el0 and odd positions with ml. After each XOR the running
        // byte is rotated right by 3 within 8 bits and mixed with the output character, so each
        // character depends on every earlier character of the same parity.
        for (int i = 0; i < res.length; ++i) {
            switch (i & 1) {
            case 0:
                res[i] ^= el0;
                el0 = ((el0 >>> 3 | el0 << 5) ^ res[i]) & 0xFF;
                break;
            default:
                res[i] ^= ml;
                ml = ((ml >>> 3 | ml << 5) ^ res[i]) & 0xFF;
            }
        }
        // Interning makes repeated calls for the same slot return one shared String instance.
        decodedStrings[index] = new String(res).intern();
        return decodedStrings[index];
    }

    /**
     * Splits the packed data into length-prefixed segments and unmasks each
     * one into the given array.
     *
     * @return The number of segments stored so far.
     */
    private static int splitSegments(String rawData, int firstLength, int key, String[] out, int count) {
        // The first segment's length is given by the caller; each later segment is preceded by one
        // character that holds its length. With a first length of 2 and data "ab", then a length
        // character of 3, then "cde", the segments are "ab" and "cde".
        int lg = firstLength;
        int j = -1;
        while (true) {
            j = j + 1;
            // Starting j at -1 and adding 1 before each substring skips the length character in
            // front of every segment after the first.
            out[count++] = unmaskSegment(rawData.substring(j, j + lg), key);
            j = j + lg;
            // Stops when the position after the last segment reaches the end of the data and
            // returns the updated count, so a second call can append after the first.
            if (j >= rawData.length()) {
                return count;
            }
            lg = rawData.charAt(j);
        }
    }

    private static String unmaskSegment(String s, int key) {
        // The do-while handles index 0 before checking the length, so a segment must hold at least
        // one character.
        char[] ga = s.toCharArray();
        int si = 0;
        do {
            int mask;
            // The mask repeats every seven characters; positions 0 and 4 share the same mask.
            switch (si % 7) {
                case 0 :
                    mask = 206;
                    break;
                case 1 :
                    mask = 207;
                    break;
                case 2 :
                    mask = 36;
                    break;
                case 3 :
                    mask = 106;
                    break;
                case 4 :
                    mask = 206;
                    break;
                case 5 :
                    mask = 34;
                    break;
                default:
                    mask = 237;
            }
            // Each character is XORed with key ^ mask, and because XOR undoes itself, applying the
            // same key and mask again restores the input.
            ga[si] = (char) (ga[si] ^ (key ^ mask));
            si = si + 1;
        } while (si < ga.length);
        return new String(ga).intern();
    }

    static {
        // The decode tables must be filled before the three SQL constants are derived, because
        // decodeString reads encodedStrings and decodedStrings; the twelve slots match the array
        // sizes.
        final int segCount = 12;
        String[] segments = new String[segCount];
        setKeyTable((int[]) null);
        int count = splitSegments("", 24, 249, segments, 0);
        // The second call starts storing at the count returned by the first, so the two packed
        // inputs fill one array in sequence.
        splitSegments("", 632, 246, segments, count);
        encodedStrings = segments;
        decodedStrings = new String[segCount];
        countSql = decodeString(536, 5497);
        selectSql = decodeString(537, 5470);
        updateSql = decodeString(534, 19133);
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // The default read restores the non-transient fields; the code that follows rebuilds the
        // state that serialization skipped.
        stream.defaultReadObject();
        // Initialize the transient fields
        this.context = ContextManager.current();
        // With no current context, the resolver and the cache are both set to null, and
        // resolveTemplates and removeFromCache then see null values.
        this.resolver = (context == null) ? null : context.getResolver();
        ObjectCache tmpCache = context == null ? null : context.getCache();
        this.cache = tmpCache;
    }

    public void initContext(ContextManager cm) {
        // Only fields that are still null are filled, so a context or resolver set by the
        // constructor or by readObject is never replaced.
        if (this.context == null) {
            this.context = cm;
        }
        if (this.resolver == null) {
            // The resolver is taken from the passed context only when none is held, so this call
            // does not override a resolver given to the constructor.
            this.resolver = cm.getResolver();
        }
    }

}
