package com.lorlator.html;

import org.apache.ecs.Doctype;

/**
 * The document type of the application's pages: HTML5 ({@code <!DOCTYPE html>}).
 */
public final class DefaultDoctype extends Doctype
{
	private static final long serialVersionUID = 1L;

	public DefaultDoctype()
	{
		setName("html");
		// Blank identifier, visibility and URI leave only the name to be written.
		setVisibility("");
		setIdentifier("");
		setUri("");
	}
}
