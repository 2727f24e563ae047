/*
 * Runs scheduled maintenance of the filters assigned to users by extending ArrayHolder and
 * supplying the hooks it calls. Those hooks load the user groups, build criteria and fetch value
 * batches, and they hand each user or value to a FilterGroup together with a fresh iterator over
 * the holder's handlers. Each write method opens a new UserDao on the caller's connection and
 * persists the change. It then either clears the loaded flag or updates the matching in-memory
 * field (config, status or lastRun). Status changes also set the filter job's frequency in the
 * context scheduler, and the schedule timing comes from the static ScheduleSettings.
 */
package com.lorlator.appl.filter2;

import com.google.common.base.Preconditions;
import com.lorlator.appl.certification.CertificationLog;
import com.lorlator.appl.config.schedule.ScheduleSettings;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.filter.ArrayHolder;
import com.lorlator.appl.filter.FilterConfig;
import com.lorlator.appl.filter.Frequency2;
import com.lorlator.appl.filter.ReminderBase;
import com.lorlator.appl.filter.AssignmentType;
import com.lorlator.appl.filter.SourceDefinition;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.dbtasks.ScheduledFilterJob;
import com.lorlator.core.dbtasks.FilterTaskJob;
import com.lorlator.dao.competency.UserDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.schedule.Frequency;
import com.lorlator.util.Converter;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Scheduled task that maintains the filters assigned to users.
 */

public class ScheduledSignatureTask extends ArrayHolder<UserSession, ValueGroup, UserSearchCriteria> {

	private final FilterGroup dao;

	private int total = 0;
	private int failureCount = 0;

	private static final String taskName = "".intern();

	public ScheduledSignatureTask(final ContextManager appContext, final Connection conn,
			final CertificationLog logDao, final boolean load, final boolean testMode) {
		super(taskName, appContext, logDao.getLogger(), load, testMode, 30);
		Preconditions.checkNotNull(appContext);
		dao = new FilterGroup(appContext, logDao);
	}

	@Override
	protected boolean accept(final ValueGroup testcase) {
		// Values that are null or have no key are rejected before the status is consulted.
		if (testcase == null || testcase.getKey() == null) {
			return false;
		}
		// nothing is processed while the schedule is disabled
		if (status == Frequency2.DISABLED) {
			return false;
		}

		return true;
	}

	@Override
	protected long getDelay() {
		// ScheduleSettings is loaded here on first use only; the start hour and minute getters
		// read it without this check.
		if (!ScheduleSettings.loaded) {
			loadSettings();
		}
		return ScheduleSettings.delay;
	}

	@Override
	protected int getStartHour() {
		return ScheduleSettings.startHour;
	}

	@Override
	protected int getStartMinute() {
		return ScheduleSettings.startMinute;
	}

	public List<UserSearchCriteria> loadByKey(final Connection conn, final String rkey) {
		return dao.findByKey(conn, rkey, handlers.iterator());
	}

	@Override
	protected void processUser(final Connection c, final Connection a, final UserSession user) throws SQLException {
		dao.processUser(c, a, user, handlers.iterator());
	}

	@Override
	protected void processValue(final Connection cConn, final Connection lConn, final ValueGroup value) throws SQLException {
		dao.processValue(cConn, lConn, value, handlers.iterator());
	}

	@Override
	protected List<? extends ReminderBase> loadGroups(final Connection conn) {
		return new UserDao(conn).loadAll();
	}

	@Override
	protected List<UserSearchCriteria> buildItems(final List<ReminderBase> list, final boolean loadValues, final Connection conn)
			throws SQLException {
		// Entries are grouped by consecutive runs of equal codes, so the list must be ordered by
		// code to get one group per code. For example, codes A, A, B, A give three groups: A, B,
		// A.
		final List<UserSearchCriteria> groups = new ArrayList<UserSearchCriteria>();

		String currentKey = null;

		for (final ReminderBase uf : list) {
			if (currentKey == null || !uf.getCode().equals(currentKey)) {
				currentKey = uf.getCode();
				// Each new group loads its own data from the database right away, using the
				// holder's context.
				final UserSearchCriteria g = new UserSearchCriteria(uf.getCode(), loadValues);
				g.load(context, conn);
				groups.add(g);
			}
		}
		return groups;
	}

	@Override
	protected void saveGroups(final Connection conn) {
		final UserDao dao = new UserDao(conn);
		dao.saveGroups(filterGroups, ESignature.create((String) null));
	}

	public void clearFilters(final Connection conn, final String userName) {
		// An empty EnumSet clears every filter type for the user through the same path as a normal
		// update.
		updateFilters(conn, userName, EnumSet.noneOf(AssignmentType.class));
	}

	public void updateFilters(final Connection conn, final String userName, final Set<AssignmentType> judFilters) {
		new UserDao(conn).updateFilters(userName, judFilters);
		setLoaded(false);
	}

	public final void addEntry(final Connection conn, final String id, final AssignmentType type, final String refId,
			final Timestamp start, final Timestamp end, final SourceDefinition source, final Converter levelLookup, 
			final String comment) {
		new UserDao(conn).addEntry(id, type, refId, start, end,
				source != null ? source.getId() : null, levelLookup, ESignature.create((String) null), comment);
		setLoaded(false);
	}

	public void addEntries(final Connection conn, final List<String> data, final AssignmentType type, final String field, 
			final String comment) {
		new UserDao(conn).addEntries(data, type, field, ESignature.create((String) null), comment);
		setLoaded(false);
	}

	public void updateRange(final Connection conn, final Timestamp start, final Timestamp finish, final ESignature2 sig) {
		new UserDao(conn).updateRange(start, finish, sig);
		setLoaded(false);
	}

	public final void storeEntry(final Connection conn, final FilterConfig entry) {
		new UserDao(conn).storeConfig(entry);
		setConfig(entry);
	}

	public final void storeStatus(final Connection conn, final Frequency2 status) {
		new UserDao(conn).storeStatus(status, ESignature.create((String) null));
		setStatus(status);
	}

	public final void setLastRun(final Connection conn, final long l) {
		new UserDao(conn).setLastRun(l);
		lastRun = l;
	}

	public void markRun(final Connection conn, final ESignature2 sig) {
		// The same timestamp is passed as both arguments of markRun.
		final Timestamp now = new Timestamp(System.currentTimeMillis());
		new UserDao(conn).markRun(now, now, sig);
		setLoaded(false);
	}

	@Override
	public void setStatus(final Frequency2 status) {
		final Frequency f;
		// QUARTERLY and DAILY both map to a daily scheduler frequency. DISABLED and any other
		// value map to null, which is passed to setFrequency.
		switch (status) {
		case QUARTERLY:
		case DAILY:
			f = Frequency.DAILY;
			break;
		case WEEKLY:
			f = Frequency.WEEKLY;
			break;
		case MONTHLY:
			f = Frequency.MONTHLY;
			break;
		case DISABLED:
			f = null;
			break;
		default:
			f = null;
		}
		try {
			// The field is assigned before the scheduler call. If setFrequency throws, the new
			// status is kept and the exception is rethrown wrapped in a RuntimeException.
			this.status = status;
			context.getScheduler().setFrequency(new ScheduledFilterJob().getName(), f);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected List<ValueGroup> loadBatch(final Connection conn, final int pageSize) {
		return dao.loadBatch(conn, pageSize, handlers.iterator());
	}

	@Override
	public String getTaskName() {
		// The name comes from FilterTaskJob, not the taskName passed to the superclass
		// constructor.
		return new FilterTaskJob().getName();
	}

	@Override
	public int getTotal() {
		return total;
	}

	public int getFailureCount() {
		return failureCount;
	}

    public void replaceMappings(final Connection conn, final String user, final Map<AssignmentType, List<String>> mappings) {
        // remove the user's existing filters of the mapped types
        UserDao filter = new UserDao(conn);
        // Only filter types that appear as keys in the mappings are removed, so the user's other
        // types are kept.
        filter.removeFilters(user, mappings.keySet());
        final ESignature sig = ESignature.create((String) null);
        filter.addMappings(mappings, user, sig);
		final Timestamp today = Clock.now();
        // Passing today as both the start and the finish also clears the loaded flag through
        // updateRange, and the same signature is reused for the range update.
        updateRange(conn, today, today, sig);
    }
}
