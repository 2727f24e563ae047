/*
 * Builds, for one user, the bound values of one competency record insert from a map entry of
 * course id and value, so mapping a map's entries yields one batch row per course. User, time,
 * label, module type, hire date and entitlement are fixed per instance. The template is looked up
 * per course, and the custom date comes from recordValue, which RecordWithFlagTransform reuses.
 */
package com.lorlator.dao.competency;

import com.google.common.base.Function;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.porsche.competency.dates.calc.CompetencyDateCalculator;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.NullParam;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.reminder.mail.ModuleType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;

/**
 * The values of one competency record row (the 11-value layout of the record insert) of a user,
 * from a course id and its value, with the course's template.
 */
public class PendingRecordTransform implements Function<Map.Entry<String, String>, QueryParam[]> {

	private final String userId;
	private final Timestamp timestamp;
	private final String label;
	private final ModuleType moduleType;
	private final Map<String, MailTemplate> templates;
	private final ContextManager context;
	private final Connection connection;
	private final Timestamp hireDate;
	private final String entitlementId;

	public PendingRecordTransform(String userId, Timestamp timestamp, String label, ModuleType moduleType, Map<String, MailTemplate> templates,
			ContextManager context, Connection connection, Timestamp hireDate, String entitlementId) {
		this.userId = userId;
		this.timestamp = timestamp;
		this.label = label;
		this.moduleType = moduleType;
		this.templates = templates;
		this.context = context;
		this.connection = connection;
		this.hireDate = hireDate;
		this.entitlementId = entitlementId;
	}

	@Override
	public QueryParam[] apply(Map.Entry<String, String> entry) {
		// A course with no template binds a null text; otherwise its stored form is bound, e.g.
		// text "A" with time 5 gives "A|5".
		MailTemplate template = templates.get(entry.getKey());
		// Order: user, course, time, value, module type, template, label, custom date, a fixed 0,
		// entitlement, hire date; it has to match the insert's placeholders.
		return new QueryParam[] { ParamBuilder.ofString(userId), ParamBuilder.ofString(entry.getKey()), ParamBuilder.ofTimestamp(timestamp),
				ParamBuilder.ofString(entry.getValue()), ParamBuilder.ofString(moduleType.toString()),
				ParamBuilder.ofString(template == null ? null : template.format()), ParamBuilder.ofString(label),
				recordValue(context, connection, userId, entry.getKey(), timestamp), ParamBuilder.ofInt(0),
				ParamBuilder.ofString(entitlementId), ParamBuilder.ofTimestamp(hireDate) };
	}

	/** The custom date of the record where the custom-date setting is on; else a typed null. */
	public static QueryParam recordValue(ContextManager context, Connection connection, String userId, String courseId, Timestamp timestamp) {
		// A null context skips the setting check, and like a disabled setting it binds a
		// TIMESTAMP-typed null, so the column type stays known.
		return context != null && context.getConfig().getCustomSettings().isCustomDateEnabled()
				? ParamBuilder.ofTimestamp(CompetencyDateCalculator.calculate(connection, courseId, userId, timestamp))
				: new NullParam(Types.TIMESTAMP);
	}
}
