/*
 * Wraps a string as plain-text content that writes the string's bytes to a given stream.
 */
package com.lorlator.appl.reminder;

import com.lorlator.net.Content;
import com.lorlator.net.ContentTypes2;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.internet.ContentType;

class TextContent extends Content
{

	final String content;
	final ContentWriter owner;

	TextContent (final ContentWriter owner, final String content)
	{
		this.owner = owner;
		this.content = content;
	}

	@Override
	public ContentType getContentType ()
	{
		return ContentTypes2.plainText ();
	}

	@Override
	public void writeTo (final OutputStream out) throws IOException
	{
		// getBytes uses the platform default charset, so the bytes depend on the JVM's setting; a
		// null content throws here.
		out.write (this.content.getBytes ());
	}

}
