/*
 * Holds a single view string that Jackson writes out only when it is non-null. Lombok supplies the
 * accessors and value-based equality, and callers create instances through the builder or the
 * package-private constructor.
 */
package com.lorlator.api.rest.certification.dto.certificationsselfawarded;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Links
{
	private String view;

	private static final String TO_STRING_PREFIX = decode ("", 48, new int[] {70, 36, 119, 174, 16, 77, 37});

	Links (String view)
	{
		this.view = view;
	}

	public static Links$LinksBuilder builder ()
	{
		return new Links$LinksBuilder ();
	}

	@Override
	public String toString ()
	{
		return TO_STRING_PREFIX + this.getView () + "";
	}

	// Decodes an encoded literal: each char is XORed with the key and a mask chosen by its position.
	static String decode (String encoded, int key, int[] masks)
	{
		char[] chars = encoded.toCharArray ();
		for (int i = 0; i < chars.length; i++)
		{
			// The index modulo masks.length cycles through the masks, so with seven masks,
			// character 7 reuses mask 0.
			chars[i] = (char) (chars[i] ^ (key ^ masks[i % masks.length]));
		}
		// intern() returns the pooled instance, so equal decoded strings share one object.
		return new String (chars).intern ();
	}
}
