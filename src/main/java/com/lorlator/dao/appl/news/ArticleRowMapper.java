package com.lorlator.dao.appl.news;

import com.lorlator.appl.R.Article;
import com.lorlator.appl.article.ArticleData;
import com.lorlator.core.ContextManager;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps a row of the news article table (news_article) to the article's data.
 */
class ArticleRowMapper implements RowMapper<ArticleData> {

	@Override
	public ArticleData mapRow(ResultSet rs) throws SQLException {
		// Every column is read by name, so the query must select all fourteen.
		ArticleData article = new ArticleData();
		article.setArticleId(rs.getString("article_id"));
		article.setTitle(rs.getString("title"));
		article.setTeaser(rs.getString("teaser"));
		// The body column fills the article's text.
		article.setText(rs.getString("body"));
		article.setArticleType(rs.getString("article_type"));
		// getInt and getBoolean turn SQL NULL into 0 or false for category, order and poll.
		article.setNewsCatId(rs.getInt("news_cat_id"));
		article.setFromUserId(rs.getString("from_user_id"));
		article.setDateEntered(rs.getTimestamp("date_entered"));
		article.setExpireDate(rs.getTimestamp("expire_date"));
		article.setTestId(rs.getString("test_id"));
		article.setPoll(rs.getBoolean("poll"));
		article.setPrimaryBundleLocale(rs.getString("primary_locale"));
		article.setDisplayOrder(rs.getInt("display_order"));
		article.setLastUpdated(rs.getTimestamp("updated_date"));
		return article;
	}
}

/** The article of a single lookup (ArticleDao.loadArticle). */
class SingleArticleMapper extends ArticleRowMapper {
	SingleArticleMapper(ArticleDao dao) {
	}
}

/** The articles changed since a time (ArticleDao.listSince). */
class ArticleSearchMapper extends ArticleRowMapper {
	ArticleSearchMapper(ArticleDao dao) {
	}
}

/** The articles of a query (ArticleDao.listByQuery). */
class ArticleListMapper extends ArticleRowMapper {
	ArticleListMapper(ArticleDao dao) {
	}
}

/** The articles of a filter (ArticleDao.listByFilter). */
class FilteredArticleMapper extends ArticleRowMapper {
	FilteredArticleMapper(ArticleDao dao) {
	}
}

/** The articles updated in a time range (ArticleDao.listUpdatedSince). */
class UpdatedArticleMapper extends ArticleRowMapper {
}

/** The articles of a list, as cached articles (ArticleDao.listArticles). */
class ArticleMapper implements RowMapper<Article> {

	/**
	 * ArticleRowMapper has no fields, so one instance serves every row.
	 */
	private final ArticleRowMapper rows = new ArticleRowMapper();

	ArticleMapper(ContextManager context) {
	}

	@Override
	public Article mapRow(ResultSet rs) throws SQLException {
		// Each row is mapped to article data first, then wrapped as a cached Article.
		return new Article(rows.mapRow(rs));
	}
}
