/*
 * Pairs an Integer id with a name; the shared idFunction turns a key into the string form of its
 * id.
 */
package com.lorlator.appl.R;

import com.google.common.base.Function;

public class ArticleKey
{
private Integer id;
private String name;


public ArticleKey(Integer ordinal, String name)
	{
	super();
	this.id = ordinal;
    this.name = name;
	}

public Integer getId()
	{
	return id;
	}

public String getName()
	{
	return name;
	}

/**
 * Static, so every caller shares one IdStringFunction instance.
 */
public static Function<ArticleKey, String> idFunction = new IdStringFunction();

}
