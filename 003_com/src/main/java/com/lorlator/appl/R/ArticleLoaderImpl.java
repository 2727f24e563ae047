/*
 * Delegates each load to Article.loadNoCache, passing null as its first argument.
 */
package com.lorlator.appl.R;

import java.sql.Connection;

final class ArticleLoaderImpl implements ArticleLoader
{

@Override
public final Article load(Connection connection, String id)
	{
	return Article.loadNoCache(null, connection, id);
	}
}
