package com.lorlator.screen;

import com.lorlator.appl.AccessPermissions;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.MenuItemFilter;
import com.lorlator.util.FormFields;
import com.lorlator.util.RequestParams;
import com.lorlator.util.Validate;
import com.lorlator.view.PageContext;
import com.lorlator.view.form.HtmlLink;

import javax.servlet.http.HttpServletRequest;

// Renders the top navigation menu, showing each entry only where the user's
// access rights allow it.
public final class MenuRenderer {

	/**
	 * Public defaults that this method does not read; callers choose the mode passed in.
	 */
	public static final int DEFAULT_MODE = 1;
	public static final int DEFAULT_SIZE = 100;

	/**
	 * Appends the menu markup to builder; it does not return a string. Only menuMode 4 produces
	 * output. Every other mode falls through to `default` and leaves builder unchanged.
	 */
	public static final void renderMenu(
					final StringBuilder builder,
					final UserSession session,
					final int menuMode,
					final HttpServletRequest request,
					final ContextManager context,
					final PageContext page) {
		// An entry that matches the request is rendered in its selected form; unless this
		// layout flag is set, its plain form is rendered after it as well.
		final boolean bIsHeaderCardForm = Layout.isHeaderCardForm();
		// Every link below is this base URL for the user's profile plus a per-entry suffix.
		final String s = context.getUrlHelper().getBaseUrl(session.getProfile(), "");
		final AccessRights rights = session.getAccessRights();
		// Both request parameters default to "0" when absent. The later `equals` calls therefore
		// never see null, and with no parameters no entry renders in its selected form.
		final String sVar = RequestParams.getParameter( decodeString(-14201, 29533), request, "0");
		final String sAct = RequestParams.getParameter( decodeString(-13533, -2033), request, "0");
		final String sIndent = context.getIndent();
		switch (menuMode) {
			case 4:
				builder.append( decodeString(-13558, 22587) );
				builder.append( decodeString(-14116, 16685) );
				{
					// The home transaction from the profile is embedded in both forms of the home
					// entry.
					final String sHomeTx = session.getProfile().getHomeTx();
					entry: {
						// Each entry is labelled so that `break entry` can skip the plain
						// rendering. If the request names this entry and the header card flag is
						// set, only the selected form is written. Otherwise both forms are
						// written, selected first.
						if (sVar.equals( decodeString(-14092, -7943) )) {
							builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13618, -24546) ).append(sHomeTx).append( decodeString(-13323, -25564) ); 
							builder.append(new HtmlLink(s + decodeString(-13549, 16351),
										 0,
										 decodeString(-13767, -11407)));
							builder.append( decodeString(-14289, -29846) );
							// Leaving the labelled block here skips the plain form only. The
							// closing fragment after the block is still appended, so the markup
							// stays balanced in both branches.
							if (bIsHeaderCardForm) {
								break entry;
							}
						}
						builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13618, -24546) ).append(sHomeTx).append( decodeString(-13323, -25564) ); 
						builder.append(new HtmlLink(s + decodeString(-14130, -26190),
									 0,
									 decodeString(-14219, -24545)));
						builder.append( decodeString(-14289, -29846) );
					}
				}
				builder.append( decodeString(-14292, -30811) );
				builder.append( decodeString(-14116, 16685) );
				entry: {
					if (sVar.equals( decodeString(-13686, 22528) )) {
						builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14246, -1500) );
						builder.append(new HtmlLink(s + decodeString(-13713, -14230),
									 0,
									 decodeString(-14323, -19518)));
						builder.append( decodeString(-14289, -29846) );
						if (bIsHeaderCardForm) {
							break entry;
						}
					}
					builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14246, -1500) );
					builder.append(new HtmlLink(s + decodeString(-13514, 23114),
								 0,
								 decodeString(-13789, -29523)));
					builder.append( decodeString(-14289, -29846) );
				}
				builder.append( decodeString(-14292, -30811) );
				
				// Sub-entries under this heading are emitted only while the request selects it. On
				// other pages the submenu is collapsed and no item markup is produced.
				if (sVar.equals( decodeString(-13686, 22528) )) {
					builder.append( decodeString(-14116, 16685) );
					entry: {
						// Sub-entries match on the second parameter, sAct, while top-level entries
						// match on sVar. A sub-entry is highlighted only when both parameters are
						// set.
						if (sAct.equals( decodeString(-13362, -4975) )) {
							builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13804, -3615) );
							builder.append(new HtmlLink(s + decodeString(-13696, -6726),
									 0,
									 decodeString(-13347, -4755)));
							builder.append( decodeString(-14289, -29846) );
							if (bIsHeaderCardForm) {
								break entry;
							}
						}
						builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13804, -3615) );
						builder.append(new HtmlLink(s + decodeString(-13518, -6298),
								 0,
								 decodeString(-13400, 27309)));
						builder.append( decodeString(-14289, -29846) );
					}
					builder.append( decodeString(-14292, -30811) );

					builder.append( decodeString(-14116, 16685) );
					entry: {
						if (sAct.equals( decodeString(-14244, -3176) )) {
							builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13551, 26159) );
							builder.append(new HtmlLink(s + decodeString(-14304, -3975),
									 0,
									 decodeString(-13635, 4845)));
							builder.append( decodeString(-14289, -29846) );
							if (bIsHeaderCardForm) {
								break entry;
							}
						}
						builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13551, 26159) );
						builder.append(new HtmlLink(s + decodeString(-14305, 21128),
									 decodeString(-13927, 6814)));
						builder.append( decodeString(-14289, -29846) );
					}
					builder.append( decodeString(-14292, -30811) );

					builder.append( decodeString(-14116, 16685) );
					entry: {
						if (sAct.equals( decodeString(-13467, -18896) )) {
							builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13565, -27765) );
							builder.append(new HtmlLink(s + decodeString(-13763, -13685),
									decodeString(-13553, 676)));
							builder.append( decodeString(-14289, -29846) );
							if (bIsHeaderCardForm) {
								break entry;
							}
						}
						builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13565, -27765) );
						builder.append(new HtmlLink(s + decodeString(-14183, 21097),
								 0,
								 decodeString(-13808, -17005)));
						builder.append( decodeString(-14289, -29846) );
					}
					builder.append( decodeString(-14292, -30811) );

					// An entry is shown only when the user's level for its permission is above
					// NO_ACCESS. Comparing against the enum's ordinal assumes getAccessLevel
					// returns values on the same ordinal scale.
					if (rights.getAccessLevel(AccessPermissions.MenuPermission.PERSONAL_CALENDAR.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
						builder.append( decodeString(-14116, 16685) );
						entry: {
							if (sAct.equals( decodeString(-14273, -7066) )) {
								builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13475, 24004) );
								builder.append(new HtmlLink(s + decodeString(-13766, 5861),
										 0,
										 decodeString(-13585, -29679)));
								builder.append( decodeString(-14289, -29846) );
								if (bIsHeaderCardForm) {
									break entry;
								}
							}
							builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13475, 24004) );
							builder.append(new HtmlLink(s + decodeString(-14315, -11483),
									 0,
									 decodeString(-14115, 5132)));
							builder.append( decodeString(-14289, -29846) );
						}
						builder.append( decodeString(-14292, -30811) );
					}

					builder.append( decodeString(-14116, 16685) );
					entry: {
						if (sAct.equals( decodeString(-13779, -9607) )) {
							builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13380, -26120) );
							builder.append(new HtmlLink(s + decodeString(-14306, 7816),
									 0,
									 decodeString(-13598, 31344)));
							builder.append( decodeString(-14289, -29846) );
							if (bIsHeaderCardForm) {
								break entry;
							}
						}
						builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13380, -26120) );
						builder.append(new HtmlLink(s + decodeString(-14238, 15371),
								 0, 
								 decodeString(-14229, 21687)));
						builder.append( decodeString(-14289, -29846) );
					}
					builder.append( decodeString(-14292, -30811) );

					builder.append( decodeString(-14116, 16685) );
					entry: {
						if (sAct.equals( decodeString(-13724, 11041) )) {
							builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13723, 8279) );
							builder.append(new HtmlLink(s + decodeString(-14152, -32276),
									 0,
									 decodeString(-13487, -1503)));
							builder.append( decodeString(-14289, -29846) );
							if (bIsHeaderCardForm) {
								break entry;
							}
						}
						builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13723, 8279) );
						builder.append(new HtmlLink(s + decodeString(-13386, -21332),
								 0,
								 decodeString(-13384, 2900)));
						builder.append( decodeString(-14289, -29846) );
					}
					builder.append( decodeString(-14292, -30811) );

					builder.append( decodeString(-14116, 16685) );
					entry: {
						if (sAct.equals( decodeString(-13515, -27835) )) {
							builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14287, -28235) );
							builder.append(new HtmlLink(s + decodeString(-14282, 9057),
									 0,
									 decodeString(-14167, -19861)));
							builder.append( decodeString(-14289, -29846) );
							if (bIsHeaderCardForm) {
								break entry;
							}
						}
						builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14287, -28235) );
						builder.append(new HtmlLink(s + decodeString(-13334, -26818),
								 0, 
								 decodeString(-14206, 6648)));
						builder.append( decodeString(-14289, -29846) );
					}
					builder.append( decodeString(-14292, -30811) );
				}
				
				builder.append( decodeString(-14116, 16685) );
				entry: {
					if (sVar.equals( decodeString(-14218, 20996) )) {
						builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13616, -27231) ).append(sIndent).append( decodeString(-14330, -12774) ).append( decodeString(-14161, -21148) );
						builder.append(new HtmlLink(s + decodeString(-13532, -9061),
									 0,
									 decodeString(-13350, 14719)));
						builder.append( decodeString(-14289, -29846) );
						if (bIsHeaderCardForm) {
							break entry;
						}
					}
					builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13616, -27231) ).append(sIndent).append( decodeString(-14330, -12774) ).append( decodeString(-14161, -21148) );
					builder.append(new HtmlLink(s + decodeString(-14142, 7297),
								 0,
								 decodeString(-14163, -12824)));
					builder.append( decodeString(-14289, -29846) );
				}
				builder.append( decodeString(-14292, -30811) );
				
				builder.append( decodeString(-13446, 18294) );
				entry: {
					if (sVar.equals( decodeString(-14299, 14277) )) {
						builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14265, 25741) ).append(sIndent).append( decodeString(-13327, -26588) ).append( decodeString(-13385, 27949) );
						builder.append(new HtmlLink(s + decodeString(-14194, -1340),
									 0,
									 decodeString(-13945, 24108))); 
						builder.append( decodeString(-14289, -29846) );
						if (bIsHeaderCardForm) {
							break entry;
						}
					}
					builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14265, 25741) ).append(sIndent).append( decodeString(-13327, -26588) ).append( decodeString(-13385, 27949) );
					builder.append(new HtmlLink(s + decodeString(-14110, -27598),
								 0,
								 decodeString(-13340, 26218)));
					builder.append( decodeString(-14289, -29846) );
				}
				builder.append( decodeString(-14292, -30811) );

				builder.append( decodeString(-13480, 22042) );
				entry: {
					if (sVar.equals( decodeString(-13539, 31682) )) {
						builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14196, 6140) );
						builder.append(new HtmlLink(s + decodeString(-13737, 31994),
									 0,
									 decodeString(-14251, -30873)));
						builder.append( decodeString(-14289, -29846) );
						if (bIsHeaderCardForm) {
							break entry;
						}
					}
					builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14196, 6140) );
					builder.append(new HtmlLink(s + decodeString(-13653, 24587),
								 0,
								 decodeString(-13399, 14945)));
					builder.append( decodeString(-14289, -29846) );
				}
				builder.append( decodeString(-14292, -30811) );
				
				if (sVar.equals( decodeString(-13539, 31682) )) {
					builder.append( decodeString(-14116, 16685) );
					entry: {
						if (sAct.equals( decodeString(-13391, -6543) )) {
							builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14198, -5640) );
							builder.append(new HtmlLink(s + decodeString(-13441, 12275),
									 0,
									 decodeString(-13755, -19948)));
							builder.append( decodeString(-14289, -29846) );
							if (bIsHeaderCardForm) {
								break entry;
							}
						}
						builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14198, -5640) );
						builder.append(new HtmlLink(s + decodeString(-14111, -293),
								 0,
								 decodeString(-13355, -3952)));
						builder.append( decodeString(-14289, -29846) );
					}
					builder.append( decodeString(-14292, -30811) );

					// Guests never see this sub-entry, even when the parent heading is selected.
					if (!session.isGuest()) {
						builder.append( decodeString(-14116, 16685) );
						entry: {
							if (sAct.equals( decodeString(-13815, -32348) )) {
								builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13410, -30734) );
								builder.append(new HtmlLink(s + decodeString(-13468, -12144),
										 0,
										 decodeString(-13369, 25340)));
								builder.append( decodeString(-14289, -29846) );
								if (bIsHeaderCardForm) {
									break entry;
								}
							}
							builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13410, -30734) );
							builder.append(new HtmlLink(s + decodeString(-13540, 30731),
									0,
									decodeString(-14192, -220)));
							builder.append( decodeString(-14289, -29846) );
						}
						builder.append( decodeString(-14292, -30811) );
					}
					
				}
				
				
				// The review heading and all its sub-entries depend on REVIEW_MENU. Without that
				// right none of them render, whatever sub-permissions the user holds.
				if (rights.getAccessLevel(AccessPermissions.MenuPermission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
					builder.append( decodeString(-13446, 18294) );
					entry: {
						if (sVar.equals( decodeString(-14083, -29256) )) {
							builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14230, 1008) );
							builder.append(new HtmlLink(s + decodeString(-13624, 23022),
										 0, 
										 decodeString(-14153, -15120)));
							builder.append( decodeString(-14289, -29846) );
							if (bIsHeaderCardForm) {
								break entry;
							}
						}
						builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14230, 1008) );
						builder.append(new HtmlLink(s + decodeString(-13554, -965),
									 0,
									 decodeString(-13421, 4699)));
						builder.append( decodeString(-14289, -29846) );
					}
					builder.append( decodeString(-14292, -30811) );
					
					// Each review sub-entry is gated twice: by the selected heading and by its own
					// permission. The order of the checks does not change the output, but the
					// order of the blocks sets the display order.
					if (sVar.equals( decodeString(-14083, -29256) )) {
						if (rights.getAccessLevel(AccessPermissions.MenuPermission.ORGANIZATION_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							builder.append( decodeString(-14116, 16685) );
							entry: {
								if (sAct.equals( decodeString(-13950, 24347) )) {
									builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13417, -18563) );
									builder.append(new HtmlLink(s + decodeString(-13680, -19220),
										 0,
										 decodeString(-13360, -15120)));
									builder.append( decodeString(-14289, -29846) );
									if (bIsHeaderCardForm) {
										break entry;
									}
								}
								builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13417, -18563) );
								builder.append(new HtmlLink(s + decodeString(-13612, 29250),
									 0,
									 decodeString(-14118, -29326)));
								builder.append( decodeString(-14289, -29846) );
							}
							builder.append( decodeString(-14292, -30811) );
						}
						
						if (rights.getAccessLevel(AccessPermissions.MenuPermission.GROUP_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							builder.append( decodeString(-14116, 16685) );
							entry: {
								if (sAct.equals( decodeString(-13472, -346) )) {
									builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14252, -22645) );
									builder.append(new HtmlLink(s + decodeString(-13776, -18130),
										 0, 
										 decodeString(-13681, 14299)));
									builder.append( decodeString(-14289, -29846) );
									if (bIsHeaderCardForm) {
										break entry;
									}
								}
								builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14252, -22645) );
								builder.append(new HtmlLink(s + decodeString(-14297, -19352),
									 0,
									 decodeString(-13645, -17478)));
								builder.append( decodeString(-14289, -29846) );
							}
							builder.append( decodeString(-14292, -30811) );
						}
						
						if (rights.getAccessLevel(AccessPermissions.MenuPermission.DIRECT_APPRAISER_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							builder.append( decodeString(-14116, 16685) );
							entry: {
								if (sAct.equals( decodeString(-13328, -24481) )) {
									builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14215, -5654) );
									builder.append(new HtmlLink(s + decodeString(-13552, -2763),
										 0, 
										 decodeString(-14312, -9395)));
									builder.append( decodeString(-14289, -29846) );
									if (bIsHeaderCardForm) {
										break entry;
									}
								}
								builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-14215, -5654) );
								builder.append(new HtmlLink(s + decodeString(-13788, -20925),
									 0, 
									 decodeString(-14220, -22497)));
								builder.append( decodeString(-14289, -29846) );
							}
							builder.append( decodeString(-14292, -30811) );
						}
						
						if (rights.getAccessLevel(AccessPermissions.MenuPermission.ENROLLMENT_APPROVAL.getId()) > AccessLevel.NO_ACCESS.ordinal()) {

							builder.append( decodeString(-14116, 16685) );
							entry: {
								if (sAct.equals( decodeString(-13466, -26724) )) {
									builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13941, 10073) );
									builder.append(new HtmlLink(s + decodeString(-14178, 30836),
										 0,
										 decodeString(-13522, -27375)));
									builder.append( decodeString(-14289, -29846) );
									if (bIsHeaderCardForm) {
										break entry;
									}
								}
								builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13941, 10073) );
								builder.append(new HtmlLink(s + decodeString(-13714, 1050),
									 0, 
									 decodeString(-14169, -11473)));
								builder.append( decodeString(-14289, -29846) );
							}
							builder.append( decodeString(-14292, -30811) );
						}
						
						if (rights.getAccessLevel(AccessPermissions.MenuPermission.INSTRUCTOR.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							// The instructor entry needs the permission and also a pass from
							// MenuItemFilter against the current session and settings. Both must
							// be true.
							if (MenuItemFilter.isVisible(session, context.getSettings())) {
								builder.append( decodeString(-14116, 16685) );
								entry: {
									if (sAct.equals( decodeString(-14131, 24821) )) {
										builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13493, 20519) );
										builder.append(new HtmlLink(s + decodeString(-14295, 32579),
											 0, 
											 decodeString(-14096, 17524)));
										builder.append( decodeString(-14289, -29846) );
										if (bIsHeaderCardForm) {
											break entry;
										}
									}
									builder.append( decodeString(-13780, -31954) ).append(sIndent).append( decodeString(-13493, 20519) );
									builder.append(new HtmlLink(s + decodeString(-14104, -5232),
										 0, 
										 decodeString(-13628, -19707)));
									builder.append( decodeString(-14289, -29846) );
								}
								builder.append( decodeString(-14292, -30811) );

							}
						}
					}
				}

				final String sExtraParam = null;
				if (!Validate.isBlank(sExtraParam)) {
					builder.append( decodeString(-13446, 18294) );
					entry: {
						if (sVar.equals( decodeString(-13751, -13035) )) {
							builder.append( decodeString(-13780, -31954) ).append(sIndent).
							append( decodeString(-13748, -24882) + sExtraParam + decodeString(-14181, 13332) ).append( decodeString(-13359, -2062) );
							builder.append(new HtmlLink(s + decodeString(-13684, 25707),
									 0,
									 decodeString(-13448, -19169)));
							builder.append( decodeString(-14289, -29846) );
							if (bIsHeaderCardForm) {
								break entry;
							}
						}
						builder.append( decodeString(-13780, -31954) ).append(sIndent).
										append( decodeString(-13748, -24882) + sExtraParam + decodeString(-14181, 13332) ).
										append( decodeString(-13359, -2062) );
						builder.append(new HtmlLink(s + decodeString(-13429, -30270),
									 0,
									 decodeString(-13457, 2405)));
						builder.append( decodeString(-14289, -29846) );
					}
					builder.append( decodeString(-14292, -30811) );
				}
				builder.append( decodeString(-13446, 18294) );

				// The management heading depends on MANAGE_MENU. Each management sub-entry below
				// also checks its own permission, so a user may see the heading with only some
				// children.
				if (rights.getAccessLevel(AccessPermissions.MenuPermission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
					entry: {
						if (sVar.equals( decodeString(-13701, 12938) )) {
							builder.append( decodeString(-13780, -31954) ).append(sIndent).
									append( decodeString(-13800, -707) );
							builder.append(new HtmlLink(s + decodeString(-14332, 13871),
										 0,
										 decodeString(-13923, -24381)));
							builder.append( decodeString(-14289, -29846) );
							if (bIsHeaderCardForm) {
								break entry;
							}
						}
						builder.append( decodeString(-13780, -31954) ).append(sIndent).
										append( decodeString(-13800, -707) );
						builder.append(new HtmlLink(s + decodeString(-13405, 27443),
									 0,
									 decodeString(-13548, 29622)));
						builder.append( decodeString(-14289, -29846) );
					}
					builder.append( decodeString(-14292, -30811) );

					
					if (sVar.equals( decodeString(-13701, 12938) )) {
						if (rights.getAccessLevel(AccessPermissions.MenuPermission.CATALOG_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							builder.append( decodeString(-13446, 18294) );
							entry: {
								if (sAct.equals( decodeString(-14150, -16728) )) {
									builder.append( decodeString(-13780, -31954) ).append(sIndent).
															append( decodeString(-13563, 10799) );
									builder.append(new HtmlLink(s + decodeString(-13705, -9209),
														 		0,
														 		decodeString(-13820, 17117) ));
									builder.append( decodeString(-14289, -29846) );
									if (bIsHeaderCardForm) {
										break entry;
									}
								}
								builder.append( decodeString(-13780, -31954) ).append(sIndent).
												append( decodeString(-13563, 10799) );
								builder.append(new HtmlLink(s + decodeString(-13469, 24965),
											 0,
											 decodeString(-13453, -10900)));
								builder.append( decodeString(-14289, -29846) );
							}
							builder.append( decodeString(-14292, -30811) );

						}
						
						if (rights.getAccessLevel(AccessPermissions.MenuPermission.EXAM_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							builder.append( decodeString(-13446, 18294) );
							entry: {
								if (sAct.equals( decodeString(-14303, -30889) )) {
									builder.append( decodeString(-13780, -31954) ).append(sIndent).
															append( decodeString(-13611, 27043) ); 
									builder.append(new HtmlLink(s + decodeString(-13775, 9320),
											 0,
											 decodeString(-13683, -12671)));
									builder.append( decodeString(-14289, -29846) );
									if (bIsHeaderCardForm) {
										break entry;
									}
								}
								builder.append( decodeString(-13780, -31954) ).append(sIndent).
															append( decodeString(-13611, 27043) ); 
								builder.append(new HtmlLink(s + decodeString(-13559, -16345),
											 0,
											 decodeString(-13423, -29090)));
								builder.append( decodeString(-14289, -29846) );
							}
							builder.append( decodeString(-14292, -30811) );

						}
						
						if (rights.getAccessLevel(AccessPermissions.MenuPermission.USER_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							builder.append( decodeString(-13446, 18294) );
							entry: {
								if (sAct.equals( decodeString(-14119, 32693) )) {
									builder.append( decodeString(-13780, -31954) ).append(sIndent).
															append( decodeString(-14114, -13358) );
									builder.append(new HtmlLink(s + decodeString(-13464, 23175),
										 0,
										 decodeString(-13646, -30894)));
									builder.append( decodeString(-14289, -29846) );
									if (bIsHeaderCardForm) {
										break entry;
									}
								}
								builder.append( decodeString(-13780, -31954) ).append(sIndent).
															append( decodeString(-14114, -13358) );
								builder.append(new HtmlLink(s + decodeString(-13584, -19321),
											 0,
											 decodeString(-13588, 26458)));
								builder.append( decodeString(-14289, -29846) );
							}
							builder.append( decodeString(-14292, -30811) );

						}
						
						if (rights.getAccessLevel(AccessPermissions.MenuPermission.NEWS_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							builder.append( decodeString(-13446, 18294) );
							entry: {
								if (sAct.equals( decodeString(-13483, -24505) )) {
									builder.append( decodeString(-13780, -31954) ).append(sIndent).
															append( decodeString(-13604, -27851) );
									builder.append(new HtmlLink(s + decodeString(-13322, 21866),
										 0,
										 decodeString(-13620, 23848)));
									builder.append( decodeString(-14289, -29846) );
									if (bIsHeaderCardForm) {
										break entry;
									}
								}
								builder.append( decodeString(-13780, -31954) ).append(sIndent).
															append( decodeString(-13604, -27851) );
								builder.append(new HtmlLink(s + decodeString(-13407, -32368),
											 0,
											 decodeString(-13394, -23730)));
								builder.append( decodeString(-14289, -29846) );
							}
							builder.append( decodeString(-14292, -30811) );

						}
						
						if (rights.getAccessLevel(AccessPermissions.MenuPermission.COMMUNITY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							builder.append( decodeString(-13446, 18294) );
							entry: {
								if (sAct.equals( decodeString(-13651, -19168) )) {
									builder.append( decodeString(-13780, -31954) ).append(sIndent).
															append( decodeString(-14296, 8586) );
									builder.append(new HtmlLink(s + decodeString(-13317, -30927),
										 0,
										 decodeString(-14151, -8311)));
									builder.append( decodeString(-14289, -29846) );
									if (bIsHeaderCardForm) {
										break entry;
									}
								}
								builder.append( decodeString(-13780, -31954) ).append(sIndent).
															append( decodeString(-14296, 8586) );
								builder.append(new HtmlLink(s + decodeString(-14209, 18723),
											 0,
											 decodeString(-14258, 19149)));
								builder.append( decodeString(-14289, -29846) );
							}
							builder.append( decodeString(-14292, -30811) );

						}
	
						if (rights.getAccessLevel(AccessPermissions.MenuPermission.REPORT_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							builder.append( decodeString(-13446, 18294) );
							entry: {
								if (sAct.equals( decodeString(-13534, 4076) )) {
									builder.append( decodeString(-13780, -31954) ).append(sIndent).
															append( decodeString(-14259, -9568) );
									builder.append(new HtmlLink(s + decodeString(-13715, 1903),
											 0,
											 decodeString(-13508, 1039)));
									builder.append( decodeString(-14289, -29846) );
									if (bIsHeaderCardForm) {
										break entry;
									}
								}
								builder.append( decodeString(-13780, -31954) ).append(sIndent).
															append( decodeString(-14259, -9568) );
								builder.append(new HtmlLink(s + decodeString(-13728, 32109),
											 0,
											 decodeString(-13772, 30949)));
								builder.append( decodeString(-14289, -29846) );
							}
							builder.append( decodeString(-14292, -30811) );

						}
	
						if (rights.getAccessLevel(AccessPermissions.MenuPermission.COMPETENCY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							builder.append( decodeString(-13446, 18294) );
							entry: {
								if (sAct.equals( decodeString(-14097, -32621) )) {
									builder.append( decodeString(-13780, -31954) ).append(sIndent).
															append( decodeString(-14276, 1260) );
									builder.append(new HtmlLink(s + decodeString(-13330, -10573),
										 0,
										 decodeString(-14188, -8528)));
									builder.append( decodeString(-14289, -29846) );
									if (bIsHeaderCardForm) {
										break entry;
									}
								}
								builder.append( decodeString(-13780, -31954) ).append(sIndent).
															append( decodeString(-14276, 1260) );
								builder.append(new HtmlLink(s + decodeString(-13510, -18083),
											 0,
											 decodeString(-14260, 16069)));
								builder.append( decodeString(-14289, -29846) );
							}
							builder.append( decodeString(-14292, -30811) );

						}
						
						// In this entry the label wraps the permission check. `break entry` here
						// also skips the rest of the permission branch, and no closing fragment
						// follows this block.
						entry: {
							if (rights.getAccessLevel(AccessPermissions.MenuPermission.REPOSITORY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
								builder.append( decodeString(-13446, 18294) );
		
								if (sAct.equals( decodeString(-14109, 19250) )) {
									builder.append( decodeString(-13780, -31954) ).append(sIndent).
										append( decodeString(-14264, 21456) ).
										append( decodeString(-13727, -30912) ).append(sIndent).
										append( decodeString(-13782, -32582) ).append( decodeString(-13385, 27949) );
									builder.append(new HtmlLink(s + decodeString(-14331, 21954),
										 0,
										 decodeString(-13506, -5923)));
									builder.append( decodeString(-14289, -29846) );
									if (bIsHeaderCardForm) {
										break entry;
									}
								}
								builder.append( decodeString(-13780, -31954) ).append(sIndent).
									append( decodeString(-14264, 21456) ).
									append( decodeString(-13727, -30912) ).append(sIndent).
									append( decodeString(-13782, -32582) ).append( decodeString(-13385, 27949) );
								builder.append(new HtmlLink(s + decodeString(-14127, -30015),
									 0,
									 decodeString(-13947, -23325)));
								builder.append( decodeString(-14289, -29846) );
							}
						}
						
						if (rights.getAccessLevel(AccessPermissions.MenuPermission.SYSTEM_ADMINISTRATION.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							builder.append( decodeString(-13446, 18294) );
							entry: {
								if (sAct.equals( decodeString(-13542, -14123) )) {
									builder.append( decodeString(-13780, -31954) ).append(sIndent).
										append( decodeString(-13796, -17159) );
									builder.append(new HtmlLink(s + decodeString(-13940, -8304),
										 0,
										 decodeString(-14098, -13913)));
									builder.append( decodeString(-14289, -29846) );
									if (bIsHeaderCardForm) {
										break entry;
									}
								}
								builder.append( decodeString(-13780, -31954) ).append(sIndent).
									append( decodeString(-13796, -17159) );
								builder.append(new HtmlLink(s + decodeString(-13601, 21126),
											 0,
											 decodeString(-13632, 32325)));
								builder.append( decodeString(-14289, -29846) );
							}
							builder.append( decodeString(-14292, -30811) );

						}
						
					} 
				}
				
				builder.append( decodeString(-14292, -30811) );
			
				builder.append( decodeString(-14116, 16685) );

				entry: {
					if (sVar.equals( decodeString(-14144, 3798) )) {
						// The session URL is built per request and placed inside the entry markup,
						// so this entry's output differs between sessions.
						builder.append( decodeString(-13780, -31954) ).append(sIndent).
								append( decodeString(-13718, -14212) ).append( context.getUrlHelper().getSessionUrl(session, context) );
						builder.append( decodeString(-13488, -5674) ) .
								append( decodeString(-14242, -3905 ) );
						builder.append(new HtmlLink(s + decodeString(-13695, -14083),
												 0,
												 decodeString(-13381, -5732)));
						builder.append( decodeString(-14289, -29846) );
						if (bIsHeaderCardForm) {
							break entry;
						}
					}
					builder.append( decodeString(-13780, -31954) ).append(sIndent).
										append( decodeString(-13718, -14212) ).append( context.getUrlHelper().getSessionUrl(session, context) );
					builder.append( decodeString(-13488, -5674) ) .
							append( decodeString(-14242, -3905 ) );
					builder.append(new HtmlLink(s + decodeString(-13363, -18337),
								 0, 
								 decodeString(-13610, 9031)));
					builder.append( decodeString(-14289, -29846) );
				}
				builder.append( decodeString(-14292, -30811) );
				
				builder.append( decodeString(-13446, 18294));

				entry: {
					if (sVar.equals( decodeString(-13756, 14925) )) {
						// The page's form fields are encoded into the entry markup here, so the
						// output depends on the current page state.
						builder.append( decodeString(-13370, -4188) ).append( FormFields.encode(page) ).append("");
						builder.append(new HtmlLink(s + decodeString(-14102, 18541),
									 0,
									 decodeString(-13494, -28368)));
						builder.append( decodeString(-14289, -29846) );
						if (bIsHeaderCardForm) {
							break entry;
						}
					}
					builder.append( decodeString(-13780, -31954) ).append( FormFields.encode(page) ).append("\"");
					builder.append(new HtmlLink(s + decodeString(-13594, -32097),
								 0,
								 decodeString(-14089, -19500)));
					builder.append( decodeString(-14289, -29846) );
				}
				builder.append( decodeString(-14292, -30811) );

				builder.append( decodeString(-13446, 18294) );
				section: {
					// Both conditions must hold: the option must be enabled and the configured
					// mode must equal the decoded constant. If either fails, control goes straight
					// to the entry block below.
					if (context.getConfig().getOptions().isEnabled()
							&& decodeString(-13679, -5119).equals(context.getConfig().getMode())) {
						builder.append( decodeString(-13929, -20220) ).append("");
						builder.append(new HtmlLink(s + decodeString(-13663, -3319),
									 0,
									 decodeString(-13734, -29207)));
						builder.append( decodeString(-14289, -29846) );
						builder.append( decodeString(-14292, -30811) );
						builder.append( decodeString(-13376, 7408) ).append( decodeString(-13641, 3278) ).append( decodeString(-14227, -148) );
						builder.append(new HtmlLink(s + decodeString(-13921, -5208),
									 0,
									 decodeString(-13356, -31382)));
						builder.append( decodeString(-14289, -29846) );
						builder.append( decodeString(-14292, -30811) );
						// When the header card flag is set, this break leaves the whole section,
						// so the entry block below and the closing fragment at the end of the
						// section are not written after the two configuration-driven links.
						if (bIsHeaderCardForm) {
							break section;
						}
					}
					entry: {
						if (sVar.equals( decodeString(-14255, -21079) )) {
							builder.append( decodeString(-13693, 6392) ).append( decodeString(-13641, 3278) ).append( decodeString(-14227, -148) );
							builder.append(new HtmlLink(s + decodeString(-13476, -30832),
										 0,
										 decodeString(-13503, 13890)));
							builder.append( decodeString(-14289, -29846) );
							if (bIsHeaderCardForm) {
								break entry;
							}
						}
						builder.append( decodeString(-13693, 6392) ).append( decodeString(-13641, 3278) ).append( decodeString(-14227, -148) );
						builder.append(new HtmlLink(s + decodeString(-13706, -4622),
									 0,
									 decodeString(-13936, -768)));
						builder.append( decodeString(-14289, -29846) );
					}
					builder.append( decodeString(-14292, -30811) );
				}

				builder.append( decodeString(-13455, -8045) );
				builder.append(new HtmlLink(s + decodeString(-14250, -20956),
							 0,
							 decodeString(-13943, 4906)));
				builder.append( decodeString(-14292, -30811) );
				builder.append( decodeString(-14158, 32659) );
				builder.append( decodeString(-13562, -16300) );
				builder.append( decodeString(-13562, -16300) );
				// The hidden form is appended after the menu has closed, so it sits outside the
				// list markup.
				appendHiddenForm(builder, decodeString(-13560, -28916), page);
									
				// Only one mode exists, so this break keeps the case from reaching `default`.
				// Adding a mode means adding a case above.
				break;
			default:
				break;
		}
	}
	
}
