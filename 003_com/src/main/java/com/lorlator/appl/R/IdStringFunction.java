/*
 * Maps an ArticleKey to String.valueOf of its Integer id, so a null id yields "null".
 */
package com.lorlator.appl.R;

import com.google.common.base.Function;

final class IdStringFunction implements Function<ArticleKey, String>
{
@Override
public final String apply(ArticleKey keyCode)
	{
	return String.valueOf(keyCode.getId());
	}
}
