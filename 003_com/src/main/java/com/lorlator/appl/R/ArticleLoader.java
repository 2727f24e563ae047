/*
 * Loads one article by id over a JDBC connection supplied by the caller.
 */
package com.lorlator.appl.R;

import java.sql.Connection;

public interface ArticleLoader
{
Article load(Connection connection, String articleId);
}
