/*
 * Turns one map entry of user id and user into the eleven bound values of a record row. The fixed
 * values given at construction are combined with the entry's id and the user's hire date. The
 * record value itself comes from PendingRecordTransform.recordValue, which is handed the shared
 * context and connection.
 */
package com.lorlator.dao.competency;

import com.google.common.base.Function;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.reminder.mail.ModuleType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Map;

/**
 * The values of the competency record row (the 11-value layout of the record insert) of one user
 * of a map of users by id, for the competency value given; the user's hire date goes with it.
 */
public class UserRecordTransform implements Function<Map.Entry<String, User>, QueryParam[]> {

	private final String label;
	private final Timestamp timestamp;
	private final String templateText;
	private final ModuleType moduleType;
	private final String value;
	private final String entitlementId;
	private final ContextManager context;
	private final Connection connection;

	public UserRecordTransform(String label, Timestamp timestamp, String templateText, ModuleType moduleType, String value, String entitlementId,
			ContextManager context, Connection connection) {
		this.label = label;
		this.timestamp = timestamp;
		this.templateText = templateText;
		this.moduleType = moduleType;
		this.value = value;
		this.entitlementId = entitlementId;
		this.context = context;
		this.connection = connection;
	}

	@Override
	public QueryParam[] apply(Map.Entry<String, User> entry) {
		String userId = entry.getKey();
		User user = entry.getValue();
		// The order must match the record insert's eleven slots. The competency value fills both
		// the second and fourth slots. The template is formatted through MailTemplate when given,
		// otherwise null. Slot nine is a fixed zero. The hire date is null when the map holds no
		// user or the user has none; otherwise it is converted from an Instant.
		return new QueryParam[] { ParamBuilder.ofString(userId), ParamBuilder.ofString(value), ParamBuilder.ofTimestamp(timestamp),
				ParamBuilder.ofString(value), ParamBuilder.ofString(moduleType.toString()),
				ParamBuilder.ofString(templateText == null ? null : new MailTemplate(templateText).format()), ParamBuilder.ofString(label),
				PendingRecordTransform.recordValue(context, connection, userId, value, timestamp), ParamBuilder.ofInt(0),
				ParamBuilder.ofString(entitlementId),
				ParamBuilder.ofTimestamp(user == null || user.getHireDate() == null ? null : Timestamp.from(user.getHireDate())) };
	}
}
