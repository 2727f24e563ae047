package com.lorlator.dao.appl.drilldown;

import com.google.common.base.Optional;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.manager.CompetencyStatus;
import com.lorlator.appl.manager.JobProfileDrillDownData;
import com.lorlator.appl.manager.JobProfileLearner;
import com.lorlator.appl.manager.LearningModuleDrillDownData;
import com.lorlator.appl.user.User;
import com.lorlator.config.session.UserContext;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads where users stand with their job profiles and the competencies of them: the profiles assigned to each user
 * (table user_job_profiles), their competencies (table job_profile_competencies), and for each competency whether
 * the user holds it on a given date (table competency_grants).
 */
public class DrillDownLoader {

	private final ContextManager context;
	private final Connection connection;
	private final UserContext userContext;
	private final boolean withTexts;

	public DrillDownLoader(ContextManager context, Connection connection, UserContext userContext, boolean withTexts) {
		this.context = context;
		this.connection = connection;
		this.userContext = userContext;
		this.withTexts = withTexts;
	}

	public DrillDownLoader(ContextManager context, Connection connection, UserContext userContext) {
		this(context, connection, userContext, false);
	}

	/** Each user's job profiles, with each competency and where the user stands with it on the date, in user order. */
	public List<JobProfileLearner> load(List<User> users, Timestamp date) {
		List<JobProfileLearner> learners = new ArrayList<>();
		for (User user : users) {
			String userId = user.getUserId();
			// Grants are read once per user, for all competencies, and shared by every profile of
			// that user.
			Map<String, CompetencyStatus> held = loadStatuses(userId, null, date);
			List<JobProfileDrillDownData> profiles = new ArrayList<>();
			// Profiles come in profile_id order, kept by the LinkedHashMap in loadProfiles.
			for (Map.Entry<String, String[]> profile : loadProfiles(userId).entrySet()) {
				List<CompetencyDrillDownData> competencies = new ArrayList<>();
				for (String competencyId : loadCompetencyIds(profile.getKey())) {
					// A competency of the profile that the user holds no current grant of is
					// NOT_COMPLETE.
					competencies.add(competency(competencyId, held));
				}
				String[] texts = profile.getValue();
				// Texts are passed only when withTexts is set. The title is null where the profile
				// has no job_profiles row.
				profiles.add(new JobProfileDrillDownData(profile.getKey(), withTexts ? texts[0] : null, withTexts ? texts[1] : null,
						competencies, null));
			}
			learners.add(new JobProfileLearner(userId, profiles));
		}
		return learners;
	}

	/**
	 * Where each user stands on the date with the given competencies (absent: those the user has a grant of), by user id.
	 */
	public Map<String, List<CompetencyDrillDownData>> load(List<User> users, Optional<Set<String>> competencyIds, Timestamp date) {
		Map<String, List<CompetencyDrillDownData>> result = new HashMap<>();
		for (User user : users) {
			// An absent set becomes null, which loadStatuses reads as every competency the user
			// has a grant of.
			Set<String> ids = competencyIds.isPresent() ? competencyIds.get() : null;
			Map<String, CompetencyStatus> held = loadStatuses(user.getUserId(), ids, date);
			List<CompetencyDrillDownData> competencies = new ArrayList<>();
			// With ids given, every id gets an entry, NOT_COMPLETE where there is no grant.
			// Without them, only held competencies appear, in HashMap order.
			for (String competencyId : ids != null ? ids : held.keySet()) {
				competencies.add(competency(competencyId, held));
			}
			result.put(user.getUserId(), competencies);
		}
		return result;
	}

	private static CompetencyDrillDownData competency(String competencyId, Map<String, CompetencyStatus> held) {
		CompetencyStatus status = held.containsKey(competencyId) ? held.get(competencyId) : CompetencyStatus.NOT_COMPLETE;
		return new CompetencyDrillDownData(competencyId, null, status, true, 0, null,
				Collections.<LearningModuleDrillDownData>emptyList(), null, null, null);
	}

	/** The job profiles assigned to the user, each with its title and description, by id. */
	private Map<String, String[]> loadProfiles(String userId) {
		Map<String, String[]> profiles = new LinkedHashMap<>();
		// The LEFT JOIN keeps assignments whose profile has no job_profiles row.
		try (PreparedStatement ps = connection.prepareStatement("SELECT u.profile_id, p.title FROM user_job_profiles u"
				+ " LEFT JOIN job_profiles p ON p.profile_id = u.profile_id WHERE u.user_id = ? ORDER BY u.profile_id")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					profiles.put(rs.getString(1), new String[] { rs.getString(2), null });
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return profiles;
	}

	private List<String> loadCompetencyIds(String profileId) {
		List<String> ids = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT competency_id FROM job_profile_competencies WHERE profile_id = ? ORDER BY competency_id")) {
			ps.setString(1, profileId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return ids;
	}

	/**
	 * The competencies the user holds on the date (of the given ids; null: all): complete, or at risk where the grant
	 * runs out within a month of the date.
	 */
	private Map<String, CompetencyStatus> loadStatuses(String userId, Set<String> competencyIds, Timestamp date) {
		Map<String, CompetencyStatus> statuses = new HashMap<>();
		// An empty set matches nothing, and it would also make an invalid "IN ()" clause, so no
		// query runs.
		if (competencyIds != null && competencyIds.isEmpty()) {
			return statuses;
		}
		StringBuilder sql = new StringBuilder("SELECT competency_id, expiry_date FROM competency_grants WHERE revoked = FALSE AND user_id = ?"
				+ " AND (grant_date IS NULL OR grant_date <= ?) AND (expiry_date IS NULL OR expiry_date > ?)");
		if (competencyIds != null) {
			// One placeholder per id. They are bound in the same count below.
			sql.append(" AND competency_id IN (").append(String.join(", ", Collections.nCopies(competencyIds.size(), "?"))).append(')');
		}
		// The long literal keeps the product out of int range. 30 days is 2,592,000,000 ms, above
		// Integer.MAX_VALUE (2,147,483,647).
		Timestamp atRisk = new Timestamp(date.getTime() + 30L * 24 * 60 * 60 * 1000);
		try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
			int index = 1;
			ps.setString(index++, userId);
			ps.setTimestamp(index++, date);
			ps.setTimestamp(index++, date);
			if (competencyIds != null) {
				// Binding order need not match anything, since IN is order-free. Only the count
				// must equal the placeholders.
				for (String id : new HashSet<>(competencyIds)) {
					ps.setString(index++, id);
				}
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Timestamp expiry = rs.getTimestamp(2);
					// A grant with no expiry is COMPLETED. One expiring before date + 30 days is
					// at risk.
					CompetencyStatus status = expiry != null && expiry.before(atRisk) ? CompetencyStatus.COMPLETION_AT_RISK : CompetencyStatus.COMPLETED;
					// A competency can have several grants. Once COMPLETED it is never downgraded,
					// so grants expiring in 10 and 90 days give COMPLETED.
					if (statuses.get(rs.getString(1)) != CompetencyStatus.COMPLETED) {
						statuses.put(rs.getString(1), status);
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return statuses;
	}
}
