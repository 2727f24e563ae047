package com.lorlator.tx.instructor;

import com.lorlator.appl.allocation.TeachScore;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A review of the teaching of instructors: its id, the user who reviews and its title. The scores
 * a reviewer gave are kept a row an instructor and activity (table teach_review_scores).
 */
public class TeachReview
{
	private final String id;
	private final String reviewerId;
	private final String title;

	public TeachReview(String id, String reviewerId, String title)
	{
		this.id = id;
		this.reviewerId = reviewerId;
		this.title = title;
	}

	public String getId()
	{
		return id;
	}

	public String getReviewerId()
	{
		return reviewerId;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Loads the review of the given id; null when there is none.
	 */
	public static TeachReview loadReview(User user, Connection connection, String reviewId, ContextManager appContext)
	{
		// The first row found is the one used.
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT review_id, reviewer_id, title FROM teach_reviews WHERE review_id = ?"))
		{
			ps.setString(1, reviewId);
			try (ResultSet rs = ps.executeQuery())
			{
				// Null when no review has that id.
				return rs.next() ? new TeachReview(rs.getString(1), rs.getString(2), rs.getString(3)) : null;
			}
		}
		catch (SQLException e)
		{
			// SQL failures are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Loads the scores the user gave the instructors of the given records, by instructor and activity.
	 */
	public static Map<EnrollmentKey, TeachScore> loadScores(ContextManager appContext, Connection connection,
			User user, List<TeachRecord> records)
	{
		// An empty record list gives an empty map.
		Map<EnrollmentKey, TeachScore> scores = new HashMap<EnrollmentKey, TeachScore>();
		// One statement serves every record; all three parameters are set again on each round.
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT score FROM teach_review_scores WHERE reviewer_id = ? AND user_id = ? AND activity_id = ?"))
		{
			for (TeachRecord record : records)
			{
				ps.setString(1, user.getId());
				ps.setString(2, record.userId);
				ps.setString(3, record.activityId);
				try (ResultSet rs = ps.executeQuery())
				{
					// Only the first score row counts. A record without a score gets no entry, so
					// a lookup for it returns null.
					if (rs.next())
					{
						// The instructor's id fills the course key part of the key, which
						// getUserId returns, and the activity fills the section key part.
						scores.put(new EnrollmentKey(record.userId, record.activityId), new TeachScore(rs.getInt(1)));
					}
				}
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
		return scores;
	}
}
