/*
 * Manages news article language bundles, held as Organization2 entries, through a
 * LocaleQueryBuilder DAO. Publishing hands the article to the inherited publisher and then marks
 * it published in the DAO. After a save, the article held by the news service has its bundle for
 * the entry's locale removed or replaced, and the article is saved back. The save hook and the
 * index hook both finish by recording the current time in the update tracker.
 */
package com.lorlator.appl.language;

import com.lorlator.appl.search.SearchIndex;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.R.Article;
import com.lorlator.appl.R.ArticleData;
import com.lorlator.appl.news.UpdateTracker;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.content.ContentService;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.DataSource;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.article.ArticleDao;
import com.lorlator.dao.appl.news.ArticleIndexQuery;
import com.lorlator.dao.order.LocaleQueryBuilder;
import com.lorlator.dao.order.NewsKind;
import com.lorlator.dao.order.Organization2;
import com.lorlator.hierarchy.Argument;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;

public class NewsLanguageManager extends ExtendedLanguageManager<Organization2, NewsKind> {

    private final ContentService newsService;
    
    private final SearchIndex indexer;
    
    private final UpdateTracker lastUpdated;
    
    public NewsLanguageManager(Connection connection, DataSource dataSource, PermittedObjectPool permittedObjects, ContentService newsService, 
            SearchIndex indexer, UpdateTracker lastUpdated) {
        super(connection, dataSource, new LocaleQueryBuilder(connection), permittedObjects);
        this.newsService = newsService;
        this.indexer = indexer;        
        this.lastUpdated = lastUpdated;
    }
    
    public void publish(String articleId, Argument... args) throws LocalizedException {
        // The publisher runs first, so if it throws, the DAO is never marked published.
        getPublisher().publish(articleId, getEntityType(), args);
        getDao().markPublished(articleId, args);
    }
    
    @Override
    protected ObjectType getEntityType() {        
        return ObjectType.NEWS;
    }
    
    @Override
    protected LocaleQueryBuilder getDao() {
        return (LocaleQueryBuilder)super.getDao();
    }
    
    /**
     * Unlike the other create, this one fills the entry from the article's full content. The id
     * argument comes first, and the article id and primary locale are taken from the data.
     */
    public Organization2 create(String id, ArticleData data) {        
        return new Organization2(id, data.getArticleId(), data.getPrimaryBundleLocale(), 
                true, data.getTitle(), data.getTeaser(), data.getText(), data.getPictureUrl(), 
                data.getFileAttachmentUrl());
    }
    
    @Override
    protected void afterSave(Organization2 entry, boolean hasKey) {
        // A missing service, article or article data skips syncing, but the timestamp is still
        // updated at the end.
        if (newsService != null) {
            Article article = newsService.getArticle(entry.getKey());        
            if (article != null) {
                ArticleData data = article.getArticleData();
                if (data != null) {
                    // Either branch ends with the whole article being saved through the news
                    // service.
                    if (hasKey) {
                        data.deleteLanguageBundle(getDataSource(), newsService, entry.getLocale());
                    } else {
                        data.setLanguageBundle(entry.getLocale(), entry);   
                    }
                    newsService.saveArticle(article);
                }
            }
        }
        updateTimestamp();
    }
    
    @Override
    protected void indexEntry(Organization2 entry, boolean hasKey) {
        // The indexer has no null check and must be set; the timestamp is recorded only after the
        // index update returns.
        indexer.update(IndexType.NEWS, getDataSource(), new ArticleIndexQuery(getDataSource()).load(entry.getKey()), true);
        updateTimestamp();
    }
    
    /**
     * Records wall-clock milliseconds and does nothing when no tracker was given.
     */
    void updateTimestamp() {
        if (lastUpdated != null)
            lastUpdated.setLastUpdated(System.currentTimeMillis());
    }

    @Override
    public Organization2 create(String key, String locale, String title, SignatureInfo signature, boolean resolver) {
        return new Organization2(key, locale, title, resolver);
    }
    
    @Override
    public boolean exists(Connection connection, String id) {
        return new ArticleDao(connection).existsByKey(id);
    }

    @Override
    protected NewsKind[] enumValues() {
       return NewsKind.allKinds();
    }
}
