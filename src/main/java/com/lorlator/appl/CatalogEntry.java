package com.lorlator.appl;

import com.google.common.base.Function;
import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.util.DateRange;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.TimeZone;

/**
 * An entry of a course in the catalog: a session or other offering of it, with its id and key,
 * its code and title, its state, and the dates (in its time zone) it runs from and until.
 * Scheduled sections extend it.
 */
public class CatalogEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String key;
	private final String code;
	private final String courseId;
	private final String title;
	private final String description;
	private final SessionStatus status;
	private final TimeZone timeZone;
	private final Timestamp startDate;
	private final Timestamp endDate;
	private String fixedBundleId;
	private String translatedTitle;
	private String translatedSynonym;
	private com.lorlator.appl.charge.ChargeType chargeType;

	/**
	 * Only the fixed fields are set here. The bundle, the translations and the charge type start
	 * out null and are filled in later.
	 */
	protected CatalogEntry(String id, String key, String code, String courseId, String title, String description,
			SessionStatus status, TimeZone timeZone, Timestamp startDate, Timestamp endDate) {
		this.id = id;
		this.key = key;
		this.code = code;
		this.courseId = courseId;
		this.title = title;
		this.description = description;
		this.status = status;
		this.timeZone = timeZone;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getCode() {
		return code;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public SessionStatus getStatus() {
		return status;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	/** The dates the entry runs from and until; an open end where a date is not set. */
	public DateRange<Timestamp> getDateRange() {
		return new DateRange<Timestamp>(startDate, endDate);
	}

	/** Whether the entry's language bundle is chosen for each learner: it is unless the entry fixes one. */
	public boolean isLanguageAutoSelected() {
		return fixedBundleId == null;
	}

	/** The id of the language bundle every learner of the entry gets; null where it is chosen for each learner. */
	public String getFixedBundleId() {
		return fixedBundleId;
	}

	public void setFixedBundleId(String fixedBundleId) {
		this.fixedBundleId = fixedBundleId;
	}

	/** The entry's title in the language of the bundle being shown; null where it has none. */
	public String getTranslatedTitle() {
		return translatedTitle;
	}

	public void setTranslatedTitle(String translatedTitle) {
		this.translatedTitle = translatedTitle;
	}

	/** The entry's description in the language of the bundle being shown; null where it has none. */
	public String getTranslatedSynonym() {
		return translatedSynonym;
	}

	public void setTranslatedSynonym(String translatedSynonym) {
		this.translatedSynonym = translatedSynonym;
	}

	/** The enrollment key of an entry: its course's id and its own id. */
	public static final Function<CatalogEntry, EnrollmentKey> toInstructorKey =
			entry -> new EnrollmentKey(entry.getCourseId(), entry.getId());

	/** The catalog offering stored under the id (table catalog_offerings), or null. */
	public static CatalogEntry find(java.sql.Connection connection, String id) {
		// A null id returns null without querying.
		if (id == null) {
			return null;
		}
		String sql = "SELECT entry_key, code, course_id, title, description, status, time_zone, start_date, end_date, charge_type"
				+ " FROM catalog_offerings WHERE entry_id = ?";
		try (java.sql.PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, id);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				// A null zone leaves the entry's time zone null. A zone id that TimeZone does not
				// know reads as GMT.
				String zone = rs.getString(7);
				// The status column holds the ordinal of a SessionStatus. Reordering its constants
				// changes how every stored row reads, and a number past the last constant throws.
				// A NULL status reads as 0, the first constant.
				CatalogEntry entry = new CatalogEntry(id, rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5),
						SessionStatus.values()[rs.getInt(6)], zone == null ? null : TimeZone.getTimeZone(zone),
						rs.getTimestamp(8), rs.getTimestamp(9));
				String charge = rs.getString(10);
				// The stored name must match a ChargeType constant exactly, or valueOf throws
				// IllegalArgumentException.
				entry.chargeType = charge == null ? null : com.lorlator.appl.charge.ChargeType.valueOf(charge);
				return entry;
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** How the offering is charged for; no charge unless its stored row names a charge type. */
	public com.lorlator.appl.charge.ChargeType getChargeType() {
		return chargeType == null ? com.lorlator.appl.charge.ChargeType.NO_CHARGE : chargeType;
	}

	/** The highest price of the offering (table catalog_offering_prices), or null when it has none. */
	public com.lorlator.appl.Property getMaximumCost(com.lorlator.core.ContextManager context, java.sql.Connection connection) {
		return findPrice(connection, "DESC");
	}

	/** The lowest price of the offering, or null when it has none. */
	public com.lorlator.appl.Property getMinimumCost(com.lorlator.core.ContextManager context, java.sql.Connection connection) {
		return findPrice(connection, "ASC");
	}

	private com.lorlator.appl.Property findPrice(java.sql.Connection connection, String order) {
		// Only the literals ASC and DESC are passed to order. The first row of the ordered query
		// is the highest or lowest amount, and where amounts tie, the row picked is not fixed.
		String sql = "SELECT price_code, amount, currency FROM catalog_offering_prices WHERE entry_id = ? ORDER BY amount " + order;
		try (java.sql.PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, id);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				// A NULL amount reads as 0.
				com.lorlator.util.LocalizedText amount = new com.lorlator.util.LocalizedText(rs.getDouble(2),
						new com.lorlator.appl.billing.InvoiceKey(rs.getString(3)));
				// The charge type goes through getChargeType, so an offering with no stored type
				// is priced as NO_CHARGE.
				return new com.lorlator.appl.Property(getChargeType(), rs.getString(1), amount, rs.getString(3), null);
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The offering's prices for the course, one section a price code, each naming its amount. */
	public java.util.Map<String, com.lorlator.appl.catalog.section.AttributeSection> getPriceMap(java.sql.Connection connection, Course course) {
		java.util.Map<String, com.lorlator.appl.catalog.section.AttributeSection> sections = new java.util.LinkedHashMap<>();
		String sql = "SELECT price_code, amount, currency FROM catalog_offering_prices WHERE entry_id = ? ORDER BY price_code";
		try (java.sql.PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, id);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					java.util.Map<String, org.apache.ecs.Element> elements = new java.util.LinkedHashMap<>();
					// The amount is formatted in the JVM's default locale, not the learner's. It
					// is HTML-escaped because it is placed into a page element.
					elements.put(rs.getString(1), new org.apache.ecs.StringElement(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(
							new com.lorlator.util.LocalizedText(rs.getDouble(2), new com.lorlator.appl.billing.InvoiceKey(rs.getString(3)))
									.format(java.util.Locale.getDefault()))));
					// There is one section for each price code, each holding that one element. A
					// repeated price code replaces the earlier section in place. The section's
					// title is the given course's title, or the entry's own title when course is
					// null.
					sections.put(rs.getString(1), new com.lorlator.appl.catalog.section.AttributeSection(
							course == null ? title : course.getTitle(), elements));
				}
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
		return sections;
	}
}
