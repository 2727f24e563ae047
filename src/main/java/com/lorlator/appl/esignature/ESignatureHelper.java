package com.lorlator.appl.esignature;

import com.lorlator.core.UserSession;
import com.lorlator.transaction.TransactionContext;

import java.sql.Timestamp;

/**
 * The electronic signature a change is saved with: the user who signs, when, the user's legal
 * name and the meaning (purpose) the user stated for it.
 */
public class ESignatureHelper extends ESignatureContext implements SignatureInfo {

	private static final long serialVersionUID = -6480394310566371541L;

	/** Request parameter carrying the meaning the user gives the signature. */
	public static final String PURPOSE_PARAMETER = "esignatureMeaning";

	/**
	 * Legal name and meaning are set after super because the parent constructor takes only user
	 * and date.
	 */
	public ESignatureHelper(String uid, Timestamp date, String legalName, String meaning) {
		super(uid, date);
		setUpdaterLegalName(legalName);
		setUpdateMeaning(meaning);
	}

	/**
	 * No signature.
	 */
	public static ESignatureHelper none() {
		// All four parts null, the date too; current() stamps the time instead.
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

	/**
	 * Same as forUser(ownerId).
	 */
	public static ESignatureHelper forOwner(String ownerId) {
		return forUser(ownerId);
	}

	/**
	 * The signature of the request's user, made now, with the meaning the user gave on the
	 * request.
	 */
	public static ESignatureHelper fromContext(TransactionContext context) {
		UserSession session = context.getUserSession();
		// Without a session, user and legal name stay null but the date is still stamped.
		String userId = session == null ? null : session.getUserId();
		String legalName = session == null ? null : session.getDisplayName();
		// The meaning is the request parameter esignatureMeaning, null where the request has none.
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
		// The purpose and the update meaning are one value.
		return getUpdateMeaning();
	}

	/** Gives the target the electronic signature the source carries. */
	public static void attach(SignatureContext source, SignatureContext target) {
		// All four parts are copied, so nulls in the source overwrite the target's values; neither
		// argument may be null.
		target.setLastUpdatedByUid(source.getLastUpdatedByUid());
		target.setLastUpdatedDate(source.getLastUpdatedDate());
		target.setUpdaterLegalName(source.getUpdaterLegalName());
		target.setUpdateMeaning(source.getUpdateMeaning());
	}
}
