package com.lorlator.appl.esignature;

import com.lorlator.core.UserSession;
import com.lorlator.transaction.TransactionContext;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The electronic signature a change is saved with: the user who signs, when, the user's legal
 * name and the meaning (purpose) the user stated for it.
 */
public class ESignatureHelper implements SignatureInfo, Serializable {

	private static final long serialVersionUID = -6480394310566371541L;

	/** Request parameter carrying the meaning the user gives the signature. */
	public static final String PURPOSE_PARAMETER = "esignatureMeaning";

	private String lastUpdatedByUid;
	private Timestamp lastUpdatedDate;
	private String updaterLegalName;
	private String updateMeaning;

	public ESignatureHelper(String uid, Timestamp date, String legalName, String meaning) {
		this.lastUpdatedByUid = uid;
		this.lastUpdatedDate = date;
		this.updaterLegalName = legalName;
		this.updateMeaning = meaning;
	}

	/**
	 * No signature.
	 */
	public static ESignatureHelper none() {
		return new ESignatureHelper(null, null, null, null);
	}

	/**
	 * A signature made now, by no particular user.
	 */
	public static ESignatureHelper current() {
		return new ESignatureHelper(null, now(), null, null);
	}

	/**
	 * A signature made now by the given user.
	 */
	public static ESignatureHelper forUser(String userId) {
		return new ESignatureHelper(userId, now(), null, null);
	}

	public static ESignatureHelper forOwner(String ownerId) {
		return forUser(ownerId);
	}

	/**
	 * The signature of the request's user, made now, with the meaning the user gave on the
	 * request.
	 */
	public static ESignatureHelper fromContext(TransactionContext context) {
		UserSession session = context.getUserSession();
		String userId = session == null ? null : session.getUserId();
		String legalName = session == null ? null : session.getDisplayName();
		return new ESignatureHelper(userId, now(), legalName, context.getStringParameter(PURPOSE_PARAMETER, null));
	}

	public static ESignatureHelper forContext(TransactionContext context) {
		return fromContext(context);
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * The meaning the user stated for the signature.
	 */
	public String getPurpose() {
		return updateMeaning;
	}

	@Override
	public String getLastUpdatedByUid() {
		return lastUpdatedByUid;
	}

	@Override
	public void setLastUpdatedByUid(String uid) {
		this.lastUpdatedByUid = uid;
	}

	@Override
	public Timestamp getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	@Override
	public void setLastUpdatedDate(Timestamp date) {
		this.lastUpdatedDate = date;
	}

	@Override
	public String getUpdaterLegalName() {
		return updaterLegalName;
	}

	@Override
	public void setUpdaterLegalName(String name) {
		this.updaterLegalName = name;
	}

	@Override
	public String getUpdateMeaning() {
		return updateMeaning;
	}

	@Override
	public void setUpdateMeaning(String meaning) {
		this.updateMeaning = meaning;
	}
}
