package com.lorlator.appl.catalog.policy;

import com.lorlator.appl.cache2.SqlCachedObject;
import com.lorlator.appl.display2.ReferenceResolver;
import com.lorlator.objects.ObjectType;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.policy.PolicyLookup;
import com.lorlator.error.AppException;
import com.lorlator.core.DataException;
import com.lorlator.data.persist.Persistable;
import com.lorlator.graph.Counters;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.StatementParams;
import com.lorlator.session.user.UserContext;
import com.lorlator.util.BooleanText;
import com.lorlator.util.Validate;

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
 * Enrollment policy stored in the catalog, with its resolved references.
 */
public final class EnrollmentPolicy extends SqlCachedObject implements Persistable,
    com.lorlator.appl.esignature.SignatureContext
{
    private static final long serialVersionUID = 9222120754483290460L;

    public static final String SHARED_TEXT;
    private static final String RESERVED_TEXT;
    private static final String SPARE_TEXT;

    private static final String[] ENCODED;
    private static final String[] DECODED;

    /** Masks applied to the packed text, by position modulo 7. */
    private static final int[] CHUNK_MASKS = { 185, 230, 169, 208, 57, 215, 104 };

    /** Key offsets chosen by the low byte of an encoded text's first character. */
    private static final int[] FIRST_CHAR_KEYS = {
        88, 36, 157, 227, 187, 203, 120, 25, 27, 135, 217, 23, 22, 83, 60, 126,
        74, 127, 247, 168, 143, 118, 33, 14, 125, 132, 112, 110, 189, 41, 223, 185,
        93, 165, 47, 236, 109, 66, 92, 218, 174, 15, 62, 145, 206, 228, 123, 166,
        56, 8, 104, 205, 186, 57, 137, 81, 61, 184, 193, 80, 67, 190, 71, 42,
        128, 212, 35, 176, 129, 58, 0, 87, 30, 173, 188, 55, 142, 150, 115, 139,
        250, 96, 182, 70, 216, 144, 107, 225, 72, 170, 246, 3, 209, 40, 213, 134,
        219, 162, 11, 46, 146, 191, 226, 233, 108, 68, 178, 73, 12, 251, 51, 69,
        21, 161, 198, 78, 28, 140, 235, 237, 215, 152, 229, 136, 29, 13, 155, 154,
        138, 119, 18, 202, 232, 254, 148, 65, 95, 59, 54, 2, 244, 151, 97, 245,
        17, 248, 10, 45, 114, 181, 6, 172, 147, 183, 53, 48, 100, 156, 39, 234,
        177, 82, 105, 31, 221, 200, 239, 211, 89, 131, 224, 171, 7, 220, 255, 222,
        98, 77, 159, 86, 20, 52, 153, 180, 94, 160, 252, 19, 85, 207, 208, 204,
        4, 238, 116, 192, 241, 101, 195, 158, 199, 201, 102, 43, 99, 24, 38, 90,
        79, 75, 63, 34, 117, 113, 141, 49, 231, 253, 91, 76, 242, 175, 37, 196,
        5, 197, 32, 122, 1, 106, 64, 167, 169, 179, 164, 163, 16, 210, 111, 243,
        240, 133, 50, 9, 84, 124, 214, 249, 44, 194, 121, 26, 149, 230, 103, 130
    };

    private String createdByUid = null;
    private java.sql.Timestamp createdDate = null;
    private String lastUpdatedByUid = null;
    private java.sql.Timestamp lastUpdatedDate = null;

    private String policyCode;
    
    private String name = "";

    private String description = "";

    private boolean active = true;
    
    private String sourceCode;
    private String sourceCodeResolved;

    private String aliasName;

    private String resolvedAlias;
    
    private String targetCode;
    
    private String reviewerCode;

    private String reviewerCodeResolved;
    
    private String targetCodeResolved;
    
    private String ownerId;

    private String resolvedOwnerId;
    
    private boolean cancelled = false;

    private boolean expired = false;

    private boolean locked = false;

    private String approverCode;

    private String approverCodeResolved;
    
    private boolean requiresSignature = true;

    private boolean requiresReview = false;

    private boolean requiresWitness = false;
    
    private boolean requiresApproval = false;

    private transient ContextManager contextManager;
    
    private String notes = "";

    private String verifierCode;

    private String verifierCodeResolved;
    
    private String fallbackCode;

    private String fallbackCodeResolved;

    private transient UserContext userContext;
    
    private PolicySettings settings;

    private String updateMeaning;
    private String updaterLegalName;
    
    public EnrollmentPolicy(final String code, final UserContext context) {
    	super(ContextManager.current() != null ? ContextManager.current().getAccessContext() : null);
        this.policyCode = code;
        this.contextManager = ContextManager.current();
        this.userContext = context;
    }

    private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        contextManager = ContextManager.current();
        userContext = contextManager != null ? contextManager.getUserContext() : null;
        dbSession = contextManager != null ? contextManager.getAccessContext() : null;
    }

    public void initContext(final ContextManager cb) {
        if (contextManager == null) {
            contextManager = cb;
        }
        if (userContext == null) {
            userContext = cb.getUserContext();
        }
    }

    @Override
    protected final String primaryKey() {
        return policyCode;
    }
    
    /** The prerequisites the policy sets (the module prerequisites stored under the policy's code). */
    public List<com.lorlator.appl.course.Prerequisite> listPrerequisites(final ContextManager cb, final Connection conn,
            final com.lorlator.core.ContextScope scope) {
        return com.lorlator.dao.appl.catalog.PrerequisiteDao.findByCourse(conn, policyCode);
    }

    public final String getPolicyCode() {
        return policyCode;
    }

    public final void setPolicyCode(String policyCode) {
        this.policyCode = policyCode;
    }

    
    public String getName() {
        if (name == null) {
            return "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        if (description == null) {
            return "";
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getAliasName() {
        if (aliasName == null) {
            return "";
        }
        return aliasName;
    }

    public String getResolvedAlias() {
        if (resolvedAlias == null) {
            return "";
        }
        return resolvedAlias;
    }
    
    public void setAliasName(String aliasName) {
        if (aliasName != null && aliasName.trim().equals("")) {
            this.aliasName = null;
        } else {
            this.aliasName = aliasName;
        }
    }

    public String getTargetCode() {
        if (targetCode == null) {
            return "";
        }
        return targetCode;
    }

    /**
     * @return the reviewerCode
     */
    public String getReviewerCode() {
        return reviewerCode;
    }

    /**
     * @param reviewerCode the reviewerCode to set
     */
    public void setReviewerCode(String reviewerCode) {
        this.reviewerCode = reviewerCode;
    }

    /**
     * @return the reviewerCodeResolved
     */
    public String getReviewerCodeResolved() {
        if (reviewerCodeResolved == null) {
            return "";
        }
        return reviewerCodeResolved;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getResolvedOwnerId() {
        return StringUtils.defaultString(resolvedOwnerId, "");
    }

    public String getTargetCodeResolved() {
        if (targetCodeResolved == null) {
            return "";
        }
        return targetCodeResolved;
    }
    
    public void setTargetCode(String targetCode) {
        if (targetCode != null && targetCode.trim().equals("")) {
            this.targetCode = null;
        } else {
            this.targetCode = targetCode;
        }
    }

    public String getApproverCode() {
        if (approverCode == null) {
            return "";
        }
        return approverCode;
    }

    public void setApproverCode(String approverCode) {
        if (approverCode != null && approverCode.trim().equals("")) {
            this.approverCode = "";
        } else {
            this.approverCode = approverCode;
        }
    }

    public String getApproverCodeResolved() {
        if (approverCodeResolved == null) {
            return "";
        }
        return approverCodeResolved;
    }

    public String getSourceCodeResolved() {
        if (sourceCodeResolved == null) {
            return "";
        }
        return sourceCodeResolved;
    }

    public String getSourceCode() {
        if (sourceCode == null) {
            return "";
        }
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        if (sourceCode != null && sourceCode.trim().equals("")) {
            this.sourceCode = "";
        } else {
            this.sourceCode = sourceCode;
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isExpired() {
        return expired;
    }
    
    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getVerifierCode() {
        if (verifierCode == null) {
            return "";
        }
        return verifierCode;
    }

    public String getVerifierCodeResolved() {
        if (verifierCodeResolved == null) {
            return "";
        }
        return verifierCodeResolved;
    }

    public void setVerifierCode(String verifierCode) {
        if (verifierCode != null && verifierCode.trim().equals("")) {
            this.verifierCode = null;
        } else {
            this.verifierCode = verifierCode;
        }
    }

    public String getFallbackCodeOrEmpty() {
        if (fallbackCode == null) {
            return "";
        }
        return fallbackCode;
    }

    public String getFallbackCodeResolved() {
        if (fallbackCodeResolved == null) {
            return "";
        }
        return fallbackCodeResolved;
    }

    public void setFallbackCodeOrClear(String fallbackCode) {
        if (fallbackCode != null && fallbackCode.trim().equals("")) {
            this.fallbackCode = null;
        } else {
            this.fallbackCode = fallbackCode;
        }
    }

    public final void resolveReferences(final Connection conn) {
        try {
            if (!Validate.isBlank(ownerId)) {
                resolvedOwnerId = ReferenceResolver.resolve(contextManager, conn, ownerId, userContext).getValue();
            }
        } catch (AppException se) {
        	com.lorlator.util.logging.LoggerFactory.getLogger().error(decode(-32710, -28923) + policyCode
                    + decode(-32715, -15731) + ownerId);
            ownerId = null;  // reference invalid, ignore
        }
        try {
            if (!Validate.isBlank(sourceCode)) {
                sourceCodeResolved = ReferenceResolver.resolve(contextManager, conn, sourceCode, userContext).getValue();
            }
        } catch (AppException se) {
        	com.lorlator.util.logging.LoggerFactory.getLogger().error(decode(-32710, -28923) + policyCode
                    + decode(-32715, -15731) + sourceCode);
            sourceCode = null;  // reference invalid, ignore
        }
        try {
            if (!Validate.isBlank(aliasName)) {
                resolvedAlias = ReferenceResolver.resolve(contextManager, conn, aliasName, userContext).getValue();
            }
        } catch (AppException se) {
        	com.lorlator.util.logging.LoggerFactory.getLogger().error(decode(-32710, -28923) + policyCode
                    + decode(-32715, -15731) + aliasName);
            aliasName = null;  // reference invalid, ignore
        }
        try {
            if (!Validate.isBlank(targetCode)) {
                targetCodeResolved = ReferenceResolver.resolve(contextManager, conn, targetCode, userContext).getValue();
            }
        } catch (AppException se) {
        	com.lorlator.util.logging.LoggerFactory.getLogger().error(decode(-32710, -28923) + policyCode
                    + decode(-32715, -15731) + targetCode);
            targetCode = null;  // reference invalid, ignore
        }
        try {
            if (!Validate.isBlank(reviewerCode)) {
                reviewerCodeResolved = ReferenceResolver.resolve(contextManager, conn, reviewerCode, userContext).getValue();
            }
        } catch (AppException se) {
        	com.lorlator.util.logging.LoggerFactory.getLogger().error(decode(-32710, -28923) + policyCode
                    + decode(-32715, -15731) + reviewerCode);
            reviewerCode = null;  // reference invalid, ignore
        }
        try {
            if (!Validate.isBlank(approverCode)) {
                approverCodeResolved = ReferenceResolver.resolve(contextManager, conn, approverCode, userContext).getValue();
            }
        } catch (AppException se) {
        	com.lorlator.util.logging.LoggerFactory.getLogger().error(decode(-32710, -28923) + policyCode
                    + decode(-32715, -15731) + approverCode);
            approverCode = null;  // reference invalid, ignore
        }
        try {
            if (!Validate.isBlank(verifierCode)) {
                verifierCodeResolved = ReferenceResolver.resolve(contextManager, conn, verifierCode, userContext).getValue();
            }
        } catch (AppException se) {
        	com.lorlator.util.logging.LoggerFactory.getLogger().error(decode(-32710, -28923) + policyCode
                    + decode(-32715, -15731) + verifierCode);
            verifierCode = null;  // reference invalid, ignore
        }
        try {
            if (!Validate.isBlank(fallbackCode)) {
                fallbackCodeResolved = ReferenceResolver.resolve(contextManager, conn, fallbackCode, userContext).getValue();
            }
        } catch (AppException se) {
            com.lorlator.util.logging.LoggerFactory.getLogger().error(decode(-32710, -28923) + policyCode
                    + decode(-32715, -15731) + fallbackCode);
            fallbackCode = null;  // reference invalid, ignore
        }
    }

    public final String getNotes() {
        return StringUtils.defaultString(notes);
    }

    public final void setNotes(final String notes) {
        this.notes = notes;
    }

    private final void verifyKeyUnique(final Connection conn, final String alias) {
        PolicyLookup lookup = new PolicyLookup(conn);
        final String key = lookup.findCodeByName(alias);
        if (key != null && !key.equals(policyCode)) {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * insert object.
     */
    @Override
    public final void insert(final Connection conn) {
        try {
            verifyKeyUnique(conn, name);
            final String sql = decode(-32714, -21822);
            final PreparedStatement ps = conn.prepareStatement(sql);
            try {
                int i = 1;
                ps.setString(i++, policyCode);
                ps.setString(i++, name);
                ps.setString(i++, description);
                StatementParams.setBoolean(ps, i++,active);

                ps.setString(i++, aliasName);
                ps.setString(i++, targetCode);
                StatementParams.setBoolean(ps, i++,cancelled);
                StatementParams.setBoolean(ps, i++,expired);
                StatementParams.setBoolean(ps, i++,locked);
                ps.setString(i++, approverCode);
                ps.setString(i++, sourceCode);
                ps.setString(i++, BooleanText.toText(requiresSignature));
                ps.setString(i++, BooleanText.toText(requiresReview));
                ps.setString(i++, BooleanText.toText(requiresApproval));
                StatementParams.setBoolean(ps, i++,requiresWitness);
                ps.setString(i++, notes);
                ps.setString(i++, verifierCode);
                ps.setString(i++, fallbackCode);
                createdDate = new Timestamp(System.currentTimeMillis());
                ps.setString(i++, createdByUid);
                ps.setTimestamp(i++, createdDate);
                ps.setString(i++, getLastUpdatedByUid());
                ps.setTimestamp(i++, getLastUpdatedDate());
                ps.setString(i++, getUpdateMeaning());
                ps.setString(i++, getUpdaterLegalName());
                ps.setString(i++, getReviewerCode());
                ps.setString(i++, getOwnerId());
                resolveReferences(conn);
                ps.executeUpdate();
            } finally {
                ps.close();
            }
            CatalogSettings.create(conn, policyCode);
            com.lorlator.dao.appl.catalog.policy.SettingsDao.insert(conn, policyCode);
        } catch (SQLException se) {
            throw new RuntimeException(se);
        }
    }
    
    /**
     * load object from primary key.
     */
    @Override
    public final void load(final Connection conn) {
        Counters.instance.sqlUncached.incrementAndGet();

        final String sql = decode(-32709, -4524);
        try {
            final PreparedStatement ps = conn.prepareStatement(sql);
            try {
                ps.setString(1, policyCode);
                final ResultSet rs = ps.executeQuery();
                try {
                    if (rs.next()) {
                        int i = 1;
                        name = rs.getString(i++);
                        description = rs.getString(i++);
                        active = ResultSetReader.getBoolean(rs, i++);

                        aliasName = rs.getString(i++);
                        targetCode = rs.getString(i++);
                        cancelled = ResultSetReader.getBoolean(rs, i++);
                        expired = ResultSetReader.getBoolean(rs, i++);
                        locked = ResultSetReader.getBoolean(rs, i++);
                        approverCode = rs.getString(i++);
                        sourceCode = rs.getString(i++);
                        requiresSignature = ResultSetReader.getBoolean(rs, i++);
                        requiresReview = ResultSetReader.getBoolean(rs, i++);
                        requiresApproval = ResultSetReader.getBoolean(rs, i++);
                        requiresWitness = ResultSetReader.getBoolean(rs, i++);
                        notes = StringUtils.defaultString(rs.getString(i++)).trim();
                        verifierCode = rs.getString(i++);
                        fallbackCode = rs.getString(i++);
                        createdByUid = rs.getString(i++);
                        createdDate = rs.getTimestamp(i++);
                        lastUpdatedByUid = rs.getString(i++);
                        lastUpdatedDate = rs.getTimestamp(i++);
                        updateMeaning = rs.getString(i++);
                        updaterLegalName = rs.getString(i++);
                        reviewerCode = rs.getString(i++);
                        ownerId = rs.getString(i++);
                        loadSettings(contextManager, conn);
                        resolveReferences(conn);
                    } else {
                        throw new AppException();
                    }
                } finally {
                    rs.close();
                }
            } finally {
                ps.close();
            }
        } catch (SQLException se) {
            throw new RuntimeException(se);
        }
    }

    public static final List<EnrollmentPolicy> loadAll(final ContextManager cb, final Connection conn,
            final UserContext userContext) {
        final String sql = decode(-32705, -8709);
        return com.lorlator.A.jdbc.QueryRunner.query(
            decode(-32712, -9060),
            conn,
            sql,
            new PolicyRowMapper(userContext, cb, conn));
    }

    /**
     * save object from primary key.
     */
    @Override
    protected final void sqlSave(final Connection conn, final String sectionId) {
        verifyKeyUnique(conn, name);

        final String sql = decode(-32716, 25931);
        try {
            final PreparedStatement ps = conn.prepareStatement(sql);
            try {
                int i = 1;
                ps.setString(i++, name);
                ps.setString(i++, description);
                StatementParams.setBoolean(ps, i++,active);
                
                ps.setString(i++, aliasName);
                ps.setString(i++, targetCode);
                StatementParams.setBoolean(ps, i++,cancelled);
                StatementParams.setBoolean(ps, i++,expired);
                StatementParams.setBoolean(ps, i++,locked);
                ps.setString(i++, approverCode);
                ps.setString(i++, sourceCode);
                ps.setString(i++, BooleanText.toText(requiresSignature));
                ps.setString(i++, BooleanText.toText(requiresReview));
                ps.setString(i++, BooleanText.toText(requiresApproval));
                StatementParams.setBoolean(ps, i++,requiresWitness);
                ps.setString(i++, notes);
                ps.setString(i++, verifierCode);
                ps.setString(i++, fallbackCode);                
                ps.setString(i++, lastUpdatedByUid);
                lastUpdatedDate = new Timestamp(System.currentTimeMillis());
                ps.setTimestamp(i++, lastUpdatedDate);
                ps.setString(i++, updateMeaning);
                ps.setString(i++, updaterLegalName);
                ps.setString(i++, reviewerCode);
                ps.setString(i++, ownerId);

                ps.setString(i++, policyCode);
                resolveReferences(conn);
                if (ps.executeUpdate() < 1) {
                    throw new AppException();
                }
            } finally {
                ps.close();
            }
        } catch (SQLException se) {
            throw new RuntimeException(se);
        }
    }
    
    /**
     * delete by primary key.
     */
    @Override
    protected final void sqlDelete(final Connection conn) throws DataException {
        PolicyLink.deleteByPolicy(conn, policyCode);
        Section.deleteById(conn, policyCode);
        PolicyEntry.deleteByPolicy(conn, policyCode);
        CatalogSettings.destroy(conn, policyCode);
        com.lorlator.dao.appl.catalog.policy.SettingsDao.delete(conn, policyCode);

        try {
            final String sql = decode(-32706, -6019);
            final PreparedStatement ps = conn.prepareStatement(sql);
            try {
                ps.setString(1, policyCode);
                if (ps.executeUpdate() < 1) {
                    throw new AppException();
                }
            } finally {
                ps.close();
            }
        } catch (SQLException se) {
            throw new RuntimeException(se);
        }
    }
    
    public final List<PolicyEntry> listEntries(final Connection conn) {
        return PolicyEntry.listByPolicy(conn, policyCode);
    }

    public final List<PolicyFragment> listFragments(final Connection conn) {
        return PolicyFragment.listByPolicy(conn, policyCode);
    }

    public final List<Section> listCounters(final ContextManager cb, final Connection conn,
            final UserContext userContext) {
        return Section.findAll(cb, conn, policyCode, userContext);
    }

    public final Section createNextStage(final Connection conn, final Section counter, final UserContext userContext)
            throws AppException
    {
        if (counter == null) {
            return Section.findByNumber(conn, policyCode, 1, userContext);
        }
        if (counter.getSectionNumber() >= Section.countByCourse(conn, policyCode)) {
            return null;
        }
        return Section.findByNumber(conn, policyCode, counter.getSectionNumber() + 1, userContext);
    }

    @Override
    public final String getObjectId() {
        return getPolicyCode();
    }

    @Override
    public final ObjectType getObjectType() {
        return ObjectType.ENROLLMENT_POLICY;
    }

    public final int countStages(final Connection conn) {
        return Section.countByInstructor(conn, policyCode);
    }

    public final boolean isRequiresSignature() {
        return requiresSignature;
    }

    public final void setRequiresSignature(boolean requireSignature) {
        this.requiresSignature = requireSignature;
    }

    public final boolean isRequiresReview() {
        return requiresReview;
    }

    public final void setRequiresReview(boolean requiresReview) {
        this.requiresReview = requiresReview;
    }
    
    public final boolean isRequiresApproval() {
        return requiresApproval;
    }

    public final void setRequiresApproval(boolean requiresApproval) {
        this.requiresApproval = requiresApproval;
    }

    public final boolean isRequiresWitness() {
        return requiresWitness;
    }

    public final void setRequiresWitness(boolean requiresWitness) {
        this.requiresWitness = requiresWitness;
    }

    public String getCreatedByUid() {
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

    public String getFallbackCode() {
        return fallbackCode;
    }

    public void setFallbackCode(String fallbackCode) {
        this.fallbackCode = fallbackCode;
    }

    public void setCreatedByUid(String createdByUid) {
        this.createdByUid = createdByUid;
    }

    public void setCreatedDate(Timestamp createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public void setLastUpdatedByUid(String updatedByUid) {
        this.lastUpdatedByUid = updatedByUid;
    }

    @Override
    public void setLastUpdatedDate(Timestamp updatedDate) {
        this.lastUpdatedDate = updatedDate;
    }

    @Override
    public void setUpdateMeaning(String updateMeaning) {
        this.updateMeaning = updateMeaning;
    }

    @Override
    public String getUpdateMeaning() {
        return updateMeaning;
    }

    @Override
    public void setUpdaterLegalName(String updaterLegalName) {
        this.updaterLegalName = updaterLegalName;
    }

    @Override
    public String getUpdaterLegalName() {
        return updaterLegalName;
    }

	public void setSourceCodeResolved(String sourceCodeResolved) {
		this.sourceCodeResolved = sourceCodeResolved;
	}

	public void setResolvedAlias(String resolvedAlias) {
		this.resolvedAlias = resolvedAlias;
	}

	public void setResolvedOwnerId(String resolvedOwnerId) {
		this.resolvedOwnerId = resolvedOwnerId;
	}

	public void setReviewerCodeResolved(String reviewerCodeResolved) {
		this.reviewerCodeResolved = reviewerCodeResolved;
	}

	public void setTargetCodeResolved(String targetCodeResolved) {
		this.targetCodeResolved = targetCodeResolved;
	}

	public void setApproverCodeResolved(String approverCodeResolved) {
		this.approverCodeResolved = approverCodeResolved;
	}

	public void setVerifierCodeResolved(String verifierCodeResolved) {
		this.verifierCodeResolved = verifierCodeResolved;
	}

	public void setFallbackCodeResolved(String fallbackCodeResolved) {
		this.fallbackCodeResolved = fallbackCodeResolved;
	}

	public PolicySettings getSettings() {
	    return settings;
	}

	public void setSettings(PolicySettings settings) {
	    this.settings = settings;
	}
    private final void loadSettings(final ContextManager cb, final Connection conn) {
        settings = com.lorlator.dao.appl.catalog.policy.SettingsDao.load(cb, conn, policyCode);
        if (settings == null) {
            settings = new PolicySettings(policyCode);
        }
    }

    public final String getDisplayCode() {
        final String code = getPolicyCode();
        return (StringUtils.isBlank(code) ? decode(-32711, 7047) : code);
    }

    public final boolean hasStages(final Connection conn) {
        return countStages(conn) > 0;
    }

    @Override
    public void removeFromCache() {
        if (dbSession != null) {
            dbSession.remove(policyCode);
        }
    }

    static void loadSettingsFor(final EnrollmentPolicy policy, final ContextManager cb, final Connection conn) {
        policy.loadSettings(cb, conn);
    }

    static {
        final String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0567';
        int key = 240;
        boolean lastPart = false;
        int offset = -1;
        // the packed text holds chunks, each followed by the length of the next one
        while (true) {
            offset++;
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ CHUNK_MASKS[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            // the second packed part has its own first length and key
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0003';
            key = 241;
            lastPart = true;
            offset = -1;
        }
        ENCODED = decoded;
        DECODED = new String[12];
        SPARE_TEXT = decode(-32713, -15223);
        SHARED_TEXT = decode(-32708, 26726);
        RESERVED_TEXT = decode(-32707, -28957);
    }

    private static int[] keyTable;

    /**
     * Branch guard of the policy step code; unset, so the guarded returns are taken.
     */
    public static int[] getKeyTable() {
        return keyTable;
    }

    private static String[] stringTable;

    /**
     * Branch guard of the catalog settings code; unset until a settings row is first inserted
     * outside a view.
     */
    public static String[] getStringTable() {
        return stringTable;
    }

    public static void setStringTable(final String[] values) {
        stringTable = values;
    }

    private static String decode(final int id, final int seed) {
        final int index = (id ^ 0xffff803f) & 0xffff;
        if (DECODED[index] == null) {
            final char[] chars = ENCODED[index].toCharArray();
            final int shift = FIRST_CHAR_KEYS[chars[0] & 0xff];
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            DECODED[index] = new String(chars).intern();
        }
        return DECODED[index];
    }

    /** Whether users can enroll under the policy now: it is active and not cancelled, expired or locked. */
    public boolean isEnrollable(final Connection conn) {
        return active && !cancelled && !expired && !locked;
    }

    /** Whether users may buy enrollment under the policy: it is in force and holds no enrollment for approval. */
    public boolean allowsPurchase() {
        return active && !cancelled && !expired && !requiresApproval;
    }

    /** The price rules of the policy: the price per seat from each number of seats on (table enrollment_policy_rules). */
    public java.util.List<com.lorlator.appl.catalog.access.PolicyRule> getRules(final java.sql.Connection connection) {
        final java.util.List<com.lorlator.appl.catalog.access.PolicyRule> rules = new java.util.ArrayList<com.lorlator.appl.catalog.access.PolicyRule>();
        try (java.sql.PreparedStatement ps = connection.prepareStatement("SELECT quantity, price FROM enrollment_policy_rules WHERE policy_code = ? ORDER BY quantity")) {
            ps.setString(1, getPolicyCode());
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rules.add(new com.lorlator.appl.catalog.access.PolicyRule(rs.getInt(1), rs.getDouble(2)));
                }
            }
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
        return rules;
    }
}
