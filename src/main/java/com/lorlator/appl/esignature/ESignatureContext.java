package com.lorlator.appl.esignature;

import com.lorlator.transaction.TransactionContext;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A signature made now by a given user (or by the system, where no user is named).
 */
public class ESignatureContext implements SignatureContext, ESignature2, ESignatureInfo, Serializable {
	private static final long serialVersionUID = 1L;

	/** The flag the signature settings read; nothing sets it, so it stays zero. */
	private static int flag;

	private String lastUpdatedByUid;
	private Timestamp lastUpdatedDate;
	private String updaterLegalName;
	private String updateMeaning;

	/**
	 * Protected: callers go through the factory methods, and ESignatureHelper builds on it.
	 */
	protected ESignatureContext(String userId, Timestamp date) {
		this.lastUpdatedByUid = userId;
		this.lastUpdatedDate = date;
	}

	public static int getFlag() {
		return flag;
	}

	/**
	 * A signature with nothing filled in.
	 */
	public static ESignatureContext empty() {
		// Both user and date stay null, unlike createDefault, which stamps the current time.
		return new ESignatureContext(null, null);
	}

	/**
	 * A signature by the system, made now.
	 */
	public static ESignatureContext createDefault() {
		return create((String) null);
	}

	/**
	 * A signature by the user (the system where null), made now.
	 */
	public static ESignatureContext create(String userId) {
		return new ESignatureContext(userId, new Timestamp(System.currentTimeMillis()));
	}

	/**
	 * Same as create(userId).
	 */
	public static ESignatureContext forUser(String userId) {
		return create(userId);
	}

	/**
	 * Same as create(userId).
	 */
	public static ESignatureContext of(String userId) {
		return create(userId);
	}

	/**
	 * A signature by the user signed in to the transaction, made now.
	 */
	public static ESignatureContext of(TransactionContext context) {
		// Where the context has no assignment id, orNull gives null and the signature counts as
		// the system's.
		return create(context.assignmentId().orNull());
	}

	/**
	 * The signature as an ESignatureContext: itself where it is one, else a copy.
	 */
	public static ESignatureContext wrap(ESignature2 signature) {
		// Null comes back as null; an ESignatureContext, an ESignatureHelper included, comes back
		// itself, not copied, so changing the result changes the argument.
		if (signature == null || signature instanceof ESignatureContext) {
			return (ESignatureContext) signature;
		}
		// Any other signature is copied part by part; later changes to the copy leave the source
		// alone.
		ESignatureContext copy = new ESignatureContext(signature.getLastUpdatedByUid(), signature.getLastUpdatedDate());
		copy.setUpdaterLegalName(signature.getUpdaterLegalName());
		copy.setUpdateMeaning(signature.getUpdateMeaning());
		return copy;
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
