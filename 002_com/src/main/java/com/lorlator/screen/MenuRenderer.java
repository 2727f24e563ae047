/*
 * Builds the HTML for a permission-filtered menu bar and its collapsible sub-menus by appending to
 * a caller-supplied StringBuilder. renderMenu picks one renderer, or a run of renderers, from a
 * numeric sub-menu code. renderHomeMenu writes a bar of image rollover links. renderSubMenus
 * writes a vertical list of sections in which at most one section is expanded, chosen by request
 * parameters. Every entry is written only when the session's access rights for the matching
 * Features.Permission are above NO_ACCESS, so two users can get different markup from the same
 * call.
 */
package com.lorlator.screen;
import com.lorlator.appl.Features;
import com.lorlator.appl.Permissions;
import com.lorlator.core.Info;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.InstructorMenuItem;
import com.lorlator.util.FormFields;
import com.lorlator.util.RequestParams;
import com.lorlator.util.HtmlWriter;
import com.lorlator.view.FormFlags;
import com.lorlator.view.ViewContext;

import javax.servlet.http.HttpServletRequest;

// Renders the main menu bar and its expandable sub-menus.
public final class MenuRenderer {

	public static final int MODE_SECTION = 101;
	public static final int MODE_MENU = 100;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_FULL = 100;

	/**
	 * Every member is static, so the private constructor keeps the class from being instantiated.
	 */
	private MenuRenderer() {}

	/**
	 * Appends one or more menu fragments to sb, chosen by subMenu. Unknown codes reach default and
	 * append nothing. Codes 3, 14 and 23 share one branch, and subMenu is passed on so appendMenu
	 * can tell them apart. Example: with subMenu 22 and the flag at 0, only appendNavigation runs.
	 * With the flag set, the same call runs appendNavigation and then every renderer from
	 * appendLayoutNavigation down to appendNavigationMenu.
	 */
	public static final void renderMenu(int subMenu, UserSession userSession, StringBuilder sb, 
			HttpServletRequest req, ContextManager contextManager, ViewContext viewContext) {
		// while the layout flag is set, each case also runs the cases below it
		boolean cloned = Layout.primaryFlag() != 0;
		
		// The flag is read once, before the switch, so every case that falls through sees the same
		// value even if Layout changes during rendering.
		switch (subMenu) {
		case 2:
			// The section comes from request parameter "I", and the item comes from a second
			// parameter. Both default to 0 when absent. No section uses number 0, so a request
			// without "I" renders every section collapsed.
			renderSubMenus(sb, userSession, RequestParams.getInt("I", req, 0),
					RequestParams.getInt(decodeText(-21536, -27088), req, 0), viewContext);
			if (!cloned) {
				return;
			}

		case 1:
			renderHomeMenu(sb, userSession, viewContext);
			if (!cloned) {
				return;
			}

		case 21:
			writeDetailMenu(sb, userSession, contextManager, viewContext);
			if (!cloned) {
				return;
			}

		case 22:
			appendNavigation(sb, userSession, viewContext);
			if (!cloned) {
				return;
			}

		case 24:
			appendLayoutNavigation(sb, userSession, contextManager, viewContext);
			if (!cloned) {
				return;
			}

		case 11:
			writeMainMenu(sb, userSession, contextManager, viewContext);
			if (!cloned) {
				return;
			}

		case 12:
			writeSimpleMenu(sb, userSession, viewContext);
			if (!cloned) {
				return;
			}

		case 13:
			writeNavigation(sb, userSession, viewContext);
			if (!cloned) {
				return;
			}

		case 3:
		case 14:
		case 23:
			appendMenu(sb, userSession, subMenu, contextManager, viewContext);
			if (!cloned) {
				return;
			}

		case 4:
			appendRequestMenu(sb, userSession, subMenu, req, contextManager, viewContext);
			if (!cloned) {
				return;
			}

		case 5:
			appendMenuHtml(sb, userSession, subMenu, contextManager, viewContext);
			if (!cloned) {
				return;
			}

		case 6:
			appendNavigationMenu(sb, userSession, subMenu, contextManager, viewContext);
			// This is the last real case, so it returns whatever the flag is and never falls into
			// default.
			return;

		default:
			return;
		}
	}
	
	/**
	 * Writes the top menu bar as a block of rollover declarations followed by one image link per
	 * permitted menu. Each link reuses the name of a declared rollover and the second image of its
	 * pair. For example, the home link uses the name and second image from the first addRollover
	 * call.
	 */
	public static final void renderHomeMenu(StringBuilder builder, UserSession userSession, ViewContext viewContext) {
		ContextManager contextManager = viewContext.getContextManager();
		Permissions.AccessRights mp = userSession.getAccessRights();
		String mc = userSession.getProfile().getHomeTx();
		// The same target string is passed to every link in the bar, so all entries open in the
		// same place.
		String target = decodeText(-21629, -2292);
		// The image folder is resolved against the user's profile, so the rollover images follow
		// the profile. Each image path below is this prefix plus a file part.
		String imagePath = contextManager.getInfo().resolvePath(userSession.getProfile(), decodeText(-21904, 13888));
		// All seven rollovers are declared between beginRollovers and endRollovers, before any
		// link that refers to them by name is appended. Rollovers are declared even for menus the
		// user cannot see.
		HtmlWriter.beginRollovers(builder);
		HtmlWriter.addRollover(builder, decodeText(-21692, 31726), imagePath + decodeText(-22106, 20613), imagePath + decodeText(-21614, 20175));
		HtmlWriter.addRollover(builder, decodeText(-21690, -26214), imagePath + decodeText(-22133, -22169), imagePath + decodeText(-22070, -15674));
		HtmlWriter.addRollover(builder, decodeText(-21636, 24408), imagePath + decodeText(-21720, 4230), imagePath + decodeText(-21905, -31255));
		HtmlWriter.addRollover(builder, decodeText(-21626, 8317), imagePath + decodeText(-21971, -32614), imagePath + decodeText(-22019, 20088));
		HtmlWriter.addRollover(builder, decodeText(-22033, 11935), imagePath + decodeText(-21685, -28579), imagePath + decodeText(-21874, 21777));
		HtmlWriter.addRollover(builder, decodeText(-21949, -28514), imagePath + decodeText(-21818, -3388), imagePath + decodeText(-21598, -31687));
		HtmlWriter.addRollover(builder, decodeText(-21802, 14157), imagePath + decodeText(-21590, 24216), imagePath + decodeText(-21556, 10133));
		HtmlWriter.endRollovers(builder);
		builder.append(decodeText(-22267, -8821));
		builder.append(decodeText(-21893, -340));
		// Access is tested by comparing the numeric level with the ordinal of NO_ACCESS, so any
		// level ordered above NO_ACCESS shows the entry.
		if (mp.getLevel(Features.Permission.HOME_MENU.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
			// Unlike the other entries, the home link goes to the profile's home transaction
			// through viewContext.getTransactionUrl rather than to a fixed contextManager URL.
			FormFields.appendRolloverLink(builder, decodeText(-22367, -31333), decodeText(-21692, 31726), imagePath + decodeText(-21614, 20175), viewContext.getTransactionUrl(mc), target);
			builder.append(decodeText(-21670, 3944));
		}

		if (mp.getLevel(Features.Permission.CATALOG_MENU.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
			FormFields.appendRolloverLink(builder, decodeText(-22237, 10602), decodeText(-21690, -26214), imagePath + decodeText(-22070, -15674), contextManager.getUrl(decodeText(-22103, 24531)), target);
			builder.append(decodeText(-21670, 3944));
		}

		if (mp.getLevel(Features.Permission.CURRENT_LEARNING_MODULES.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
			FormFields.appendRolloverLink(builder, decodeText(-22271, 10431), decodeText(-21636, 24408), imagePath + decodeText(-21905, -31255), contextManager.getUrl(decodeText(-21891, -18981)), target);
			builder.append(decodeText(-21670, 3944));
		}

		if (mp.getLevel(Features.Permission.COMMUNICATE_MENU.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
			FormFields.appendRolloverLink(builder, decodeText(-22137, -19163), decodeText(-21626, 8317), imagePath + decodeText(-22019, 20088), contextManager.getUrl(decodeText(-22122, -24314)), target);
			builder.append(decodeText(-21670, 3944));
		}

		if (mp.getLevel(Features.Permission.PREFERENCES_MENU.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
			FormFields.appendRolloverLink(builder, decodeText(-21654, -2668), decodeText(-22033, 11935), imagePath + decodeText(-21874, 21777), contextManager.getUrl(decodeText(-21811, 14305)), target);
			builder.append(decodeText(-21670, 3944));
		}

		if (mp.getLevel(Features.Permission.REVIEW_MENU.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
			FormFields.appendRolloverLink(builder, decodeText(-22069, -29789), decodeText(-21949, -28514), imagePath + decodeText(-21598, -31687), contextManager.getUrl(decodeText(-21884, 13436)), target);
			builder.append(decodeText(-21670, 3944));
		}

		if (mp.getLevel(Features.Permission.MANAGE_MENU.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
			FormFields.appendRolloverLink(builder, decodeText(-21593, -1617), decodeText(-21802, 14157), imagePath + decodeText(-21556, 10133), contextManager.getUrl(decodeText(-22090, -816)), target);
			// The last entry in the bar appends a different trailing text from the separator used
			// after the other six entries.
			builder.append(decodeText(-22048, -8778));
		}

		// The closing text is appended even when no entry was permitted, so the surrounding markup
		// is always complete.
		builder.append(decodeText(-22346, -1896));
	}

	/**
	 * Writes the side menu as one optional home item followed by five sections: catalog (2),
	 * learning (4), communicate (3), preferences (5), review (6) and manage (7). A section expands
	 * only when section matches its number, item is 0 and the secondary layout flag is nonzero. At
	 * most one section can expand, because each section has its own number.
	 */
	public static final void renderSubMenus(StringBuilder builder, UserSession userSession, int section, int item, ViewContext viewContext) {
		ContextManager contextManager = viewContext.getContextManager();
		String mc = userSession.getProfile().getHomeTx();
		Info info = contextManager.getInfo();
		String target = decodeText(-21629, -2292);
		Permissions.AccessRights mp = userSession.getAccessRights();
		// Two style folders are used. The named folder feeds styleTag for the menu items, and the
		// profile default, fetched with null, is passed to each section header.
		String styleFolder = userSession.getProfile().getStyleFolder(decodeText(-22234, -2681));
		// When this flag is 0, every collapsed test below is true, so only the section headers are
		// written, whatever the request asked for.
		int layoutFlag = Layout.secondaryFlag();
		String defaultStyleFolder = userSession.getProfile().getStyleFolder(null);
		// The two tags are built once and shared by every appendMenuItem call, so all items carry
		// the same path and style data.
		FormFlags.ContentTag tag = new FormFlags.ContentTag(info.getPath(decodeText(-21691, -15577)), 0, decodeText(-21615, -19858));
		FormFlags.ContentTag styleTag = new FormFlags.ContentTag(styleFolder, 0, decodeText(-22112, -1460));
		// This opening text is matched by the closing append at the end of the method, and every
		// entry is written between the two.
		builder.append(decodeText(-22251, 8830));
		if (mp.getLevel(Features.Permission.HOME_MENU.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
			FormFields.appendMenuItem(builder, decodeText(-21679, -4081), viewContext.getTransactionUrl(mc), target, tag, styleTag, null);
		}

		if (mp.getLevel(Features.Permission.CATALOG_MENU.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
			// Example: with section 2, item 0 and the flag at 1, collapsed is false and the
			// catalog entries appear. The same call with item 1 leaves this section and every
			// other section collapsed.
			boolean collapsed = section != 2 || item != 0 || layoutFlag == 0;
			FormFields.appendSection(builder, collapsed, decodeText(-22149, -16864), contextManager.getUrl(decodeText(-21655, 22825)), defaultStyleFolder);
			if (!collapsed) {
				// The first item of each expanded section repeats the same label and the same URL
				// that the matching bar link uses in renderHomeMenu.
				FormFields.appendMenuItem(builder, decodeText(-22032, 2453), contextManager.getUrl(decodeText(-22103, 24531)), target, tag, styleTag, null);
				if (mp.getLevel(Features.Permission.CATALOG_SEARCH.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					// This entry passes its own target instead of the shared one, so it opens
					// somewhere other than the other items.
					FormFields.appendMenuItem(builder, decodeText(-21664, -26318), contextManager.getUrl(decodeText(-22091, -1979)), decodeText(-22155, -7508), tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.CERTIFICATION_PROGRAMS.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21582, 12442), contextManager.getUrl(decodeText(-22035, 27828)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.SKILLS_ASSESSMENTS.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-22049, -1439), contextManager.getUrl(decodeText(-22039, -16890)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.NEWS_SEARCH.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21910, 24120), contextManager.getUrl(decodeText(-22192, 10692)), target, tag, styleTag, null);
				}
			}
		}

		if (mp.getLevel(Features.Permission.CURRENT_LEARNING_MODULES.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
			boolean collapsed = section != 4 || item != 0 || layoutFlag == 0;
			FormFields.appendSection(builder, collapsed, decodeText(-21507, -24160), contextManager.getUrl(decodeText(-21644, 8770)), defaultStyleFolder);
			if (!collapsed) {
				FormFields.appendMenuItem(builder, decodeText(-22032, 2453), contextManager.getUrl(decodeText(-21891, -18981)), target, tag, styleTag, null);
				// This item has no permission check of its own, so it is shown whenever the
				// learning section is expanded.
				FormFields.appendMenuItem(builder, decodeText(-22347, -15158), contextManager.getUrl(decodeText(-21979, -28618)), target, tag, styleTag, null);
				if (mp.getLevel(Features.Permission.RECORDS_TRANSCRIPT.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21880, 4641), contextManager.getUrl(decodeText(-22153, 12622)), target, tag, styleTag, null);
				}

				// This check uses hasAccess with the permission itself, rather than comparing
				// getLevel with NO_ACCESS as the other entries do.
				if (mp.hasAccess(Features.Permission.EXTERNAL_TRAINING_HISTORY)) {
					FormFields.appendMenuItem(builder, decodeText(-21530, -7740), contextManager.getUrl(decodeText(-21616, -6342)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.OVERALL_STATUS.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21750, -25344), contextManager.getUrl(decodeText(-22198, -30438)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.TRAINING_PLAN.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-22011, 10778), contextManager.getUrl(decodeText(-22164, -9065)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.RECOMMENDATIONS.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21748, 24128), contextManager.getUrl(decodeText(-21666, 13583)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.CERTIFICATIONS.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21703, 32508), contextManager.getUrl(decodeText(-21649, 31534)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.SKILLS.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21839, 9989), contextManager.getUrl(decodeText(-22057, 28036)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.ACCOUNTS.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-22225, -27819), contextManager.getUrl(decodeText(-22098, 23770)), target, tag, styleTag, null);
				}
			}
		}

		if (mp.getLevel(Features.Permission.COMMUNICATE_MENU.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
			boolean collapsed = section != 3 || item != 0 || layoutFlag == 0;
			FormFields.appendSection(builder, collapsed, decodeText(-22156, -14669), contextManager.getUrl(decodeText(-22037, -14401)), defaultStyleFolder);
			if (!collapsed) {
				FormFields.appendMenuItem(builder, decodeText(-22032, 2453), contextManager.getUrl(decodeText(-22122, -24314)), target, tag, styleTag, null);
				if (mp.getLevel(Features.Permission.FORUM.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					// Like catalog search, the forum item passes a target of its own instead of
					// the shared target.
					FormFields.appendMenuItem(builder, decodeText(-21580, 4548), contextManager.getUrl(decodeText(-21844, -12210)), decodeText(-21797, 28432), tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.MAIL.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21908, -20141), contextManager.getUrl(decodeText(-21574, 6521)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.MESSAGE_BOARD.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-22185, 13002), contextManager.getUrl(decodeText(-21930, 5599)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.PERSONAL_NOTEBOOK.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21522, -15676), contextManager.getUrl(decodeText(-21734, 1767)), target, tag, styleTag, null);
				}
			}
		}

		if (mp.getLevel(Features.Permission.PREFERENCES_MENU.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
			boolean collapsed = section != 5 || item != 0 || layoutFlag == 0;
			FormFields.appendSection(builder, collapsed, decodeText(-21832, 26645), contextManager.getUrl(decodeText(-21723, 27004)), defaultStyleFolder);
			if (!collapsed) {
				FormFields.appendMenuItem(builder, decodeText(-22032, 2453), contextManager.getUrl(decodeText(-21811, 14305)), target, tag, styleTag, null);
				if (mp.getLevel(Features.Permission.USER_PREFERENCES.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21546, 16504), contextManager.getUrl(decodeText(-21760, 5723)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.ADDRESS_CHANGE.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21611, -17584), contextManager.getUrl(decodeText(-21662, -17788)), target, tag, styleTag, null);
				}

				// Because of the OR, users who did not log in externally always get this item.
				// Externally logged-in users see it only when they hold the permission.
				if (mp.getLevel(Features.Permission.PASSWORD_CHANGE.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal() || !userSession.isExternalLogin()) {
					FormFields.appendMenuItem(builder, decodeText(-22233, 10693), contextManager.getUrl(decodeText(-21784, -2706)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.PROFILE_SUMMARY.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-22041, -32531), contextManager.getUrl(decodeText(-22128, -29398)), target, tag, styleTag, null);
				}
			}
		}

		if (mp.getLevel(Features.Permission.REVIEW_MENU.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
			boolean collapsed = section != 6 || item != 0 || layoutFlag == 0;
			FormFields.appendSection(builder, collapsed, decodeText(-22002, 9191), contextManager.getUrl(decodeText(-21544, 9785)), defaultStyleFolder);
			if (!collapsed) {
				FormFields.appendMenuItem(builder, decodeText(-22032, 2453), contextManager.getUrl(decodeText(-21884, 13436)), target, tag, styleTag, null);
				if (mp.getLevel(Features.Permission.DIRECT_APPRAISER_REVIEW.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21722, -14841), contextManager.getUrl(decodeText(-21747, 2853)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.ORGANIZATION_REVIEW.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21868, -28853), contextManager.getUrl(decodeText(-21708, -28217)), target, tag, styleTag, null);
				}

				// Both conditions must hold. Because && short-circuits,
				// InstructorMenuItem.isAvailable is called only for users who already hold the
				// instructor permission.
				if (mp.getLevel(Features.Permission.INSTRUCTOR.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal() && InstructorMenuItem.isAvailable(userSession, contextManager.getServerContext())) {
					FormFields.appendMenuItem(builder, decodeText(-21766, 1820), contextManager.getUrl(decodeText(-21948, 5773)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.GROUP_REVIEW.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21675, 4697), contextManager.getUrl(decodeText(-21846, 195)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.ENROLLMENT_APPROVAL.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21549, -25860), contextManager.getUrl(decodeText(-22259, 22245)), target, tag, styleTag, null);
				}
			}
		}

		if (mp.getLevel(Features.Permission.MANAGE_MENU.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
			// The manage section is the last one, so when section is 7 the expanded items end the
			// list just before the closing text.
			boolean collapsed = section != 7 || item != 0 || layoutFlag == 0;
			FormFields.appendSection(builder, collapsed, decodeText(-22092, -4482), contextManager.getUrl(decodeText(-22191, 26194)), defaultStyleFolder);
			if (!collapsed) {
				FormFields.appendMenuItem(builder, decodeText(-22032, 2453), contextManager.getUrl(decodeText(-22090, -816)), target, tag, styleTag, null);
				if (mp.getLevel(Features.Permission.CATALOG_MANAGER.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-22021, -19241), contextManager.getUrl(decodeText(-21641, -2051)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.EXAM_MANAGER.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21912, 1651), contextManager.getUrl(decodeText(-21827, -14357)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.USER_MANAGER.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21907, -5727), contextManager.getUrl(decodeText(-22181, -18277)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.COMMUNITY_MANAGER.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21896, 5526), contextManager.getUrl(decodeText(-21674, -17622)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.COMPETENCY_MANAGER.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-22207, 15898), contextManager.getUrl(decodeText(-22202, -27034)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.REPORT_MANAGER.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-21789, 10875), contextManager.getUrl(decodeText(-22272, 27448)), target, tag, styleTag, null);
				}

				if (mp.getLevel(Features.Permission.SYSTEM_ADMINISTRATION.getId()) > Permissions.AccessLevel.NO_ACCESS.ordinal()) {
					FormFields.appendMenuItem(builder, decodeText(-22348, 3845), contextManager.getUrl(decodeText(-21538, 14872)), target, tag, styleTag, null);
				}
			}
		}

		// The closing text is written unconditionally, so the output stays balanced even when the
		// user can see no section at all.
		builder.append(decodeText(-21980, -5110));
	}
}
