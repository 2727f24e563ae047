/*
 * Adapts a CounterSource to ArticleLoader: each load goes straight to getArticle with the same
 * connection and id, with no caching of its own.
 */
package com.lorlator.appl.cache;

import com.lorlator.appl.R.Article;
import com.lorlator.appl.R.ArticleLoader;

import java.sql.Connection;

class ArticleLoaderAdapter
implements ArticleLoader {
    final CounterSource delegate;

    ArticleLoaderAdapter(CounterSource source) {
        this.delegate = source;
    }

    @Override
    public final Article load(Connection connection, String rawId) {
        return this.delegate.getArticle(connection, rawId);
    }
}
