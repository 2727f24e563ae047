/*
 * Builds a map of CourseItems for the course codes in a MatchContext request. loadItems first
 * resolves the codes to course references. groupItemsByPair then reads the reminder schedules,
 * filters them by program scope and collects course codes per assignment type, and only after that
 * can loadAllLinks query the DAO for those codes. Each (course id, course code) group becomes one
 * CourseItems, loaded with an EnrollmentLookup that reads this loader's link maps through the
 * static accessors. In short-circuit mode at most one schedule and one item are built.
 */
package com.lorlator.appl.enrollment3;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.analyticssync.ItemScope;
import com.lorlator.appl.catalog.CatalogKeys;
import com.lorlator.appl.filter.AssignmentType;
import com.lorlator.appl.filter.CourseEntry;
import com.lorlator.appl.filter.CourseItems;
import com.lorlator.appl.filter.CourseReminderSchedule;
import com.lorlator.appl.filter.ItemKey;
import com.lorlator.appl.filter.ReminderSource;
import com.lorlator.appl.filter.UserEntry;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.CourseIdMapper;
import com.lorlator.dao.appl.course.CourseAssignmentDao;
import com.lorlator.dao.lookup.Ref;
import com.lorlator.util.Pair;
import com.lorlator.util.ResourceKey;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnrollmentLoader {
	
	public Map<String,CourseItems> loadItems(){
		final boolean shortCircuit = MatchContext.isShortCircuit();
		final Map<String, Pair<ResourceKey, Module>> courseMap = CourseIdMapper.loadCourses(connection,
				Sets.newHashSet(request.getCourseCodes()));
		// Must run before loadAllLinks, because grouping fills the competency, user attribute and
		// organization attribute code sets that the link queries use.
		final Multimap<Pair<String, String>, CourseReminderSchedule> itemMap = groupItemsByPair();
		loadAllLinks();
		
		for(Pair<String,String>key : itemMap.keySet()) {
			// The map key is built from course code then course id, the same order the program
			// filter uses, while the multimap pair holds id then code.
			itemsByKey.put(CatalogKeys.KeyBuilder.build(key.second, key.first),createItem(courseMap, itemMap, key));
			// in short-circuit mode only the first entry is built
			if (shortCircuit) {
				break;
			}
		}
		// The field map itself is returned, and repeated calls add to it rather than start over.
		return itemsByKey;
	}
	
	private CourseItems createItem(Map<String, Pair<ResourceKey, Module>> courseMap,
			Multimap<Pair<String, String>, CourseReminderSchedule> itemMap, Pair<String, String> key) {
		final String courseId = key.first;
		final String courseCode = key.second;
		// Throws NullPointerException if the course code has no entry in courseMap.
		final Ref ref = new Ref(courseCode, courseId, courseMap.get(courseCode).getSecond());
		final CourseItems item = new CourseItems(ref, context.getServices().getConfig().getItemOptions());
		// Each item gets its own EnrollmentLookup, but all of them read this loader's shared link
		// maps.
		item.load(itemMap.get(key), createDataSource());
		return item;
	}

	/**
	 * Groups schedules by course id, course code pairs.
	 * <pre>Side-effect is, during the grouping, that the loader collects the course codes
	 * of competency, user attribute and organization attribute assignments</pre>
	 * @return multimap of (course id, course code) to schedule
	 */
	private Multimap<Pair<String, String>, CourseReminderSchedule> groupItemsByPair() {
		final boolean shortCircuit = MatchContext.isShortCircuit();
		final List<CourseReminderSchedule> entries = courseDao.findSchedules(Sets.newHashSet(request.getCourseCodes()));
		final List<String> programKeys = request.getProgramKeys();
		final Multimap<Pair<String, String>, CourseReminderSchedule> itemMultimap = ArrayListMultimap
				.create();
		for (final CourseReminderSchedule e : entries) {
			// With PROGRAMS scope and short circuit off, a schedule whose built key is not in
			// programKeys is skipped; for example code C1 with id 7 is kept only if programKeys
			// holds the key built from C1 and 7. In short-circuit mode nothing is filtered.
			if (request.getScope() ==ItemScope.PROGRAMS
					&& (!programKeys.contains(CatalogKeys.KeyBuilder.build(e.getCourseCode(), e.getCourseId()))
							&& !shortCircuit)) {
				continue;
			}
			addKeyIfType(competencyIds, AssignmentType.COMPETENCY, e);
			addKeyIfType(userAttributeIds, AssignmentType.USER_ATTRIBUTE_EXTENSION, e);
			addKeyIfType(organizationAttributeIds, AssignmentType.ORGANIZATION_ATTRIBUTE, e);
			itemMultimap.put(Pair.of(e.getCourseId(), e.getCourseCode()), e);
			// The first schedule that passes the filter ends the loop, so the multimap holds at
			// most one entry.
			if (shortCircuit) {
				break;
			}
		}
		return itemMultimap;
	}

	
	/**
	 * Adds the entry's course code, not its course id, when its assignment type is the given one.
	 */
	private void addKeyIfType(Set<String> targetSet, AssignmentType aType,final CourseReminderSchedule entry ) {
		if (entry.getAssignmentType() == aType) {
			targetSet.add(entry.getCourseCode());
		}
	}

	private ReminderSource<Ref> createDataSource() {
		return new EnrollmentLookup(this);
	}
	
	private void loadAllLinks() {
		loadCompetencyLinks();
		loadCompletionFlags();
		loadUserAttributeLinks();
		loadOrganizationAttributeLinks();
	}

	private Map<Pair<String, String>, Collection<UserEntry>> loadCompetencyLinks() {
		// Skips the query and returns an empty map when no competency code was collected.
		if (competencyIds != null && !competencyIds.isEmpty()) {
			return courseDao.findCompetencyLinks(competencyIds);
		}
		return Collections.emptyMap();
	}

	private Map<Pair<String, String>, Boolean> loadCompletionFlags() {
		if (competencyIds != null && !competencyIds.isEmpty()) {
			courseDao.findCompletionFlags(competencyIds);
		}
		return Collections.emptyMap();
	}

	private Map<Pair<String, String>, Collection<CourseEntry>> loadUserAttributeLinks() {
		if (userAttributeIds != null && !userAttributeIds.isEmpty()) {
			courseDao.findUserAttributeLinks(userAttributeIds);
		}
		return Collections.emptyMap();
	}

	private Map<Pair<String, String>, Collection<ItemKey>> loadOrganizationAttributeLinks() {
		if (organizationAttributeIds != null && !organizationAttributeIds.isEmpty()) {
			courseDao.findOrganizationAttributeLinks(organizationAttributeIds);
		}
		return Collections.emptyMap();
	}

	
	private MatchContext request;
	private ContextManager context;
	private final Map<String, CourseItems> itemsByKey = Maps.newHashMap();
	private final Set<String> competencyIds = Sets.newHashSet();
	private final Set<String> userAttributeIds = Sets.newHashSet();
	private final Set<String> organizationAttributeIds = Sets.newHashSet();
	
	/**
	 * Read by EnrollmentLookup via getCompetencyLinks; the lookup turns a missing key into an
	 * empty list.
	 */
	private Map<Pair<String, String>, Collection<UserEntry>> competencyLinks = Maps.newHashMap();
	
	private Map<Pair<String, String>, Boolean> completionFlags = Maps.newHashMap();
	
	private Map<Pair<String, String>, Collection<CourseEntry>> userAttributeLinks = Maps.newHashMap();
	
	private Map<Pair<String, String>, Collection<ItemKey>> organizationAttributeLinks = Maps.newHashMap();
	private CourseAssignmentDao courseDao;
	private Connection connection;
	
	/**
	 * The DAO is built on the same connection, so that connection must stay open while the loader
	 * is used.
	 */
	public EnrollmentLoader(Connection con, ContextManager appContext, MatchContext request2) {
		this.connection = con;
		this.context = appContext;
		this.request = request2;
		this.courseDao = new CourseAssignmentDao(con);
	}

	/**
	 * Returns the raw map itself, and EnrollmentLookup casts its values to the expected collection
	 * types.
	 */
	static Map getUserAttributeLinks(EnrollmentLoader source) {
		return source.userAttributeLinks;
	}
	
	
	static Map getCompetencyLinks(EnrollmentLoader source) {
		return source.competencyLinks;
	}
	
	static Map getCompletionFlags(EnrollmentLoader source) {
		return source.completionFlags;
	}
	
	static Map getOrganizationAttributeLinks(EnrollmentLoader source) {
		return source.organizationAttributeLinks;
	}
}
