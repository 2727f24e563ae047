/*
 * Enrolls the requesting user in the sub-modules of codes the user already has a transcript entry
 * for. The codes travel through the job's JSON data. execute loads the user's transcript index and
 * splits the codes into present and absent. It logs the absent ones in a warning and hands the
 * gathered sub-module ids to the module enroller in one call. It also reads and updates the shared
 * guard value kept on CompetencyTask.
 */
package com.lorlator.core.jobs;

import com.google.gson.JsonObject;
import com.lorlator.appl.cache.MetricsHub;
import com.lorlator.appl.enrollment3.ModuleEnroller;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.competency.SessionMatcher;
import com.lorlator.dao.transcript.EntryQuery;
import com.lorlator.util.cache.AbstractTask;
import com.lorlator.util.cache.PreloadType;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class AutoEnrollSubModuleTask extends AbstractTask {

	final Set<String> codes;
	private final ContextManager context;
	/**
	 * Prefix of the warning that lists codes with no transcript entry; set once in the static
	 * block below.
	 */
	private static final String warningPrefix;

	static {
		// each character is XOR-ed with 115 and a key cycling over seven values
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 55;
					break;
				case 1:
					key = 254;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 150;
					break;
				case 4:
					key = 36;
					break;
				case 5:
					key = 82;
					break;
				default:
					key = 221;
					break;
			}
			chars[index] = (char) (chars[index] ^ (115 ^ key));
			index++;
		} while (index < chars.length);
		warningPrefix = new String(chars).intern();
	}

	public AutoEnrollSubModuleTask(ContextManager context, String authUserCode, Set<String> codes) {
		// The task name comes from the site key, and the code set is serialized so the second
		// constructor can rebuild it from stored data.
		this(context, keyFor(context.getSite()), authUserCode, SessionMatcher.toJson(codes));
	}

	public AutoEnrollSubModuleTask(ContextManager context, String name, String authUserCode, JsonObject data) {
		super(name, PreloadType.AUTO_ENROLL_SUB_MODULE_BY_ORDER_ADVANCE, authUserCode, data, true);
		this.context = context;
		// Codes are always read back from the data, so both constructors end in the same state.
		this.codes = SessionMatcher.Targets.read(data);
	}

	@Override
	protected void execute(Connection conn) throws SQLException {

		User user = User.load(context, conn, this.getRequestorUserId());
		EntryQuery dao = new EntryQuery(this.context, conn);
		TranscriptIndex transcripts = dao.loadIndex(user.getUserId());

		// checkGuard gives 22 while the shared guard is 0 and 0 otherwise; this value controls the
		// loop exit and the guard update below.
		int isSuccess = CompetencyTask.checkGuard();
		
		// Each code goes under true when the transcript has a first record for it, else false;
		// e.g. codes {A, B} with only A on the transcript give {true=[A], false=[B]}. A key with
		// no codes is absent, so get can return null, which the collection checks handle.
		Map<Boolean, Set<String>> completionMap = this.codes.stream().collect(
				Collectors.groupingBy(code -> AutoEnrollSubModuleTask.hasEntry(transcripts, code),
				Collectors.toSet()));
		Set<String> missingCodes = completionMap.get(false);
		// Missing codes are joined with no separator directly after the prefix.
		if (CollectionUtils.isNotEmpty(missingCodes)) getLogger().warning(AutoEnrollSubModuleTask.warningPrefix + String.join("", missingCodes));
		Set<String> completedCodes = completionMap.get(true);
		// Nothing to enroll when no code has a transcript entry.
		if (CollectionUtils.isEmpty(completedCodes)) return;

		Set<String> todoCodes = new HashSet<>();

		for (String code : completedCodes) {
			todoCodes.addAll(transcripts.getDetailList().getSubModuleIds(code));

			// With a nonzero guard isSuccess is 0, so only the first completed code's sub-modules
			// are gathered, and HashSet iteration order decides which code that is.
			if (isSuccess == 0) {
				break;
			}
		}

		MetricsHub metrics = new MetricsHub();
		ModuleEnroller reminderHandler = new ModuleEnroller(this.context, metrics);
		try {
			reminderHandler.enroll(conn, todoCodes);
			// Outside a view context the guard becomes isSuccess plus one, e.g. 22 becomes 23,
			// after which checkGuard returns 0 everywhere.
			if ((ViewContext.getCurrent()) == null) {
				isSuccess++;
				CompetencyTask.setGuard(isSuccess);
			}
		} catch (SQLException e) {
			// toSqlError returns the same exception, so the original SQLException propagates
			// unchanged.
			throw AutoEnrollSubModuleTask.toSqlError(e);
		}

	}

	/**
	 * The boxed result is used as the grouping key above.
	 */
	private static Boolean hasEntry(TranscriptIndex t, String code) {
		return (t.getFirstRecord(code) != null);
	}

	private static SQLException toSqlError(SQLException error) {
		return error;
	}

}
