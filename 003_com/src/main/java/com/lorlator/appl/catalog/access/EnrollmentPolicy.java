package com.lorlator.appl.catalog.access;

import com.lorlator.appl.cache.CacheableRecord;
import com.lorlator.appl.cache.RecordContext;
import com.lorlator.appl.catalog.policy.PolicyEntry;
import com.lorlator.appl.catalog.policy.PolicyFragment;
import com.lorlator.appl.catalog.policy.PolicyLink;
import com.lorlator.appl.catalog.policy.PolicySettings;
import com.lorlator.appl.display2.ReferenceResolver;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.policy.PolicyLookup;
import com.lorlator.dao.appl.catalog.policy.SettingsDao;
import com.lorlator.graph.Counters;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.StatementParams;
import com.lorlator.objects.ObjectType;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.data.persist.Persistable;
import com.lorlator.error.AppException;
import com.lorlator.session.user.UserContext;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.util.logging.BaseLogger;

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
 * An enrollment policy record. Besides its own attributes it keeps
 * the recipient references of its roles and the e-signature audit fields.
 */
public final class EnrollmentPolicy extends CacheableRecord implements Persistable, SignatureContext
{
	public static final String listSql;
	private static final String selectSql;
	private static final String existsSql;

	private static final long serialVersionUID = 9222120754483290460L;
	

	private String createdByUid = null;
	private Timestamp createdDate = null;
	private String lastUpdatedByUid = null;
	private Timestamp lastUpdatedDate = null;
	
	private String policyId;
	private String name = "";
	private String description = "";
	private boolean enabled = true;
	private String approverRef;
	private String approverId;
	private String authorityRef;
	private String authorityId;
	private String reviewerRef;
	private String supervisorRef;
	private String supervisorId;
	private String reviewerId;
	private String ownerRef;
	private String ownerId;
	private boolean mandatory = false;
	private boolean locked = false;
	private boolean archived = false;
	private String signerRef;
	private String signerId;
	private boolean notifyOnChange = true;
	private boolean allowOverride = false;
	private boolean requiresSignature = false;
	private boolean readOnly = false;
	private transient ContextManager context;
	private String comments = "";
	private String checkerRef;
	private String checkerId;
	private String witnessRef;
	private String witnessId;
    private transient UserContext cache;

	private PolicySettings permissions;
	
	/**
	 * Required for e-signatures
	 */
	private String updateMeaning;
	private String updaterLegalName;
	
	/* Custom deserialization */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	    UserContext cache = null;
	    RecordContext owner = null;
		in.defaultReadObject();
		
		final ContextManager context = ContextManager.current();
		if(context != null) {
			this.context = context;
			cache = context.getUserContext();
			owner = context.getRecordCache();
		}
		
		this.cache = cache;
		this.owner = owner;
	}
	
	/**
	 * Attaches the given context, and its cache, where this object
	 * does not have them yet.
	 * @param context the application context
	 */
	public void attachContext( final ContextManager context ) {
		if(this.context == null) { 
			this.context = context;
		}
		if(this.cache == null) {
			this.cache = context.getUserContext();
		}
	}
	
	public EnrollmentPolicy(String policyId, final UserContext cache) {
		super(ContextManager.current() != null ? ContextManager.current().getRecordCache() : null);
		this.policyId = policyId;
		this.context = ContextManager.current();
		this.cache = cache;
	}

	/**
	 * @return the policyId
	 */
	public final String getPolicyId() {
		return policyId;
	}

	@Override
	protected final String primaryKey() {
		return this.policyId;
	}
	
	/**
	 * @param policyId the policyId to set
	 */
	public final void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	/**
	 * @return the name, or an empty string
	 */
	public String getName() {
		return (name == null ? "" : name);
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description, or an empty string
	 */
	public String getDescription() {
		return (description == null ? "" : description);
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the enabled flag
	 */
	public boolean getEnabled() {
		return enabled;
	}

	/**
	 * @param activeFlag the enabled flag to set
	 */
	public void setEnabled(boolean activeFlag) {
		this.enabled = activeFlag;
	}

	/**
	 * Get the authority recipient reference.
	 * @return the authorityRef, or an empty string
	 */
	public String getAuthorityRef() {
		return (authorityRef == null ? "" : authorityRef );
	}

	/**
	 * Get the authority id resolved from the authority reference
	 * @return the authorityId, or an empty string
	 */
	public String getAuthorityId() {
		return (authorityId == null ? "" : authorityId);
	}
	
	/**
	 * @param authorityRef the authorityRef to set; a blank value clears it
	 */
	public void setAuthorityRef(String authorityRef) {
		if(authorityRef == null || authorityRef.trim().equals("")) {
			this.authorityRef = null;
		} else {
			this.authorityRef = authorityRef;
		}
	}

	/**
	 * @return the reviewerRef, or an empty string
	 */
	public String getReviewerRef() {
		return (reviewerRef == null ? "" : reviewerRef);
	}
	
	/**
	 * @return the supervisorRef
	 */
	public String getSupervisorRef() {
		return supervisorRef;
	}

	/**
	 * @param supervisorRef the supervisorRef to set
	 */
	public void setSupervisorRef(String supervisorRef) {
		this.supervisorRef = supervisorRef;
	}

	/**
	 * @return the supervisorId, or an empty string
	 */
	public String getSupervisorId() {
		return (supervisorId == null ? "" : supervisorId);
	}
	
	public String getOwnerRef() {
		return ownerRef ;
	}
	
	public void setOwnerRef( final String ownerRef ) {
		this.ownerRef = ownerRef;
	}

	/**
	 * @return the owner id, or an empty string
	 */
	public String getOwnerId() {
		return StringUtils.defaultString(this.ownerId, "");
	}
	
	/**
	 * @return the reviewerId, or an empty string
	 */
	public String getReviewerId() {
		return (reviewerId == null ? "" : reviewerId);
	}
	
	/**
	 * Set the enrollment reviewer recipient reference.
	 * @param reviewerRef the reviewerRef to set; a blank value clears it
	 */
	public void setReviewerRef(String reviewerRef) {
		if(reviewerRef  == null || reviewerRef.trim().equals("")) {
			this.reviewerRef = null;
		} else {
			this.reviewerRef = reviewerRef;
		}
	}
	
	/**
	 * Get the e-signer recipient reference.
	 * @return The signer recipient reference, or an empty string
	 */
	public String getSignerRef() {
		return (signerRef == null ? "" : signerRef);
	}

	/**
	 * Set the e-signer recipient reference.
	 * @param signerRef The signer recipient reference; a blank value becomes an empty string
	 */
	public void setSignerRef(String signerRef) {
		if(signerRef == null || signerRef.trim().equals("")) {
			this.signerRef = "";
		} else {
			this.signerRef = signerRef;
		}
	}

	/**
	 * @return the signerId, or an empty string
	 */
	public String getSignerId() {
		return (signerId == null ? "" : signerId);
	}

	/**
	 * @return the approverId, or an empty string
	 */
	public String getApproverId() {
		return (approverId == null ? "" : approverId);
	}

	/**
	 * Get the approver's recipient reference.
	 * @return The approver's recipient reference, or an empty string
	 */
	public String getApproverRef() {
		return (approverRef == null ? "" : approverRef);
	}

	/**
	 * Set the reference that identifies the approver.
	 * @param approverRef The recipient reference for the designated approver;
	 * a blank value becomes an empty string
	 */
	public void setApproverRef(String approverRef) {
		if(approverRef == null || approverRef.trim().equals("")) {
			this.approverRef = "";
		} else {
			this.approverRef = approverRef;
		}
	}

	/**
	 * @return the mandatory
	 */
	public boolean getMandatory() {
		return mandatory;
	}

	/**
	 * @param mandatory the mandatory to set
	 */
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	/**
	 * @return the locked flag
	 */
	public boolean getLocked() {
		return locked;
	}

	/**
	 * @param locked the locked flag to set
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * @return the archived
	 */
	public boolean getArchived() {
		return archived;
	}

	/**
	 * @param archived the archived to set
	 */
	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	/**
	 * @return the checkerRef, or an empty string
	 */
	public String getCheckerRef() {
		return (checkerRef == null ? "" : checkerRef);
	}

	/**
	 * @return the checkerId, or an empty string
	 */
	public String getCheckerId() {
		return (checkerId == null ? "" : checkerId);
	}

	/**
	 * Set the checker recipient reference.
	 * @param checkerRef The checker reference; a blank value clears it
	 */
	public void setCheckerRef(String checkerRef) {
		if(checkerRef == null || checkerRef.trim().equals("")) {
			this.checkerRef = null;
		} else {
			this.checkerRef = checkerRef;
		}
	}

	/**
	 * @return the witnessRef, or an empty string
	 */
	public String getWitnessRef() {
		return (witnessRef == null ? "" : witnessRef);
	}

	/**
	 * @return the witnessId, or an empty string
	 */
	public String getWitnessId() {
		return (witnessId == null ? "" : witnessId);
	}

	/**
	 * @param witnessRef the witnessRef to set; a blank value clears it
	 */
	public void setWitnessRef(String witnessRef) {
		if(witnessRef == null || witnessRef.trim().equals("")) {
			this.witnessRef = null;
		} else {
			this.witnessRef = witnessRef;
		}
	}
	
	/**
	 * For each of the recipient references resolve the matching id.
	 * A reference that cannot be resolved is logged and cleared.
	 * @param conn
	 */
	public final void resolveReferences(Connection conn) {
		/*
		 * Owner
		 */
		try {
			if( !Validate.isBlank(this.ownerRef) ) {
				this.ownerId = ReferenceResolver.resolve(this.context, conn, this.ownerRef, this.cache).getId();
			}
		} catch(IllegalArgumentException iae) {
			throw iae;
		} catch(AppException e) {
			BaseLogger.getDefaultLogger().error(decrypt(-28979, -12584) + this.policyId + decrypt(-28980, -4310) + this.ownerRef);
			this.ownerRef = null;
		}
		
		/*
		 * Approver
		 */
		try {
			if( !Validate.isBlank(this.approverRef) ) {
				this.approverId = ReferenceResolver.resolve(context, conn, approverRef, this.cache).getId();
			}
		} catch(IllegalArgumentException iae) {
			throw iae;
		} catch(AppException e) {
			BaseLogger.getDefaultLogger().error(decrypt(-28979, -12584) + this.policyId + decrypt(-28980, -4310) + this.approverRef);
			this.approverRef = null;
		}
		
		/*
		 * Authority
		 */
		try {
			if(!Validate.isBlank( this.authorityRef )) {
				this.authorityId = ReferenceResolver.resolve(context, conn, this.authorityRef, this.cache).getId();
			}
		} catch(IllegalArgumentException iae) {
			throw iae;
		} catch(AppException e) {
			BaseLogger.getDefaultLogger().error(decrypt(-28979, -12584) + this.policyId + decrypt(-28980, -4310) + this.authorityRef);
			this.authorityRef = null;
		}
		
		/*
		 * Reviewer
		 */
		try {
			if( !Validate.isBlank(this.reviewerRef) ) {
				this.reviewerId = ReferenceResolver.resolve(context, conn, reviewerRef, this.cache).getId();
			}
		} catch(IllegalArgumentException iae) {
			throw iae;
		} catch(AppException e) {
			BaseLogger.getDefaultLogger().error(decrypt(-28979, -12584) + this.policyId + decrypt(-28980, -4310) + this.reviewerRef);
			this.reviewerRef = null;
		}
		
		/*
		 * Supervisor
		 */
		try {
			if( !Validate.isBlank(this.supervisorRef) ) {
				this.supervisorId = ReferenceResolver.resolve(this.context, conn, this.supervisorRef, this.cache).getId();
			}
		} catch(IllegalArgumentException iae) {
			throw iae;
		} catch(AppException e) {
			BaseLogger.getDefaultLogger().error(decrypt(-28979, -12584) + this.policyId + decrypt(-28980, -4310) + this.supervisorRef);
			this.supervisorRef = null;
		}
		
		/*
		 * Signer
		 */
		try {
			if( !Validate.isBlank(signerRef) ) {
				this.signerId = ReferenceResolver.resolve(context, conn, signerRef, this.cache).getId();
			}
		} catch(IllegalArgumentException iae) {
			throw iae;
		} catch(AppException e) {
			BaseLogger.getDefaultLogger().error(decrypt(-28979, -12584) + this.policyId + decrypt(-28980, -4310) + this.signerRef);
			this.signerRef = null;
		}
		
		/*
		 * Checker 
		 */
		try {
			if( !Validate.isBlank(checkerRef) ) {
				this.checkerId = ReferenceResolver.resolve(context, conn, this.checkerRef, this.cache).getId();
			}
		} catch(IllegalArgumentException iae) {
			throw iae;
		} catch(AppException e) {
			BaseLogger.getDefaultLogger().error(decrypt(-28979, -12584) + this.policyId + decrypt(-28980, -4310) + this.checkerRef);
			this.checkerRef = null;
		}
		
		/*
		 * Witness
		 */
		try {
			if( !Validate.isBlank(this.witnessRef) ) {
				this.witnessId = ReferenceResolver.resolve(this.context, conn, this.witnessRef, this.cache).getId();
			}
		} catch(IllegalArgumentException iae) {
			throw iae;
		} catch(AppException e) {
			BaseLogger.getDefaultLogger().error(decrypt(-28979, -12584) + this.policyId + decrypt(-28980, -4310) + this.witnessRef);
			this.witnessRef = null;
		}
	}
	
	/**
	 * @return the comments, or an empty string
	 */
	public final String getComments() {
		return StringUtils.defaultString(this.comments);
	}
	
	/**
	 * @param comments the comments to set
	 */
	public final void setComments(final String comments) {
		this.comments = comments;
	}
	
	private final void ensureKeyAvailable(Connection conn, String name)  {
		PolicyLookup ins = new PolicyLookup(conn);
		String existingName = ins.findCodeByName(name);
		
		/*
		 * Either no other record exists with the same name, OR the matching
		 * name maps to THIS exact same record. Then it's ok.
		 */
		if( existingName == null || existingName.equals(this.policyId) ) {
			/* ok */
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public final void insert(Connection conn) {
		
		// Make sure the name is unique
		this.ensureKeyAvailable(conn, this.name);
		
		try {
			final PreparedStatement pstmt = conn.prepareStatement(decrypt(-28981, -27189));
			try { 
				int i=1;
				pstmt.setString(i++, this.policyId);
				pstmt.setString(i++, this.name);
				pstmt.setString(i++, this.description);
				StatementParams.setBoolean(pstmt, i++, this.enabled);
				pstmt.setString(i++, this.authorityRef);
				pstmt.setString(i++, this.reviewerRef);
				StatementParams.setBoolean(pstmt, i++, this.mandatory);
				StatementParams.setBoolean(pstmt, i++, this.locked);
				StatementParams.setBoolean(pstmt, i++, this.archived);
				pstmt.setString(i++, this.signerRef);
				pstmt.setString(i++, this.approverRef);
				
				pstmt.setString(i++, Values.booleanToText(this.notifyOnChange));
				pstmt.setString(i++, Values.booleanToText(this.allowOverride));
				pstmt.setString(i++, Values.booleanToText(this.readOnly));
				StatementParams.setBoolean(pstmt, i++, this.requiresSignature);
				pstmt.setString(i++, this.comments);
				pstmt.setString(i++, this.checkerRef);
				pstmt.setString(i++, this.witnessRef);
				
				// Set create audit fields
				this.createdDate = new Timestamp(System.currentTimeMillis());
				pstmt.setString(i++, this.createdByUid);
				pstmt.setTimestamp(i++, this.createdDate);
				pstmt.setString(i++, this.getLastUpdatedByUid());
				pstmt.setTimestamp(i++, this.getLastUpdatedDate());
				pstmt.setString(i++, this.getUpdateMeaning());
				pstmt.setString(i++, this.getUpdaterLegalName());
				
				pstmt.setString(i++, this.getSupervisorRef());
				pstmt.setString(i++, this.getOwnerRef());
				
				// Resolve the recipient references
				this.resolveReferences(conn);
				
				pstmt.executeUpdate();
			} finally {
				pstmt.close();
			}

			/*
			 * Create the access-control structure.
			 */
			CatalogAccess.create(conn, this.policyId);
			
			/* Create a blank record in the permissions table */
			SettingsDao.insert(conn, this.policyId);
			
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public final void load(Connection conn)
	{
		try {
			Counters.instance.sqlUncached.incrementAndGet();
			PreparedStatement pstmt = conn.prepareStatement( selectSql );
			try {
				pstmt.setString(1, this.policyId);
				ResultSet rs = pstmt.executeQuery();
				try {
					if( rs.next() ) {
						this.name 					= rs.getString(1);
						this.description 			= rs.getString(2);
						this.enabled 				= ResultSetReader.getBoolean(rs, 3);
						this.authorityRef 			= rs.getString(4);
						this.reviewerRef 			= rs.getString(5);
						this.mandatory 				= ResultSetReader.getBoolean(rs, 6);
						this.locked 				= ResultSetReader.getBoolean(rs, 7);
						this.archived 				= ResultSetReader.getBoolean(rs, 8);
						this.signerRef 				= rs.getString(9);
						this.approverRef 			= rs.getString(10); 
						this.notifyOnChange 		= ResultSetReader.getBoolean(rs, 11);
						this.allowOverride 			= ResultSetReader.getBoolean(rs, 12);
						this.readOnly 				= ResultSetReader.getBoolean(rs, 13);
						this.requiresSignature 		= ResultSetReader.getBoolean(rs, 14);
						this.comments 				= StringUtils.defaultString(rs.getString(15)).trim();
						this.checkerRef 			= rs.getString(16);
						this.witnessRef 			= rs.getString(17);
						this.createdByUid 			= rs.getString(18);
						this.createdDate 			= rs.getTimestamp(19);
						this.lastUpdatedByUid 		= rs.getString(20);
						this.lastUpdatedDate 		= rs.getTimestamp(21);
						this.updateMeaning 			= rs.getString(22);
						this.updaterLegalName 		= rs.getString(23);
						this.supervisorRef			= rs.getString(24); 
						this.ownerRef 				= rs.getString(25);
						
						this.loadPermissions(this.context, conn);
						this.resolveReferences(conn);
					} else {
						throw new AppException();
					}
				} finally {
					rs.close();
				}
			} finally {
				pstmt.close();
			}
		} catch(SQLException sqle) {
			throw new RuntimeException(sqle);
		}
	}
	
	
    public static final List<EnrollmentPolicy> listAll( final ContextManager context, Connection conn, UserContext cache ) {
		return QueryRunner.query(
			decrypt(-28991, 4540),
			conn, decrypt(-28982, -30539), new PolicyRowMapper(cache, context, conn)
		);
    }
	
	@Override
	protected final void sqlSave(Connection conn, String oldPrimaryKey)  {
		// Make sure the name is unique
		this.ensureKeyAvailable(conn, this.name);
		
		try {
			PreparedStatement pstmt = conn.prepareStatement( decrypt(-28989, 18802) );
			try {
				pstmt.setString(1, this.name);			// value to update
				pstmt.setString(2, this.description);	// value to update
				StatementParams.setBoolean(pstmt, 3, this.enabled);
				pstmt.setString(4, this.authorityRef);	// value to update
				pstmt.setString(5, this.reviewerRef);	// to update
				StatementParams.setBoolean(pstmt, 6, this.mandatory);		// to update
				StatementParams.setBoolean(pstmt, 7, this.locked);			// to update
				StatementParams.setBoolean(pstmt, 8, this.archived);
				pstmt.setString(9, this.signerRef);
				pstmt.setString(10, this.approverRef);
				pstmt.setString(11, Values.booleanToText(this.notifyOnChange));
				pstmt.setString(12, Values.booleanToText(this.allowOverride));
				pstmt.setString(13, Values.booleanToText(this.readOnly));
				StatementParams.setBoolean(pstmt, 14, this.requiresSignature);
				pstmt.setString(15, this.comments);
				pstmt.setString(16, this.checkerRef);
				pstmt.setString(17, this.witnessRef);
				
				// Update audit fields
				pstmt.setString(18, this.lastUpdatedByUid);
				this.lastUpdatedDate = new Timestamp(System.currentTimeMillis()); // get current time stamp
				pstmt.setTimestamp(19, this.lastUpdatedDate);
				pstmt.setString(20, this.updateMeaning);
				pstmt.setString(21, this.updaterLegalName);
				pstmt.setString(22, this.supervisorRef);
				pstmt.setString(23, this.ownerRef);
				
				// Where 
				pstmt.setString(24, this.policyId); // where (key value to update)
				
				// Resolve the recipient references
				this.resolveReferences(conn);
				
				int updateCount = pstmt.executeUpdate();
				if(updateCount < 1) {
					throw new AppException();
				}
			} finally {
				pstmt.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected final void sqlDelete(Connection conn) throws AppException {
		/* Delete all notes, and policy associations */
		PolicyLink.deleteByPolicy(conn, this.policyId);		 // Notes
		CatalogEntry.deleteByCode(conn, this.policyId); // Entries
		PolicyEntry.deleteByPolicy(conn, this.policyId);		 // Rules
		CatalogAccess.remove(conn, this.policyId);	 // Access Control
		SettingsDao.delete(conn, this.policyId);
		
		// Delete the policy record
		try {
			PreparedStatement pstmt = conn.prepareStatement( decrypt(-28977, -28019) );
			try {
				pstmt.setString(1, this.policyId); // where
				int updateCount = pstmt.executeUpdate();
				if(updateCount < 1) {
					throw new AppException();
				}
			} finally {
				pstmt.close();
			}
		} catch(SQLException sqle) {
			throw new RuntimeException(sqle);
		}
	}

	/**
	 * @return the rules of this policy
	 */
	public final List<PolicyEntry> getRules(Connection conn)
	{
		return PolicyEntry.listByPolicy(conn, this.policyId);
	}
	
	
	/**
	 * @return the tasks of this policy
	 */
	public final List<PolicyFragment> getTasks(Connection conn)
	{
		return PolicyFragment.listByPolicy(conn, this.policyId);
	}
	
	/**
	 * Get the catalog entries of this policy.
	 * @param context the application context
	 * @param conn The database connection
	 * @param cache appl cache
	 * @return A list of entry objects.
	 */
	public final List<CatalogEntry> getRevisions(ContextManager context, Connection conn, UserContext cache) {
		return CatalogEntry.findAll(context, conn, this.policyId, cache);
	}
	
	/**
	 * @param conn
	 * @param lastRevision
	 * @param cache appl cache
	 * @return the first entry if lastRevision is null, the entry after it,
	 * or null if lastRevision is the last one
	 */
	public final CatalogEntry getNextRevision(
		Connection conn, CatalogEntry lastRevision, UserContext cache
	) throws AppException {
		if (lastRevision == null) {
			return CatalogEntry.create(conn, this.policyId, 1,cache);
		} else if (lastRevision.getDepth() >= CatalogEntry.countRows(conn, this.policyId)) {
			return null;
		} else {
			return CatalogEntry.create(conn, this.policyId, lastRevision.getDepth() + 1, cache);
		}
	}
	
	@Override
	public final String getObjectId() {
		return this.getPolicyId();
	}

	/*
	 * (non-Javadoc)
	 * @see ESignature2#getObjectType()
	 */
	@Override
	public final com.lorlator.objects.ObjectType getObjectType() {
		return ObjectType.ENROLLMENT_POLICY;
	}
	
	/**
	 * Get the number of catalog entries of this policy.
	 * @param conn The database connection
	 * @return The entry count for this policy
	 */
	public final int countRevisions(Connection conn) {
		return CatalogEntry.countMatching(conn, this.policyId);
	}
	
	/**
	 * @return the notifyOnChange
	 */
	public final boolean getNotifyOnChangeFlag() {
		return notifyOnChange;
	}
	/**
	 * @param notifyOnChange the notifyOnChange to set
	 */
	public final void setNotifyOnChangeFlag(boolean notifyOnChange) {
		this.notifyOnChange = notifyOnChange;
	}
	/**
	 * @return the allowOverride
	 */
	public final boolean getAllowOverride() {
		return allowOverride;
	}
	/**
	 * @param allowOverride the allowOverride to set
	 */
	public final void setAllowOverride(boolean allowOverride) {
		this.allowOverride = allowOverride;
	}
	/**
	 * @return the readOnly
	 */
	public final boolean getReadOnly() {
		return readOnly;
	}
	/**
	 * @param readOnly the readOnly to set
	 */
	public final void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	/**
	 * @return the requiresSignature
	 */
	public final boolean getRequiresSignature() {
		return requiresSignature;
	}
	/**
	 * @param requiresSignature the requiresSignature to set
	 */
	public final void setRequiresSignature(boolean requiresSignature) {
		this.requiresSignature = requiresSignature;
	}
	
	/**
	 * @return the createdByUid
	 */
	public String getCreatedByUid() {
		return createdByUid;
	}
	/**
	 * @return the createdDate
	 */
	public Timestamp getCreatedDate() {
		return createdDate;
	}
	/**
	 * @return the lastUpdatedByUid
	 */
	@Override
	public String getLastUpdatedByUid() {
		return lastUpdatedByUid;
	}
	/**
	 * @return the lastUpdatedDate
	 */
	@Override
	public Timestamp getLastUpdatedDate() {
		return lastUpdatedDate;
	}
	
	/**
	 * @return the witnessRef
	 */
	public String getPendingWitnessRef() {
		return witnessRef;
	}
	
	/**
	 * @param witnessRef
	 */
	public void setPendingWitnessRef(String witnessRef) {
		this.witnessRef = witnessRef;
	}
	
	/**
	 * @param createdByUid the createdByUid to set
	 */
	public void setCreatedByUid(String createdByUid) {
		this.createdByUid = createdByUid;
	}
	/**
	 * @param createdDate the createdDate to set
	 */
	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}
	/**
	 * @param lastUpdatedByUid the lastUpdatedByUid to set
	 */
	@Override
	public void setLastUpdatedByUid(String lastUpdatedByUid) {
		this.lastUpdatedByUid = lastUpdatedByUid;
	}
	/**
	 * @param lastUpdatedDate the lastUpdatedDate to set
	 */
	@Override
	public void setLastUpdatedDate(Timestamp lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	/**
	 * @param updateMeaning the updateMeaning to set
	 */
	@Override
	public void setUpdateMeaning(String updateMeaning) {
		this.updateMeaning = updateMeaning;
	}

	/**
	 * @return the signature meaning of the update
	 */
	@Override
	public String getUpdateMeaning() {
		return updateMeaning;
	}

	/* (non-Javadoc)
	 * @see com.lorlator.appl.esignature.ESignature2#setUpdaterLegalName(java.lang.String)
	 */
	@Override
	public void setUpdaterLegalName(String legalName) {
		this.updaterLegalName = legalName;
		
	}

	/* (non-Javadoc)
	 * @see com.lorlator.appl.esignature.ESignature2#getUpdaterLegalName()
	 */
	@Override
	public String getUpdaterLegalName() {
		return this.updaterLegalName;
	}
	
	/**
	 * @param approverId the approverId to set
	 */
	@SuppressWarnings("unused")
	private void setApproverId(String approverId) {
		this.approverId = approverId;
	}

	/**
	 * @param authorityId the authorityId to set
	 */
	@SuppressWarnings("unused")
	private void setAuthorityId(String authorityId) {
		this.authorityId = authorityId;
	}

	/**
	 * @param ownerId the ownerId user ID 
	 */
	@SuppressWarnings("unused")
	private void setOwnerId(final String ownerId) {
		this.ownerId = ownerId;
	}
	/**
	 * @param supervisorId the supervisorId to set
	 */
	@SuppressWarnings("unused")
	private void setSupervisorId(String supervisorId) {
		this.supervisorId = supervisorId;
	}
	
	
	/**
	 * @param reviewerId the reviewerId to set
	 */
	@SuppressWarnings("unused")
	private void setReviewerId(String reviewerId) {
		this.reviewerId = reviewerId;
	}
	
	/**
	 * @param signerId the signerId to set
	 */
	@SuppressWarnings("unused")
	private void setSignerId(String signerId) {
		this.signerId = signerId;
	}
	
	/**
	 * @param checkerId the checkerId to set
	 */
	@SuppressWarnings("unused")
	private void setCheckerId(String checkerId) {
		this.checkerId = checkerId;
	}
	
	/**
	 * @param witnessId the witnessId to set
	 */
	@SuppressWarnings("unused")
	private void setWitnessId(String witnessId) {
		this.witnessId = witnessId;
	}
	
	/**
	 * @return the permissions
	 */
	public PolicySettings getPermissions() {
		return permissions;
	}
	
	
	/**
	 * Load the permissions for this object, or create empty ones
	 * when none are stored.
	 * @param context the application context
	 * @param conn
	 */
	private final void loadPermissions(ContextManager context, Connection conn) {
		this.permissions = SettingsDao.load(context, conn, this.policyId);
		if(this.permissions == null) {
			this.permissions = new PolicySettings(this.policyId);
		}
	}
	
	
	/**
	 * Get the name to display to the user based on this object. 
	 * @return Returns the primary key, or a default label if it is blank.
	 */
	public final String getDisplayKey() {
		String name = this.getPolicyId();
		if( StringUtils.isBlank(name) ) {
			name = decrypt(-28992, -26130);
		}
		return name;
	}
	
	
	/**
	 * Utility method to determine if any catalog entries
	 * were added to this policy.
	 * @param conn the database connection
	 * @return true if entries have been added to this policy,
	 * false otherwise
	 */
	public final boolean hasRevisions(Connection conn) {
		return (this.countRevisions(conn) > 0);
	}
	
	
	@Override
	public void removeFromCache() {
		if( this.owner != null ) {
			this.owner.remove(this.policyId);
		}
	}
	
	/*
	 * String decryption tables
	 */
	private static int[] decodeKeys;
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;
	
	static {
		String[] decoded = new String[12];
		int count = 0;
		int[] keys = new int[4];
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u0567';
		EnrollmentPolicy.setDecodeKeys(keys);
		int position = -1;
		int key = 143;
		boolean lastBlock = false;
		
		// Split the packed blocks into segments and unmask each one
		while( true ) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch( i % 7 ) {
				case 0:
					mask = 230;
					break;
				case 1:
					mask = 183;
					break;
				case 2:
					mask = 19;
					break;
				case 3:
					mask = 6;
					break;
				case 4:
					mask = 127;
					break;
				case 5:
					mask = 2;
					break;
				default:
					mask = 192;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while( i < chars.length );
			decoded[count++] = new String(chars).intern();
			
			if( (position += segmentLength) < packedLength ) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if( lastBlock ) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			segmentLength = '\t';
			position = -1;
			key = 168;
			lastBlock = true;
		}
		
		encodedStrings = decoded;
		decodedStrings = new String[12];
		existsSql = decrypt(-28978, 16929);
		listSql = decrypt(-28990, -31570);
		selectSql = decrypt(-28983, 18940);
	}
	
	public static void setDecodeKeys(int[] keys) {
		decodeKeys = keys;
	}
	
	public static int[] getDecodeKeys() {
		return decodeKeys;
	}
	
	/**
	 * Decrypts the string stored under the given id, caching the result.
	 */
	private static String decrypt(int id, int mask) {
		int index = (id ^ 0xffff8eca) & 0xffff;
		if( decodedStrings[index] == null ) {
			char[] chars = encodedStrings[index].toCharArray();
			int seed;
			switch( chars[0] & 0xff ) {
			case 0: seed = 183; break;
			case 1: seed = 153; break;
			case 2: seed = 139; break;
			case 3: seed = 51; break;
			case 4: seed = 207; break;
			case 5: seed = 168; break;
			case 6: seed = 114; break;
			case 7: seed = 82; break;
			case 8: seed = 202; break;
			case 9: seed = 55; break;
			case 10: seed = 179; break;
			case 11: seed = 47; break;
			case 12: seed = 205; break;
			case 13: seed = 12; break;
			case 14: seed = 84; break;
			case 15: seed = 65; break;
			case 16: seed = 203; break;
			case 17: seed = 188; break;
			case 18: seed = 89; break;
			case 19: seed = 144; break;
			case 20: seed = 17; break;
			case 21: seed = 196; break;
			case 22: seed = 56; break;
			case 23: seed = 99; break;
			case 24: seed = 33; break;
			case 25: seed = 123; break;
			case 26: seed = 209; break;
			case 27: seed = 222; break;
			case 28: seed = 158; break;
			case 29: seed = 233; break;
			case 30: seed = 127; break;
			case 31: seed = 178; break;
			case 32: seed = 134; break;
			case 33: seed = 191; break;
			case 34: seed = 20; break;
			case 35: seed = 60; break;
			case 36: seed = 62; break;
			case 37: seed = 128; break;
			case 38: seed = 187; break;
			case 39: seed = 214; break;
			case 40: seed = 37; break;
			case 41: seed = 4; break;
			case 42: seed = 130; break;
			case 43: seed = 219; break;
			case 44: seed = 152; break;
			case 45: seed = 231; break;
			case 46: seed = 58; break;
			case 47: seed = 18; break;
			case 48: seed = 235; break;
			case 49: seed = 69; break;
			case 50: seed = 93; break;
			case 51: seed = 116; break;
			case 52: seed = 132; break;
			case 53: seed = 1; break;
			case 54: seed = 92; break;
			case 55: seed = 131; break;
			case 56: seed = 76; break;
			case 57: seed = 157; break;
			case 58: seed = 229; break;
			case 59: seed = 199; break;
			case 60: seed = 247; break;
			case 61: seed = 137; break;
			case 62: seed = 195; break;
			case 63: seed = 74; break;
			case 64: seed = 26; break;
			case 65: seed = 103; break;
			case 66: seed = 244; break;
			case 67: seed = 120; break;
			case 68: seed = 22; break;
			case 69: seed = 245; break;
			case 70: seed = 91; break;
			case 71: seed = 250; break;
			case 72: seed = 41; break;
			case 73: seed = 141; break;
			case 74: seed = 43; break;
			case 75: seed = 163; break;
			case 76: seed = 212; break;
			case 77: seed = 50; break;
			case 78: seed = 145; break;
			case 79: seed = 98; break;
			case 80: seed = 167; break;
			case 81: seed = 169; break;
			case 82: seed = 106; break;
			case 83: seed = 181; break;
			case 84: seed = 242; break;
			case 85: seed = 54; break;
			case 86: seed = 225; break;
			case 87: seed = 125; break;
			case 88: seed = 104; break;
			case 89: seed = 252; break;
			case 90: seed = 97; break;
			case 91: seed = 24; break;
			case 92: seed = 136; break;
			case 93: seed = 101; break;
			case 94: seed = 81; break;
			case 95: seed = 201; break;
			case 96: seed = 118; break;
			case 97: seed = 36; break;
			case 98: seed = 70; break;
			case 99: seed = 6; break;
			case 100: seed = 121; break;
			case 101: seed = 243; break;
			case 102: seed = 237; break;
			case 103: seed = 149; break;
			case 104: seed = 161; break;
			case 105: seed = 160; break;
			case 106: seed = 208; break;
			case 107: seed = 87; break;
			case 108: seed = 14; break;
			case 109: seed = 71; break;
			case 110: seed = 8; break;
			case 111: seed = 133; break;
			case 112: seed = 223; break;
			case 113: seed = 21; break;
			case 114: seed = 66; break;
			case 115: seed = 140; break;
			case 116: seed = 189; break;
			case 117: seed = 67; break;
			case 118: seed = 172; break;
			case 119: seed = 115; break;
			case 120: seed = 193; break;
			case 121: seed = 48; break;
			case 122: seed = 198; break;
			case 123: seed = 109; break;
			case 124: seed = 11; break;
			case 125: seed = 110; break;
			case 126: seed = 197; break;
			case 127: seed = 39; break;
			case 128: seed = 35; break;
			case 129: seed = 32; break;
			case 130: seed = 220; break;
			case 131: seed = 5; break;
			case 132: seed = 52; break;
			case 133: seed = 28; break;
			case 134: seed = 186; break;
			case 135: seed = 53; break;
			case 136: seed = 122; break;
			case 137: seed = 79; break;
			case 138: seed = 105; break;
			case 139: seed = 251; break;
			case 140: seed = 7; break;
			case 141: seed = 171; break;
			case 142: seed = 211; break;
			case 143: seed = 146; break;
			case 144: seed = 166; break;
			case 145: seed = 234; break;
			case 146: seed = 111; break;
			case 147: seed = 126; break;
			case 148: seed = 95; break;
			case 149: seed = 200; break;
			case 150: seed = 107; break;
			case 151: seed = 246; break;
			case 152: seed = 253; break;
			case 153: seed = 90; break;
			case 154: seed = 86; break;
			case 155: seed = 77; break;
			case 156: seed = 155; break;
			case 157: seed = 72; break;
			case 158: seed = 238; break;
			case 159: seed = 100; break;
			case 160: seed = 45; break;
			case 161: seed = 73; break;
			case 162: seed = 150; break;
			case 163: seed = 31; break;
			case 164: seed = 46; break;
			case 165: seed = 78; break;
			case 166: seed = 42; break;
			case 167: seed = 57; break;
			case 168: seed = 174; break;
			case 169: seed = 164; break;
			case 170: seed = 176; break;
			case 171: seed = 147; break;
			case 172: seed = 213; break;
			case 173: seed = 226; break;
			case 174: seed = 162; break;
			case 175: seed = 75; break;
			case 176: seed = 184; break;
			case 177: seed = 165; break;
			case 178: seed = 185; break;
			case 179: seed = 2; break;
			case 180: seed = 3; break;
			case 181: seed = 143; break;
			case 182: seed = 23; break;
			case 183: seed = 138; break;
			case 184: seed = 13; break;
			case 185: seed = 239; break;
			case 186: seed = 68; break;
			case 187: seed = 154; break;
			case 188: seed = 9; break;
			case 189: seed = 19; break;
			case 190: seed = 170; break;
			case 191: seed = 216; break;
			case 192: seed = 38; break;
			case 193: seed = 156; break;
			case 194: seed = 61; break;
			case 195: seed = 148; break;
			case 196: seed = 88; break;
			case 197: seed = 159; break;
			case 198: seed = 113; break;
			case 199: seed = 108; break;
			case 200: seed = 27; break;
			case 201: seed = 215; break;
			case 202: seed = 232; break;
			case 203: seed = 192; break;
			case 204: seed = 190; break;
			case 205: seed = 151; break;
			case 206: seed = 0; break;
			case 207: seed = 44; break;
			case 208: seed = 117; break;
			case 209: seed = 40; break;
			case 210: seed = 64; break;
			case 211: seed = 15; break;
			case 212: seed = 63; break;
			case 213: seed = 83; break;
			case 214: seed = 182; break;
			case 215: seed = 142; break;
			case 216: seed = 59; break;
			case 217: seed = 248; break;
			case 218: seed = 230; break;
			case 219: seed = 30; break;
			case 220: seed = 249; break;
			case 221: seed = 173; break;
			case 222: seed = 240; break;
			case 223: seed = 85; break;
			case 224: seed = 129; break;
			case 225: seed = 228; break;
			case 226: seed = 10; break;
			case 227: seed = 254; break;
			case 228: seed = 94; break;
			case 229: seed = 236; break;
			case 230: seed = 49; break;
			case 231: seed = 16; break;
			case 232: seed = 204; break;
			case 233: seed = 210; break;
			case 234: seed = 124; break;
			case 235: seed = 119; break;
			case 236: seed = 180; break;
			case 237: seed = 25; break;
			case 238: seed = 217; break;
			case 239: seed = 175; break;
			case 240: seed = 135; break;
			case 241: seed = 102; break;
			case 242: seed = 177; break;
			case 243: seed = 80; break;
			case 244: seed = 194; break;
			case 245: seed = 96; break;
			case 246: seed = 34; break;
			case 247: seed = 218; break;
			case 248: seed = 221; break;
			case 249: seed = 29; break;
			case 250: seed = 227; break;
			case 251: seed = 255; break;
			case 252: seed = 241; break;
			case 253: seed = 112; break;
			case 254: seed = 224; break;
			default: seed = 206; break;
			}
			int evenKey = (mask & 0xff) - seed;
			if( evenKey < 0 ) {
				evenKey += 256;
			}
			int oddKey = ((mask & 0xffff) >>> 8) - seed;
			if( oddKey < 0 ) {
				oddKey += 256;
			}
			for( int i = 0; i < chars.length; i++ ) {
				if( i % 2 == 0 ) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
