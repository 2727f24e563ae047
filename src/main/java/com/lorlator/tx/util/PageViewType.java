package com.lorlator.tx.util;

/**
 * The views of the domain selection page, named by the request's view type; EntryIdPredicate
 * keeps the view it was made for. Its views are not known from the code here.
 */
enum PageViewType {
}
