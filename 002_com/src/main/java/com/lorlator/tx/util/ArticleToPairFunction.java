/*
 * Guava function mapping each article to a KeyValue whose key is its article id and whose value is
 * its title.
 */
package com.lorlator.tx.util;

import com.google.common.base.Function;
import com.lorlator.appl.article.ArticleData;
import com.lorlator.util.KeyValue;

final class ArticleToPairFunction implements Function<ArticleData, KeyValue> {
    @Override
    public KeyValue apply(final ArticleData articledata) {
        return new KeyValue(articledata.getArticleId(), articledata.getTitle());
    }
}
