/*
 * Drives the review job on top of DebugFlags. Paging, per-entry, per-session and criteria lookups
 * go to one Entity, and each call gets a fresh iterator over the inherited listeners. Record,
 * settings and schedule changes are written through a new RecordUpdater on the caller's
 * connection. Only after that write is in-memory state updated: refresh(false) after record and
 * date writes, and applySchedule, setFrequency or the interval field after settings writes. Timing
 * values come from the static ReviewJobSettings.
 */
package com.lorlator.appl.jobs;

import com.google.common.base.Preconditions;
import com.lorlator.appl.cache.MetricsHub;
import com.lorlator.appl.config.review.ReviewJobSettings;
import com.lorlator.appl.enrollment3.DebugFlags;
import com.lorlator.appl.enrollment3.RegradeParams;
import com.lorlator.appl.enrollment3.ReviewEntry;
import com.lorlator.appl.enrollment3.ReviewField;
import com.lorlator.appl.enrollment3.ReviewRecord;
import com.lorlator.appl.enrollment3.ScheduleType;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.maintenance.ReviewJob;
import com.lorlator.core.maintenance.ReviewScheduleJob;
import com.lorlator.dao.competency.RecordUpdater;
import com.lorlator.hierarchy.Clock;
import com.lorlator.schedule.Frequency;
import com.lorlator.util.AvailabilityInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduledJobRunner
	extends DebugFlags<UserSession, NameEntry, UserSearchCriteria> {

	/**
	 * Built once per runner from the context and metrics hub, and every paging, entry, session and
	 * criteria call below delegates to it.
	 */
	private final Entity entryDao;
	private int count = 0;
	private int errorCount = 0;
	private static final String DECODED_VALUE;

	/* Decodes the string constant that is handed to the superclass. */
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		boolean decodeFirst = chars.length <= 1;
		while (decodeFirst || index < chars.length) {
			decodeFirst = false;
			int key;
			switch (index % 7) {
				case 0:
					key = 163;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 140;
					break;
				case 4:
					key = 192;
					break;
				case 5:
					key = 190;
					break;
				default:
					key = 122;
					break;
			}
			chars[index] = (char) (chars[index] ^ (101 ^ key));
			index++;
		}
		DECODED_VALUE = new String(chars).intern();
	}

	public ScheduledJobRunner(
		ContextManager context, Connection connection,
		MetricsHub metricsHub, boolean isDryRun,
		boolean isDiagnostic) {

		super(DECODED_VALUE, context, metricsHub.getRegistry(),
			isDryRun, isDiagnostic, 30);
		// The null check runs after super(...) has already received context, so it guards the
		// Entity construction rather than the superclass call.
		Preconditions.checkNotNull(context);
		this.entryDao = new Entity(context, metricsHub);
	}

	@Override
	protected void onStart() {}

	@Override
	protected boolean shouldRun(NameEntry nameEntry) {

		// An entry runs only when it and its value are non-null and the inherited status is not
		// DISABLED, so a SUSPENDED status still passes this check.
		return nameEntry != null && nameEntry.getValue() != null
			&& ScheduleType.DISABLED != status;
	}

	@Override
	protected void onRetry() {}

	@Override
	protected long getInterval() {

		// Settings are loaded by the first call that finds the static flag unset. getPriority and
		// getTimeout read the same static fields without this check, so they see loaded values
		// only once this or another load has run.
		if (!ReviewJobSettings.loaded) {
			loadSettings();
		}
		return ReviewJobSettings.interval;
	}

	@Override
	protected int getPriority() {
		return ReviewJobSettings.priority;
	}

	@Override
	protected void onStop() {}

	@Override
	protected int getTimeout() {
		return ReviewJobSettings.timeout;
	}

	public List<UserSearchCriteria> findCriteria(
		Connection connection, String nameValue) {

		return entryDao.findCriteria(
			connection, nameValue, listeners.iterator());
	}

	@Override
	protected void processSession(Connection connection, Connection readConnection, UserSession mock)
		throws SQLException {

		entryDao.processSession(connection, readConnection, mock, listeners.iterator());
	}

	@Override
	protected void processEntry(Connection connection, Connection readConnection,
		NameEntry nameEntry) throws SQLException {

		entryDao.processEntry(connection, readConnection, nameEntry, listeners.iterator());
	}

	@Override
	protected void onFinish() {}

	@Override
	protected List<? extends ReviewRecord> loadRecords(Connection connection) {

		final RecordUpdater dao = new RecordUpdater(connection);
		return dao.loadAll();
	}

	@Override
	protected List<UserSearchCriteria> buildCriteria(
		List<ReviewRecord> records,
		boolean expired,
		Connection connection) throws SQLException {

		final List<UserSearchCriteria> criteria = new ArrayList<>();
		String flag = TraceContext.current();

		String lastId = null;
		for (final ReviewRecord record : records) {
			// Consecutive records with the same id share one criteria object
			if (lastId == null || !record.getId().equals(lastId)) {
				lastId = record.getId();

				final UserSearchCriteria userSearchCriteria = new UserSearchCriteria(
					record.getId(), expired);
				userSearchCriteria.load(appContext, connection);

				criteria.add(userSearchCriteria);
			}

			// A non-null trace context stops the loop after the first record, which leaves at most
			// one criteria.
			if (flag != null) {
				break;
			}
		}

		return criteria;
	}

	@Override
	protected void saveSettings(Connection connection) {

		final RecordUpdater dao = new RecordUpdater(connection);
		dao.saveSettings(settings,
			ESignatureContext.create((String) null));
	}

	public void resetRecord(Connection connection, String id) {
		// An empty field set is passed, so the reset takes the same RecordUpdater path and refresh
		// as resetFields.
		resetFields(connection, id, EnumSet.noneOf(ReviewField.class));
	}

	public void resetFields(Connection connection, String id,
		Set<ReviewField> list) {

		final RecordUpdater dao = new RecordUpdater(connection);
		dao.resetFields(id, list);
		refresh(false);
	}

	public final void updateField(Connection connection, String id,
		ReviewField field, String requiredGrade,
		Timestamp expiration, Timestamp availability,
		RegradeParams regradeParams,
		AvailabilityInfo availabilityInfo,
		String reason) {

		final RecordUpdater dao = new RecordUpdater(connection);
		// A missing regradeParams is stored as a null id rather than failing.
		dao.updateField(id, field, requiredGrade, expiration, availability,
			regradeParams != null ? regradeParams.getId()
				: null,
			availabilityInfo, ESignatureContext.create((String) null),
			reason);
		refresh(false);
	}

	public void updateFields(Connection connection, List<String> ids,
		ReviewField field, String value,
		String scheduleTimestamp) {

		final RecordUpdater dao = new RecordUpdater(connection);
		dao.updateFields(ids, field, value,
			ESignatureContext.create((String) null),
			scheduleTimestamp);
		refresh(false);
	}

	public void updateDates(Connection connection,
		Timestamp expiration,
		Timestamp availability,
		SignatureContext signatureContext) {

		final RecordUpdater dao = new RecordUpdater(connection);
		dao.updateDates(expiration, availability, signatureContext);
		refresh(false);
	}

	public final void saveSchedule(Connection connection,
		ReviewEntry schedule) {

		final RecordUpdater dao = new RecordUpdater(connection);
		dao.saveSchedule(schedule);

		// The in-memory schedule changes only after the row is saved, so a save that throws leaves
		// it untouched.
		applySchedule(schedule);
	}

	public final void saveStatus(Connection connection,
		ScheduleType status) {

		final RecordUpdater dao = new RecordUpdater(connection);
		dao.saveStatus(status, ESignatureContext.create((String) null));

		// In the same way, the status and scheduler are updated only once the status is stored.
		setFrequency(status);
	}

	public final void saveInterval(Connection connection, long interval) {

		final RecordUpdater dao = new RecordUpdater(connection);
		dao.saveInterval(interval);

		this.interval = interval;
	}

	public void updateAllDates(Connection connection, SignatureContext ctx) {

		// One timestamp is used for both expiration and availability, so both dates get the same
		// instant.
		final Timestamp now = new Timestamp(System.currentTimeMillis());
		final RecordUpdater dao = new RecordUpdater(connection);
		dao.updateAllDates(now, now, ctx);
		refresh(false);
	}

	@Override
	public void setFrequency(ScheduleType status) {

		String flag = TraceContext.current();
		Frequency frequency = null;
		// SUSPENDED and RUN both map to DAILY, and WEEKLY and MONTHLY map to their namesakes.
		// DISABLED, and any value not listed, leaves frequency null.
		switch (status) {
			case SUSPENDED:
			case RUN:
				frequency = Frequency.DAILY;
				break;
			case DISABLED:
				break;
			case WEEKLY:
				frequency = Frequency.WEEKLY;
				break;
			case MONTHLY:
				frequency = Frequency.MONTHLY;
				break;
		}
		// A non-null trace context overrides the mapping and reschedules with a null frequency.
		if (flag != null) {
			frequency = null;
		}

		try {
			// status is assigned before rescheduling, so it already holds the new value if
			// reschedule throws, and any exception is rethrown unchecked.
			this.status = status;

			final ReviewScheduleJob job = new ReviewScheduleJob();
			// A fresh ReviewScheduleJob serves only to supply the job name used with the
			// scheduler.
			appContext.getScheduler().reschedule(job.getName(), frequency);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected List<NameEntry> loadPage(Connection connection, int offset) {
		return entryDao.loadPage(connection, offset, listeners.iterator());
	}

	@Override
	public String getJobName() {
		return new ReviewJob().getName();
	}

	@Override
	public int getProcessedCount() {
		return count;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void updateRecordFields(Connection connection,
		String id,
		Map<ReviewField, List<String>> uidFields) {

		final RecordUpdater dao = new RecordUpdater(connection);
		// Existing values for each given field are cleared before the new ones are saved.
		// updateDates then stamps both dates with one Clock.now() value under the same signature
		// context, and it also refreshes.
		dao.clearFields(id, uidFields.keySet());
		final ESignatureContext context = ESignatureContext.create((String) null);
		dao.saveFieldValues(uidFields, id, context);
		final Timestamp now = Clock.now();
		updateDates(connection, now, now, context);
	}
}
