/*
 * Orders ArticleListing values with higher priority first and, on equal priority, later
 * publishDate first.
 */
package com.lorlator.appl.article;

import java.util.Comparator;

public final class ArticleComparator implements Comparator<ArticleListing> {

  @Override
  public final int compare(ArticleListing info1, ArticleListing info2) {
    int priorityResult =
      (new Integer(info2.priority).compareTo(info1.priority));
    if (priorityResult == 0) {
      // A null publishDate in either listing throws NullPointerException when priorities tie.
      return info2.publishDate.compareTo(info1.publishDate);
    }
    return priorityResult;
  }
  
}
