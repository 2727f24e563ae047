package com.lorlator.screen;

import com.lorlator.appl.AccessControl;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.InstructorMenuItem;
import com.lorlator.util.HtmlFactory;
import com.lorlator.util.HtmlWriter;
import com.lorlator.view.ViewContext;
import com.lorlator.view.formflags.ContentTag;

/**
 * Renders page bodies and top menus into a StringBuilder.
 */
public final class MenuRenderer {

    /**
     * Default number of rows per page. It has the same value as ANY_VALUE but is a separate
     * constant, so one can change without the other.
     */
    public static final int     DEFAULT_PAGE_SIZE 	= 100;

    public static final int		ANY_VALUE   		= 100;


    /**
     * Appends the body of the page with the given type. Unknown types and type 0 append nothing.
     * Whenever the layout flag is non-zero, each section falls through into the next one.
     */
    public static final void appendPageBody(UserSession session, StringBuilder builder, int pageType, ContextManager context, 
    		ViewContext viewContext) {
    	// Read once per call. Zero makes every section return after its own output; any other
    	// value lets each section fall through into the next one in source order.
    	int ZERO = Layout.getFlag();
    	Info info = context.getInfo();
		decodeText(-21629, -2292);
        // Every HtmlWriter entry, link and button below builds its paths from this layout prefix,
        // so all of them resolve against the view's layout.
        String prefix = info.getLayoutPath(viewContext.getLayout(), decodeText(-22342, -11456));
        // The case order is the fall-through chain: 1, 3, 8, 5, 9, 2, 7, 4, 6. With a non-zero
        // flag, a request for type 3 also appends the bodies of 8, 5, 9, 2, 7, 4 and 6. Reordering
        // the cases changes what gets appended.
        switch (pageType) {						
        case 0: 
			return;
        case 1:
        {
			builder.append(decodeText(-21984, 6127));
			builder.append(decodeText(-21769, -25501)).append(decodeText(-21853, 15303)).append(decodeText(-21514, 29911));
			// The user display name sits between fixed fragments that open and close its markup,
			// so the fragments on either side must stay paired.
			builder.append(info.getUserDisplayName(session, context)).append(decodeText(-22055, 7836));
			builder.append(decodeText(-21769, -25501)).append(decodeText(-21629, -2292)).append(decodeText(-22104, -23977));
			builder.append(viewContext.getLogicalDomain().getName()).append(decodeText(-21765, 8113));
			builder.append(decodeText(-21769, -25501)).append(decodeText(-22168, -10903)).append(decodeText(-21959, 28905));
			builder.append(decodeText(-21716, -20507)).append(decodeText(-22224, 19833));
			builder.append(decodeText(-22346, -1896));
			builder.append(decodeText(-22217, 19699)).append(viewContext.formattedName());
			builder.append(decodeText(-21899, 22001));
			// Every body type that shows a title reads it from assignmentOrNull(). These types
			// therefore need a view context that carries an assignment.
			builder.append(context.getTextFormatter().format(viewContext.assignmentOrNull().getTitle()));
			// The hidden form goes after the title and before the closing fragment, so the markup
			// around it has to stay balanced.
			appendCsrfHiddenForm(builder, decodeText(-22107, -12892), viewContext);
			builder.append(decodeText(-21980, -5110));
			if (ZERO == 0) return;
        }
        case 3:
        {
			// Open, three entries and close must stay in this order. Each entry registers a name
			// with two prefixed paths, and the link and button appended below reuse those same
			// name and path values.
			HtmlWriter.open(builder);
        	HtmlWriter.addEntry(builder, decodeText(-21692, 31726), prefix + decodeText(-21767, -29871), prefix + decodeText(-21687, -16679));
			HtmlWriter.addEntry(builder, decodeText(-21690, -26214), prefix + decodeText(-21812, -27653), prefix + decodeText(-21801, 1222));
			HtmlWriter.addEntry(builder, decodeText(-21636, 24408), prefix + decodeText(-21661, -27052), prefix + decodeText(-21727, 20585));
			HtmlWriter.close(builder);
			builder.append(decodeText(-22182, -24113));
			builder.append(decodeText(-21658, -5738)).append(viewContext.formattedName()).append(decodeText(-21978, 21029));
			builder.append(context.getTextFormatter().format(viewContext.assignmentOrNull().getTitle()));
			builder.append(decodeText(-22005, -2291)).append(decodeText(-21671, 19707));
			builder.append(decodeText(-22022, -10199));
			// This uses the same name and path as the first registered entry. The link label joins
			// a fixed text with the logical domain name.
			HtmlFactory.appendLink(builder, decodeText(-22340, 28283), decodeText(-21692, 31726), prefix + decodeText(-21687, -16679), decodeText(-21583, 30944) + viewContext.getLogicalDomain().getName(), decodeText(-21629, -2292));
			builder.append(decodeText(-21960, -28255));
			// The button's target is "#" rather than a path. The hidden form appended right after
			// it goes in the same block.
			HtmlFactory.appendButton(builder, decodeText(-21790, -13574), decodeText(-21690, -26214), prefix + decodeText(-21801, 1222), "#", decodeText(-22168, -10903), decodeText(-22087, 11105));
			// This form uses the same argument as the form in type 1, so both body types produce
			// the same kind of hidden form.
			appendCsrfHiddenForm(builder, decodeText(-22107, -12892), viewContext);
			builder.append(decodeText(-21960, -28255));
			HtmlFactory.appendLink(builder, decodeText(-22187, -30095), decodeText(-21636, 24408), prefix + decodeText(-21727, 20585), info.getUserDisplayName(session, context), decodeText(-21853, 15303));
			builder.append(decodeText(-22260, -20094));
			builder.append(decodeText(-21983, 6713));
			if (ZERO == 0) return;
		}
        case 8:
        {
			// This header block matches types 3 and 4. Only the fragments after the shared links
			// differ, and here the title comes after the links instead of before them.
			HtmlWriter.open(builder);
        	HtmlWriter.addEntry(builder, decodeText(-21692, 31726), prefix + decodeText(-21767, -29871), prefix + decodeText(-21687, -16679));
			HtmlWriter.addEntry(builder, decodeText(-21690, -26214), prefix + decodeText(-21812, -27653), prefix + decodeText(-21801, 1222));
			HtmlWriter.addEntry(builder, decodeText(-21636, 24408), prefix + decodeText(-21661, -27052), prefix + decodeText(-21727, 20585));
			HtmlWriter.close(builder);
			builder.append(decodeText(-22182, -24113));
			builder.append(decodeText(-21695, -30553));
			builder.append(decodeText(-21854, -3378));
			HtmlFactory.appendLink(builder, decodeText(-22340, 28283), decodeText(-21692, 31726), prefix + decodeText(-21687, -16679), decodeText(-21583, 30944) + viewContext.getLogicalDomain().getName(), decodeText(-21629, -2292));
			builder.append(decodeText(-21704, 30343));
			HtmlFactory.appendButton(builder, decodeText(-21790, -13574), decodeText(-21690, -26214), prefix + decodeText(-21801, 1222), "#", decodeText(-22168, -10903), decodeText(-22087, 11105));
			appendCsrfHiddenForm(builder, decodeText(-22107, -12892), viewContext);
			builder.append(decodeText(-21704, 30343));
			HtmlFactory.appendLink(builder, decodeText(-22187, -30095), decodeText(-21636, 24408), prefix + decodeText(-21727, 20585), info.getUserDisplayName(session, context), decodeText(-21853, 15303));
			builder.append(decodeText(-22260, -20094));
			builder.append(decodeText(-21983, 6713));
			builder.append(decodeText(-21968, 446)).append(viewContext.formattedName()).append(decodeText(-21656, 31336)); 
			builder.append(context.getTextFormatter().format(viewContext.assignmentOrNull().getTitle()));
			builder.append(decodeText(-22190, 11911));
			if (ZERO == 0) return;
		}
        case 5:
        {			
			// A title-only body with no registered entries and no links.
			builder.append(decodeText(-21565, 9204));
			builder.append(decodeText(-21945, 6177)).append(viewContext.formattedName()).append(decodeText(-21719, 14998));
			builder.append(context.getTextFormatter().format(viewContext.assignmentOrNull().getTitle()));		
			builder.append(decodeText(-21980, -5110));
			if (ZERO == 0) return;
        }
        case 9:
			// This is the only body type that shows the assignment's user, formatted as name and
			// pid, rather than the title.
			builder.append(decodeText(-22250, 6101));
			builder.append(decodeText(-21695, -30553));
			builder.append(decodeText(-21660, -25209));
			builder.append(context.getUserFormatter().formatNameAndPid(viewContext.assignmentOrNull().getUser()));
			builder.append(decodeText(-21650, -4681));
			if (ZERO == 0) return;
        // Types 2 and 7 have the same structure as type 5 and differ only in their fixed
        // fragments.
        case 2:
			builder.append(decodeText(-22016, 137));
			builder.append(decodeText(-22066, 12626));
			builder.append(decodeText(-22252, -21878)).append(viewContext.formattedName()).append(decodeText(-21709, -21120));
			builder.append(context.getTextFormatter().format(viewContext.assignmentOrNull().getTitle()));
			builder.append(decodeText(-21980, -5110));
			if (ZERO == 0) return;
        case 7:
			builder.append(decodeText(-21962, 20091));
			builder.append(decodeText(-22364, -8778));
			builder.append(decodeText(-22012, -8093)).append(viewContext.formattedName()).append(decodeText(-21936, -6645));
			builder.append(context.getTextFormatter().format(viewContext.assignmentOrNull().getTitle()));		
			builder.append(decodeText(-21980, -5110));
			if (ZERO == 0) return;
        case 4:
        {
			// Same as type 8 without the trailing title block.
			HtmlWriter.open(builder);
        	HtmlWriter.addEntry(builder, decodeText(-21692, 31726), prefix + decodeText(-21767, -29871), prefix + decodeText(-21687, -16679));
			HtmlWriter.addEntry(builder, decodeText(-21690, -26214), prefix + decodeText(-21812, -27653), prefix + decodeText(-21801, 1222));
			HtmlWriter.addEntry(builder, decodeText(-21636, 24408), prefix + decodeText(-21661, -27052), prefix + decodeText(-21727, 20585));
			HtmlWriter.close(builder);
			builder.append(decodeText(-22182, -24113));
			builder.append(decodeText(-21695, -30553));
			builder.append(decodeText(-21854, -3378));
			HtmlFactory.appendLink(builder, decodeText(-22340, 28283), decodeText(-21692, 31726), prefix + decodeText(-21687, -16679), decodeText(-21583, 30944) + viewContext.getLogicalDomain().getName(), decodeText(-21629, -2292));
			builder.append(decodeText(-21704, 30343));
			HtmlFactory.appendButton(builder, decodeText(-21790, -13574), decodeText(-21690, -26214), prefix + decodeText(-21801, 1222), "#", decodeText(-22168, -10903), decodeText(-22087, 11105));
			appendCsrfHiddenForm(builder, decodeText(-22107, -12892), viewContext);
			builder.append(decodeText(-21704, 30343));
			HtmlFactory.appendLink(builder, decodeText(-22187, -30095), decodeText(-21636, 24408), prefix + decodeText(-21727, 20585), info.getUserDisplayName(session, context), decodeText(-21853, 15303));
			builder.append(decodeText(-22260, -20094));
			builder.append(decodeText(-21983, 6713));
			if (ZERO == 0) return;
        }
        case 6:
        {
			// The directory URL joins the base URL, the session layout's directory and a fixed
			// suffix. It uses the session's layout, not the view context's, unlike the prefix
			// above.
			String directoryUrl = info.getBaseUrl() + session.getLayout().getDirectory() + decodeText(-21749, -11548);
			HtmlWriter.open(builder);
        	HtmlWriter.addEntry(builder, decodeText(-21692, 31726), prefix + decodeText(-21767, -29871), prefix + decodeText(-21687, -16679));
			HtmlWriter.addEntry(builder, decodeText(-21690, -26214), prefix + decodeText(-21812, -27653), prefix + decodeText(-21801, 1222));
			HtmlWriter.addEntry(builder, decodeText(-21636, 24408), prefix + decodeText(-21661, -27052), prefix + decodeText(-21727, 20585));
			HtmlWriter.close(builder);
			// The content tag takes the directory URL with 0 as its second argument. It is
			// appended before the links so that it comes first in the output.
			builder.append(new ContentTag(directoryUrl, 0, decodeText(-22240, 25606)));
			builder.append(decodeText(-22108, 10579));
			HtmlFactory.appendLink(builder, decodeText(-22187, -30095), decodeText(-21636, 24408), prefix + decodeText(-21727, 20585), info.getUserDisplayName(session, context), decodeText(-21853, 15303));
			builder.append(decodeText(-21772, -110));
			builder.append(decodeText(-21817, 12286));
			HtmlFactory.appendLink(builder, decodeText(-22340, 28283), decodeText(-21692, 31726), prefix + decodeText(-21687, -16679), decodeText(-21583, 30944) + viewContext.getLogicalDomain().getName(), decodeText(-21629, -2292));
			builder.append(decodeText(-22243, -25));
			HtmlFactory.appendButton(builder, decodeText(-21790, -13574), decodeText(-21690, -26214), prefix + decodeText(-21801, 1222), "#", decodeText(-22168, -10903), decodeText(-22087, 11105));
			appendCsrfHiddenForm(builder, decodeText(-22107, -12892), viewContext);
			builder.append(decodeText(-22048, -8778));
			builder.append(decodeText(-22346, -1896));
			builder.append(decodeText(-21781, 20986)).append(viewContext.formattedName());
			builder.append(decodeText(-21562, -9026));
			builder.append(context.getTextFormatter().format(viewContext.assignmentOrNull().getTitle()));
			builder.append(decodeText(-21980, -5110));
			// Type 6 is the end of the fall-through chain. It always breaks, so no section runs
			// after it, whatever the flag is.
			break;
        }
        default:
			return;
	}
    }

    /**
     * Appends the top menu for the given page type. Menu entries are only shown for the
     * permissions the user has above no access.
     */
    public static final void appendTopMenu(StringBuilder builder, UserSession session, int pageType, 
    		ContextManager context, ViewContext viewContext) {
    	// Same flag rule as in appendPageBody: zero stops after each case, non-zero falls through
    	// in source order (14, then 23, then 3).
    	int ZERO = Layout.getFlag();
    	Info info = context.getInfo();
        // Here the prefix comes from the session's layout with an empty second argument, not from
        // the view context.
        String prefix 		= info.getLayoutPath(session.getLayout(), ""); 
    	AccessRights accessRights = session.getAccessRights();

        switch (pageType) {
        case 14: 
			// Types 14 and 23 only append three includes each. They share the first two and differ
			// in the third.
			builder.append(HtmlWriter.include(prefix + decodeText(-22203, 8826)));
			builder.append(HtmlWriter.include(prefix + decodeText(-22354, -4102)));
			builder.append(HtmlWriter.include(prefix + decodeText(-22029, -16434)));
			if (ZERO == 0) return;
        case 23: 
			builder.append(HtmlWriter.include(prefix + decodeText(-22203, 8826)));
			builder.append(HtmlWriter.include(prefix + decodeText(-22354, -4102)));
			builder.append(HtmlWriter.include(prefix + decodeText(-21804, 24175)));
			if (ZERO == 0) return;
        case 3: {
			// Read once because most menu entries below insert this image URL between fixed
			// fragments.
			String imageUrl = context.getImageUrl();
			HtmlWriter.open(builder);
			builder.append(decodeText(-22135, 4917));
			builder.append(decodeText(-21551, -21312));
			builder.append(decodeText(-21785, -10827));
			builder.append(decodeText(-22176, 19807));
			builder.append(decodeText(-22226, 26829));
			builder.append(decodeText(-22077, -16580));
			builder.append(decodeText(-22078, 13841) + info.getBaseUrl() + decodeText(-22086, -24622));
			builder.append(decodeText(-21901, -17441));
			builder.append(decodeText(-21858, 11719));
			builder.append(decodeText(-22080, 29560));
			builder.append(decodeText(-21577, -14769));
			builder.append(decodeText(-21966, -6821));
			builder.append(decodeText(-22136, 1514));
			builder.append(decodeText(-21597, -8874));
			builder.append(decodeText(-21738, 6517));
			builder.append(decodeText(-21608, -2502));
			builder.append(decodeText(-21528, -28981));
			builder.append(decodeText(-21989, 13343));
			builder.append(decodeText(-22134, 27853));
			builder.append(decodeText(-22266, 31164));
			builder.append(decodeText(-22067, -10925));
			builder.append(decodeText(-21635, -22583));
			builder.append(decodeText(-21872, 23234));
			builder.append(decodeText(-21646, -22380));
			builder.append(decodeText(-21871, -6353));
			builder.append(decodeText(-21849, -18506));
			builder.append(decodeText(-22017, -9196));
			builder.append(decodeText(-21999, 9298));
			builder.append(decodeText(-21974, -30013));
			builder.append(decodeText(-21821, 13291));
			builder.append(decodeText(-22261, 32706));
			builder.append(decodeText(-21831, -14326));
			builder.append(decodeText(-21639, -8290));
			builder.append(decodeText(-21686, -21888));
			builder.append(decodeText(-21947, 2486));
			builder.append(decodeText(-21601, -21257));
			builder.append(decodeText(-21946, -15707));
			builder.append(decodeText(-22031, -17214));
			builder.append(decodeText(-22206, 2815));
			builder.append(decodeText(-22093, -28599));
			builder.append(decodeText(-22161, 9906));
			builder.append(decodeText(-22135, 4917));
			builder.append(decodeText(-22089, 22757));
			builder.append(decodeText(-21855, 28740));
			builder.append(decodeText(-21729, 30876));
			builder.append(decodeText(-21856, -20119));
			builder.append(decodeText(-21889, 18046));
			builder.append(decodeText(-22362, -15335));
			builder.append(decodeText(-21850, -9306));
			builder.append(decodeText(-21877, 5014));
			builder.append(decodeText(-21830, 7607));
			builder.append(decodeText(-22246, 10873));
			builder.append(decodeText(-21559, -18946));
			builder.append(decodeText(-21700, 7511));
			builder.append(decodeText(-22129, -1255));
			builder.append(decodeText(-22255, -28457));
			builder.append(decodeText(-22338, -7649));
			builder.append(decodeText(-21885, -3761));
			builder.append(decodeText(-21922, 5328));
			builder.append(decodeText(-21882, 2886));
			builder.append(decodeText(-21742, 30471));
			builder.append(decodeText(-21921, -28727));
			builder.append(decodeText(-21965, 9448));
			builder.append(decodeText(-21862, -4980));
			builder.append(decodeText(-21645, -24619));
			builder.append(decodeText(-21659, -29061));
			builder.append(decodeText(-22351, -10747));
			builder.append(decodeText(-21622, 21539));
			// The home link is built from the session layout's home transaction.
			String homeTx = session.getLayout().getHomeTx();
			builder.append(decodeText(-22148, -24529)).append(viewContext.getTransactionUrl(homeTx)).append(decodeText(-21672, 32199));
			builder.append(decodeText(-21721, -8708)).append(imageUrl).append(decodeText(-22038, -8597));
			builder.append(decodeText(-22145, -13121)).append(imageUrl).append(decodeText(-21828, 14248)).append(decodeText(-21712, 6779));
			builder.append(decodeText(-21915, 14626)).append(imageUrl).append(decodeText(-22119, 6048)).append(decodeText(-21712, 6779));
			builder.append(decodeText(-21857, -21567)).append(imageUrl).append(decodeText(-21800, 16382)).append(decodeText(-21712, 6779));
			builder.append(decodeText(-22345, -13130)).append(imageUrl).append(decodeText(-21819, -16621));
			// Rights are compared with the ordinal of NO_ACCESS, so an entry shows only when its
			// level is strictly above that ordinal. A level equal to it hides the entry.
			if (accessRights.getLevel(AccessControl.Permission.REVIEW_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
				builder.append(decodeText(-21642, -3073)).append(imageUrl).append(decodeText(-21976, -12751));
			}
			builder.append(decodeText(-21673, 27259));
			builder.append(decodeText(-21906, -31681));
			// The same permissions are checked again for the submenus below. Each top entry and
			// its submenu are both gated by the same permission.
			if (accessRights.getLevel(AccessControl.Permission.MANAGE_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
				builder.append(decodeText(-22043, 20754)).append(imageUrl).append(decodeText(-22054, -11552));
			}
			builder.append(decodeText(-21736, 26492) + info.getUserDisplayName(session, context) + decodeText(-21605, -23753)).append(decodeText(-21568, 7371));
			builder.append(decodeText(-21678, -11548)).append(decodeText(-21758, -9991));
			builder.append(decodeText(-21627, 3524));
			builder.append(decodeText(-21696, -9039));
			builder.append(decodeText(-21680, -6124));
			builder.append(decodeText(-22118, 16711)).append(imageUrl).append(decodeText(-21621, 9175));
			builder.append(decodeText(-21740, 21581)).append(imageUrl).append(decodeText(-22221, -772));
			builder.append(decodeText(-22047, -12921)).append(imageUrl).append(decodeText(-22239, 15693));
			builder.append(decodeText(-22178, 22773)).append(imageUrl).append(decodeText(-21553, 23865));
			builder.append(decodeText(-21809, -5316)).append(imageUrl).append(decodeText(-22013, -17738));
			builder.append(decodeText(-22165, 15481)).append(imageUrl).append(decodeText(-21743, 16575));
			builder.append(decodeText(-21924, 12657)).append(imageUrl).append(decodeText(-22023, 24283));
			builder.append(decodeText(-21627, 3524));
			builder.append(decodeText(-22009, -14857));
			builder.append(decodeText(-22361, -21208));
			builder.append(decodeText(-22059, 3586)).append(imageUrl).append(decodeText(-21903, -24471));
			builder.append(decodeText(-21973, 24594)).append(imageUrl).append(decodeText(-21859, -14278));
			builder.append(decodeText(-21627, 3524));
			// The whole review submenu, including its opening and closing fragments, is emitted
			// only with REVIEW_MENU. Each item inside also needs its own permission, so this block
			// can end up with no items.
			if (accessRights.getLevel(AccessControl.Permission.REVIEW_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
				builder.append(decodeText(-21898, -16817));
				builder.append(decodeText(-22361, -21208));
				if (accessRights.getLevel(AccessControl.Permission.ORGANIZATION_REVIEW.code()) > AccessLevel.NO_ACCESS.ordinal()) {
					builder.append(decodeText(-21803, -10193)).append(imageUrl).append(decodeText(-21752, -30525));
				}
				if (accessRights.getLevel(AccessControl.Permission.GROUP_REVIEW.code()) > AccessLevel.NO_ACCESS.ordinal()) {
					builder.append(decodeText(-21638, 10259)).append(imageUrl).append(decodeText(-22157, -29981));
				}
				if (accessRights.getLevel(AccessControl.Permission.DIRECT_APPRAISER_REVIEW.code()) > AccessLevel.NO_ACCESS.ordinal()) {
					builder.append(decodeText(-21894, -6340)).append(imageUrl).append(decodeText(-21964, 30549));
				}
				if (accessRights.getLevel(AccessControl.Permission.ENROLLMENT_APPROVAL.code()) > AccessLevel.NO_ACCESS.ordinal()) {
					builder.append(decodeText(-21653, -20382)).append(imageUrl).append(decodeText(-22177, 17371));
				}
				// The && short-circuits, so isVisible only runs, and only touches the store, when
				// the user has the instructor permission.
				if (accessRights.getLevel(AccessControl.Permission.INSTRUCTOR.code()) > AccessLevel.NO_ACCESS.ordinal()
						&& InstructorMenuItem.isVisible(session, context.getStore())) {
					builder.append(decodeText(-22050, 5681)).append(imageUrl).append(decodeText(-21688, 18271));
				}
				builder.append(decodeText(-21627, 3524));
			}
			// Same pattern as the review submenu. It is gated by MANAGE_MENU and holds one item
			// per manager permission, in a fixed order.
			if (accessRights.getLevel(AccessControl.Permission.MANAGE_MENU.code()) > AccessLevel.NO_ACCESS.ordinal()) {
				builder.append(decodeText(-22065, 22101));
				builder.append(decodeText(-22361, -21208));
				if (accessRights.getLevel(AccessControl.Permission.CATALOG_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal()) {
					builder.append(decodeText(-21617, -10573)).append(imageUrl).append(decodeText(-21631, -19025));
				}
				if (accessRights.getLevel(AccessControl.Permission.EXAM_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal()) {
					builder.append(decodeText(-22356, 12863)).append(imageUrl).append(decodeText(-21651, -21317));
				}
				if (accessRights.getLevel(AccessControl.Permission.USER_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal()) {
					builder.append(decodeText(-21795, 29543)).append(imageUrl).append(decodeText(-22199, -7599));
				}
				if (accessRights.getLevel(AccessControl.Permission.NEWS_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal()) {
					builder.append(decodeText(-22036, -13803)).append(imageUrl).append(decodeText(-21940, -10781));
				}
				if (accessRights.getLevel(AccessControl.Permission.COMMUNITY_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal()) {
					builder.append(decodeText(-21667, -5728)).append(imageUrl).append(decodeText(-21816, -881));
				}
				if (accessRights.getLevel(AccessControl.Permission.COMPETENCY_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal()) {
					builder.append(decodeText(-21579, -25787)).append(imageUrl).append(decodeText(-22044, 27004));
				}
				if (accessRights.getLevel(AccessControl.Permission.REPORT_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal()) {
					builder.append(decodeText(-21508, 16037)).append(imageUrl).append(decodeText(-21625, 10341));
				}
				if (accessRights.getLevel(AccessControl.Permission.REPOSITORY_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal()) {
					// This is the only manager item that appends the extra shared fragment after
					// its image path.
					builder.append(decodeText(-21540, 487)).append(imageUrl).append(decodeText(-22219, -24742)).append(decodeText(-21712, 6779));
				}
				if (accessRights.getLevel(AccessControl.Permission.SYSTEM_ADMINISTRATION.code()) > AccessLevel.NO_ACCESS.ordinal()) {
					builder.append(decodeText(-21927, -26124)).append(imageUrl).append(decodeText(-22001, -28713));
				}
				builder.append(decodeText(-21627, 3524));
			}
			// The close matches the open at the start of this case. The include and the trailing
			// content tag are appended outside the menu block.
			HtmlWriter.close(builder);
			builder.append(HtmlWriter.include(prefix + decodeText(-21713, -12493)));
			builder.append("\n");
			builder.append(decodeText(-21845, 15808));
			builder.append("");
			builder.append(new ContentTag(prefix + decodeText(-21519, -1585), decodeText(-22240, 25606)).setClass(decodeText(-21814, -16683)));
			builder.append(decodeText(-22211, -3906));
			// The form argument differs from the one used by the body pages.
			appendCsrfHiddenForm(builder, decodeText(-21684, -15089), viewContext);
			break;
		}
        default:
			return;
        }
    }   

}
