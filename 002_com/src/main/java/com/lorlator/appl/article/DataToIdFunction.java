/*
 * A Guava Function that maps each ArticleData to the string returned by getId.
 */
package com.lorlator.appl.article;

import com.google.common.base.Function;

final class DataToIdFunction implements Function<ArticleData, String> {
  
  @Override
  public String apply(ArticleData data) {
    return data.getId();
  }

}
