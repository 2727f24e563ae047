/*
 * Exports one CSV row per course, section and class-based regrade entry, on top of the generic
 * learning CSV loader report. writeCourseRows splits the course ids into groups of 1000 and loads
 * each group's courses. It gathers their section ids and fetches the regrade entries for all of
 * them in one query, then walks the same courses again to write rows through writeRecord.
 * writeRecord asks getCellValue for each column of createColumns, which picks a value by the
 * column's enum type and leaves section or class columns empty when that level is null.
 */
package com.lorlator.newreports.generators;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.LearningModule;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.RegradeEntry;
import com.lorlator.appl.enrollment.RegradeEntryLoader;
import com.lorlator.appl.enrollment.SectionEnrollment;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.session.matcher.SessionMatcher;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.report.NameListFormatter;
import com.lorlator.report.columns.ClassColumn;
import com.lorlator.report.columns.CourseQueryColumn;
import com.lorlator.report.columns.NameFormatter;
import com.lorlator.report.columns.OwnerUserCache;
import com.lorlator.report.columns.ReportColumn;
import com.lorlator.report.columns.SectionColumn;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Binds the generic parameters: the course is a LearningModule, the catalog entry a
 * SectionEnrollment and the completion a RegradeEntry.
 */
abstract class AbstractCourseExportReport extends AbstractLearningCSVLoaderReportGenerator<LearningModule, SectionEnrollment, RegradeEntry> {

	protected AbstractCourseExportReport(String name, OutputFormatter formatter) {
		super(name, formatter);
	}

	public void writeCourseRows(final Connection con, final ContextManager ctxmgr, final ResourceBundle bundle,
			final Collection<String> courseIds, final boolean includeHiddenCourse, final OutputFormatter formatter,
            final Locale locale, PermittedObjectPool permittedObjectPool) {
		int sentinel = ReportGeneratorConstants.getSentinel();
		RegradeEntryLoader ev = new RegradeEntryLoader(con);
		// The owner cache is built once for every course id and shared by all rows in all
		// partitions.
		final OwnerUserCache ownerUserCache = OwnerUserCache.create(con, ctxmgr.getCourseManager(), courseIds,
				ctxmgr.getUserManager());
		// Groups of 1000 ids bound each getCourses and findBySectionIds call; for example, 2500
		// ids give groups of 1000, 1000 and 500.
		for (List<String> partialIds : Lists.partition(Lists.newArrayList(courseIds), 1000)) {
			Map<String, LearningModule> courses = ctxmgr.getCourseManager().getCourses(con, partialIds);

			// Collect the section ids of all courses in this partition first.
			List<String> sectionIds = Lists.newArrayList();
			for (String crsrefnum : partialIds) {
				LearningModule course = courses.get(crsrefnum);

				// Hidden courses are skipped unless includeHiddenCourse is set, and ROOT-type
				// courses are skipped, but both checks apply only while sentinel is nonzero; the
				// writing pass repeats this test so both passes see the same courses.
				if (!includeHiddenCourse && course.isHidden() && sentinel != 0
						|| Module.ROOT.equals(course.getType()) && sentinel != 0) {
					continue;
				}

				// Only courses whose type passes Module.fromKey are cast to Course and have their
				// sections read; the others get a single course-level row in the writing pass.
				if (Module.fromKey(course.getType())) {
					List<SectionEnrollment> sections = ((Course) course).getSections();
					if (sections != null && sections.size() > 0) {
						for (SectionEnrollment se : sections) {
							sectionIds.add(se.getId());
							// With sentinel 0 this pass keeps only the first section of the first
							// course.
							if (sentinel == 0) {
								break;
							}
						}
					}
				}
				if (sentinel == 0) {
					break;
				}
			}

			// One lookup per partition returns entries keyed by section id, so the writing loop
			// needs no further entry queries.
			Multimap<String, RegradeEntry> crsRecs = ev.findBySectionIds(sectionIds);

			for (String crsrefnum : partialIds) {
				LearningModule course = courses.get(crsrefnum);

				if (!includeHiddenCourse && course.isHidden() && sentinel != 0
						|| Module.ROOT.equals(course.getType()) && sentinel != 0) {
					continue;
				}

				if (Module.fromKey(course.getType())) {
					List<SectionEnrollment> sections = ((Course) course).getSections();
					if (sections != null && sections.size() > 0) {
						for (SectionEnrollment se : sections) {
							// Each section is linked to its course before any of its rows is
							// written.
							se.setCourse(course);
							Collection<RegradeEntry> entries = crsRecs.get(se.getId());
							// A class-based section with entries yields one row per entry; any
							// other section, or one without entries, yields one row with a null
							// entry, so its class columns stay blank.
							if (se.getDeliveryMode().isClassBased() && entries != null && !entries.isEmpty()) {
								for (RegradeEntry entry : entries) {
									// The entry's instructor list is replaced, matched by member
									// user id, with only visible users that are not logically
									// deleted, before its row is written; this changes the loaded
									// entry itself.
									entry.setInstructors(permittedObjectPool.filterPermitted(entry.getInstructors(),
											AbstractCourseExportReport::getMemberId,
											ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER, new ArrayList<>()));
									writeRecord(formatter, con, ctxmgr, bundle, ownerUserCache, course, se, entry,
											locale, permittedObjectPool);
									if (sentinel == 0) {
										break;
									}
								}
								// With sentinel 0 the single entry row is followed by an extra row
								// with a null entry.
								if (sentinel == 0) {
									writeRecord(formatter, con, ctxmgr, bundle, ownerUserCache, course, se, null,
											locale, permittedObjectPool);
								}
							} else {
								writeRecord(formatter, con, ctxmgr, bundle, ownerUserCache, course, se, null, locale,
										permittedObjectPool);
							}
							if (sentinel == 0) {
								break;
							}
						}
						// With sentinel 0 the section loop has stopped after one section; a
						// course-level row is written here and another right after, and the method
						// returns once the first course is done.
						if (sentinel == 0) {
							writeRecord(formatter, con, ctxmgr, bundle, ownerUserCache, course, null, null, locale,
									permittedObjectPool);
						}
					} else {
						// A course with null or empty sections still gets one row, with its
						// section and class columns blank.
						writeRecord(formatter, con, ctxmgr, bundle, ownerUserCache, course, null, null, locale,
								permittedObjectPool);
					}
					if (sentinel == 0) {
						writeRecord(formatter, con, ctxmgr, bundle, ownerUserCache, course, null, null, locale,
								permittedObjectPool);
					}
				} else {
					writeRecord(formatter, con, ctxmgr, bundle, ownerUserCache, course, null, null, locale,
							permittedObjectPool);
				}
				if (sentinel == 0) {
					break;
				}
			}
			if (sentinel == 0) {
				return;
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Collection<ReportColumn<?, ?>> createColumns() {
		// The order here is the CSV column order: name, section, class, then course query columns.
		// getFieldIds and writeRecord both walk this list, which keeps headers and cells aligned.
		final List<ReportColumn<?, ?>> columns = new ArrayList<>();
		columns.addAll(Arrays.asList(NameFormatter.values()));
		columns.addAll(Arrays.asList(SectionColumn.values()));
		columns.addAll(Arrays.asList(ClassColumn.values()));
		columns.addAll(Arrays.asList(CourseQueryColumn.values()));
		return columns;
	}

	@Override
	@SuppressWarnings("all")
	protected String getCellValue(final ReportColumn<?, ?> column, final Connection con, final ContextManager ctxmgr,
			final ResourceBundle bundle, final OwnerUserCache ownerUserCache, final LearningModule course,
			final SectionEnrollment se, final RegradeEntry col, PermittedObjectPool permittedObjectPool) {

		// A null result becomes an empty cell in writeRecord; it stays null for section columns
		// without a section, class columns without an entry, and any column type not matched
		// below.
		String cell = null;
		if (column instanceof NameFormatter) {
			cell = ((NameFormatter) column).getCourseValue(ctxmgr, bundle, course, ownerUserCache);
		} else if (column instanceof SectionColumn) {
			if (se != null) {
				// Instructors and approvers are filtered by user id to visible users that are not
				// logically deleted, then formatted with the context's user name format.
				if (SectionColumn.INSTRUCTORS == column) {

					Collection<UserName> instructorList = permittedObjectPool.filterPermitted(
							se.getInstructorMap().values(), AbstractCourseExportReport::getUserLoginName,
							ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER, new ArrayList<>());
					cell = NameListFormatter.format(ctxmgr.getUserNameFormat(), instructorList);
				} else if (SectionColumn.APPROVERS == column) {

					Collection<UserName> approversList = permittedObjectPool.filterPermitted(se.getApprovers(),
							AbstractCourseExportReport::getUserName, ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER,
							new ArrayList<>());
					cell = NameListFormatter.format(ctxmgr.getUserNameFormat(), approversList);
				} else {
					cell = ((SectionColumn) column).getSectionValue(ctxmgr, bundle, se, ownerUserCache);
				}
			}
		} else if (column instanceof ClassColumn) {
			if (col != null) {
				// Class instructors are filtered again here by the member's user id, then mapped
				// from SessionMatcher to UserName to build the name list.
				if (ClassColumn.CLASS_INSTRUCTORS == column) {
					FluentIterable<UserName> instructorList = FluentIterable
							.from(permittedObjectPool.filterPermitted(col.getInstructors(),
									AbstractCourseExportReport::getMemberUserName,
									ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER, new ArrayList<>()))
							.transform(AbstractCourseExportReport::getMemberUser);

					cell = NameListFormatter.format(ctxmgr.getUserNameFormat(), instructorList.toList());
				} else {
					cell = ((ClassColumn) column).getClassValue(ctxmgr.getUserNameFormat(), col, ownerUserCache);
				}
			}
		} else if (column instanceof CourseQueryColumn) {
			// Only course query columns receive the connection; the other types read from the
			// loaded objects and the owner cache.
			cell = ((CourseQueryColumn) column).queryValue(con, course, ownerUserCache);
		}
		return cell;
	}

	/**
	 * These helpers are the key extractors passed to filterPermitted and the mapper passed to
	 * FluentIterable.transform.
	 */
	private static UserName getMemberUser(SessionMatcher sm) {
		return sm.getUser();
	}

	private static String getMemberUserName(SessionMatcher sm) {
		return sm.getUser().getUserId();
	}

	private static String getUserName(UserName user) {
		return user.getUserId();
	}

	private static String getUserLoginName(UserName user) {
		return user.getUserId();
	}

	private static String getMemberId(SessionMatcher sm) {
		return sm.getUserId();
	}
}
