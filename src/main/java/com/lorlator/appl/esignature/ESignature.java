package com.lorlator.appl.esignature;

import com.lorlator.transaction.TransactionContext;

import java.sql.Timestamp;

/**
 * The electronic signature put on an update: the user who made it, the key of what was
 * signed, the signer's legal name, the meaning of the update and when it was made.
 */
public class ESignature implements ESignature2, ESignatureInfo {

	private static String[] keys;

	/** No signature: nobody signed, nothing is signed. */
	private static final ESignature NONE = new ESignature(null, null);

	private final String userId;
	private final String key;
	/** Unknown until the signer's record is read: a signature made here carries none. */
	private String legalName;
	private String signature;
	private Timestamp lastUpdatedDate;

	private ESignature(final String userId, final String key) {
		this.userId = userId;
		this.key = key;
		// Stamped at creation; of(ESignature2) overwrites this with the source's date.
		this.lastUpdatedDate = new Timestamp(System.currentTimeMillis());
	}

	// ------------------------------------------------------------------ by signer

	/** A signature by the given user. */
	public static ESignature of(final String userId) {
		return new ESignature(userId, null);
	}

	/** A copy of the given signature; null for none. */
	public static ESignature of(final ESignature2 source) {
		if (source == null) {
			return null;
		}
		// The copy keeps the signer but not the key, so its key is null.
		final ESignature copy = new ESignature(source.getLastUpdatedByUid(), null);
		copy.legalName = source.getUpdaterLegalName();
		// The meaning is stored as the signature, so getSignature and getUpdateMeaning return the
		// same value.
		copy.signature = source.getUpdateMeaning();
		copy.lastUpdatedDate = source.getLastUpdatedDate();
		return copy;
	}

	public static ESignature forUser(final String userId) {
		return of(userId);
	}

	public static ESignature fromAssignment(final String userId) {
		return of(userId);
	}

	/** A signature by the signed-in user of the transaction; no signer for a guest. */
	public static ESignature from(final TransactionContext context) {
		// A null context, or one with no assignment id, gives a signature with no signer, which
		// verify treats as unsigned.
		return of(context == null ? null : context.assignmentId().orNull());
	}

	public static ESignature fromContext(final TransactionContext context) {
		return from(context);
	}

	public static ESignature forContext(final TransactionContext context) {
		return from(context);
	}

	// ------------------------------------------------------------------ by what is signed

	/** A signature of the thing with the given key, without a signer. */
	public static ESignature create(final String key) {
		// No signer, so verify counts this signature as unsigned.
		return new ESignature(null, key);
	}

	public static ESignature forCode(final String code) {
		return create(code);
	}

	public static ESignature forCourse(final String courseId) {
		return create(courseId);
	}

	public static ESignature forOffering(final String offeringCode) {
		return create(offeringCode);
	}

	public static ESignature forSite(final String siteName) {
		return create(siteName);
	}

	public static ESignature forToken(final String token) {
		return create(token);
	}

	// ------------------------------------------------------------------ none

	public static ESignature none() {
		return NONE;
	}

	public static ESignature getDefault() {
		return NONE;
	}

	public static ESignature getInstance() {
		return NONE;
	}

	public static ESignature current() {
		return NONE;
	}

	public static ESignature2 defaultStrategy() {
		return NONE;
	}

	public static String[] getKeys() {
		return keys;
	}

	// ------------------------------------------------------------------ record

	public String getSignature() {
		return signature;
	}

	public void setSignature(final String signature) {
		this.signature = signature;
	}

	public void setLastUpdatedDate(final Timestamp lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	@Override
	public String getLastUpdatedByUid() {
		return userId;
	}

	@Override
	public Timestamp getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	@Override
	public String getUpdaterLegalName() {
		return legalName;
	}

	@Override
	public String getUpdateMeaning() {
		return signature;
	}

	/** Checks that a change to a signed record is itself signed: a record carrying a signature takes no unsigned change. */
	public static void verify(final ESignatureInfo signature, final ESignature2 current) {
		// This applies only when the current record has a signer; a null or unsigned current
		// record lets any change through. For example, current signed by "u1" with a signature
		// from create("k") throws.
		if (current != null && current.getLastUpdatedByUid() != null && (signature == null || signature.getLastUpdatedByUid() == null)) {
			throw new IllegalArgumentException("an electronic signature is required");
		}
	}
}
