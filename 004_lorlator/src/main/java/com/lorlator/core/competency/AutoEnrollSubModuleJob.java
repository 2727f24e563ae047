/*
 * Runs as a background task: it splits a set of course codes into those that have a record in the
 * requesting user's transcript index and those that don't. It logs the missing codes as a warning
 * and passes the sub-module ids listed under the found codes to ModuleEnroller. The codes travel
 * through the task's JSON payload. The set-based constructor writes them with SessionMatcher, and
 * the payload constructor reads them back into targetCodes, so a task rebuilt from a stored
 * payload checks the same codes. All database work happens in execute, on the connection the task
 * framework supplies.
 */
package com.lorlator.core.competency;

import com.google.gson.JsonObject;
import com.lorlator.appl.cache.MetricsHub;
import com.lorlator.appl.enrollment3.ModuleEnroller;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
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

public class AutoEnrollSubModuleJob extends AbstractTask {
    /**
     * Codes to check, read from the payload; execute only reads this set and never modifies it.
     */
    final Set<String> targetCodes;

    private final ContextManager context;
    private static final String warningPrefix;

    // decodes the warning message prefix
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean checkBounds = length > 1;
        String decoded;
        while (true) {
            if (!checkBounds) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 97;
                        break;
                    case 1:
                        key = 248;
                        break;
                    case 2:
                        key = 102;
                        break;
                    case 3:
                        key = 24;
                        break;
                    case 4:
                        key = 35;
                        break;
                    case 5:
                        key = 26;
                        break;
                    default:
                        key = 175;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (201 ^ key));
                index++;
                checkBounds = true;
                continue;
            }
            if (length <= index) {
                decoded = new String(chars).intern();
                break;
            }
            checkBounds = false;
        }
        warningPrefix = decoded;
    }

    /**
     * Builds a new task keyed by the context's site, packs the codes into a payload and delegates
     * to the payload constructor so both paths set the same fields.
     */
    public AutoEnrollSubModuleJob(ContextManager context, String requestorUserId, Set<String> codes) {
        this(context, keyFor(context.getSite()), requestorUserId, SessionMatcher.toJson(codes));
    }

    public AutoEnrollSubModuleJob(ContextManager context, String taskKey, String requestorUserId, JsonObject payload) {
        super(taskKey, PreloadType.AUTO_ENROLL_SUB_MODULE_BY_ORDER_ADVANCE, requestorUserId, payload, true);
        this.context = context;
        this.targetCodes = SessionMatcher.Targets.read(payload);
    }

    @Override
    protected void execute(Connection connection) throws SQLException {
        // The transcript index below is loaded for this user's loaded id, so the codes are checked
        // against the requestor's own transcript.
        User requestor = User.load(this.context, connection, getRequestorUserId());
        TranscriptIndex index = new EntryQuery(this.context, connection).loadIndex(requestor.getId());
        // groupingBy creates only keys that occur, so when every code is found there is no false
        // key and the lookup below returns null; for example codes {A, B} with only A on the
        // transcript give {true=[A], false=[B]}.
        Map map = this.targetCodes.stream().collect(Collectors.groupingBy(code -> hasCourse(index, code), Collectors.toSet()));
        Set missing = (Set) map.get(false);
        // isNotEmpty treats the null from an absent key as empty, so nothing is logged when all
        // codes are found.
        if (CollectionUtils.isNotEmpty(missing)) {
            getLogger().warning(warningPrefix + String.join("", missing));
        }
        Set found = (Set) map.get(true);
        if (!CollectionUtils.isEmpty(found)) {
            // A HashSet collapses sub-module ids shared by several codes, so each id reaches the
            // enroller once.
            Set<String> moduleIds = new HashSet<>();
            for (String code : (Set<String>) found) {
                moduleIds.addAll(index.getDetailList().getSubModuleIds(code));
            }
            // A fresh MetricsHub is created on each run and handed only to this enroller.
            MetricsHub metricsHub = new MetricsHub();
            ModuleEnroller moduleEnroller = new ModuleEnroller(this.context, metricsHub);
            moduleEnroller.enroll(connection, moduleIds);
            if (ViewContext.current() == null) {
                BaseCompetencyJob.setSentinel(new int[1]);
            }
        }
    }

    /**
     * True when the index has a first record for the code; used as the grouping key above, so a
     * code with any transcript record counts as found.
     */
    private static Boolean hasCourse(TranscriptIndex index, String code) {
        return Boolean.valueOf(index.getFirstRecord(code) != null);
    }
}
