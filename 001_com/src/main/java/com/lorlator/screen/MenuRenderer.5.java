package com.lorlator.screen;

import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.InstructorMenuItem;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.RequestParams;
import com.lorlator.util.Validate;
import com.lorlator.view.PageContext;
import com.lorlator.view.link.ColoredLink;

import javax.servlet.http.HttpServletRequest;

/**
 * Renderer for application menus.
 *
 */
public final class MenuRenderer {

	public static final int DEFAULT_CAPACITY = 100;
	public static final int MAX_CAPACITY = 100;

    /**
	 * Render the application menu bar.
	 *
	 * @param s the output
	 * @param userSession the current user session
	 * @param typeOfMenuBar the type of menu bar; only type 4 produces output
	 * @param request the current HttpServletRequest
	 * @param contextManager the {@link ContextManager}
	 * @param pageContext the current {@link PageContext}
	 */
    public static final void renderMenuBar(
    	    final StringBuilder s,
    		final UserSession userSession,
    		final int typeOfMenuBar,
    		final HttpServletRequest request,
    		final ContextManager contextManager,
    		final PageContext pageContext) {
	    
	    // The labels are only checked for null. When they are present, a matching entry is written
	    // once, in its selected form. When they are null, a matching entry is written twice: first
	    // selected, then plain.
	    String[] trail = Layout.getLabels();
	    	    
		final String contextUri = contextManager.getUrlResolver().resolveBase(userSession.getSettings(), "");
		// This final copy of the labels is what every entry block tests before breaking out.
		// Reassigning trail later has no effect on the blocks.
		final String[] trailC = trail;
		final AccessRights personRights = userSession.getAccessRights();
		
		// If the request has no such parameter, this defaults to "0". Each entry test calls equals
		// on this value, so it is never null here.
		final String cat = RequestParams.getParameter(decodeText(-17506, 25291), request, "0");
		// This also defaults to "0". Subcategory entries are written only inside their category's
		// branch, so this value is compared only when that category is selected.
		final String subcat = RequestParams.getParameter(decodeText(-17781, 21164), request, "0");
		final String menuFamily = contextManager.getMenuFamily();

		// Each entry is written in its selected form when the category or subcategory matches;
		// the plain form follows when it does not match or when no labels are present.
		switch (typeOfMenuBar) {
		
			// Every other menu bar type falls through to default and appends nothing to s.
			case 4:
			{
				s.append(decodeText(-17632, -7610));
				
				s.append(decodeText(-17991, 20916));
				// This home value is built into both forms of the first entry, so both forms carry
				// the same link target.
				final String xTxConfiguration = userSession.getSettings().getHomeTx();
				// This pattern repeats for every entry below. If the category matches, the
				// selected form is written. Breaking out of the label skips the plain form, but
				// only when labels are present. Otherwise control falls through and the plain form
				// is written as well.
				item: {
					if (cat.equals(decodeText(-17415, 4198))) {
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18025, 2783) + xTxConfiguration + decodeText(-17584, 3663));
						s.append(new ColoredLink(contextUri + decodeText(-18114, -11860), 0, decodeText(-17579, 1208)));
						s.append(decodeText(-17592, -26295));
						if (trailC != null) {
							// A labelled break leaves only this block. The closing append after
							// the block still runs, so every opening append is always matched by a
							// close.
							break item;
						}
					}
					s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18025, 2783) + xTxConfiguration + decodeText(-17584, 3663));
					s.append(new ColoredLink(contextUri + decodeText(-18063, -23752), 0, decodeText(-18112, -24103)));
					s.append(decodeText(-17592, -26295));
				}
				s.append(decodeText(-17772, 24660));
				
				s.append(decodeText(-17991, 20916));
				item: {
					if (cat.equals(decodeText(-17806, 23738))) {
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17636, -722));
						s.append(new ColoredLink(contextUri + decodeText(-18357, -19693), 0, decodeText(-17614, -1703)));
						s.append(decodeText(-17592, -26295));
						if (trailC != null) {
							break item;
						}
					}
					s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17636, -722));
					s.append(new ColoredLink(contextUri + decodeText(-17553, 9120), 0, decodeText(-17921, -26159)));
					s.append(decodeText(-17592, -26295));
				}
				s.append(decodeText(-17772, 24660));

				// Subcategory entries for this category are written only when it is the current
				// category. They sit between its entry and the next top-level entry.
				if (cat.equals(decodeText(-17806, 23738))) {
				
					s.append(decodeText(-17991, 20916));
					item: {
						if (subcat.equals(decodeText(-17877, -17609))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17886, -7611));
							s.append(new ColoredLink(contextUri + decodeText(-17966, 20357), 0, decodeText(-18345, 9411)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17886, -7611));
						s.append(new ColoredLink(contextUri + decodeText(-17997, 29363), 0, decodeText(-18341, -17630)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
					
					s.append(decodeText(-17991, 20916));
					item: {
						if (subcat.equals(decodeText(-17608, 10655))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17668, 11115));
							s.append(new ColoredLink(contextUri + decodeText(-17770, 25405), 0, decodeText(-17913, -21575)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17668, 11115));
						s.append(new ColoredLink(contextUri + decodeText(-18134, 14406), decodeText(-17573, 13714)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
					
					s.append(decodeText(-17991, 20916));
					item: {
						if (subcat.equals(decodeText(-17649, 12354))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17652, 4951));
							s.append(new ColoredLink(contextUri + decodeText(-18043, -5722), decodeText(-17914, -11225)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17652, 4951));
						s.append(new ColoredLink(contextUri + decodeText(-17493, -2792), 0, decodeText(-17721, -4361)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));

					// Permission checks compare the numeric level against the ordinal of
					// NO_ACCESS. Any level above that ordinal shows the entry. This relies on the
					// levels being numbered the same way as the enum.
					if (personRights.getLevel(Permissions.AccessRight.PERSONAL_CALENDAR.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
						s.append(decodeText(-17991, 20916));
						item: {
							if (subcat.equals(decodeText(-17876, 11839))) {
								s.append(decodeText(-17795, -2471)).
								append(menuFamily).
								append(decodeText(-18354, 16369));
								s.append(new ColoredLink(contextUri + decodeText(-17712, 30170), 0, decodeText(-18152, -28211)));
								s.append(decodeText(-17592, -26295));
								if (trailC != null) {
									break item;
								}
							}
							s.append(decodeText(-17795, -2471)).
							append(menuFamily).
							append(decodeText(-18354, 16369));
							s.append(new ColoredLink(contextUri + decodeText(-18080, -31727), 0, decodeText(-17621, 17866)));
							s.append(decodeText(-17592, -26295));
						}
						s.append(decodeText(-17772, 24660));
					}

					s.append(decodeText(-17991, 20916));
					item: {
						if (subcat.equals(decodeText(-17589, 16448))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17433, 5450));
							s.append(new ColoredLink(contextUri + decodeText(-17828, -13385), 0, decodeText(-17503, 11058)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17433, 5450));
						s.append(new ColoredLink(contextUri + decodeText(-17956, -19788), 0, decodeText(-17952, -2166)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
					
					s.append(decodeText(-17991, 20916));
					item: {
						if (subcat.equals(decodeText(-17890, -31125))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18092, 19589));
							s.append(new ColoredLink(contextUri + decodeText(-17711, -9222), 0, decodeText(-18348, -17304)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18092, 19589));
						s.append(new ColoredLink(contextUri + decodeText(-17832, 26898), 0, decodeText(-17508, -9741)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
					
					s.append(decodeText(-17991, 20916));
					item: {
						if (subcat.equals(decodeText(-17839, 5365))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17600, 5037));
							s.append(new ColoredLink(contextUri + decodeText(-17908, 17669), 0, decodeText(-17574, 12493)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17600, 5037));
						s.append(new ColoredLink(contextUri + decodeText(-17999, 26960), 0, decodeText(-18133, -14495)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
					
				}
				
				// menuFamily is appended twice in this entry's markup. Both the selected and the
				// plain form must keep the same sequence of appends.
				s.append(decodeText(-17991, 20916));
				item: {
					if (cat.equals(decodeText(-17449, 32765))) {
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18050, -30079)).
							append(menuFamily).append(decodeText(-17821, 31470)).append(decodeText(-17548, -8388));
						s.append(new ColoredLink(contextUri + decodeText(-17936, -14383), 0, decodeText(-18137, -11807)));
						s.append(decodeText(-17592, -26295));
						if (trailC != null) {
							break item;
						}
					}
					s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18050, -30079)).
						append(menuFamily).append(decodeText(-17821, 31470)).append(decodeText(-17548, -8388));
					s.append(new ColoredLink(contextUri + decodeText(-17645, -28405), 0, decodeText(-17604, -21929)));
					s.append(decodeText(-17592, -26295));
				}
				s.append(decodeText(-17772, 24660));	
				
				s.append(decodeText(-17618, 3291));
				item: {
					if (cat.equals(decodeText(-18098, 29459))) {
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18124, 20231)).
						append(menuFamily).append(decodeText(-17872, 5351)).append(decodeText(-17869, 1886));
						s.append(new ColoredLink(contextUri + decodeText(-17700, 21868), 0, decodeText(-18145, -1843)));
						s.append(decodeText(-17592, -26295));
						if (trailC != null) {
							break item;
						}
					}
					s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18124, 20231)).
					append(menuFamily).append(decodeText(-17872, 5351)).append(decodeText(-17869, 1886));
					s.append(new ColoredLink(contextUri + decodeText(-17843, 15393), 0, decodeText(-17481, 18683)));
					s.append(decodeText(-17592, -26295));
				}
				s.append(decodeText(-17772, 24660));	
				
				s.append(decodeText(-17820, 22149));
				item: {
					if (cat.equals(decodeText(-17941, -14651))) {
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18158, -27970));
						s.append(new ColoredLink(contextUri + decodeText(-17555, 24698), 0, decodeText(-17413, -3486)));
						s.append(decodeText(-17592, -26295));
						if (trailC != null) {
							break item;
						}
					}
					s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18158, -27970));
					s.append(new ColoredLink(contextUri + decodeText(-17694, -10854), 0, decodeText(-17889, -15395)));
					s.append(decodeText(-17592, -26295));
				}
				s.append(decodeText(-17772, 24660));
				
				// This is the subcategory group for this category. It is built the same way as the
				// group above.
				if (cat.equals(decodeText(-17941, -14651))) {
					
					s.append(decodeText(-17991, 20916));
					item: {
						if (subcat.equals(decodeText(-17444, -25067))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18062, 28258));
							s.append(new ColoredLink(contextUri + decodeText(-17748, -9737), 0, decodeText(-17594, 14045)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18062, 28258));
						s.append(new ColoredLink(contextUri + decodeText(-17482, -5277), 0, decodeText(-17560, -775)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
					
					// Restricted sessions never see this subentry, whatever the current
					// subcategory is.
					if (!userSession.isRestricted()) {
						s.append(decodeText(-17991, 20916));
						item: {
							if (subcat.equals(decodeText(-18007, -1365))) {
								s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17815, 3726));
								s.append(new ColoredLink(contextUri + decodeText(-17971, -155), 0, decodeText(-17996, -7182)));
								s.append(decodeText(-17592, -26295));
								if (trailC != null) {
									break item;
								}
							}
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17815, 3726));
							s.append(new ColoredLink(contextUri + decodeText(-17848, -3338), 0, decodeText(-17667, 10888)));
							s.append(decodeText(-17592, -26295));
						}
						s.append(decodeText(-17772, 24660));
					}
					
				}

				// The whole review section, including its top-level entry, needs this right. The
				// subentries below each need a further right of their own.
				if (personRights.getLevel(Permissions.AccessRight.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {

					s.append(decodeText(-17618, 3291));
					item: {
						if (cat.equals(decodeText(-17847, 16728))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17569, 16062));
							s.append(new ColoredLink(contextUri + decodeText(-18001, 27921), 0, decodeText(-17680, -12387)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17569, 16062));
						s.append(new ColoredLink(contextUri + decodeText(-18045, -1271), 0, decodeText(-17791, -11988)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));

					// Each review subentry is shown only when the review category is current and
					// the user has that subentry's specific right. The checks are independent, so
					// any subset of subentries can appear.
					if (cat.equals(decodeText(-17847, 16728))) {

						if (personRights.getLevel(Permissions.AccessRight.ORGANIZATION_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17991, 20916));
							item: {
								if (subcat.equals(decodeText(-17562, -4258))) {
									s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17831, 24588));
									s.append(new ColoredLink(contextUri + decodeText(-17673, -1036), 0, decodeText(-18071, 25289)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17831, 24588));
								s.append(new ColoredLink(contextUri + decodeText(-17538, -9467), 0, decodeText(-17950, 5787)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}
						
						if (personRights.getLevel(Permissions.AccessRight.GROUP_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17991, 20916));
							item: {
								if (subcat.equals(decodeText(-17759, 17376))) {
									s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17860, 9529));
									s.append(new ColoredLink(contextUri + decodeText(-18094, 12132), 0, decodeText(-17653, -27527)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17860, 9529));
								s.append(new ColoredLink(contextUri + decodeText(-17631, 12588), 0, decodeText(-18040, -3818)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}

						if (personRights.getLevel(Permissions.AccessRight.DIRECT_APPRAISER_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17991, 20916));
							item: {
								if (subcat.equals(decodeText(-18011, 17004))) {
									s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17588, -28673));
									s.append(new ColoredLink(contextUri + decodeText(-17511, -23972), 0, decodeText(-17777, -25)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17588, -28673));
								s.append(new ColoredLink(contextUri + decodeText(-18015, -3484), 0, decodeText(-17753, -29144)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}

						if (personRights.getLevel(Permissions.AccessRight.ENROLLMENT_APPROVAL.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17991, 20916));
							item: {
								if (subcat.equals(decodeText(-17459, -26881))) {
									s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17870, -30369));
									s.append(new ColoredLink(contextUri + decodeText(-17826, -1987), 0, decodeText(-18067, 30334)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17870, -30369));
								s.append(new ColoredLink(contextUri + decodeText(-18021, -23215), 0, decodeText(-18044, -22260)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}
					
						// This subentry needs two things: the instructor right, and a positive
						// availability check against the service context. The right is tested
						// first.
						if (personRights.getLevel(Permissions.AccessRight.INSTRUCTOR.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							if (InstructorMenuItem.isAvailable(userSession, contextManager.getServiceContext())) {
								s.append(decodeText(-17991, 20916));
								item: {
									if (subcat.equals(decodeText(-17834, -29676))) {
										s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18103, 31859));
										s.append(new ColoredLink(contextUri + decodeText(-17842, 31907), 0, decodeText(-17928, -10537)));
										s.append(decodeText(-17592, -26295));
										if (trailC != null) {
											break item;
										}
									}
									s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18103, 31859));
									s.append(new ColoredLink(contextUri + decodeText(-17476, -8922), 0, decodeText(-18155, 24499)));
									s.append(decodeText(-17592, -26295));
								}
								s.append(decodeText(-17772, 24660));
							}
						}
					
					}
					
				}

				String xv = null;
				if (!Validate.isBlank(xv)) {
					s.append(decodeText(-17618, 3291));
					item: {
						if (cat.equals(decodeText(-18087, -14539))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18109, -2273) + xv + decodeText(-17868, -27110)).
								append(decodeText(-17726, 29938));
							s.append(new ColoredLink(contextUri + decodeText(-17677, 13631), 0, decodeText(-18052, -18863)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-18109, -2273) + xv + decodeText(-17868, -27110)).
							append(decodeText(-17726, 29938));
						s.append(new ColoredLink(contextUri + decodeText(-17879, -26801), 0, decodeText(-17420, -26062)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));

				}
				
				// This opening is appended before the manage-right check. Its matching close comes
				// after the whole manage section, so the pair is written even for users who lack
				// the right.
				s.append(decodeText(-17618, 3291));
				if (personRights.getLevel(Permissions.AccessRight.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
					
					// The manage entry and its subentries are written only for users whose manage
					// level is above NO_ACCESS.
					item: {
						if (cat.equals(decodeText(-18143, -6837))) {
							s.append(decodeText(-17795, -2471)).append(menuFamily).
								append(decodeText(-17975, -15196));
							s.append(new ColoredLink(contextUri + decodeText(-18012, 6106), 0, decodeText(-17537, -32252)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break item;
							}
						}
						s.append(decodeText(-17795, -2471)).append(menuFamily).
							append(decodeText(-17975, -15196));
						s.append(new ColoredLink(contextUri + decodeText(-18337, 804), 0, decodeText(-18072, -27859)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
					
					// Each manager subentry is gated by its own right. It is shown only while the
					// manage category is current.
					if (cat.equals(decodeText(-18143, -6837))) {
						
						if (personRights.getLevel(Permissions.AccessRight.CATALOG_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-17698, 12824))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17558, -1122));
									s.append(new ColoredLink(contextUri + decodeText(-17656, 21321), 0, decodeText(-18343, 412)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17558, -1122));
								s.append(new ColoredLink(contextUri + decodeText(-17779, 16422), 0, decodeText(-17439, 28364)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}

						if (personRights.getLevel(Permissions.AccessRight.EXAM_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-17900, -694))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17947, -10314));
									s.append(new ColoredLink(contextUri + decodeText(-17479, -11870), 0, decodeText(-17582, -21977)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17947, -10314));
								s.append(new ColoredLink(contextUri + decodeText(-17610, -30480), 0, decodeText(-17955, -20162)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
						}
						
						if (personRights.getLevel(Permissions.AccessRight.USER_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-17968, -25050))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17509, -7802));
									s.append(new ColoredLink(contextUri + decodeText(-17989, 2504), 0, decodeText(-17825, -5201)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17509, -7802));
								s.append(new ColoredLink(contextUri + decodeText(-17884, -7250), 0, decodeText(-17670, 5390)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}
						
						if (personRights.getLevel(Permissions.AccessRight.NEWS_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-18113, -22734))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17640, 16116));
									s.append(new ColoredLink(contextUri + decodeText(-18154, -4837), 0, decodeText(-17856, -11518)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17640, 16116));
								s.append(new ColoredLink(contextUri + decodeText(-18004, 4978), 0, decodeText(-17785, -6688)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}
						
						if (personRights.getLevel(Permissions.AccessRight.COMMUNITY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-17896, -1344))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-18010, -11858));
									s.append(new ColoredLink(contextUri + decodeText(-17873, -27333), 0, decodeText(-18085, 5837)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-18010, -11858));
								s.append(new ColoredLink(contextUri + decodeText(-17819, -20317), 0, decodeText(-18340, 28342)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}
						
						if (personRights.getLevel(Permissions.AccessRight.REPORT_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-17563, -23489))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17724, -78));
									s.append(new ColoredLink(contextUri + decodeText(-17948, 18172), 0, decodeText(-17974, -15295)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17724, -78));
								s.append(new ColoredLink(contextUri + decodeText(-17489, -16685), 0, decodeText(-18061, -30571)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						} 

						if (personRights.getLevel(Permissions.AccessRight.COMPETENCY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-17674, 4297))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17833, 484));
									s.append(new ColoredLink(contextUri + decodeText(-17722, 4728), 0, decodeText(-17427, 1407)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17833, 484));
								s.append(new ColoredLink(contextUri + decodeText(-17973, 31683), 0, decodeText(-17690, -10436)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
							
						}

						// Here the label encloses the permission check, which is the reverse of
						// the other entries. The break therefore skips only the plain form, just
						// as it does elsewhere.
						item: {
							if (personRights.getLevel(Permissions.AccessRight.REPOSITORY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
								
								s.append(decodeText(-17618, 3291));
								if (subcat.equals(decodeText(-17411, -28009))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17424, 20843)).
										append(decodeText(-17434, 22615)).
										append(menuFamily).
										append(decodeText(-17732, -17731)).
										append(decodeText(-17869, 1886));
									s.append(new ColoredLink(contextUri + decodeText(-18161, -31290), 0, decodeText(-17688, -28316)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17424, 20843)).
									append(decodeText(-17434, 22615)).
									append(menuFamily).
									append(decodeText(-17732, -17731)).
									append(decodeText(-17869, 1886));
								s.append(new ColoredLink(contextUri + decodeText(-18069, 31444), 0, decodeText(-17940, 21628)));
								s.append(decodeText(-17592, -26295));
								
							}
						}

						if (personRights.getLevel(Permissions.AccessRight.SYSTEM_ADMINISTRATION.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
							
							s.append(decodeText(-17618, 3291));
							item: {
								if (subcat.equals(decodeText(-17689, -11701))) {
									s.append(decodeText(-17795, -2471)).
										append(menuFamily).
										append(decodeText(-17919, 23148));
									s.append(new ColoredLink(contextUri + decodeText(-17516, 21765), 0, decodeText(-17771, 8709)));
									s.append(decodeText(-17592, -26295));
									if (trailC != null) {
										break item;
									}
								}
								s.append(decodeText(-17795, -2471)).
									append(menuFamily).
									append(decodeText(-17919, 23148));
								s.append(new ColoredLink(contextUri + decodeText(-17587, -7175), 0, decodeText(-17734, -11173)));
								s.append(decodeText(-17592, -26295));
							}
							s.append(decodeText(-17772, 24660));
						}
						
					}

				}
				
				// This closes the opening that was written before the manage-right check.
				s.append(decodeText(-17772, 24660));

				s.append(decodeText(-17991, 20916));
				item: {
					if (cat.equals(decodeText(-17899, 25557))) {
						// The user path is resolved twice when the entry matches and labels are
						// null, once for each form. Both forms call the same resolver with the
						// same arguments.
						s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17484, -31952) + contextManager.getUrlResolver().resolveUserPath(userSession, contextManager) + decodeText(-17507, 14345)).append(decodeText(-18138, -303));
						s.append(new ColoredLink(contextUri + decodeText(-18165, 29693), 0, decodeText(-17977, 1950)));
						s.append(decodeText(-17592, -26295));
						if (trailC != null) {
							break item;
						}
					}
					s.append(decodeText(-17795, -2471)).append(menuFamily).append(decodeText(-17484, -31952) + contextManager.getUrlResolver().resolveUserPath(userSession, contextManager) + decodeText(-17507, 14345)).append(decodeText(-18138, -303));
					s.append(new ColoredLink(contextUri + decodeText(-17867, -7436), 0, decodeText(-17953, -2241)));
					s.append(decodeText(-17592, -26295));
				}
				s.append(decodeText(-17772, 24660));
				
				// In this entry, the selected and plain forms begin with different prefixes. The
				// page context is rendered into both of them.
				s.append(decodeText(-17618, 3291));
				item: {
					if (cat.equals(decodeText(-18078, -26833))) {
						s.append(decodeText(-17926, 9130)).append(HtmlUtil.render(pageContext)).append("");
						s.append(new ColoredLink(contextUri + decodeText(-17416, 5049), 0, decodeText(-17485, 25296)));
						s.append(decodeText(-17592, -26295));
						if (trailC != null) {
							break item;
						}
					}
					s.append(decodeText(-17795, -2471)).append(HtmlUtil.render(pageContext)).append("\"");
					s.append(new ColoredLink(contextUri + decodeText(-17905, 80), 0, decodeText(-17829, 1307)));
					s.append(decodeText(-17592, -26295));
				}
				s.append(decodeText(-17772, 24660));
				
				s.append(decodeText(-17618, 3291));
				item: {
					// This branch runs only when the feature switch is enabled and the configured
					// variant equals this literal. It writes two complete entries, each with its
					// own closing append.
					if (contextManager.getSystemConfig().getFeatures().isEnabled() && decodeText(-17669, 31165).equals(contextManager.getSystemConfig().getVariant())) {
						
						s.append(decodeText(-17686, 4958)).append("");
						s.append(new ColoredLink(contextUri + decodeText(-17865, 72), 0, decodeText(-17641, -3759)));
						s.append(decodeText(-17592, -26295));
						s.append(decodeText(-17772, 24660));
						
						s.append(decodeText(-17599, -29590)).
							append(decodeText(-17701, 14581)).append(decodeText(-17520, -26523));
						s.append(new ColoredLink(contextUri + decodeText(-17440, 23120), 0, decodeText(-17802, -30461)));
						s.append(decodeText(-17592, -26295));
						s.append(decodeText(-17772, 24660));
						// When labels are present, this break leaves the outer block. That skips
						// the inner entry block and its closing append, so the two entries above
						// are the only output of this section.
						if (trailC != null) {
							break item;
						}
					}
					// The inner label lets the category match skip only the plain form, while the
					// closing append after it still runs. If labels are null and the feature
					// branch ran, the feature entries are followed by this entry as well.
					entry: {
						if (cat.equals(decodeText(-17627, -14061))) {
							s.append(decodeText(-18066, -20475)).append(decodeText(-17701, 14581)).append(decodeText(-17520, -26523));
							s.append(new ColoredLink(contextUri + decodeText(-17983, 1558), 0, decodeText(-17767, -7922)));
							s.append(decodeText(-17592, -26295));
							if (trailC != null) {
								break entry;
							}
						}
						s.append(decodeText(-18066, -20475)).append(decodeText(-17701, 14581)).append(decodeText(-17520, -26523));
						s.append(new ColoredLink(contextUri + decodeText(-17533, 15623), 0, decodeText(-17601, 8292)));
						s.append(decodeText(-17592, -26295));
					}
					s.append(decodeText(-17772, 24660));
				}
				
				// This last link is written the same way whatever the category, subcategory or
				// rights.
				s.append(decodeText(-17864, 9522));
				s.append(new ColoredLink(contextUri + decodeText(-18349, -32719), 0, decodeText(-17612, -3188)));
				s.append(decodeText(-17772, 24660));
				
				s.append(decodeText(-17497, 40));
				// The same fragment is appended twice on purpose. Both copies come before the
				// hidden form.
				s.append(decodeText(-17718, -16382));
				s.append(decodeText(-17718, -16382));
				// The form is appended last, after all menu markup, and only for menu bar type 4.
				appendHiddenCsrfForm(s, decodeText(-17916, -25808), pageContext);
				break;
			}
			default:
				break;
		}
	
    }

    
}
