package com.lorlator.appl.assessment;

import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.transaction.TransactionContext;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.ecs.html.Input;

/**
 * A page of a section of an attempt: the question row it shows (id, type, weight, score range, the number of its
 * answers and its content in the learner's language), with the learner's response and the answer it is checked
 * against. Saved as a page of the attempt (attempt_pages).
 */
public class PageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only identifying columns, type, weight, answer count, practice and saver are written.
	 * Response, answer, score and the remaining fields are not part of this row.
	 */
	private static final String SAVE_SQL = "INSERT INTO attempt_pages (exam_id, section_number, page_number, item_id, item_type,"
		+ " weight, answer_count, practice, saved_by) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

	private final String id;
	private final float weight;
	private final float score;
	private final float minScore;
	private final int type;
	private final String response;
	private final String answer;
	private final int count;
	private final String feedback;
	private final Timestamp answeredAt;
	private final boolean flagged;
	private final long timeSpent;
	private final String content;
	private final String note;

	/**
	 * Every field is set once here, and the page never changes afterwards.
	 */
	public PageItem(final String id, final float weight, final float score, final float minScore, final int type,
			final String response, final String answer, final int count, final String feedback, final Timestamp answeredAt,
			final boolean flagged, final long timeSpent, final String content, final String note) {
		this.id = id;
		this.weight = weight;
		this.score = score;
		this.minScore = minScore;
		this.type = type;
		this.response = response;
		this.answer = answer;
		this.count = count;
		this.feedback = feedback;
		this.answeredAt = answeredAt;
		this.flagged = flagged;
		this.timeSpent = timeSpent;
		this.content = content;
		this.note = note;
	}

	public String getId() {
		return id;
	}

	public float getWeight() {
		return weight;
	}

	public int getType() {
		return type;
	}

	public String getResponse() {
		return response;
	}

	public String getAnswer() {
		return answer;
	}

	public String getContent() {
		return content;
	}

	/** Saves the page as the given page of a section of the attempt at the exam. */
	public void save(final Connection con, final String examId, final int sectionNumber, final int pageNumber,
			final ContextManager cm, final ESignatureContext signature, final boolean practice) throws SQLException {
		// This is a plain INSERT with no duplicate handling.
		try (PreparedStatement ps = con.prepareStatement(SAVE_SQL)) {
			ps.setString(1, examId);
			ps.setInt(2, sectionNumber);
			ps.setInt(3, pageNumber);
			ps.setString(4, id);
			ps.setInt(5, type);
			ps.setFloat(6, weight);
			ps.setInt(7, count);
			ps.setBoolean(8, practice);
			// signature must not be null, since its user id is read for saved_by.
			ps.setString(9, signature.getLastUpdatedByUid());
			ps.executeUpdate();
		}
	}

	/** Writes the time spent on the page into the page of a timed exam. */
	public void render(final TransactionContext ctx) {
		// The field name is "timeSpent_" plus the item id, such as "timeSpent_q12" with value
		// "4500". The value is the long written as plain digits.
		ctx.getPageBuffer().append(new Input(Input.HIDDEN, "timeSpent_" + id, Long.toString(timeSpent)));
	}
}
