/*
 * Fixes SearchFilterBase's type parameters to AttachmentIndex, NewsContent bundles and NewsItem
 * hits, adding no behavior.
 */
package com.lorlator.appl;

import com.lorlator.core.index.news.AttachmentIndex;
import com.lorlator.core.index.news.NewsItem;
import com.lorlator.dao.content.NewsContent;

public class AttachmentSearchFilter  extends SearchFilterBase<AttachmentIndex, NewsContent, NewsItem> {}
