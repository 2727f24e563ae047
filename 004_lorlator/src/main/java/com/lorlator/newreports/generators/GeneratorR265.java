/*
 * Builds a report with one row per charge item of each course session named in the COURSE_SESSIONS
 * option. generate parses that option and builds one PersonLookup from the collected keys. It then
 * loads each course and session, trims the participants and contacts to users the permitted pool
 * allows, and calls writeRecord per charge item. resolveValue turns one column into text by
 * checking which of the three column enums it belongs to. Modules are cached in moduleCache, and
 * the last one resolved stays in currentModule across calls on the same instance.
 */
package com.lorlator.newreports.generators;

import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.lorlator.visibility.ObjectType;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.ChargeSource;
import com.lorlator.appl.Course;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.CourseCatalog;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.query.data.PersonLookup;
import com.lorlator.query.data.ReportColumn;
import com.lorlator.query.remote.SessionColumn;
import com.lorlator.query.remote.TranscriptJob;
import com.lorlator.query.remote.CatalogColumn;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class GeneratorR265 extends AbstractLearningCSVLoaderReportGenerator<CourseCatalog, LearningSession, ChargeItem> {
	/**
	 * Maps a module id to the Course loaded for it, so an id repeated across rows hits the
	 * database once; entries are never removed.
	 */
	private Map<String, Course> moduleCache = new HashMap<>();
	/**
	 * Set by the ASSIGNED_MODULE_ID and ASSIGNED_MODULE_SESSION_ID columns from the charge item
	 * of the row being written.
	 */
	private Course currentModule = null;

	public GeneratorR265(String desc, OutputFormatter outputFormatter) {
		super(desc, outputFormatter);
	}

	@Override
	protected Collection<ReportColumn<?, ?>> createColumns() {
		// Offers every constant of the three column enums, catalog first, then session, then
		// transcript; resolveValue recognises exactly these three types.
		List<ReportColumn<?, ?>> columns = new ArrayList<>();
		columns.addAll(Arrays.asList(CatalogColumn.values()));
		columns.addAll(Arrays.asList(SessionColumn.values()));
		columns.addAll(Arrays.asList(TranscriptJob.values()));
		return columns;
	}

	@Override
	protected void generate(ReportContext reportContext, OutputFormatter outputFormatter) throws SQLException {
		PermittedObjectPool eventList = reportContext.getPermittedObjectPool();
		// currentRow is never reassigned below, so every currentRow == 0 check is settled once by
		// the sentinel's value.
		int currentRow = ReportGeneratorConstants.getSentinel();
		List<Pair<String, String>> courseIdAndTranscriptKey = new ArrayList<>();
		Set<String> moduleIds = new HashSet<>();
		Connection connection = reportContext.getConnection();
		ContextManager contextManager = reportContext.getContextManager();
		for (String courseIdAndTranscriptKeyString : Utility.getOptionValues(ReportOptionsKey.COURSE_SESSIONS.toString(),
				reportContext.getOptions())) {
			// For "A+B" the stored pair is (B, A): B is loaded as the course below and added to
			// moduleIds, while A picks the session. A value without '+' gives a one-element array,
			// so reading index 1 throws.
			String[] courseIdAndTranscriptKeyArray = StringUtils.split(courseIdAndTranscriptKeyString, "+");
			String courseID = courseIdAndTranscriptKeyArray[0];
			String transcriptKey = courseIdAndTranscriptKeyArray[1];
			courseIdAndTranscriptKey.add(Pair.of(transcriptKey, courseID));
			moduleIds.add(transcriptKey);
			if (currentRow == 0) {
				break;
			}
		}
		// Built once, before any course is loaded, from the keys collected above, and shared by
		// every row.
		PersonLookup n_person = PersonLookup.create(connection,
				reportContext.getContextManager().getUserId(), moduleIds, reportContext.getContextManager().getLanguage());
		for (Pair<String, String> u : courseIdAndTranscriptKey) {
			CourseCatalog c = (CourseCatalog) Course.load(connection, u.getFirst());
			LearningSession t = c.getSession(u.getSecond());
			// Participants are trimmed in place to users the pool accepts as visible and not
			// deleted, so the session's own map is changed for all later formatting.
			Set<String> eventIDListUserIds = eventList.filterPermittedInto(t.getParticipants().keySet(),
																	 x -> (String) x,
					ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER, new HashSet<>());
			t.getParticipants().entrySet().removeIf(x -> !eventIDListUserIds.contains(x.getKey()));
			// Both contacts are checked in one call; a contact not returned loses both id and
			// name, so later formatting sees null for it.
			List<String> validUserIds = eventList.filterPermitted(Arrays.asList(t.getPrimaryContactId(), t.getSecondaryContactId()), Functions.identity(),
					ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER);
			if (!validUserIds.contains(t.getPrimaryContactId())) {
				t.setPrimaryContactId(null);
				t.setPrimaryContactName(null);
			}
			if (!validUserIds.contains(t.getSecondaryContactId())) {
				t.setSecondaryContactId(null);
				t.setSecondaryContactName(null);
			}

			List<ChargeItem> chargeItemList = t.getChargeItems();
			// One row per charge item; with a zero sentinel only the first item is written.
			for (ChargeItem s : chargeItemList) {
				writeRecord(outputFormatter, connection, contextManager, reportContext.getResourceBundle(),
									 n_person, c, t, s, reportContext.getSelectedColumns(), eventList);
				if (currentRow == 0) {
					break;
				}
			}
			// a session without charge items still gets one row
			if (chargeItemList.isEmpty() || currentRow == 0) {
				// With a zero sentinel this null row is written in addition to the first item's
				// row; with a null charge item every TranscriptJob column resolves to null.
				writeRecord(outputFormatter, connection, contextManager, reportContext.getResourceBundle(),
									 n_person, c, t, null, reportContext.getSelectedColumns(), eventList);
			}
			// With a zero sentinel the outer loop stops after the first session.
			if (currentRow == 0) {
				break;
			}
		}
	}

	@Override
	protected String resolveValue(ReportColumn<?, ?> column, Connection connection,
								  ContextManager contextManager, ResourceBundle resourceBundle, PersonLookup n_person,
								  CourseCatalog c, LearningSession t, ChargeItem s, PermittedObjectPool eventList) {
		// Stays null for a column whose source object is null or whose type is none of the three
		// enums.
		String value = null;
		if (column instanceof CatalogColumn) {
			value = ((CatalogColumn) column).format(contextManager, resourceBundle, c, n_person);
		} else if (column instanceof SessionColumn) {
			if (t != null) {
				// The row's catalog is attached to the session on every session column, before
				// that column is formatted.
				t.setCatalog(c);
				value = ((SessionColumn) column).format(contextManager, resourceBundle, t, n_person);
			}
		} else if (column instanceof TranscriptJob) {
			if (s != null) {
				TranscriptJob ti = (TranscriptJob) column;
				value = ti.format(contextManager.getLocale(), s, n_person);
				// The formatted module id is swapped for the module's code; on a cache miss the
				// course is loaded and stored, even if the load returns null.
				if (TranscriptJob.ASSIGNED_MODULE_ID == ti) {
					currentModule = moduleCache.get(value);
					if (currentModule == null) {
						currentModule = Course.load(connection, value);
						moduleCache.put(value, currentModule);
					}
					return this.currentModule.getCode();
				} else if (TranscriptJob.ASSIGNED_MODULE_SESSION_ID == ti) {
					// The module is resolved from this row's charge item. Guest mode modules skip
					// the lookup and fall through to return the raw value.
					String moduleId = TranscriptJob.ASSIGNED_MODULE_ID.format(contextManager.getLocale(), s, n_person);
					// The id is formatted again from the charge item, so this column does not rely
					// on ASSIGNED_MODULE_ID being resolved earlier in the row.
					currentModule = moduleCache.get(moduleId);
					if (currentModule == null) {
						currentModule = Course.load(connection, moduleId);
						moduleCache.put(moduleId, currentModule);
					}
					// A module not in Module.ROOT mode is treated as a ChargeSource, and the
					// column's value is looked up as a session id, giving that session's code or
					// null.
					if (!Module.ROOT.equals(currentModule.getMode())) {
						Optional<CatalogEntry> s1 = ((ChargeSource) currentModule).findSession(value);
						if (!s1.isPresent()) {
							return null;
						} else {
							return s1.get().getCode();
						}
					}
				}
			}
		}
		// Catalog and session columns, and transcript columns other than the two module columns,
		// return their formatted text here.
		return value;
	}

}
