package com.lorlator.screen;

import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.assessment.AppInfo;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.MenuItemFilter;
import com.lorlator.util.HtmlWriter;
import com.lorlator.view.PageContext;

/**
 * This class builds the HTML for the main navigation menu into a caller-supplied buffer. It holds
 * only static members and is final, so it is never subclassed.
 */
public final class MenuRenderer {
	public static final int MODE_LEARNING = 101;

	public static final int DEFAULT_LEVEL = 1;
	public static final int MAX_LEVEL = 100;

	/**
	 * Appends the menu for one user session to the buffer. Output depends on the mode and on the
	 * session's access rights. The buffer, session, context manager, and page context are all used
	 * without null checks in mode 5.
	 */
	public static final void appendMenu(StringBuilder buffer, UserSession userSession,
		int mode, ContextManager contextManager,
		PageContext context) {

		// The title is looked up from the profile with an empty default argument, and it is
		// appended only after the menu block is closed.
		String headTitle = contextManager.getPageHelper().getTitle(userSession.getProfile(), "");

		// These rights decide every conditional menu entry below; each check asks for the level of
		// one MenuPermission id.
		AccessRights rights = userSession.getAccessRights();

		// The context path is the prefix for nearly every menu link below; each link is written as
		// a decoded opening fragment, this path, and a decoded closing fragment, in that order.
		String itemCatalog = contextManager.getContextPath();

		// Only mode 5 produces output; any other mode leaves the buffer untouched.
		switch (mode) {
		case 5:
			HtmlWriter.openBlock(buffer);
			buffer.append(decodeString(-13406, -18927));
			buffer.append(decodeString(-13677, 19221));
			buffer.append(decodeString(-13744, -885));
			buffer.append(decodeString(-13668, 1189));
			buffer.append(decodeString(-13747, 14777));
			buffer.append(decodeString(-13538, 4594));
			buffer.append(decodeString(-14231, -19840) + contextManager.getPageHelper().getVersion() + decodeString(-13527, 16236));
			buffer.append(decodeString(-13568, 2189));
			buffer.append(decodeString(-13627, -20539));
			buffer.append(decodeString(-13450, 28756));
			buffer.append(decodeString(-13761, -25008));
			buffer.append(decodeString(-13570, 16894));
			buffer.append(decodeString(-13790, -9336));
			buffer.append(decodeString(-14090, -15249));
			buffer.append(decodeString(-13595, -23480));
			buffer.append(decodeString(-13773, 17167));
			buffer.append(decodeString(-13638, 4114));
			buffer.append(decodeString(-14176, -24975));
			buffer.append(decodeString(-14321, 3987));
			buffer.append(decodeString(-13501, -15140));
			buffer.append(decodeString(-13566, -23098));
			buffer.append(decodeString(-13526, 12527));
			buffer.append(decodeString(-13517, 27924));
			buffer.append(decodeString(-14093, 1635));
			buffer.append(decodeString(-13536, 27853));
			buffer.append(decodeString(-13596, 16216));
			buffer.append(decodeString(-13436, -5534));
			buffer.append(decodeString(-14179, 10617));
			buffer.append(decodeString(-13390, 30862));
			buffer.append(decodeString(-13557, -28280));
			buffer.append(decodeString(-14310, 10719));
			buffer.append(decodeString(-13688, 14418));
			buffer.append(decodeString(-13396, 22616));
			buffer.append(decodeString(-13787, 27724));
			buffer.append(decodeString(-13349, -7356));
			buffer.append(decodeString(-14208, -28095));
			buffer.append(decodeString(-13622, -25545));
			buffer.append(decodeString(-13411, -888));
			buffer.append(decodeString(-13593, -20176));
			buffer.append(decodeString(-13785, -28738));
			buffer.append(decodeString(-14135, -12148));
			buffer.append(decodeString(-13406, -18927));
			buffer.append(decodeString(-14336, -20788));
			buffer.append(decodeString(-14139, -14784));
			buffer.append(decodeString(-14318, 392));
			buffer.append(decodeString(-13326, -16117));
			buffer.append(decodeString(-13735, 29067));
			buffer.append(decodeString(-14202, 2415));
			buffer.append(decodeString(-14213, -28051));
			buffer.append(decodeString(-14120, -115));
			buffer.append(decodeString(-14133, -31912));
			buffer.append(decodeString(-14335, 31544));
			buffer.append(decodeString(-14322, 18125));
			buffer.append(decodeString(-13428, -31154));
			buffer.append(decodeString(-14309, 20251));
			buffer.append(decodeString(-13372, -12576));
			buffer.append(decodeString(-13630, 10161));
			buffer.append(decodeString(-13765, -13048));
			buffer.append(decodeString(-13365, -15136));
			buffer.append(decodeString(-13572, 6282));
			buffer.append(decodeString(-13398, 30445));
			buffer.append(decodeString(-13812, 17881));
			buffer.append(decodeString(-13930, 13958));
			buffer.append(decodeString(-14191, -906));
			buffer.append(decodeString(-13694, 7180));
			buffer.append(decodeString(-14088, -22208));
			buffer.append(decodeString(-13544, -7477));
			buffer.append(decodeString(-14294, 26247));
			String homeTx = userSession.getProfile().getHomeTx();
			// The home link resolves the profile's home transaction through the page context, so
			// the target follows the user's profile rather than the context path used by the other
			// links.
			buffer.append(decodeString(-13325, 6681)).append(context.getTransactionUrl(homeTx)).append(decodeString(-14325, 11796));
			buffer.append(decodeString(-13460, 24026)).append(itemCatalog).append(decodeString(-14174, -14060));
			buffer.append(decodeString(-14269, -7039)).append(itemCatalog).append(decodeString(-14330, -12774)).append(decodeString(-13422, -12683));
			buffer.append(decodeString(-14298, 8074)).append(itemCatalog).append(decodeString(-13327, -26588)).append(decodeString(-13422, -12683));
			buffer.append(decodeString(-13435, 7361)).append(itemCatalog).append(decodeString(-14285, -22957)).append(decodeString(-13422, -12683));
			buffer.append(decodeString(-13499, 30836)).append(itemCatalog).append(decodeString(-13484, -27707));
			// Every permission test compares against NO_ACCESS.ordinal(), so any level strictly
			// above that ordinal shows the item; reordering the AccessLevel constants would change
			// which users see what.
			if (rights.getLevel(MenuPermission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
				buffer.append(decodeString(-14326, 7267)).append(itemCatalog).append(decodeString(-14293, -14971));
			}
			if (rights.getLevel(MenuPermission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
				buffer.append(decodeString(-13546, 8772)).append(itemCatalog).append(decodeString(-13708, -27351));
			}
			// The parameters come from the page helper for this session and context manager, and
			// they are placed between two decoded fragments in a single concatenated string before
			// the shared separator is appended.
			buffer.append(decodeString(-13586, -32707) + contextManager.getPageHelper().buildParameters(userSession, contextManager) + decodeString(-13488, -5674))
				.append(decodeString(-13422, -12683));
			buffer.append(decodeString(-13673, 27232)).append(decodeString(-14237, -21881));
			buffer.append(decodeString(-14149, 6518));
			buffer.append(decodeString(-13720, -31098));
			buffer.append(decodeString(-13321, 5579));
			buffer.append(decodeString(-14228, 21746)).append(itemCatalog).append(decodeString(-14157, 28098));
			buffer.append(decodeString(-13599, -11783)).append(itemCatalog).append(decodeString(-13345, 22012));
			buffer.append(decodeString(-13456, -3790)).append(itemCatalog).append(decodeString(-13676, -4420));
			buffer.append(decodeString(-13338, 31190)).append(itemCatalog).append(decodeString(-13786, 11640));
			buffer.append(decodeString(-13477, -2973)).append(itemCatalog).append(decodeString(-14087, -29700));
			buffer.append(decodeString(-13324, 30747)).append(itemCatalog).append(decodeString(-13583, -19192));
			buffer.append(decodeString(-14132, 13968)).append(itemCatalog).append(decodeString(-13806, 29910));
			buffer.append(decodeString(-14149, 6518));
			buffer.append(decodeString(-14278, -10969));
			buffer.append(decodeString(-13704, 13836));
			buffer.append(decodeString(-14217, 17463)).append(itemCatalog).append(decodeString(-14101, 30510));
			buffer.append(decodeString(-13745, -7687)).append(itemCatalog).append(decodeString(-13697, 4861));
			// The same decoded fragment closes every group in this method, so each group opened
			// below must end with it to keep the generated markup balanced.
			buffer.append(decodeString(-14149, 6518));
			// This block repeats the REVIEW_MENU test above. The earlier test adds a top-level
			// entry, and this one emits the section with its sub-items; both must stay in step so
			// an entry never appears without its section.
			if (rights.getLevel(MenuPermission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
				buffer.append(decodeString(-13739, 14756));
				// The same decoded fragment follows every group heading, so heading, this
				// fragment, items, and the closing fragment always appear together.
				buffer.append(decodeString(-13704, 13836));
				if (rights.getLevel(MenuPermission.ORGANIZATION_REVIEW.getId())
					> AccessLevel.NO_ACCESS.ordinal()) {
					buffer.append(decodeString(-14113, 31559)).append(itemCatalog).append(decodeString(-13459, 18221));
				}
				if (rights.getLevel(MenuPermission.GROUP_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
					buffer.append(decodeString(-13685, 7616)).append(itemCatalog).append(decodeString(-13924, 26134));
				}
				if (rights.getLevel(MenuPermission.DIRECT_APPRAISER_REVIEW.getId())
					> AccessLevel.NO_ACCESS.ordinal()) {
					buffer.append(decodeString(-13760, -20375)).append(itemCatalog).append(decodeString(-13590, 21245));
				}
				if (rights.getLevel(MenuPermission.ENROLLMENT_APPROVAL.getId())
					> AccessLevel.NO_ACCESS.ordinal()) {
					buffer.append(decodeString(-14182, 22933)).append(itemCatalog).append(decodeString(-14316, 14725));
				}
				// The instructor item needs both the INSTRUCTOR permission and
				// MenuItemFilter.isVisible for the current session and configuration. With the &&
				// short-circuit, the filter is consulted only when the permission test passes.
				if (rights.getLevel(MenuPermission.INSTRUCTOR.getId()) > AccessLevel.NO_ACCESS.ordinal()
					&& MenuItemFilter.isVisible(userSession, contextManager.getConfiguration())) {
					buffer.append(decodeString(-13687, 25460)).append(itemCatalog).append(decodeString(-13434, 339));
				}
				// This close is inside the REVIEW_MENU test, so the group it ends is closed
				// whether or not any of the sub-items above were added, and an empty group is
				// still well formed.
				buffer.append(decodeString(-14149, 6518));
			}
			// Like the review block, this repeats the MANAGE_MENU test above. Everything from here
			// to the end of the if, including the unconditional groups after the per-permission
			// items, is emitted only for users who pass this test.
			if (rights.getLevel(MenuPermission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
				buffer.append(decodeString(-13404, 26131));
				buffer.append(decodeString(-13704, 13836));
				if (rights.getLevel(MenuPermission.CATALOG_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
					buffer.append(decodeString(-13922, -17069)).append(itemCatalog).append(decodeString(-14320, -29814));
				}
				if (rights.getLevel(MenuPermission.EXAM_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
					buffer.append(decodeString(-13754, 5284)).append(itemCatalog).append(decodeString(-14125, -24763));
				}
				if (rights.getLevel(MenuPermission.USER_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
					buffer.append(decodeString(-13543, -7275)).append(itemCatalog).append(decodeString(-14221, 2940));
				}
				if (rights.getLevel(MenuPermission.NEWS_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
					buffer.append(decodeString(-13926, 27547)).append(itemCatalog).append(decodeString(-13946, -23039));
				}
				if (rights.getLevel(MenuPermission.COMMUNITY_MANAGER.getId())
					> AccessLevel.NO_ACCESS.ordinal()) {
					buffer.append(decodeString(-13597, 32003)).append(itemCatalog).append(decodeString(-13634, -32767));
				}
				if (rights.getLevel(MenuPermission.COMPETENCY_MANAGER.getId())
					> AccessLevel.NO_ACCESS.ordinal()) {
					buffer.append(decodeString(-13648, 761)).append(itemCatalog).append(decodeString(-13509, 27619));
				}
				if (rights.getLevel(MenuPermission.REPORT_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
					buffer.append(decodeString(-13497, -6577)).append(itemCatalog).append(decodeString(-14334, 4490));
				}
				if (rights.getLevel(MenuPermission.SYSTEM_ADMINISTRATION.getId())
					> AccessLevel.NO_ACCESS.ordinal()) {
					buffer.append(decodeString(-14121, -3147)).append(itemCatalog).append(decodeString(-13810, 8795));
				}
				// This ends the permission-filtered manager group. The groups that follow have no
				// per-item checks, so any user with MANAGE_MENU sees all of them.
				buffer.append(decodeString(-14149, 6518));
				buffer.append(decodeString(-13430, -5656));
				buffer.append(decodeString(-13704, 13836));
				buffer.append(decodeString(-14177, -2040)).append(itemCatalog).append(decodeString(-13357, -11866));
				buffer.append(decodeString(-13716, 11137)).append(itemCatalog).append(decodeString(-13426, -30019));
				buffer.append(decodeString(-14307, 8608)).append(itemCatalog).append(decodeString(-13343, -11977));
				buffer.append(decodeString(-14149, 6518));
				buffer.append(decodeString(-13798, 31064));
				buffer.append(decodeString(-13704, 13836));
				// This item's link carries AppInfo.queryParameter() as a query string built with a
				// literal "?", so the decoded suffix is appended after that parameter rather than
				// starting its own query.
				buffer.append(decodeString(-13447, -6557)).append(itemCatalog).append("?" + AppInfo.queryParameter() + decodeString(-13578, -4750));
				buffer.append(decodeString(-13740, 20473)).append(itemCatalog).append(decodeString(-13665, 24445));
				buffer.append(decodeString(-13564, 28096)).append(itemCatalog).append(decodeString(-13545, 20028));
				buffer.append(decodeString(-14284, -25831)).append(itemCatalog).append(decodeString(-13397, 29355));
				buffer.append(decodeString(-14149, 6518));
				buffer.append(decodeString(-14268, 2840));
				buffer.append(decodeString(-13704, 13836));
				buffer.append(decodeString(-14100, -21112)).append(itemCatalog).append(decodeString(-13498, 20686));
				buffer.append(decodeString(-13944, 26135)).append(itemCatalog).append(decodeString(-14286, -24700));
				buffer.append(decodeString(-13821, 5291)).append(itemCatalog).append(decodeString(-13814, -1657));
				buffer.append(decodeString(-13707, 12974)).append(itemCatalog).append(decodeString(-14199, 5590));
				buffer.append(decodeString(-13576, -8074)).append(itemCatalog).append(decodeString(-13939, -4445));
				buffer.append(decodeString(-13478, 796)).append(itemCatalog).append(decodeString(-13823, -16003));
				buffer.append(decodeString(-14149, 6518));
				buffer.append(decodeString(-14233, -9666));
				buffer.append(decodeString(-13704, 13836));
				buffer.append(decodeString(-14204, 829)).append(itemCatalog).append(decodeString(-13698, 7004));
				buffer.append(decodeString(-13451, 8580)).append(itemCatalog).append(decodeString(-13502, -32487));
				buffer.append(decodeString(-14099, 7904)).append(itemCatalog).append(decodeString(-13437, 7256));
				buffer.append(decodeString(-14149, 6518));
				buffer.append(decodeString(-13712, 9288));
				buffer.append(decodeString(-13704, 13836));
				buffer.append(decodeString(-13401, -16747)).append(itemCatalog).append(decodeString(-13591, 30605));
				buffer.append(decodeString(-13477, -2973)).append(itemCatalog).append(decodeString(-14317, -26855));
				buffer.append(decodeString(-14149, 6518));
				buffer.append(decodeString(-13770, 25334));
				buffer.append(decodeString(-13704, 13836));
				buffer.append(decodeString(-13500, 30452)).append(itemCatalog).append(decodeString(-13811, 2349));
				buffer.append(decodeString(-13655, 17152)).append(itemCatalog).append(decodeString(-13342, 19338));
				buffer.append(decodeString(-14165, 12468)).append(itemCatalog).append(decodeString(-13667, 11265));
				buffer.append(decodeString(-13425, -11432)).append(itemCatalog).append(decodeString(-13647, 27867));
				buffer.append(decodeString(-13771, -463)).append(itemCatalog).append(decodeString(-13692, -24824));
				buffer.append(decodeString(-14300, -22623)).append(itemCatalog).append(decodeString(-14226, 26959));
				buffer.append(decodeString(-14149, 6518));
				buffer.append(decodeString(-14270, 21058));
				buffer.append(decodeString(-13704, 13836));
				buffer.append(decodeString(-13783, 25256)).append(itemCatalog).append(decodeString(-13932, -4125));
				buffer.append(decodeString(-13746, 29864)).append(itemCatalog).append(decodeString(-14137, -6337));
				buffer.append(decodeString(-14149, 6518));
				buffer.append(decodeString(-14274, 21137));
				buffer.append(decodeString(-13704, 13836));
				buffer.append(decodeString(-13504, 19099)).append(itemCatalog).append(decodeString(-13749, -25575));
				buffer.append(decodeString(-13474, 14565)).append(itemCatalog).append(decodeString(-13662, 6141));
				buffer.append(decodeString(-13413, -31611)).append(itemCatalog).append(decodeString(-13452, -2180));
				buffer.append(decodeString(-13577, -24896)).append(itemCatalog).append(decodeString(-14081, 4109));
				buffer.append(decodeString(-14248, 27315)).append(itemCatalog).append(decodeString(-14205, -3573));
				buffer.append(decodeString(-14184, 23487)).append(itemCatalog).append(decodeString(-13449, 12260));
				buffer.append(decodeString(-14149, 6518));
			}

			// The block opened before the first fragment is closed only after all menu content, so
			// every append inside the switch case lands between openBlock and closeBlock.
			HtmlWriter.closeBlock(buffer);

			// The title and its decoded suffix are wrapped and written after the menu block,
			// outside it.
			buffer.append(HtmlWriter.wrap(headTitle + decodeString(-14275, 27881)));

			buffer.append("\n");

			// The hidden form comes last, after the newline, and is written only in mode 5, like
			// the rest of the output.
			appendHiddenForm(buffer, decodeString(-13560, -28916), context);
			break;
		// Unlisted modes, MODE_LEARNING included, fall here and add nothing.
		default:
			break;
		}
	}
}
