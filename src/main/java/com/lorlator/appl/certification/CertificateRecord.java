/*
 * Holds the full definition of a certificate as a mutable bean: identity, texts, key and file
 * paths, owner and sharing, counters, expiry settings, and signer and approver references. Most
 * fields are only read here. The expiry mode, fixed date, fixed period and unit, and the recurring
 * flag also have setters. The selected languages and authority types are final collections handed
 * out directly, so callers change them in place. calculateNextExpiry reads the fixed date and
 * recurring flag to roll an expiry forward.
 */
package com.lorlator.appl.certification;

import com.lorlator.appl.signer.AuthorityType;
import com.lorlator.util.CalendarFactory;

import java.sql.Timestamp;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * A certificate as it is defined: its names and texts, its key and file, its owner and sharing,
 * its counts, when issued certificates expire, and what it states of its signer's authority.
 */
public class CertificateRecord {

	/**
	 * Boxed, so unlike the int counts below it can be null.
	 */
	private Integer id;
	private String name;
	private String subject;
	private String description;
	private String alias;
	private String language;
	private int type;
	private int keySize;
	private CertificateStatus status;
	private String certificateCode;
	private String filePath;
	private String secondaryFilePath;
	private Timestamp issuedDate;
	private String ownerName;
	private String ownerEmail;
	private PermissionType permissionType;
	private int viewCount;
	private int downloadCount;
	private int serialNumber;
	private ExpiryMode expiryMode;
	private ExpirationType expirationType;
	private Timestamp fixedExpireDate;
	private int fixedPeriod;
	private ChronoUnit fixedPeriodUnit;
	private int validPeriod;
	private ChronoUnit validPeriodUnit;
	private boolean recurring;
	private boolean enabled;
	private boolean crossCheckEnabled;
	private boolean signatureRequired;
	/**
	 * Created empty with the record and never replaced, so every caller of its getter works on
	 * this same list.
	 */
	private final List<String> selectedLanguages = new ArrayList<String>();
	/**
	 * An EnumSet of AuthorityType, empty at start and, like the language list, shared with callers
	 * through its getter.
	 */
	private final Set<AuthorityType> authorityTypes = EnumSet.noneOf(AuthorityType.class);
	private int statusId;
	private String tag;
	private String previousCertificateId;
	private String nextCertificateId;
	private Timestamp createdDate;
	private int requiredAttendees;
	private int requiredCertificates;
	private String signatureFileName;
	private String signaturePath;
	private boolean signatureUploadEnabled;
	private int duration;
	private boolean notifyOnExpiry;
	private boolean shared;
	private String attachmentId;
	private String signerId;
	private int periodOption;
	private int unitOption;
	private String url;
	private int sharePeriod;
	private int shareCount;
	private String signerUserId;
	private String signerUserName;
	private boolean signatureEnabled;
	private String approverId;
	private int code;
	private boolean infiniteAvailability;
	private String emblemUrl;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSubject() {
		return subject;
	}

	public String getDescription() {
		return description;
	}

	public String getAlias() {
		return alias;
	}

	public String getLanguage() {
		return language;
	}

	public int getType() {
		return type;
	}

	public int getKeySize() {
		return keySize;
	}

	public CertificateStatus getStatus() {
		return status;
	}

	public String getCertificateCode() {
		return certificateCode;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getSecondaryFilePath() {
		return secondaryFilePath;
	}

	public Timestamp getIssuedDate() {
		return issuedDate;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOwnerEmail() {
		return ownerEmail;
	}

	public PermissionType getPermissionType() {
		return permissionType;
	}

	public int getViewCount() {
		return viewCount;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public ExpiryMode getExpiryMode() {
		return expiryMode;
	}

	public void setExpiryMode(ExpiryMode expiryMode) {
		this.expiryMode = expiryMode;
	}

	public ExpirationType getExpirationType() {
		return expirationType;
	}

	public Timestamp getFixedExpireDate() {
		return fixedExpireDate;
	}

	public void setFixedExpireDate(Timestamp fixedExpireDate) {
		this.fixedExpireDate = fixedExpireDate;
	}

	public int getFixedPeriod() {
		return fixedPeriod;
	}

	public void setFixedPeriod(int fixedPeriod) {
		this.fixedPeriod = fixedPeriod;
	}

	public ChronoUnit getFixedPeriodUnit() {
		return fixedPeriodUnit;
	}

	public void setFixedPeriodUnit(ChronoUnit fixedPeriodUnit) {
		this.fixedPeriodUnit = fixedPeriodUnit;
	}

	public int getValidPeriod() {
		return validPeriod;
	}

	public ChronoUnit getValidPeriodUnit() {
		return validPeriodUnit;
	}

	public boolean isRecurring() {
		return recurring;
	}

	public void setRecurring(boolean recurring) {
		this.recurring = recurring;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isCrossCheckEnabled() {
		return crossCheckEnabled;
	}

	public boolean isSignatureRequired() {
		return signatureRequired;
	}

	public int getStatusId() {
		return statusId;
	}

	public String getTag() {
		return tag;
	}

	public String getPreviousCertificateId() {
		return previousCertificateId;
	}

	public String getNextCertificateId() {
		return nextCertificateId;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public int getRequiredAttendees() {
		return requiredAttendees;
	}

	public int getRequiredCertificates() {
		return requiredCertificates;
	}

	public String getSignatureFileName() {
		return signatureFileName;
	}

	public String getSignaturePath() {
		return signaturePath;
	}

	public boolean isSignatureUploadEnabled() {
		return signatureUploadEnabled;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isNotifyOnExpiry() {
		return notifyOnExpiry;
	}

	public boolean isShared() {
		return shared;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public String getSignerId() {
		return signerId;
	}

	public int getPeriodOption() {
		return periodOption;
	}

	public int getUnitOption() {
		return unitOption;
	}

	public String getUrl() {
		return url;
	}

	public int getSharePeriod() {
		return sharePeriod;
	}

	public int getShareCount() {
		return shareCount;
	}

	public String getSignerUserId() {
		return signerUserId;
	}

	public String getSignerUserName() {
		return signerUserName;
	}

	public boolean isSignatureEnabled() {
		return signatureEnabled;
	}

	public String getApproverId() {
		return approverId;
	}

	public int getCode() {
		return code;
	}

	public boolean isInfiniteAvailability() {
		return infiniteAvailability;
	}

	public String getEmblemUrl() {
		return emblemUrl;
	}

	/** The languages the certificate is issued in. */
	public List<String> getSelectedLanguages() {
		// The live list, not a copy: a caller's additions or removals are kept in this record.
		return selectedLanguages;
	}

	/** What the certificate states of its signer's authority. */
	public Set<AuthorityType> getAuthorityTypes() {
		// Also the live set; adding an authority type to it changes this record.
		return authorityTypes;
	}

	/**
	 * The next expiry at or after the given time of a certificate that expires on its fixed date
	 * and recurs: the fixed date, moved on by the period until it is no longer before that time.
	 * The fixed date itself where it does not recur or has no period.
	 */
	public Timestamp calculateNextExpiry(CalendarFactory calendars, Timestamp now, ChronoUnit unit, int period) {
		// Returns the fixed date unchanged, possibly null, when there is no date, it does not
		// recur, the period is zero or less, or no unit is given; requiring a positive period
		// keeps the loop below from running forever.
		if (fixedExpireDate == null || !recurring || period <= 0 || unit == null) {
			return fixedExpireDate;
		}
		// The calendar comes from the given factory, so the stepping follows that calendar's time
		// zone and rules.
		final Calendar calendar = calendars.get();
		calendar.setTime(fixedExpireDate);
		// Only YEARS, MONTHS and WEEKS map to their own calendar fields; any other unit, including
		// DAYS or HOURS, is counted as days.
		final int field = unit == ChronoUnit.YEARS ? Calendar.YEAR : unit == ChronoUnit.MONTHS ? Calendar.MONTH
				: unit == ChronoUnit.WEEKS ? Calendar.WEEK_OF_YEAR : Calendar.DAY_OF_MONTH;
		// Steps forward one whole period at a time until the date is no longer before now, so now
		// must not be null. Example: a fixed date three days before now with a period of 2 DAYS
		// takes two steps and ends one day after now. A date already at or after now is returned
		// as it is.
		while (calendar.getTime().before(now)) {
			// With months, the 31st plus one month lands on a shorter month's last day, and later
			// steps keep that shorter day of month.
			calendar.add(field, period);
		}
		// A new Timestamp from the calendar's milliseconds; the stored fixed date is not moved,
		// and any sub-millisecond nanos it had are dropped.
		return new Timestamp(calendar.getTimeInMillis());
	}
}
