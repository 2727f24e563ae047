package com.lorlator.screen;

import com.lorlator.appl.assessment.TokenProvider;
import com.lorlator.appl.feature.AccessType;
import com.lorlator.appl.rights.AccessLevel;
import com.lorlator.appl.rights.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserContext;
import com.lorlator.tx.screen.menuitem.InstructorMenuItem;
import com.lorlator.util.HtmlWriter;
import com.lorlator.view.ViewContext;

/**
 * Generates HTML for navigation menu components.
 */
public final class MenuRenderer {

    /**
     * Kept apart from ANY_VALUE even though both are 100, so that changing one does not change the
     * other.
     */
    public static final int DEFAULT_PAGE_SIZE = 100;
    public static final int ANY_VALUE = 100;

    /**
     * Appends the navigation menu markup for the given menu type to sb. Only type 6 produces
     * output; any other value leaves sb unchanged.
     */
    public static final void appendMenuHtml(StringBuilder sb, UserContext userContext, int menuType,
            ContextManager contextManager, ViewContext viewContext) {
        // The theme text is read before the switch, and it is only used at the end of case 6,
        // where it is escaped and appended after the menu block.
        String className = contextManager.getTheme().getText(userContext.getProfile(), "");
        AccessRights accessRights = userContext.getAccessRights();
        String imagePath = contextManager.getImagePath();
        
        // Case 6 is the only menu type; other menu types fall through the switch and append
        // nothing.
        switch (menuType) {
            case 6:
                // Must pair with HtmlWriter.closeBlock near the end of this case. Every fragment
                // between them is emitted inside that block, so an early exit would leave it open.
                HtmlWriter.openBlock(sb);
                // Fragments are appended in strict sequence. Their order forms the markup, so
                // reordering or dropping a call can leave elements unbalanced.
                sb.append(decodeText(-22135, 4917));
                sb.append(decodeText(-21551, -21312));
                sb.append(decodeText(-21785, -10827));
                sb.append(decodeText(-22176, 19807));
                sb.append(decodeText(-22226, 26829));
                sb.append(decodeText(-22077, -16580));
                sb.append(decodeText(-22078, 13841) + contextManager.getTheme().getTitle()
                        + decodeText(-22084, -17558));
                sb.append(decodeText(-21901, -17441));
                sb.append(decodeText(-21858, 11719));
                sb.append(decodeText(-22080, 29560));
                sb.append(decodeText(-21577, -14769));
                sb.append(decodeText(-21966, -6821));
                sb.append(decodeText(-22136, 1514));
                sb.append(decodeText(-21597, -8874));
                sb.append(decodeText(-21738, 6517));
                sb.append(decodeText(-21608, -2502));
                sb.append(decodeText(-21528, -28981));
                sb.append(decodeText(-21989, 13343));
                sb.append(decodeText(-22134, 27853));
                sb.append(decodeText(-22266, 31164));
                sb.append(decodeText(-22067, -10925));
                sb.append(decodeText(-21635, -22583));
                sb.append(decodeText(-21872, 23234));
                sb.append(decodeText(-21646, -22380));
                sb.append(decodeText(-21871, -6353));
                sb.append(decodeText(-21849, -18506));
                sb.append(decodeText(-22017, -9196));
                sb.append(decodeText(-21999, 9298));
                sb.append(decodeText(-21974, -30013));
                sb.append(decodeText(-21821, 13291));
                sb.append(decodeText(-22261, 32706));
                sb.append(decodeText(-21831, -14326));
                sb.append(decodeText(-21639, -8290));
                sb.append(decodeText(-21686, -21888));
                sb.append(decodeText(-21947, 2486));
                sb.append(decodeText(-21601, -21257));
                sb.append(decodeText(-21946, -15707));
                sb.append(decodeText(-22031, -17214));
                sb.append(decodeText(-22206, 2815));
                sb.append(decodeText(-22093, -28599));
                sb.append(decodeText(-22161, 9906));
                // Emits the same fragment as the first append of this case. This repetition is
                // intended and must not be removed as a duplicate.
                sb.append(decodeText(-22135, 4917));
                sb.append(decodeText(-22089, 22757));
                sb.append(decodeText(-21855, 28740));
                sb.append(decodeText(-21729, 30876));
                sb.append(decodeText(-21856, -20119));
                sb.append(decodeText(-21889, 18046));
                sb.append(decodeText(-22362, -15335));
                sb.append(decodeText(-21850, -9306));
                sb.append(decodeText(-21877, 5014));
                sb.append(decodeText(-21830, 7607));
                sb.append(decodeText(-22246, 10873));
                sb.append(decodeText(-21559, -18946));
                sb.append(decodeText(-21700, 7511));
                sb.append(decodeText(-22129, -1255));
                sb.append(decodeText(-22053, 1652));
                sb.append(decodeText(-22120, 12137));
                sb.append(decodeText(-21885, -3761));
                sb.append(decodeText(-21922, 5328));
                sb.append(decodeText(-21882, 2886));
                sb.append(decodeText(-21742, 30471));
                sb.append(decodeText(-21921, -28727));
                sb.append(decodeText(-21965, 9448));
                sb.append(decodeText(-21862, -4980));
                sb.append(decodeText(-21645, -24619));
                sb.append(decodeText(-21659, -29061));
                sb.append(decodeText(-22351, -10747));
                sb.append(decodeText(-21622, 21539));
                // The home link target comes from the user's profile and is turned into a URL by
                // the view context, so it follows whatever transaction the profile names.
                String homeTx = userContext.getProfile().getHomeTx();
                sb.append(decodeText(-21833, 19685)).append(viewContext.getTransactionUrl(homeTx))
                        .append(decodeText(-21672, 32199));
                // Image fragments are prefixed with the context's image path, so icons resolve
                // against the current deployment rather than a fixed location.
                sb.append(decodeText(-21710, -18459)).append(imagePath).append(decodeText(-22038, -8597));
                sb.append(decodeText(-22349, -3219)).append(imagePath).append(decodeText(-22208, 21518))
                        .append(decodeText(-21568, 7371));
                sb.append(decodeText(-22173, 670)).append(imagePath).append(decodeText(-22119, 6048))
                        .append(decodeText(-21568, 7371));
                sb.append(decodeText(-21805, -6557)).append(imagePath).append(decodeText(-21800, 16382))
                        .append(decodeText(-21568, 7371));
                sb.append(decodeText(-22345, -13130)).append(imagePath).append(decodeText(-21819, -16621));
                // A right counts as granted only when its level is strictly above the ordinal of
                // NO_ACCESS. The same test is used for every gate in this method.
                if (accessRights.getAccessLevel(AccessType.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                    sb.append(decodeText(-21642, -3073)).append(imagePath).append(decodeText(-21976, -12751));
                }
                // This top-level entry uses the same MANAGE_MENU test as the manage section below.
                // If the two tests differ, the entry can appear without its section, or the
                // section without its entry.
                if (accessRights.getAccessLevel(AccessType.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                    sb.append(decodeText(-22043, 20754)).append(imagePath).append(decodeText(-22054, -11552));
                }
                sb.append(decodeText(-21736, 26492) + contextManager.getTheme().getLabel(userContext, contextManager)
                        + decodeText(-21605, -23753)).append(decodeText(-21568, 7371));
                sb.append(decodeText(-21678, -11548)).append(decodeText(-21758, -9991));
                sb.append(decodeText(-21627, 3524));
                sb.append(decodeText(-21696, -9039));
                sb.append(decodeText(-21680, -6124));
                sb.append(decodeText(-21610, -25216)).append(imagePath).append(decodeText(-21621, 9175));
                sb.append(decodeText(-21865, -28091)).append(imagePath).append(decodeText(-22221, -772));
                sb.append(decodeText(-22047, -12921)).append(imagePath).append(decodeText(-22239, 15693));
                sb.append(decodeText(-22178, 22773)).append(imagePath).append(decodeText(-21553, 23865));
                sb.append(decodeText(-21561, -23874)).append(imagePath).append(decodeText(-22013, -17738));
                sb.append(decodeText(-22165, 15481)).append(imagePath).append(decodeText(-21743, 16575));
                sb.append(decodeText(-21924, 12657)).append(imagePath).append(decodeText(-22023, 24283));
                sb.append(decodeText(-21627, 3524));
                sb.append(decodeText(-22009, -14857));
                sb.append(decodeText(-22361, -21208));
                sb.append(decodeText(-21657, 17286)).append(imagePath).append(decodeText(-21903, -24471));
                sb.append(decodeText(-21973, 24594)).append(imagePath).append(decodeText(-21859, -14278));
                sb.append(decodeText(-21627, 3524));
                // The review section is emitted only with REVIEW_MENU access, matching the
                // top-level entry above. Each item inside it is additionally gated by its own
                // right.
                if (accessRights.getAccessLevel(AccessType.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                    sb.append(decodeText(-21898, -16817));
                    sb.append(decodeText(-22361, -21208));
                    if (accessRights.getAccessLevel(AccessType.ORGANIZATION_REVIEW.getId())
                            > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decodeText(-21803, -10193)).append(imagePath).append(decodeText(-21752, -30525));
                    }
                    if (accessRights.getAccessLevel(AccessType.GROUP_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decodeText(-21732, -13890)).append(imagePath).append(decodeText(-22157, -29981));
                    }
                    if (accessRights.getAccessLevel(AccessType.DIRECT_APPRAISER_REVIEW.getId())
                            > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decodeText(-21894, -6340)).append(imagePath).append(decodeText(-21964, 30549));
                    }
                    if (accessRights.getAccessLevel(AccessType.ENROLLMENT_APPROVAL.getId())
                            > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decodeText(-21653, -20382)).append(imagePath).append(decodeText(-22177, 17371));
                    }
                    // The instructor item needs both the INSTRUCTOR right and
                    // InstructorMenuItem.isVisible for the current config. The right alone is not
                    // enough.
                    if (accessRights.getAccessLevel(AccessType.INSTRUCTOR.getId()) > AccessLevel.NO_ACCESS.ordinal()
                            && InstructorMenuItem.isVisible(userContext, contextManager.getConfig())) {
                        sb.append(decodeText(-22050, 5681)).append(imagePath).append(decodeText(-21688, 18271));
                    }
                    // The closing fragment is inside the REVIEW_MENU branch so the section it
                    // closes is opened and closed together. If no inner right is granted, an empty
                    // section is still emitted.
                    sb.append(decodeText(-21627, 3524));
                }
                // The manage section is gated on MANAGE_MENU. Its first group checks a right per
                // item, but the later groups up to the final closing fragment are emitted in full
                // for anyone with MANAGE_MENU.
                if (accessRights.getAccessLevel(AccessType.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                    sb.append(decodeText(-21640, -23533));
                    sb.append(decodeText(-22361, -21208));
                    if (accessRights.getAccessLevel(AccessType.CATALOG_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decodeText(-21617, -10573)).append(imagePath).append(decodeText(-21631, -19025));
                    }
                    if (accessRights.getAccessLevel(AccessType.EXAM_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decodeText(-22356, 12863)).append(imagePath).append(decodeText(-21651, -21317));
                    }
                    if (accessRights.getAccessLevel(AccessType.USER_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decodeText(-21795, 29543)).append(imagePath).append(decodeText(-22199, -7599));
                    }
                    if (accessRights.getAccessLevel(AccessType.NEWS_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decodeText(-22109, -26575)).append(imagePath).append(decodeText(-21940, -10781));
                    }
                    if (accessRights.getAccessLevel(AccessType.COMMUNITY_MANAGER.getId())
                            > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decodeText(-21667, -5728)).append(imagePath).append(decodeText(-21816, -881));
                    }
                    if (accessRights.getAccessLevel(AccessType.COMPETENCY_MANAGER.getId())
                            > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decodeText(-21579, -25787)).append(imagePath).append(decodeText(-22044, 27004));
                    }
                    if (accessRights.getAccessLevel(AccessType.REPORT_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decodeText(-21508, 16037)).append(imagePath).append(decodeText(-21625, 10341));
                    }
                    if (accessRights.getAccessLevel(AccessType.SYSTEM_ADMINISTRATION.getId())
                            > AccessLevel.NO_ACCESS.ordinal()) {
                        sb.append(decodeText(-21927, -26124)).append(imagePath).append(decodeText(-22001, -28713));
                    }
                    sb.append(decodeText(-21627, 3524));
                    sb.append(decodeText(-22030, -27354));
                    sb.append(decodeText(-22361, -21208));
                    sb.append(decodeText(-22170, 14436)).append(imagePath).append(decodeText(-21776, 17376));
                    sb.append(decodeText(-21866, 14412)).append(imagePath).append(decodeText(-21875, -9136));
                    sb.append(decodeText(-21647, -22591)).append(imagePath).append(decodeText(-22248, 23376));
                    sb.append(decodeText(-21627, 3524));
                    sb.append(decodeText(-21825, 13913));
                    sb.append(decodeText(-22361, -21208));
                    // A fresh token from TokenProvider is placed in the query string on every
                    // render, so this piece of output differs between calls and should not be
                    // cached as static markup.
                    sb.append(decodeText(-22079, -14419)).append(imagePath)
                            .append("?" + TokenProvider.getToken() + decodeText(-21630, -6848));
                    sb.append(decodeText(-21932, 24538)).append(imagePath).append(decodeText(-21581, 4790));
                    sb.append(decodeText(-22162, -31039)).append(imagePath).append(decodeText(-21757, -28585));
                    sb.append(decodeText(-21911, 30122)).append(imagePath).append(decodeText(-21511, -23753));
                    sb.append(decodeText(-21627, 3524));
                    sb.append(decodeText(-21848, 26209));
                    sb.append(decodeText(-22361, -21208));
                    sb.append(decodeText(-21759, -30108)).append(imagePath).append(decodeText(-21588, -17631));
                    sb.append(decodeText(-21763, -2848)).append(imagePath).append(decodeText(-22193, 5989));
                    sb.append(decodeText(-21523, -14291)).append(imagePath).append(decodeText(-22355, -13123));
                    sb.append(decodeText(-22076, -26836)).append(imagePath).append(decodeText(-21887, -29588));
                    sb.append(decodeText(-21606, 5461)).append(imagePath).append(decodeText(-21648, 21480));
                    sb.append(decodeText(-21607, -19973)).append(imagePath).append(decodeText(-21863, 29502));
                    sb.append(decodeText(-21627, 3524));
                    sb.append(decodeText(-21652, -31072));
                    sb.append(decodeText(-22361, -21208));
                    sb.append(decodeText(-22268, -31755)).append(imagePath).append(decodeText(-22188, 23274));
                    sb.append(decodeText(-22256, 19446)).append(imagePath).append(decodeText(-21705, -22136));
                    sb.append(decodeText(-22179, -14117)).append(imagePath).append(decodeText(-22214, 18423));
                    sb.append(decodeText(-21627, 3524));
                    sb.append(decodeText(-22257, -14278));
                    sb.append(decodeText(-22361, -21208));
                    sb.append(decodeText(-21900, -30366)).append(imagePath).append(decodeText(-21706, 22235));
                    sb.append(decodeText(-21561, -23874)).append(imagePath).append(decodeText(-21517, -26247));
                    sb.append(decodeText(-21627, 3524));
                    sb.append(decodeText(-22160, -10529));
                    sb.append(decodeText(-22361, -21208));
                    sb.append(decodeText(-22073, -24017)).append(imagePath).append(decodeText(-22027, 31704));
                    sb.append(decodeText(-22081, 22569)).append(imagePath).append(decodeText(-21794, 3078));
                    sb.append(decodeText(-22189, 3026)).append(imagePath).append(decodeText(-21567, 7173));
                    sb.append(decodeText(-22220, 6129)).append(imagePath).append(decodeText(-21619, -21845));
                    sb.append(decodeText(-22228, 12516)).append(imagePath).append(decodeText(-22151, 9164));
                    sb.append(decodeText(-21746, 9997)).append(imagePath).append(decodeText(-22343, 94));
                    sb.append(decodeText(-21627, 3524));
                    sb.append(decodeText(-21512, 19186));
                    sb.append(decodeText(-22361, -21208));
                    sb.append(decodeText(-22244, 21834)).append(imagePath).append(decodeText(-21841, 11201));
                    sb.append(decodeText(-21570, 4494)).append(imagePath).append(decodeText(-22068, -5447));
                    sb.append(decodeText(-21627, 3524));
                    sb.append(decodeText(-21707, -2273));
                    sb.append(decodeText(-22361, -21208));
                    sb.append(decodeText(-22008, 18261)).append(imagePath).append(decodeText(-21954, 1134));
                    sb.append(decodeText(-22138, 23486)).append(imagePath).append(decodeText(-22110, -32370));
                    sb.append(decodeText(-22026, -13358)).append(imagePath).append(decodeText(-22072, 13194));
                    sb.append(decodeText(-21693, 8725)).append(imagePath).append(decodeText(-22028, -26519));
                    sb.append(decodeText(-21777, -20524)).append(imagePath).append(decodeText(-22025, -28879));
                    sb.append(decodeText(-22238, 22462)).append(imagePath).append(decodeText(-22006, -12546));
                    sb.append(decodeText(-21627, 3524));
                }
                HtmlWriter.closeBlock(sb);
                // Only this trailing text is passed through HtmlWriter.escape; the menu fragments
                // above are appended unescaped.
                sb.append(HtmlWriter.escape(className + decodeText(-21713, -12493)));
                sb.append("\n");
                // The hidden form carrying the CSRF token is written after the menu block is
                // closed, so it sits outside the menu markup.
                appendCsrfHiddenForm(sb, decodeText(-21684, -15089), viewContext);
                break;
        }
    }

    /**
     * Appends a hidden form created by the view context, carrying a CSRF token, for the given
     * parameter. The form's string form is appended directly, without escaping.
     */
    public static void appendCsrfHiddenForm(StringBuilder sb, String param1, ViewContext viewContext) {
        sb.append(
                viewContext.createHiddenFormWithCsrfToken(param1, decodeText(-22171, 16156)).toString());
    }

}
