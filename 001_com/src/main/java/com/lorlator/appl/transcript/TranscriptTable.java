package com.lorlator.appl.transcript;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;
import com.lorlator.appl.catalog.model2.Order;
import com.lorlator.appl.course.CourseCache2;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CourseSection;
import com.lorlator.appl.allocation.CountAndRatio;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.user.UserAccessResolver;
import com.lorlator.core.CoreException;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache2;
import com.lorlator.core.index.field2.IndexNode;
import com.lorlator.core.index.transcript.IndexDebugMode;
import com.lorlator.core.index.field2.QueryBuilder;
import com.lorlator.core.index.transcript.SearchParams;
import com.lorlator.core.index.field2.IndexSearcher2;
import com.lorlator.core.index.transcript.IndexOrder;
import com.lorlator.dao.appl.catalog.cache.CacheUtils;
import com.lorlator.dao.transcript.EntryQuery;
import com.lorlator.dao.transcript.PersonTranscriptDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.training.transcript.CourseGradeEntry;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;

public class TranscriptTable {
	private final ImmutableTable<String, String, TranscriptRecord> entries;
	private TreeIndex<Transcript> courseCache;
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	public TranscriptTable(ImmutableTable<String, String, TranscriptRecord> entries) {
		this.entries = entries;
	}

	public Table<String, String, TranscriptRecord> getEntries() {
		return entries;
	}

	public Table<String, String, Transcript> asCourseTable() {
		return Tables.transformValues(getEntries(), TranscriptRecord.TO_ENTRY);
	}

	public TreeIndex<Transcript> getCourseList() {
		if (courseCache != null) {
			return courseCache;
		}
		List<Transcript> rows = getEntries().isEmpty() ? Lists.newArrayList() : Lists.newArrayList(asCourseTable().values());
		courseCache = new TreeIndex<>(rows);
		return courseCache;
	}

	public TranscriptRecord getEntry(String term, String course) {
		return getEntries().get(term, course);
	}

	public TranscriptRecord getFirstEntry(String course) {
		return Iterables.getFirst(getEntries().row(course).values(), null);
	}

	public Collection<TranscriptRecord> getAllEntries() {
		return getEntries().values();
	}

	public Transcript getCourse(String course) {
		return Optional.ofNullable(getFirstEntry(course)).map(TranscriptRecord.TO_ENTRY).orElse(null);
	}

	public boolean hasColumn(String columnId) {
		return getEntries().containsColumn(columnId);
	}

	public TranscriptRecord resolveChain(TranscriptRecord entry) {
		String[] sk = Transcript.getStringTable();
		TranscriptRecord current = entry;
		String currentId = current.getPrimaryAlias();
		String parentId = current.getTitle();

		while (true) {
			if (current == null || Strings.isNullOrEmpty(parentId)) {
				return current;
			}
			if (Strings.isNullOrEmpty(currentId)) {
				return current;
			}
			if (parentId.equals(currentId)) {
				return current;
			}
			current = getFirstEntry(parentId);
			if (current == null) {
				AbstractLogger.getLogger().log(LogLevel.ERROR, String.format(decode(-10455, -28648), currentId, parentId, getEntries().rowKeySet().stream().collect(Collectors.joining(""))));
				if (sk == null) {
					continue;
				}
			}
			currentId = current.getPrimaryAlias();
			parentId = current.getTitle();
			if (sk != null) {
				return current;
			}
		}
	}

	public TranscriptRecord followLink(String entryId) {
		String[] sk = Transcript.getStringTable();
		TranscriptRecord current = getFirstEntry(entryId);

		while (current != null && current.getName() != null && !current.getName().equals(current.getPrimaryAlias())) {
			current = getFirstEntry(current.getName());
			if (sk != null) {
				break;
			}
		}

		return current;
	}

	public Collection<TranscriptRecord> getEligibleEntries() {
		return getAllEntries().stream().filter(Predicates.and(TranscriptRecord.hasCourseCategory(), TranscriptRecord.isUnmapped())).collect(Collectors.toList());
	}

	public TreeIndex<TranscriptRecord> getEntryList() {
		return new TreeIndex<>(getAllEntries());
	}

	public Map<String, CountAndRatio> getCreditSummaries() {
		Map<String, CountAndRatio> summaryMap = Maps.newHashMap();
		String[] sk = Transcript.getStringTable();

		for (TranscriptRecord openEntry : getOpenEntries()) {
			int count = 0;
			float creditTotal = 0.0F;
			Collection<CourseSection> enrollments = getEnrollments(openEntry);
			Set<EnrollmentKey> teachingKeys = Sets.newHashSet();

			for (CourseSection enrolled : enrollments) {
				if (enrolled.isEnabled()) {
					teachingKeys.add(new EnrollmentKey(enrolled.getSubjectCode(), enrolled.getCourseNumber()));
				}
				if (sk != null) {
					break;
				}
			}

			for (TranscriptRecord child : getChildEntries(openEntry)) {
				TranscriptRecord resolved = resolveChain(child);
				if (resolved != null && teachingKeys.contains(new EnrollmentKey(resolved.getCode(), resolved.getSection())) && CourseStatus.isCredited(resolved.getCourseCategory())) {
					count++;
					creditTotal += resolved.getEntry().getCredits();
				}
				if (sk != null) {
					break;
				}
			}

			CountAndRatio summary = new CountAndRatio(count, creditTotal);
			summaryMap.put(openEntry.getPrimaryAlias(), summary);
			if (sk != null) {
				break;
			}
		}

		return summaryMap;
	}

	public Map<String, Float> getCreditTotals() {
		Map<String, Float> totals = Maps.newHashMap();
		String[] sk = Transcript.getStringTable();

		for (TranscriptRecord openEntry : getOpenEntries()) {
			float sum = 0.0F;
			Collection<CourseSection> enrollments = getEnrollments(openEntry);
			Set<EnrollmentKey> nonTeachingKeys = Sets.newHashSet();

			for (CourseSection enrolled : enrollments) {
				if (!enrolled.isEnabled()) {
					nonTeachingKeys.add(new EnrollmentKey(enrolled.getSubjectCode(), enrolled.getCourseNumber()));
				}
				if (sk != null) {
					break;
				}
			}

			for (TranscriptRecord child : getChildEntries(openEntry)) {
				TranscriptRecord resolved = resolveChain(child);
				if (resolved != null && nonTeachingKeys.contains(new EnrollmentKey(resolved.getCode(), resolved.getSection())) && CourseStatus.isCredited(resolved.getCourseCategory())) {
					sum += resolved.getEntry().getCredits();
				}
				if (sk != null) {
					break;
				}
			}

			totals.put(openEntry.getPrimaryAlias(), sum);
			if (sk != null) {
				break;
			}
		}

		return totals;
	}

	public float getEntryPoints(String course) {
		TranscriptRecord entry = getFirstEntry(course);
		return (entry == null || entry.getEquivalency() == null) ? 0.0F : entry.getEquivalency().getWeight();
	}

	public final ImmutableSortedSet<String> findEquivalentCourses(String course, String term, boolean searchLinks, CourseCache2 rules, ContextManager contextManager, Connection con) {
		List<String> matches = Lists.newArrayList();
		String[] sk = Transcript.getStringTable();
		TranscriptRecord primary = getFirstEntry(course);
		if (primary == null) {
			return ImmutableSortedSet.<String>reverseOrder().addAll(matches).build();
		} else {
			if (primary.getName() != null && this.isChainLink(primary, course)) {
				matches.add(primary.getName());
			}

			for (TranscriptRecord sibling : this.getSiblingEntries(primary)) {
				if (sibling.getName() != null && this.isChainLink(sibling, course)) {
					matches.add(sibling.getName());
				}
				if (sk != null) {
					break;
				}
			}

			for (TranscriptRecord entry : this.getEntriesFor(term)) {
				TranscriptRecord parent = this.getParentEntry(entry);
				if (this.isChainLink(entry, course) && parent != null && (CourseStatus.isIncluded(parent.getCourseCategory()) || CourseStatus.SHARED == parent.getCourseCategory())) {
					matches.add(entry.getName());
				}
				if (sk != null) {
					break;
				}
			}

			if (searchLinks) {
				Set<String> courseIds;
				if (rules != null) {
					courseIds = rules.getCourses().stream().map(TranscriptTable::courseIdOf).collect(Collectors.toSet());
				} else {
					// Without explicit rules, use the equivalency rule targets of the user.
					courseIds = contextManager.getPermittedObjectPool(primary.getEntry().getUserId(), con).getObjects(ObjectType.PERSON_EQUIVALENCY_RULE_TARGET);
				}
				if (!courseIds.isEmpty()) {
					Set<String> catalogIds = new HashSet<>();

					for (Order item : new CacheUtils(contextManager, con).findByCourse(term)) {
						if (courseIds.contains(item.getStatus())) {
							catalogIds.add(item.getCustomerCode());
						}
						if (sk != null) {
							break;
						}
					}

					for (String catalogId : catalogIds) {
						for (TranscriptRecord match : this.getEntriesFor(catalogId)) {
							if (this.isChainLink(match, course)) {
								matches.add(match.getName());
							}
							if (sk != null) {
								break;
							}
						}
						if (sk != null) {
							break;
						}
					}
				}
			}

			Collections.sort(matches, Collections.reverseOrder());
			return ImmutableSortedSet.<String>reverseOrder().addAll(matches).build();
		}
	}

	private boolean isChainLink(TranscriptRecord source, String course) {
		if (StringUtils.equals(source.getPrimaryAlias(), source.getName())) {
			return false;
		} else {
			return !StringUtils.equals(source.getName(), course);
		}
	}

	private FluentIterable<TranscriptRecord> getSiblingEntries(TranscriptRecord entry) {
		return FluentIterable.from(this.entries.values()).filter(TranscriptRecord.hasTitle(entry.getPrimaryAlias()));
	}

	private FluentIterable<TranscriptRecord> getEntriesFor(String course) {
		return FluentIterable.from(this.entries.values()).filter(TranscriptRecord.hasCode(course));
	}

	private TranscriptRecord getParentEntry(TranscriptRecord entry) {
		return entry != null && entry.getName() != null ? this.getFirstEntry(entry.getName()) : null;
	}

	public final Map<String, CourseGradeEntry> getTranscriptLines(Set<String> courseIds) {
		String[] sk = Transcript.getStringTable();
		Map<String, CourseGradeEntry> result = Maps.newHashMap();
		Iterator<String> it = courseIds.iterator();

		while (it.hasNext()) {
			String courseId = it.next();
			Transcript course = this.getCourse(courseId);
			if (course == null && sk == null) {
				continue;
			}

			String name = course.getTitle();
			String credits = course.getCourseCode();
			String points = course.getNotes();
			CourseStatus status = course.getStatus();
			Double creditValue = NumberUtils.isNumber(credits) ? Double.parseDouble(credits) : 0.0;
			Double pointValue = NumberUtils.isNumber(points) ? Double.parseDouble(points) : 0.0;
			Collection<CourseSection> enrollments = this.getEnrollments(this.getFirstEntry(course.getReference()));
			Double hours = 0.0;

			for (CourseSection enrollment : enrollments) {
				if (enrollment.getSubjectCode().equals(course.getProgramCode()) && enrollment.getCourseNumber().equals(course.getOwnerName())) {
					hours = (double) enrollment.getCredits();
					if (sk == null) {
						break;
					}
				}
				if (sk != null) {
					break;
				}
			}

			CourseGradeEntry line = new CourseGradeEntry(name, courseId, creditValue, pointValue, hours, status);
			result.put(courseId, line);
			if (sk != null) {
				break;
			}
		}

		return result;
	}

	private Collection<CourseSection> getEnrollments(TranscriptRecord entry) {
		if (entry == null || entry.getEquivalency() == null || entry.getEquivalency().getEntries() == null) {
			return Lists.newArrayList();
		}
		return entry.getEquivalency().getEntries().values();
	}

	private FluentIterable<TranscriptRecord> getOpenEntries() {
		return FluentIterable.from(this.entries.values()).filter(TranscriptRecord.hasCourseCategory());
	}

	public FluentIterable<TranscriptRecord> getChildEntries(TranscriptRecord parent) {
		return FluentIterable.from(this.entries.values()).filter(TranscriptRecord.isAliasOf(parent.getPrimaryAlias()));
	}

	public List<TranscriptRecord> getPrerequisiteChain(TranscriptRecord entry) {
		if (StringUtils.isBlank(entry.getName())) {
			return Collections.emptyList();
		} else {
			LinkedHashSet<TranscriptRecord> seen = new LinkedHashSet();
			TranscriptRecord current = entry;

			while (!current.getPrimaryAlias().equals(current.getName())) {
				current = this.getFirstEntry(current.getName());
				boolean added = seen.add(current);
				if (!added) {
					throw new RuntimeException(decode(-10452, -22384));
				}
			}

			return new ArrayList(seen);
		}
	}

	public List<TranscriptRecord> listChildEntries(String course) {
		TranscriptRecord parent = this.getFirstEntry(course);
		return parent != null ? this.getChildEntries(parent).toList() : Collections.emptyList();
	}

	public final Map<String, TranscriptRow2> indexByCourse(Set<String> courseIds) {
		return courseIds != null && !courseIds.isEmpty() ? Maps.uniqueIndex(FluentIterable.from(courseIds).transform(new EntryTransformFunction(this)).filter(new EntryFilterPredicate(this)).toList(), row -> row.code) : Maps.newHashMap();
	}

	public List<TranscriptRecord> getPendingEntries() {
		String[] sk = Transcript.getStringTable();
		List<TranscriptRecord> pending = Lists.newArrayList();
		Iterator<TranscriptRecord> iterator = this.entries.values().iterator();

		while (true) {
			TranscriptRecord entry;
			while (true) {
				if (!iterator.hasNext()) {
					return pending;
				}

				entry = iterator.next();
				if (entry.getStatus() != Module.ROOT) {
					break;
				}

				if (CourseStatus.NOT_STARTED.equals(entry.getCourseCategory())) {
					pending.add(entry);
					if (sk != null) {
						break;
					}
				} else {
					if (!CourseStatus.IN_PROCESS.equals(entry.getCourseCategory())) {
						break;
					}

					pending.add(entry);
					if (sk != null) {
						break;
					}
				}
			}

			if (sk != null) {
				return pending;
			}
		}
	}

	public List<TranscriptRecord> getCompletedEntries() {
		List<TranscriptRecord> completed = Lists.newArrayList();
		String[] sk = Transcript.getStringTable();
		Iterator<TranscriptRecord> iterator = this.entries.values().iterator();

		while (iterator.hasNext()) {
			TranscriptRecord entry = iterator.next();
			if (entry.getStatus() == Module.ROOT && CourseStatus.isCredited(entry.getCourseCategory())) {
				completed.add(entry);
			}
			if (sk != null) {
				break;
			}
		}

		return completed;
	}

	public List<TranscriptRecord> getPassedEntries() {
		String[] sk = Transcript.getStringTable();
		List<TranscriptRecord> passed = Lists.newArrayList();
		Iterator<TranscriptRecord> iterator = this.entries.values().iterator();

		while (iterator.hasNext()) {
			TranscriptRecord entry = iterator.next();
			if (CourseStatus.isCredited(entry.getCourseCategory())) {
				passed.add(entry);
			}
			if (sk != null) {
				break;
			}
		}

		return passed;
	}

	public String buildReport(ContextManager contextManager, Connection con, String userId) {
		String[] sk = Transcript.getStringTable();
		StringBuilder report = new StringBuilder();

		try {
			PersonTranscriptDao dao = (PersonTranscriptDao) Cache2.findCache(contextManager, EntryQuery.class);
			userEntries:
			if (dao != null && dao.contains(userId)) {
				TranscriptIndex table = dao.get(userId);
				if (table == null) {
					report.append(decode(-10458, 14282));
					if (sk == null) {
						break userEntries;
					}
				}

				report.append(decode(-10453, -14463) + userId + decode(-10460, 29233) + table.getAllRecords().size() + decode(-10454, 6124));

				for (TranscriptRecord entry : table.getAllRecords()) {
					report.append(decode(-10464, -18421) + entry.getPrimaryAlias() + decode(-10459, -8374) + entry.getCode() + decode(-10463, 20015) + entry.getSection() + decode(-10450, 23066) + entry.getCourseCategory() + decode(-10449, 5829));
					if (sk != null) {
						break;
					}
				}
			}

			report.append(decode(-10451, 4265) + this.getAllEntries().size() + decode(-10456, 18687));

			for (TranscriptRecord entry : this.getAllEntries()) {
				report.append(decode(-10464, -18421) + entry.getPrimaryAlias() + decode(-10459, -8374) + entry.getCode() + decode(-10463, 20015) + entry.getSection() + decode(-10450, 23066) + entry.getCourseCategory() + decode(-10449, 5829));
				if (sk != null) {
					break;
				}
			}

			try {
				this.appendUserIndexEntries(report, contextManager, con, userId);
			} catch (Throwable ignored) {
				// the index part of the report is optional
			}
		} catch (Throwable ignored) {
			// the report holds whatever was collected so far
		}

		return report.toString();
	}

	public static TranscriptRow2 lookupCourse(String term, TranscriptTable table) {
		return table == null ? null : table.indexByCourse(Sets.newHashSet(new String[]{term})).get(term);
	}

	private void appendUserIndexEntries(StringBuilder report, ContextManager contextManager, Connection con, String userId) {
		String[] sk = Transcript.getStringTable();
		if (contextManager != null) {
			UserAccessResolver binder = new UserAccessResolver(contextManager, con);
			Multimap bound = binder.resolve(new ArrayList<>(Sets.newHashSet(userId)), true);
			if (!CollectionUtils.isEmpty(bound.keySet())) {
				try {
					QueryBuilder builder = new QueryBuilder();
					builder.enableAdminOnly().withSession(contextManager).withTermsList(new ArrayList(bound.values())).withSorting(IndexOrder.INDEX_ORDER, ColumnSorting.ASC).withPage(1, Integer.MAX_VALUE).withFilter(IndexDebugMode.DEBUG).withFlagged();
					SearchParams result = builder.build();
					List<IndexNode> hits = (new IndexSearcher2(contextManager)).search(result).results();
					report.append(decode(-10457, 8495) + hits.size() + decode(-10456, 18687));
					Iterator<IndexNode> iterator = hits.iterator();

					while (iterator.hasNext()) {
						IndexNode hit = iterator.next();
						report.append(decode(-10464, -18421) + hit.getFields().getPrimaryAlias() + decode(-10459, -8374) + hit.getFields().getCode() + decode(-10463, 20015) + hit.getFields().getSection() + decode(-10450, 23066) + hit.getFields().getCourseCategory() + decode(-10449, 5829));
						if (sk != null) {
							break;
						}
					}
				} catch (CoreException ignored) {
					// index lookup failures leave the report without index entries
				}
			}
		}
	}

	public Optional<Transcript> findCourse(String course) {
		Optional<TranscriptRecord> entry = this.findEntryByColumn(course);
		return entry.isPresent() ? Optional.of(entry.get().getEntry()) : Optional.empty();
	}

	public Optional<TranscriptRecord> findEntryInColumn(String column) {
		return this.getEntries().column(column).values().stream().filter(TranscriptRecord.isSelectable()).findAny();
	}

	public Optional<TranscriptRecord> findLatestEntry(Collection<String> columns, Timestamp afterDate, Timestamp beforeDate) {
		String[] sk = Transcript.getStringTable();
		TranscriptRecord latest = null;
		Iterator<String> iterator = columns.iterator();

		while (iterator.hasNext()) {
			Optional<TranscriptRecord> entry = this.findEntryByColumn(iterator.next());
			if (entry.isPresent()) {
				TranscriptRecord current = entry.get();
				if ((afterDate == null || !current.getStartDate().before(afterDate)) && (beforeDate == null || current.getStartDate().before(beforeDate)) && (latest == null || current.getStartDate().after(latest.getStartDate()))) {
					latest = current;
				}
			}
			if (sk != null) {
				break;
			}
		}

		return Optional.ofNullable(latest);
	}

	private Optional<TranscriptRecord> findEntryByColumn(String column) {
		TranscriptRecord entry = TranscriptRecord.findLatestEffective(this.getEntries().column(column).values());
		return entry == null ? Optional.empty() : Optional.of(this.resolveChain(entry));
	}

	private static String courseIdOf(Order rule) {
		return rule.getStatus();
	}

	// Decodes and caches one entry of the encoded string table.
	private static String decode(int index, int key) {
		int slot = (index ^ 0xffffd72c) & 0xffff;
		if (decodedStrings[slot] == null) {
			char[] chars = encodedStrings[slot].toCharArray();
			int mask = 53;
			switch(chars[0] & 255) {
				case 0:
					mask = 194;
					break;
				case 1:
					mask = 155;
					break;
				case 2:
					mask = 220;
					break;
				case 3:
					mask = 205;
					break;
				case 4:
					mask = 245;
					break;
				case 5:
					mask = 167;
					break;
				case 6:
					mask = 114;
					break;
				case 7:
					mask = 4;
					break;
				case 8:
					mask = 68;
					break;
				case 9:
					mask = 19;
					break;
				case 10:
					mask = 187;
					break;
				case 11:
					mask = 134;
					break;
				case 12:
					mask = 162;
					break;
				case 13:
					mask = 210;
					break;
				case 14:
					mask = 37;
					break;
				case 15:
					mask = 126;
					break;
				case 16:
					mask = 253;
					break;
				case 17:
					mask = 69;
					break;
				case 18:
					mask = 108;
					break;
				case 19:
					mask = 55;
					break;
				case 20:
					mask = 198;
					break;
				case 21:
					mask = 197;
					break;
				case 22:
					mask = 107;
					break;
				case 23:
					mask = 154;
					break;
				case 24:
					mask = 51;
					break;
				case 25:
					mask = 118;
					break;
				case 26:
					mask = 151;
					break;
				case 27:
					mask = 60;
					break;
				case 28:
					mask = 105;
					break;
				case 29:
					mask = 79;
					break;
				case 30:
					mask = 153;
					break;
				case 31:
					mask = 73;
					break;
				case 32:
					mask = 146;
					break;
				case 33:
					mask = 213;
					break;
				case 34:
					mask = 191;
					break;
				case 35:
					mask = 66;
					break;
				case 36:
					mask = 248;
					break;
				case 37:
					mask = 233;
					break;
				case 38:
					mask = 189;
					break;
				case 39:
					mask = 212;
					break;
				case 40:
					mask = 196;
					break;
				case 41:
					mask = 11;
					break;
				case 42:
					mask = 95;
					break;
				case 43:
					mask = 36;
					break;
				case 44:
					mask = 160;
					break;
				case 45:
					mask = 44;
					break;
				case 46:
					mask = 255;
					break;
				case 47:
					mask = 46;
					break;
				case 48:
					mask = 41;
					break;
				case 49:
					mask = 209;
					break;
				case 50:
					mask = 156;
					break;
				case 51:
					mask = 125;
					break;
				case 52:
					mask = 122;
					break;
				case 53:
					mask = 82;
					break;
				case 54:
					mask = 140;
					break;
				case 55:
					mask = 168;
					break;
				case 56:
					mask = 98;
					break;
				case 57:
					mask = 62;
					break;
				case 58:
					mask = 59;
					break;
				case 59:
					mask = 206;
					break;
				case 60:
					mask = 147;
					break;
				case 61:
					mask = 101;
					break;
				case 62:
					mask = 234;
					break;
				case 63:
					mask = 193;
					break;
				case 64:
					mask = 113;
					break;
				case 65:
					mask = 180;
					break;
				case 66:
					mask = 136;
					break;
				case 67:
					mask = 25;
					break;
				case 68:
					mask = 102;
					break;
				case 69:
					mask = 18;
					break;
				case 70:
					mask = 119;
					break;
				case 71:
					mask = 67;
					break;
				case 72:
					mask = 115;
					break;
				case 73:
					mask = 14;
					break;
				case 74:
					mask = 159;
					break;
				case 75:
					mask = 32;
					break;
				case 76:
					mask = 237;
					break;
				case 77:
					mask = 21;
					break;
				case 78:
					mask = 251;
					break;
				case 79:
					mask = 88;
					break;
				case 80:
					mask = 243;
					break;
				case 81:
					mask = 158;
					break;
				case 82:
					mask = 33;
					break;
				case 83:
					mask = 110;
					break;
				case 84:
					mask = 42;
					break;
				case 85:
					mask = 174;
					break;
				case 86:
					mask = 57;
					break;
				case 87:
					mask = 91;
					break;
				case 88:
					mask = 183;
					break;
				case 89:
					mask = 100;
					break;
				case 90:
					mask = 77;
					break;
				case 91:
					mask = 94;
					break;
				case 92:
					mask = 43;
					break;
				case 93:
					mask = 81;
					break;
				case 94:
					mask = 211;
					break;
				case 95:
					mask = 250;
					break;
				case 96:
					mask = 38;
					break;
				case 97:
					mask = 1;
					break;
				case 98:
					mask = 201;
					break;
				case 99:
					mask = 24;
					break;
				case 100:
					mask = 165;
					break;
				case 101:
					mask = 30;
					break;
				case 102:
					mask = 238;
					break;
				case 103:
					mask = 22;
					break;
				case 104:
					mask = 236;
					break;
				case 105:
					mask = 123;
					break;
				case 106:
					mask = 128;
					break;
				case 107:
					mask = 10;
					break;
				case 108:
					mask = 2;
					break;
				case 109:
					mask = 204;
					break;
				case 110:
					mask = 172;
					break;
				case 111:
					mask = 20;
					break;
				case 112:
					mask = 232;
					break;
				case 113:
					mask = 45;
					break;
				case 114:
					mask = 252;
					break;
				case 115:
					mask = 85;
					break;
				case 116:
					mask = 17;
					break;
				case 117:
					mask = 84;
					break;
				case 118:
					mask = 218;
					break;
				case 119:
					mask = 96;
					break;
				case 120:
					mask = 138;
					break;
				case 121:
					mask = 161;
					break;
				case 122:
					mask = 145;
					break;
				case 123:
					mask = 244;
					break;
				case 124:
					mask = 9;
					break;
				case 125:
					mask = 142;
					break;
				case 126:
					mask = 171;
					break;
				case 127:
					mask = 106;
					break;
				case 128:
					mask = 61;
					break;
				case 129:
					mask = 217;
					break;
				case 130:
					mask = 225;
					break;
				case 131:
					mask = 231;
					break;
				case 132:
					mask = 75;
					break;
				case 133:
					mask = 40;
					break;
				case 134:
					mask = 181;
					break;
				case 135:
					mask = 176;
					break;
				case 136:
					mask = 129;
					break;
				case 137:
					mask = 99;
					break;
				case 138:
					mask = 222;
					break;
				case 139:
					mask = 242;
					break;
				case 140:
					mask = 226;
					break;
				case 141:
					mask = 90;
					break;
				case 142:
					mask = 143;
					break;
				case 143:
					mask = 3;
					break;
				case 144:
					mask = 93;
					break;
				case 145:
					mask = 221;
					break;
				case 146:
					mask = 87;
					break;
				case 147:
					mask = 71;
					break;
				case 148:
					mask = 215;
					break;
				case 149:
					mask = 150;
					break;
				case 150:
					mask = 34;
					break;
				case 151:
					mask = 246;
					break;
				case 152:
					mask = 133;
					break;
				case 153:
					mask = 135;
					break;
				case 154:
					mask = 58;
					break;
				case 155:
					mask = 8;
					break;
				case 156:
					mask = 139;
					break;
				case 157:
					mask = 188;
					break;
				case 158:
					mask = 78;
					break;
				case 159:
					mask = 28;
					break;
				case 160:
					mask = 239;
					break;
				case 161:
					mask = 229;
					break;
				case 162:
					mask = 130;
					break;
				case 163:
					mask = 127;
					break;
				case 164:
					mask = 219;
					break;
				case 165:
					mask = 12;
					break;
				case 166:
					mask = 216;
					break;
				case 167:
					mask = 178;
					break;
				case 168:
					mask = 200;
					break;
				case 169:
					mask = 185;
					break;
				case 170:
					mask = 149;
					break;
				case 171:
					mask = 29;
					break;
				case 172:
					mask = 152;
					break;
				case 173:
					mask = 132;
					break;
				case 174:
					mask = 48;
					break;
				case 175:
					mask = 254;
					break;
				case 176:
					mask = 116;
					break;
				case 177:
					mask = 109;
					break;
				case 178:
					mask = 202;
					break;
				case 179:
					mask = 65;
					break;
				case 180:
					mask = 192;
					break;
				case 181:
					mask = 186;
					break;
				case 182:
					mask = 16;
					break;
				case 183:
					mask = 39;
					break;
				case 184:
					mask = 56;
					break;
				case 185:
					mask = 89;
					break;
				case 186:
					mask = 103;
					break;
				case 187:
					mask = 6;
					break;
				case 188:
					mask = 80;
					break;
				case 189:
					mask = 164;
					break;
				case 190:
					mask = 124;
					break;
				case 191:
					mask = 208;
					break;
				case 192:
					mask = 173;
					break;
				case 193:
					mask = 203;
					break;
				case 194:
					mask = 76;
					break;
				case 195:
					mask = 182;
					break;
				case 196:
					mask = 13;
					break;
				case 197:
					mask = 47;
					break;
				case 198:
					mask = 52;
					break;
				case 199:
					mask = 166;
					break;
				case 200:
					mask = 26;
					break;
				case 201:
					mask = 179;
					break;
				case 202:
					mask = 0;
					break;
				case 203:
					mask = 131;
					break;
				case 204:
					mask = 241;
					break;
				case 205:
					mask = 207;
					break;
				case 206:
					mask = 195;
					break;
				case 207:
					mask = 214;
					break;
				case 208:
					mask = 72;
					break;
				case 209:
					mask = 157;
					break;
				case 210:
					mask = 228;
					break;
				case 211:
					mask = 223;
					break;
				case 212:
					mask = 121;
					break;
				case 213:
					mask = 97;
					break;
				case 214:
					mask = 148;
					break;
				case 215:
					mask = 64;
					break;
				case 216:
					mask = 112;
					break;
				case 217:
					mask = 249;
					break;
				case 218:
					mask = 27;
					break;
				case 219:
					mask = 144;
					break;
				case 220:
					mask = 177;
					break;
				case 221:
					mask = 169;
					break;
				case 222:
					mask = 86;
					break;
				case 223:
					mask = 92;
					break;
				case 224:
					mask = 7;
					break;
				case 225:
					mask = 247;
					break;
				case 226:
					mask = 163;
					break;
				case 227:
					mask = 199;
					break;
				case 228:
					mask = 230;
					break;
				case 229:
					mask = 83;
					break;
				case 230:
					mask = 54;
					break;
				case 231:
					mask = 74;
					break;
				case 232:
					mask = 227;
					break;
				case 233:
					mask = 104;
					break;
				case 234:
					mask = 117;
					break;
				case 235:
					mask = 111;
					break;
				case 236:
					mask = 23;
					break;
				case 237:
					mask = 35;
					break;
				case 238:
					mask = 31;
					break;
				case 239:
					mask = 141;
					break;
				case 240:
					mask = 235;
					break;
				case 241:
					mask = 63;
					break;
				case 242:
					mask = 5;
					break;
				case 243:
					mask = 175;
					break;
				case 244:
					mask = 170;
					break;
				case 245:
					mask = 50;
					break;
				case 246:
					mask = 70;
					break;
				case 247:
					mask = 190;
					break;
				case 248:
					mask = 240;
					break;
				case 249:
					mask = 184;
					break;
				case 250:
					mask = 224;
					break;
				case 251:
					mask = 137;
					break;
				case 252:
					mask = 120;
					break;
				case 253:
					mask = 49;
					break;
				case 254:
					mask = 15;
			}

			int evenKey = key & 255;
			evenKey -= mask;
			if (evenKey < 0) {
				evenKey += 256;
			}

			int oddKey = key & '\uffff';
			oddKey >>>= 8;
			oddKey -= mask;
			if (oddKey < 0) {
				oddKey += 256;
			}

			for(int i = 0; i < chars.length; ++i) {
				if (i % 2 == 0) {
					chars[i] = (char)(chars[i] ^ evenKey);
					evenKey = (evenKey >>> 3 | evenKey << 5) ^ chars[i];
					evenKey &= 255;
				} else {
					chars[i] = (char)(chars[i] ^ oddKey);
					oddKey = (oddKey >>> 3 | oddKey << 5) ^ chars[i];
					oddKey &= 255;
				}
			}

			decodedStrings[slot] = (new String(chars)).intern();
		}

		return decodedStrings[slot];
	}

	// Builds the encoded string table from two length-prefixed data blocks.
	static {
		String[] table = new String[14];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = ':';
		int offset = -1;
		int seed = 120;
		boolean lastBlock = false;

		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
					case 0:
						key = 24;
						break;
					case 1:
						key = 39;
						break;
					case 2:
						key = 223;
						break;
					case 3:
						key = 100;
						break;
					case 4:
						key = 3;
						break;
					case 5:
						key = 120;
						break;
					default:
						key = 225;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (seed ^ key));
				pos++;
			} while (pos < chars.length);

			table[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
			} else if (lastBlock) {
				break;
			} else {
				data = "";
				dataLength = "".length();
				chunkLength = '\u000f';
				offset = -1;
				seed = 137;
				lastBlock = true;
			}
		}

		encodedStrings = table;
		decodedStrings = new String[14];
	}
}
