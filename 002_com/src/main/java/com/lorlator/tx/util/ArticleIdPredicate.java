/*
 * Guava predicate that accepts an article only when its article id is in the collection given at
 * construction, using that collection's contains check.
 */
package com.lorlator.tx.util;

import com.google.common.base.Predicate;
import com.lorlator.appl.article.ArticleData;

import java.util.Collection;

class ArticleIdPredicate implements Predicate<ArticleData> {
    ArticleIdPredicate(final NewsViewType newsviewtype, final Collection collection) {
        owner = newsviewtype;
        // The collection is kept by reference, so later changes to it affect matching.
        ids = collection;
    }

    @Override
    public boolean apply(final ArticleData articledata) {
        return ids.contains(articledata.getArticleId());
    }

    final NewsViewType owner;
    final Collection ids;
}
