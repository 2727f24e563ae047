package com.lorlator.appl.course.delivery;

import com.lorlator.appl.AppArea;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The news of the course (table course_news) published so far, the latest first: date, title and
 * text of each.
 */
public class NewsPage extends LearningSpacePage {

	private final List<String[]> news = new ArrayList<String[]>();

	public NewsPage(final TransactionContext context, final AppArea area) {
		super(context, area);
		// Only items published by now are listed; later-dated items stay hidden until their time.
		// news_id breaks ties between equal dates, so the order is stable. A null published_on
		// fails the comparison, so every date read here is non-null.
		try (PreparedStatement ps = context.getConnection().prepareStatement("SELECT published_on, title, body FROM course_news "
				+ "WHERE course_id = ? AND published_on <= ? ORDER BY published_on DESC, news_id DESC")) {
			ps.setString(1, getCourseId());
			// The cutoff comes from the application server's clock, not the database's.
			ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					news.add(new String[] { String.valueOf(rs.getTimestamp(1)), rs.getString(2), rs.getString(3) });
				}
			}
		} catch (SQLException e) {
			// Rethrown unchecked, so no page is built when the news can't be read.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Date, title and text of each news item. */
	public List<String[]> getNews() {
		// Returns the held list itself, not a copy.
		return news;
	}

	/** The view that shows the news. */
	public NewsView getView() {
		return NewsView.VIEW;
	}

	@Override
	protected void formatBody(final ViewContext viewContext) {
		appendTable(viewContext, news, "noNews");
	}

	/** The view of a course's news in its learning space. */
	public enum NewsView {
		VIEW;

		/** Shows the news in answer to their request. */
		public void render(final NewsPage page) {
			page.show("news");
		}
	}
}
