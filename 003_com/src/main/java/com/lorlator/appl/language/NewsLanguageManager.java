package com.lorlator.appl.language;

import com.lorlator.appl.indexing.Indexer;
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
import com.lorlator.dao.appl.news.NewsIndexDao;
import com.lorlator.dao.binding.News;
import com.lorlator.dao.binding.NewsBindingDao;
import com.lorlator.dao.binding.NewsField;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;

/**
 * Language manager for news articles. It keeps the article cache, the search index and the last
 * modified time current.
 */
public class NewsLanguageManager extends AbstractObjectService<News, NewsField> {

	private final CacheRegistry articleRegistry;
	private final Indexer indexer;
	private final LastModifiedTracker lastModifiedTracker;

	public NewsLanguageManager(Connection connection, RequestContext context, PermittedObjectPool permittedObjectPool, CacheRegistry articleRegistry, Indexer indexer, LastModifiedTracker lastModifiedTracker) {
		super(connection, context, new NewsBindingDao(connection), permittedObjectPool);
		this.articleRegistry = articleRegistry;
		this.indexer = indexer;
		this.lastModifiedTracker = lastModifiedTracker;
	}

    /**
     * The language bundles are published before the article rows, using the same condition.
     */
    public void publishArticles(String articleId, QueryParam... condition) throws MessageException {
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

    /**
     * The primary bundle is always created enabled.
     */
    public News createArticle(String code, ArticleData articleData) {
        News article = new News(code, articleData.getArticleId(), articleData.getPrimaryBundleLocale(), true, articleData.getTitle(), articleData.getTeaser(), articleData.getText(), articleData.getPictureUrl(), articleData.getFileAttachmentUrl());
        return article;
    }

    @Override
    protected void onUpdated(News record, boolean delete) {
        // Only a cached article is patched. After the change it is written back so the registry
        // keeps the new bundle set.
        if (articleRegistry != null) {
            Article article = articleRegistry.getArticle(record.getCode());
            if (article != null) {
                ArticleData articleData = article.getArticleData();
                if (articleData != null) {
                    if (delete) {
                    	articleData.deleteLanguageBundle(getConnection(), articleRegistry, record.getTitle());
                    } else {
                        articleData.setLanguageBundle(record.getTitle(), record);
                    }
                    articleRegistry.updateArticle(article);
                }
            }
        }
        // This runs even without a registry, so clients notice every change.
        touchLastModified();
    }

    @Override
    protected void updateIndex(News record, boolean delete) {
        indexer.index(IndexType.NEWS, getConnection(), new NewsIndexDao(getConnection()).findByCode(record.getCode()), true);
        touchLastModified();
    }

    /**
     * Stores the wall-clock time in milliseconds. It is skipped when there is no tracker.
     */
    void touchLastModified() {
        if (lastModifiedTracker != null) {
            lastModifiedTracker.setLastModified(System.currentTimeMillis());
        }
    }

	@Override
    public News createEntity(String code, String title, String description, ESignature2 eSignature, boolean enabled) {
	    return new News(code, title, description, enabled);
	}

	@Override
	public boolean exists(Connection connection, String entityId) {
		// Existence here means the article is flagged, not merely that a row is present.
		return new ArticleDao(connection).isFlagged(entityId);
	}

	@Override
	protected NewsField[] getValues() {
		return NewsField.translatableFields();
	}

}
