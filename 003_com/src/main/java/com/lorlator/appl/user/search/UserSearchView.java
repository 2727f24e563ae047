/*
 * Search view for user results whose title is built once, at class load, by a static block that
 * transforms a character array in place and stores the interned result in TITLE. The constructor
 * hands that title and the view context to SearchViewBase.
 */
package com.lorlator.appl.user.search;

import com.lorlator.appl.search.core.SearchViewBase;
import com.lorlator.view.ViewContext;

public class UserSearchView extends SearchViewBase<UserSearchResult>
{
	private static final String TITLE;

	static
	{
		// Decodes the encoded constant when the class is loaded
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int end = length;
		char[] buffer = chars;
		int key = 182;
		int state;
		// Arrays of at most one char start in state 0, transforming before the end check; longer
		// ones start with the end check.
		if (length <= 1)
		{
			state = 0;
		}
		else
		{
			state = 1;
		}
		while (true)
		{
			if (state == 0)
			{
				int currentKey = key;
				char[] source = buffer;
				int position = index;
				while (true)
				{
					char[] target = source;
					int targetIndex = position;
					int mask = currentKey;
					char current = source[position];
					int salt;
					switch (index % 7)
					{
						case 0:
							salt = 183;
							break;
						case 1:
							salt = 182;
							break;
						case 2:
							salt = 21;
							break;
						case 3:
							salt = 35;
							break;
						case 4:
							salt = 171;
							break;
						case 5:
							salt = 62;
							break;
						default:
							salt = 97;
							break;
					}
					// Each char is XORed with the key and a salt picked by its position modulo 7.
					target[targetIndex] = (char) (current ^ (mask ^ salt));
					index++;
					if (key != 0)
					{
						break;
					}
					currentKey = key;
					source = buffer;
					position = key;
				}
				state = 1;
				continue;
			}
			int limit = end;
			char[] remaining = buffer;
			int lastKey = key;
			end = limit;
			if (limit <= index)
			{
				String decoded = new String(buffer).intern();
				int finalEnd = end;
				TITLE = decoded;
				break;
			}
			state = 0;
		}
	}

	public UserSearchView(ViewContext vx)
	{
		super(vx, TITLE);
	}
}
