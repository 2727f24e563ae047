/*
 * Reads a user's goals of one scope over a connection held for the DAO's life, either alone or
 * joined with their ratings in one appraisal. Both finders bind the scope by its enum name and
 * order by title, then goal_id. Each builds its Goal through the shared read helper, which reads
 * columns by name and so works on the rows of either query.
 */
package com.lorlator.dao.appl.goal;

import com.lorlator.appl.goal.Goal;
import com.lorlator.appl.goal.GoalObjective;
import com.lorlator.appl.goal.GoalScope;
import com.lorlator.appl.goal.GoalStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the goals (table goals) and their ratings in appraisals (table appraisal_goal_ratings).
 */
public class GoalDAO {

	private final Connection connection;

	public GoalDAO(Connection connection) {
		this.connection = connection;
	}

	/** The user's goals of the scope, by title. */
	public List<Goal> findGoals(String userId, GoalScope scope) {
		List<Goal> goals = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT goal_id, title, status FROM goals WHERE user_id = ? AND scope = ? ORDER BY title, goal_id")) {
			ps.setString(1, userId);
			// The scope column is matched against the enum constant's name, so renaming a
			// GoalScope constant stops it from matching stored rows.
			ps.setString(2, scope.name());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					goals.add(read(rs));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return goals;
	}

	/** The user's goals of the scope with their ratings in the appraisal, by title. */
	public List<GoalObjective> findObjectives(int appraisalId, String userId, GoalScope scope) {
		List<GoalObjective> objectives = new ArrayList<>();
		// The appraisal id sits in the LEFT JOIN condition rather than in WHERE, so goals without
		// a rating in that appraisal still appear, with null rating columns.
		try (PreparedStatement ps = connection.prepareStatement("SELECT g.goal_id, g.title, g.status, r.rating, r.self_rating, r.comments"
				+ " FROM goals g LEFT JOIN appraisal_goal_ratings r ON r.goal_id = g.goal_id AND r.appraisal_id = ?"
				+ " WHERE g.user_id = ? AND g.scope = ? ORDER BY g.title, g.goal_id")) {
			ps.setInt(1, appraisalId);
			ps.setString(2, userId);
			ps.setString(3, scope.name());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// getInt turns a null rating or self_rating from an unmatched join into 0, so
					// an unrated goal reads as rating 0.
					objectives.add(new GoalObjective(read(rs), rs.getInt("rating"), rs.getInt("self_rating"), rs.getString("comments")));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return objectives;
	}

	private static Goal read(ResultSet rs) throws SQLException {
		return new Goal(rs.getString("goal_id"), rs.getString("title"), GoalStatus.fromString(rs.getString("status")));
	}
}
