/*
 * Builds the bound values of a record update for one course of a user from a map entry of course
 * id and value. The template is rebuilt from the course's text and optional time and bound in
 * stored form. The custom date comes from PendingRecordTransform.recordValue, so both transforms
 * share one rule. With templateFlag set one more value is appended, so the statement used with
 * that flag needs one more placeholder.
 */
package com.lorlator.dao.competency;

import com.google.common.base.Function;
import com.lorlator.core.ContextManager;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.reminder.mail.ModuleType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The values of the record update (its set values first, then the record's key: timestamp, value,
 * user, course) for a course id and its value; with the template flag the course's template text
 * is bound last, for the extra clause.
 */
public class RecordWithFlagTransform implements Function<Map.Entry<String, String>, QueryParam[]> {

	private final ModuleType moduleType;
	private final Map<String, String> templateTexts;
	private final Map<String, Long> times;
	private final ContextManager context;
	private final Connection connection;
	private final String userId;
	private final Timestamp timestamp;
	private final Timestamp hireDate;
	private final String entitlementId;
	private final String label;
	private final boolean templateFlag;

	public RecordWithFlagTransform(ModuleType moduleType, Map<String, String> templateTexts, Map<String, Long> times, ContextManager context,
			Connection connection, String userId, Timestamp timestamp, Timestamp hireDate, String entitlementId, String label,
			boolean templateFlag) {
		this.moduleType = moduleType;
		this.templateTexts = templateTexts;
		this.times = times;
		this.context = context;
		this.connection = connection;
		this.userId = userId;
		this.timestamp = timestamp;
		this.hireDate = hireDate;
		this.entitlementId = entitlementId;
		this.label = label;
		this.templateFlag = templateFlag;
	}

	@Override
	public QueryParam[] apply(Map.Entry<String, String> entry) {
		String courseId = entry.getKey();
		String templateText = templateTexts.get(courseId);
		// A null times map, or a course with no time, leaves the time null so format gives the
		// text alone; text "A" with time 7 gives "A|7", and a missing text with time 7 gives "|7".
		MailTemplate template = new MailTemplate(templateText, times == null ? null : times.get(courseId));
		// Eleven values: the seven set values (module type, template, label, custom date, 0,
		// entitlement, hire date), then the key: time, value, user, course.
		List<QueryParam> values = new ArrayList<>(Arrays.asList(ParamBuilder.ofString(moduleType.toString()),
				ParamBuilder.ofString(template.format()), ParamBuilder.ofString(label),
				PendingRecordTransform.recordValue(context, connection, userId, courseId, timestamp), ParamBuilder.ofInt(0),
				ParamBuilder.ofString(entitlementId), ParamBuilder.ofTimestamp(hireDate), ParamBuilder.ofTimestamp(timestamp),
				ParamBuilder.ofString(entry.getValue()), ParamBuilder.ofString(userId), ParamBuilder.ofString(courseId)));
		if (templateFlag) {
			// The raw text, not the formatted template, is bound here; it is null when the course
			// has no text.
			values.add(ParamBuilder.ofString(templateText));
		}
		return values.toArray(new QueryParam[values.size()]);
	}
}
