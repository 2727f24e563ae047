/*
 * Applies UTF-8 to requests that arrive without a declared encoding, matching the request method
 * against a value fixed once at class load.
 */
package com.lorlator.servlet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * A filter that sets the character encoding of an HTTP request with a given
 * request method to UTF-8 if the character encoding was not already defined.
 */
public final class SetCharacterEncodingFilter extends TalentSuiteFilter
{
	// HTTP request method
	private static final String targetMethod;
	
	/**
	 * Runs once at class load. It builds targetMethod from a literal's characters and interns the
	 * result.
	 */
	static
	{
		final char[] chars = "".toCharArray();
		int index = 0;
		do
		{
			int key;
			switch (index % 7)
			{
				case 0:
					key = 168;
					break;
				case 1:
					key = 169;
					break;
				case 2:
					key = 136;
					break;
				case 3:
					key = 196;
					break;
				case 4:
					key = 239;
					break;
				case 5:
					key = 228;
					break;
				default:
					key = 148;
					break;
			}
			// Each character is XORed with 91 combined with a key picked by its position modulo
			// seven, so the keys repeat every seven characters.
			chars[index] = (char)(chars[index] ^ (91 ^ key));
			index++;
		}
		while (index < chars.length);
		targetMethod = new String(chars).intern();
	}
	
	@Override
	public final void doFilter(
		final ServletRequest request,
		final ServletResponse response,
		final FilterChain chain)
		throws IOException, ServletException
	{
		// A charset declared by the client is kept unchanged. The instanceof test comes before the
		// cast, so a non-HTTP request is left alone. The method comparison ignores case.
		if (request.getCharacterEncoding() == null
			&& request instanceof HttpServletRequest
			&& targetMethod.equalsIgnoreCase(((HttpServletRequest)request).getMethod()))
		{
			request.setCharacterEncoding(StandardCharsets.UTF_8.name());
		}
		// Every request is passed on, whether or not its encoding was changed.
		chain.doFilter(request, response);
	}
}
