/*
 * Language manager for news articles that binds NewsContent and NewsField to the generic bundle
 * handling. It publishes articles in both the language and binding DAOs. It keeps the cached
 * article, the search index and a last-modified time stamp in step with bundle changes. After an
 * update, the cached article's bundle for the record's description is set or removed. Every update
 * or reindex moves the time stamp forward when a tracker is given.
 */
package com.lorlator.appl.language;

import com.lorlator.appl.index.SearchIndex;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.R.Article;
import com.lorlator.appl.article.ArticleData;
import com.lorlator.appl.news.LastModifiedTracker;
import com.lorlator.appl.cache.CacheRegistry;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.RequestContext;
import com.lorlator.core.index.IndexType;
import com.lorlator.db.QueryParam;
import com.lorlator.dao.appl.news.ArticleDao;
import com.lorlator.dao.content.NewsContent;
import com.lorlator.dao.binding.NewsBindingDao;
import com.lorlator.dao.binding.NewsField;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.Collections;

public class NewsLanguageManager extends AbstractLanguageManager<NewsContent, NewsField> {

	private final CacheRegistry articleRegistry;
	private final SearchIndex indexer;
	private final LastModifiedTracker lastModifiedTracker;

	public NewsLanguageManager(Connection connection, RequestContext context, PermittedObjectPool permittedObjectPool, CacheRegistry articleRegistry, SearchIndex indexer, LastModifiedTracker lastModifiedTracker) {
		super(connection, context, new NewsBindingDao(connection), permittedObjectPool);
		this.articleRegistry = articleRegistry;
		this.indexer = indexer;
		this.lastModifiedTracker = lastModifiedTracker;
	}

    public void publishArticles(String articleId, QueryParam... condition) throws MessageException {
    	// The language rows for the article are published first and the news binding rows second,
    	// both under the same conditions.
    	getLanguageDao().publish(articleId, getType(), condition);
        getDao().publish(articleId, condition);
    }

    @Override
	protected ObjectType getType() {
		return ObjectType.NEWS;
	}

    @Override
    protected NewsBindingDao getDao() {
        return (NewsBindingDao) super.getDao();
    }

    public NewsContent createArticle(String code, ArticleData articleData) {
        // Articles built here are always enabled. The primary bundle locale, the texts and the
        // URLs all come from the article data.
        return new NewsContent(code, articleData.getArticleId(), articleData.getPrimaryBundleLocale(), true, articleData.getTitle(), articleData.getTeaser(), articleData.getText(), articleData.getPictureUrl(), articleData.getFileAttachmentUrl());
    }

    @Override
    protected void onUpdated(NewsContent record, boolean delete) {
        if (articleRegistry != null) {
            // The cached article is found by the record's key. If the registry, the article or its
            // data is missing, the cache is left alone, but the time stamp still moves.
            Article article = articleRegistry.getArticle(record.getKey());
            if (article != null) {
                ArticleData articleData = article.getArticleData();
                if (articleData != null) {
                    if (delete) {
                    	// Bundles are keyed by the record's description. Deletion goes through the
                    	// connection and the registry, while setting a bundle only changes the
                    	// cached data.
                    	articleData.deleteLanguageBundle(getConnection(), articleRegistry, record.getDescription());
                    } else {
                        articleData.setLanguageBundle(record.getDescription(), record);
                    }
                    articleRegistry.updateArticle(article);
                }
            }
        }
        touchLastModified();
    }

    @Override
    protected void updateIndex(NewsContent record, boolean delete) {
        // Only this record's key is reindexed, and the delete flag is ignored.
        indexer.reindex(IndexType.NEWS, getConnection(), Collections.singletonList(record.getKey()), true);
        touchLastModified();
    }

    void touchLastModified() {
        if (lastModifiedTracker != null) {
            // Stores the current wall-clock time in milliseconds.
            lastModifiedTracker.setLastModified(System.currentTimeMillis());
        }
    }

	@Override
    public NewsContent createEntity(String code, String title, String description, ESignature2 eSignature, boolean enabled) {
	    return new NewsContent(code, title, description, enabled);
	}

	@Override
	public boolean exists(Connection connection, String entityId) {
		// An article counts as existing when ArticleDao reports it as flagged.
		return new ArticleDao(connection).isFlagged(entityId);
	}

	@Override
	protected NewsField[] getValues() {
		return NewsField.allFields();
	}

}
