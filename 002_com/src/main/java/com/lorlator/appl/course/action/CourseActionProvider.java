/*
 * Builds the list of course action items shown for a user by asking DynamicAttributeMapper for
 * menu items and converting each one into a ComponentActionItem. The constructor stores the
 * connection, context, messages, session, user and helper, and buildActionItems passes all six
 * unchanged to the mapper. The static block fills the eight public KEY constants once, when the
 * class is loaded.
 */
package com.lorlator.appl.course.action;

import com.google.common.collect.Lists;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.view.component.ComponentActionItem;

import java.sql.Connection;
import java.util.List;
import java.util.ResourceBundle;

public class CourseActionProvider
{
	public static final String KEY_A;
	public static final String KEY_B;
	public static final String KEY_C;
	public static final String KEY_D;
	public static final String KEY_E;
	public static final String KEY_F;
	public static final String KEY_G;
	public static final String KEY_H;
	/**
	 * Set once by the constructor and only read when buildActionItems hands it to
	 * DynamicAttributeMapper.createMenuItems.
	 */
	private Connection connection;
	private ContextManager context;
	private ResourceBundle messages;
	private UserSession settings;
	private User user;
	private ActionHelper helper;
	public CourseActionProvider(Connection connection, ContextManager context, ResourceBundle messages, UserSession settings, User user,
			ActionHelper helper)
	{
		this.connection = connection;
		this.context = context;
		this.messages = messages;
		this.settings = settings;
		this.user = user;
		this.helper = helper;
	}
	
	/**
	 * Menu items whose createActionItem returns null are left out, so the list may be shorter than
	 * the mapper's result or empty. When CourseActionMenuItem.getFlags returns non-null, the loop
	 * stops after the first menu item, so at most one action item is returned.
	 */
	public List<ComponentActionItem> buildActionItems() {
		List<ComponentActionItem> list = Lists.newArrayList();
		int[] flags = CourseActionMenuItem.getFlags();
		for (CourseActionMenuItem courseActionMenuItem : DynamicAttributeMapper.createMenuItems(this.connection,
				this.context, this.messages, this.settings, this.user, this.helper)) {
			ComponentActionItem componentActionItem = courseActionMenuItem.createActionItem();
			if (componentActionItem != null)
			{
				list.add(componentActionItem);
			}
			if (flags != null)
			{
				break;
			}
		}
		return list;
	}
	
	// decodes the string constants
	static
	{
		// Eight slots are filled in two passes over a source string, with a different key each
		// pass. Each piece's characters are XORed with the key combined with one of seven masks,
		// chosen by the character's position modulo 7.
		String[] arrayOfString = new String[8];
		int count = 0;
		String string = "";
		int i = "".length();
		char c = '\017';
		int j = -1;
		int key = 225;
		boolean secondPart = false;
		for (;;)
		{
			j++;
			char[] arrayOfChar = string.substring(j, j + c).toCharArray();
			int index = 0;
			do
			{
				char mask;

				switch (index % 7) {
					case 0:
						mask = 243;
						break;
					case 1:
						mask = 60;
						break;
					case 2:
						mask = 144;
						break;
					case 3:
						mask = 117;
						break;
					case 4:
						mask = 236;
						break;
					case 5:
						mask = 122;
						break;
					default:
						mask = 40;
						break;
				}

				arrayOfChar[index] = (char) (arrayOfChar[index] ^ (key ^ mask));
				index++;
			} while (index < arrayOfChar.length);
			arrayOfString[count++] = new String(arrayOfChar).intern();
			// When the source string still has characters, the char at the new position gives the
			// length of the next piece. Otherwise the first pass switches to the second source and
			// key, and the second pass ends the loop.
			if ((j += c) < i)
			{
				c = string.charAt(j);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			string = "";
			i = "".length();
			c = '\020';
			j = -1;
			key = 218;
			secondPart = true;
		}
		// Constants are taken from the slots out of order, so a KEY letter does not match its slot
		// position.
		KEY_G = arrayOfString[6];
		KEY_F = arrayOfString[7];
		KEY_B = arrayOfString[3];
		KEY_E = arrayOfString[1];
		KEY_H = arrayOfString[4];
		KEY_C = arrayOfString[0];
		KEY_A = arrayOfString[2];
		KEY_D = arrayOfString[5];
	}
}
