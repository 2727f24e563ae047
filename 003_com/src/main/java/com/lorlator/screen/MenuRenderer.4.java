package com.lorlator.screen;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.AppContext;
import com.lorlator.core.UserSession;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.HtmlFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.cells.ColumnCell;

/**
 * Renders the menu bar, showing only the entries the user has access to.
 */
public final class MenuRenderer {
    /**
     * Only DEFAULT_PAGE_SIZE, BLANK_VALUE and MENU_ID_DEFAULT are declared here; none of them is
     * read by the two menu methods in this class.
     */
    public static final int DEFAULT_PAGE_SIZE = 100;
    public static final int BLANK_VALUE = 100;

    public static final int MENU_ID_DEFAULT = 1;

    /**
     * Appends the standard menu to sb: a block of HtmlBuffer entries, then a row of links, each
     * shown only when the user's access level for its permission is above NO_ACCESS. If the user
     * has no menu permissions, the row holds only the two ColumnCell edge cells.
     */
    public static final void appendMenu(StringBuilder sb, UserSession user, ViewContext viewContext) {
        AppContext ac = viewContext.getContextManager();
        AccessRights ar = user.getAccessRights();
        decodeString(-2715, -10412);
        // Every element id in this menu starts with prefixId, so two menus rendered for different
        // profiles on one page get distinct ids.
        String prefixId = ac.getLinkBuilder().getIdPrefix(user.getProfile(), decodeString(-2779, 16516));

        // The entries between begin and end pair each label with two prefixed ids. Each second id
        // is passed again to the matching appendMenuLink below, which ties a link to its entry, so
        // the two lists must change together.
        HtmlBuffer.begin(sb);
        HtmlBuffer.addEntry(sb, decodeString(-2292, 1130), prefixId + decodeString(-2279, -14574),
            prefixId + decodeString(-2567, -19012));
        HtmlBuffer.addEntry(sb, decodeString(-2088, -2952), prefixId + decodeString(-2182, 8816),
            prefixId + decodeString(-2638, -21309));
        HtmlBuffer.addEntry(sb, decodeString(-2758, 16579), prefixId + decodeString(-2066, 11250),
            prefixId + decodeString(-3036, 18188));
        HtmlBuffer.addEntry(sb, decodeString(-2214, 6280), prefixId + decodeString(-2172, 18840),
            prefixId + decodeString(-2248, -1751));
        HtmlBuffer.addEntry(sb, decodeString(-2181, 31047), prefixId + decodeString(-2625, -3773),
            prefixId + decodeString(-2828, 31305));
        HtmlBuffer.addEntry(sb, decodeString(-2971, 26573), prefixId + decodeString(-2466, -23594),
            prefixId + decodeString(-2213, -20189));
        HtmlBuffer.addEntry(sb, decodeString(-2595, -17614), prefixId + decodeString(-2145, 26732),
            prefixId + decodeString(-2118, -23389));
        HtmlBuffer.addEntry(sb, decodeString(-2981, -18954), prefixId + decodeString(-2754, -26461),
            prefixId + decodeString(-2689, -28916));
        HtmlBuffer.end(sb);

        // The fixed markup and the leading ColumnCell come before any link, so the link row always
        // starts with the same frame whatever the user may see.
        sb.append(decodeString(-2686, 18476));
        sb.append(decodeString(-2682, 29518));
        sb.append(decodeString(-2686, 18476));
        sb.append(decodeString(-2891, 21627));
        sb.append(new ColumnCell(prefixId + decodeString(-2921, -9181), 0, decodeString(-2151, 19996)));
        sb.append(decodeString(-2146, 30322));
        sb.append(decodeString(-2891, 21627));
        // Access is compared as an int against the ordinal of NO_ACCESS. Reordering the
        // AccessLevel constants would therefore change who sees each link.
        if (ar.getAccessLevel(Permissions.Permission.HOME_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            // The home link goes to the transaction named in the user's profile, not to a fixed
            // screen. It is built through viewContext rather than ac.
            String h = user.getProfile().getHomeTx();
            HtmlFactory.appendMenuLink(sb, decodeString(-3011, -4883),
                decodeString(-2292, 1130), prefixId + decodeString(-2567, -19012),
                viewContext.getTransactionUrl(h), decodeString(-2715, -10412));
            // The same separator follows each optional link, so the spacing stays even whichever
            // links are skipped.
            sb.append(decodeString(-2598, -6125));
        }
        if (ar.getAccessLevel(Permissions.Permission.CATALOG_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlFactory.appendMenuLink(sb, decodeString(-2857, 32562),
                decodeString(-2088, -2952), prefixId + decodeString(-2638, -21309),
                ac.getScreenUrl(decodeString(-2277, 30186)), decodeString(-2715, -10412));
            sb.append(decodeString(-2598, -6125));
        }
        if (ar.getAccessLevel(Permissions.Permission.CURRENT_LEARNING_MODULES.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlFactory.appendMenuLink(sb, decodeString(-2561, -32112),
                decodeString(-2758, 16579), prefixId + decodeString(-3036, 18188),
                ac.getScreenUrl(decodeString(-2628, -23012)), decodeString(-2715, -10412));
            sb.append(decodeString(-2598, -6125));
        }
        if (ar.getAccessLevel(Permissions.Permission.MY_APPRAISAL.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlFactory.appendMenuLink(sb, decodeString(-2153, -14056),
                decodeString(-2981, -18954), prefixId + decodeString(-2689, -28916),
                ac.getScreenUrl(decodeString(-2888, -19505)), decodeString(-2715, -10412));
            sb.append(decodeString(-2598, -6125));
        }
        if (ar.getAccessLevel(Permissions.Permission.COMMUNICATE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlFactory.appendMenuLink(sb, decodeString(-2203, 21125),
                decodeString(-2214, 6280), prefixId + decodeString(-2248, -1751),
                ac.getScreenUrl(decodeString(-2875, -26882)), decodeString(-2715, -10412));
            sb.append(decodeString(-2598, -6125));
        }
        if (ar.getAccessLevel(Permissions.Permission.PREFERENCES_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlFactory.appendMenuLink(sb, decodeString(-2735, 9798),
                decodeString(-2181, 31047), prefixId + decodeString(-2828, 31305),
                ac.getScreenUrl(decodeString(-2897, 20223)), decodeString(-2715, -10412));
            sb.append(decodeString(-2598, -6125));
        }
        if (ar.getAccessLevel(Permissions.Permission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlFactory.appendMenuLink(sb, decodeString(-2845, 32417),
                decodeString(-2971, 26573), prefixId + decodeString(-2213, -20189),
                ac.getScreenUrl(decodeString(-2695, 30034)), decodeString(-2715, -10412));
            sb.append(decodeString(-2598, -6125));
        }
        // The last link is followed by a different string from the separator used after the
        // earlier links, so it closes the row instead of leaving a trailing separator.
        if (ar.getAccessLevel(Permissions.Permission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlFactory.appendMenuLink(sb, decodeString(-2291, 20176),
                decodeString(-2595, -17614), prefixId + decodeString(-2118, -23389),
                ac.getScreenUrl(decodeString(-2666, -19438)), decodeString(-2715, -10412));
            sb.append(decodeString(-2146, 30322));
        }
        // The trailing ColumnCell and closing markup are always appended, even when no permission
        // check passed, so the row is closed in every case.
        sb.append(decodeString(-2891, 21627));
        sb.append(new ColumnCell(prefixId + decodeString(-2694, 13589), 0, decodeString(-2918, 9024)));
        sb.append(decodeString(-2146, 30322));
        sb.append(decodeString(-2104, 6142));
    }

    /**
     * Appends the extended menu in the same structure as appendMenu, with more entries and links.
     * It takes AppContext as a parameter instead of reading it from viewContext.
     */
    public static final void appendExtendedMenu(StringBuilder sb, UserSession user, AppContext ac,
        ViewContext viewContext) {

        AccessRights ar = user.getAccessRights();
        decodeString(-2715, -10412);
        String prefixId = ac.getLinkBuilder().getIdPrefix(user.getProfile(), decodeString(-2779, 16516));

        HtmlBuffer.begin(sb);
        // The logging flag is read before any output is built. The final log call uses this value,
        // not one read after rendering.
        boolean uq = Layout.isLoggingEnabled();

        // This list has thirteen entries against eight in appendMenu, and several id pairs differ,
        // for example the third entry. Each second id must still match the id given to the link
        // with the same label below.
        HtmlBuffer.addEntry(sb, decodeString(-2292, 1130), prefixId + decodeString(-2279, -14574),
            prefixId + decodeString(-2567, -19012));
        HtmlBuffer.addEntry(sb, decodeString(-2088, -2952), prefixId + decodeString(-2182, 8816),
            prefixId + decodeString(-2638, -21309));
        HtmlBuffer.addEntry(sb, decodeString(-2758, 16579), prefixId + decodeString(-2283, -25436),
            prefixId + decodeString(-2795, 1255));
        HtmlBuffer.addEntry(sb, decodeString(-2214, 6280), prefixId + decodeString(-2052, 8553),
            prefixId + decodeString(-2979, -21165));
        HtmlBuffer.addEntry(sb, decodeString(-2181, 31047), prefixId + decodeString(-2772, 3515),
            prefixId + decodeString(-2653, 10327));
        HtmlBuffer.addEntry(sb, decodeString(-2971, 26573), prefixId + decodeString(-2669, 24266),
            prefixId + decodeString(-2986, 6643));
        HtmlBuffer.addEntry(sb, decodeString(-2595, -17614), prefixId + decodeString(-2625, -3773),
            prefixId + decodeString(-2828, 31305));
        HtmlBuffer.addEntry(sb, decodeString(-2981, -18954), prefixId + decodeString(-2466, -23594),
            prefixId + decodeString(-2213, -20189));
        HtmlBuffer.addEntry(sb, decodeString(-2769, 12644), prefixId + decodeString(-2671, 15642),
            prefixId + decodeString(-2944, -29132));
        HtmlBuffer.addEntry(sb, decodeString(-2050, -12148), prefixId + decodeString(-2255, 7392),
            prefixId + decodeString(-2070, 27986));
        HtmlBuffer.addEntry(sb, decodeString(-2192, 27283), prefixId + decodeString(-2145, 26732),
            prefixId + decodeString(-2118, -23389));
        HtmlBuffer.addEntry(sb, decodeString(-2939, -14975), prefixId + decodeString(-2886, -27803),
            prefixId + decodeString(-2137, -1966));
        HtmlBuffer.addEntry(sb, decodeString(-2834, -21094), prefixId + decodeString(-3066, -3123),
            prefixId + decodeString(-2967, -31579));
        HtmlBuffer.end(sb);

        sb.append(decodeString(-2686, 18476));
        sb.append(decodeString(-2682, 29518));
        sb.append(decodeString(-2686, 18476));
        sb.append(decodeString(-2891, 21627));
        sb.append(new ColumnCell(prefixId + decodeString(-2921, -9181), 0, decodeString(-2151, 19996)));
        sb.append(decodeString(-2146, 30322));
        sb.append(decodeString(-2891, 21627));
        if (ar.getAccessLevel(Permissions.Permission.HOME_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            String h = user.getProfile().getHomeTx();
            HtmlFactory.appendMenuLink(sb, decodeString(-3011, -4883),
                decodeString(-2292, 1130), prefixId + decodeString(-2567, -19012),
                viewContext.getTransactionUrl(h), decodeString(-2715, -10412));
            sb.append(decodeString(-2598, -6125));
        }
        if (ar.getAccessLevel(Permissions.Permission.CATALOG_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlFactory.appendMenuLink(sb, decodeString(-2857, 32562),
                decodeString(-2088, -2952), prefixId + decodeString(-2638, -21309),
                ac.getScreenUrl(decodeString(-2619, -492)), decodeString(-2827, -25802));
            sb.append(decodeString(-2598, -6125));
        }
        if (ar.getAccessLevel(Permissions.Permission.CURRENT_LEARNING_MODULES.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlFactory.appendMenuLink(sb, decodeString(-2561, -32112),
                decodeString(-2758, 16579), prefixId + decodeString(-2795, 1255),
                ac.getScreenUrl(decodeString(-2628, -23012)), decodeString(-2715, -10412));
            sb.append(decodeString(-2598, -6125));
        }
        // Three links here are all gated by COMMUNICATE_MENU, so a single access level shows or
        // hides all three together.
        if (ar.getAccessLevel(Permissions.Permission.COMMUNICATE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlFactory.appendMenuLink(sb, decodeString(-2159, 5230),
                decodeString(-2214, 6280), prefixId + decodeString(-2979, -21165),
                ac.getScreenUrl(decodeString(-2843, 14924)), decodeString(-2096, 23715));
            sb.append(decodeString(-2598, -6125));
        }
        if (ar.getAccessLevel(Permissions.Permission.COMMUNICATE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlFactory.appendMenuLink(sb, decodeString(-2134, 31444),
                decodeString(-2181, 31047), prefixId + decodeString(-2653, 10327),
                ac.getScreenUrl(decodeString(-2480, -20938)), decodeString(-2222, -1592));
            sb.append(decodeString(-2598, -6125));
        }
        if (ar.getAccessLevel(Permissions.Permission.COMMUNICATE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlFactory.appendMenuLink(sb, decodeString(-2865, -30837),
                decodeString(-2971, 26573), prefixId + decodeString(-2986, 6643),
                ac.getScreenUrl(decodeString(-2864, -18759)), decodeString(-2715, -10412));
            sb.append(decodeString(-2598, -6125));
        }
        // The preferences link reuses the label of the seventh entry and the id from appendMenu's
        // fifth entry, which is also the seventh entry's id here, so this pairing differs from
        // appendMenu.
        if (ar.getAccessLevel(Permissions.Permission.PREFERENCES_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlFactory.appendMenuLink(sb, decodeString(-2735, 9798),
                decodeString(-2595, -17614), prefixId + decodeString(-2828, 31305),
                ac.getScreenUrl(decodeString(-2897, 20223)), decodeString(-2715, -10412));
            sb.append(decodeString(-2598, -6125));
        }
        if (ar.getAccessLevel(Permissions.Permission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlFactory.appendMenuLink(sb, decodeString(-2845, 32417),
                decodeString(-2981, -18954), prefixId + decodeString(-2213, -20189),
                ac.getScreenUrl(decodeString(-2695, 30034)), decodeString(-2715, -10412));
            sb.append(decodeString(-2598, -6125));
        }
        // These two extra links are gated by HOME_MENU and, like the home link, both point to the
        // profile's home transaction URL. They differ only in label and id.
        if (ar.getAccessLevel(Permissions.Permission.HOME_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            String h = user.getProfile().getHomeTx();
            HtmlFactory.appendMenuLink(sb, decodeString(-2678, 30213),
                decodeString(-2769, 12644), prefixId + decodeString(-2944, -29132),
                viewContext.getTransactionUrl(h), decodeString(-2715, -10412));
            sb.append(decodeString(-2598, -6125));
        }
        if (ar.getAccessLevel(Permissions.Permission.HOME_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            String h = user.getProfile().getHomeTx();
            HtmlFactory.appendMenuLink(sb, decodeString(-2090, 4617),
                decodeString(-2050, -12148), prefixId + decodeString(-2070, 27986),
                viewContext.getTransactionUrl(h), decodeString(-2715, -10412));
            sb.append(decodeString(-2598, -6125));
        }
        // Unlike appendMenu, the manage link is followed by the ordinary separator, because two
        // more items always come after it.
        if (ar.getAccessLevel(Permissions.Permission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlFactory.appendMenuLink(sb, decodeString(-2291, 20176),
                decodeString(-2192, 27283), prefixId + decodeString(-2118, -23389),
                ac.getScreenUrl(decodeString(-2666, -19438)), decodeString(-2715, -10412));
            sb.append(decodeString(-2598, -6125));
        }
        // This link and the anchor below have no permission check, so they appear for every user.
        // The link's URL comes from the link builder for this user and context.
        HtmlFactory.appendMenuLink(sb, decodeString(-2858, -20794),
            decodeString(-2939, -14975), prefixId + decodeString(-2137, -1966),
            ac.getLinkBuilder().getUrl(user, ac), decodeString(-3007, 22248));
        sb.append(decodeString(-2598, -6125));
        // The anchor's href is "#", so it does not navigate by itself. The hidden form appended
        // right after it goes with it, and the two should stay next to each other.
        HtmlFactory.appendMenuAnchor(sb, decodeString(-2893, 4831),
            decodeString(-2834, -21094), prefixId + decodeString(-2967, -31579),
            "#", decodeString(-3064, -881), decodeString(-2242, 24271));
        // The hidden form is written inside the link row, before the row's closing string, so it
        // stays within the same enclosing markup as the anchor.
        appendCsrfHiddenForm(sb, decodeString(-2913, -7606), viewContext);
        sb.append(decodeString(-2146, 30322));
        sb.append(decodeString(-2891, 21627));
        sb.append(new ColumnCell(prefixId + decodeString(-2694, 13589), 0, decodeString(-2918, 9024)));
        sb.append(decodeString(-2146, 30322));
        sb.append(decodeString(-2104, 6142));
        // Logging happens only after the whole menu has been appended, so it never interrupts or
        // alters the output in sb.
        if (uq) {
            ViewContext.log(decodeString(-2713, -14151));
        }
    }

}
