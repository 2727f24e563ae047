package com.lorlator.dao.appl.drilldown;

import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.manager.CompetencyStatus;
import com.lorlator.appl.manager.LearningModuleDisplay;
import com.lorlator.appl.manager.LearningModuleDrillDownData;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the competency drill-downs of users as of a time: for each user and each competency (those
 * given, else every competency some course grants), the courses that grant it (competency_sources)
 * as its modules, each completed where the user completed the course by that time (transcripts).
 * One of the courses suffices for the competency.
 */
public class CompetencyEntryLoader {

	/**
	 * The LEFT JOIN keeps sources whose course has no row in courses, with a null title. Sorting
	 * by competency and then course fixes the module order.
	 */
	private static final String MODULES_SQL = "SELECT s.competency_id, s.course_id, c.title FROM competency_sources s"
			+ " LEFT JOIN courses c ON c.course_id = s.course_id ORDER BY s.competency_id, s.course_id";

	/**
	 * MIN gives each course's first completion. The bound on asOf is inclusive, and later
	 * completions are ignored.
	 */
	private static final String COMPLETIONS_SQL = "SELECT course_id, MIN(completion_date) FROM transcripts WHERE user_id = ?"
			+ " AND completion_date IS NOT NULL AND completion_date <= ? GROUP BY course_id";

	private final Connection connection;

	/** The viewer is the user the drill-downs are shown to. */
	public CompetencyEntryLoader(ContextManager context, Connection connection, User viewer) {
		this.connection = connection;
	}

	/** The drill-downs of each of the users, by user id. */
	public Multimap<String, CompetencyDrillDownData> load(List<User> users, Optional<Set<String>> competencyIds, Timestamp asOf) {
		Multimap<String, CompetencyDrillDownData> drillDowns = ArrayListMultimap.create();
		// Modules are read once and shared by all users; completions are queried once per user.
		Map<String, Map<String, String>> modules = loadModules(competencyIds);
		for (User user : users) {
			Map<String, Timestamp> completions = loadCompletions(user.getId(), asOf);
			for (Map.Entry<String, Map<String, String>> competency : modules.entrySet()) {
				List<LearningModuleDrillDownData> learningModules = new ArrayList<>();
				boolean completed = false;
				// Module order counts from 0, following course id order within the competency.
				int order = 0;
				for (Map.Entry<String, String> course : competency.getValue().entrySet()) {
					Timestamp completedOn = completions.get(course.getKey());
					// Any one completed course completes the competency.
					completed |= completedOn != null;
					learningModules.add(new LearningModuleDrillDownData(new LearningModuleDisplay(course.getKey(), null, course.getValue(), null, null, null),
							null, true, order++, null, completedOn != null, false, false, false, false, null, null, null, asOf, null, completedOn));
				}
				// Every user gets an entry for every loaded competency; one with no completed
				// course is NOT_COMPLETE.
				drillDowns.put(user.getId(), new CompetencyDrillDownData(competency.getKey(), null,
						completed ? CompetencyStatus.COMPLETED : CompetencyStatus.NOT_COMPLETE, false, 1, null, learningModules, null, null,
						Collections.emptyList()));
			}
		}
		return drillDowns;
	}

	// The granting courses of each competency (with their titles), by competency id.
	private Map<String, Map<String, String>> loadModules(Optional<Set<String>> competencyIds) {
		Map<String, Map<String, String>> modules = new LinkedHashMap<>();
		// All sources are read and filtered here. An absent Optional keeps all competencies, while
		// an empty set keeps none.
		try (PreparedStatement ps = connection.prepareStatement(MODULES_SQL); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				if (!competencyIds.isPresent() || competencyIds.get().contains(rs.getString(1))) {
					// LinkedHashMap keeps the query's order. A repeated row for the same course
					// overwrites its title.
					modules.computeIfAbsent(rs.getString(1), id -> new LinkedHashMap<>()).put(rs.getString(2), rs.getString(3));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return modules;
	}

	// The first completion of each course the user completed by the time, by course id.
	private Map<String, Timestamp> loadCompletions(String userId, Timestamp asOf) {
		Map<String, Timestamp> completions = new HashMap<>();
		try (PreparedStatement ps = connection.prepareStatement(COMPLETIONS_SQL)) {
			ps.setString(1, userId);
			ps.setTimestamp(2, asOf);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					completions.put(rs.getString(1), rs.getTimestamp(2));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return completions;
	}
}
