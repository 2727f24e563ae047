package com.lorlator.screen;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.PageWriter;
import com.lorlator.view.PageContext;
import com.lorlator.view.widget.ColoredLink;

/**
 * Renders the navigation menus shown at the top of the pages. Menu items are
 * only rendered when the user's access rights allow access to that area.
 */
public final class MenuRenderer {

    /**
     * Public limits of the renderer; none of the methods below reads them.
     */
    public static final int DEFAULT_CAPACITY = 100;
    public static final int DEFAULT_MINIMUM = 1;
    public static final int MAX_CAPACITY = 100;

    /**
     * Renders the normal "home" menu. One item is rendered for each menu area
     * whose access level is above "no access".
     *
     * @param m the builder receiving the markup
     * @param session the user session holding the access rights
     * @param pageContext the context of the page containing the menu
     */
    public static final void renderHomeMenu(StringBuilder m,
            final UserSession session,
            final PageContext pageContext) {

        // Supplies both the path resolver and the URLs of the catalog, learning and other menu
        // targets.
        final ContextManager contextManager = pageContext.getContextManager();
        // Read once; each check below asks it for the level at one menu right's index.
        final AccessRights rights = session.getAccessRights();
        decodeText(-18176, -12056);
        // Every item path below is this resolved prefix plus a suffix, so all icons and targets
        // follow the session's space.
        final String at = contextManager.getPathResolver().resolvePath(session.getSpace(), decodeText(-17859, -23163));
        // The open and close calls must stay paired around the item registrations.
        PageWriter.open(m);

        PageWriter.addItem(m, decodeText(-18164, 29192),
                    at + decodeText(-17811, 24116),
                    at + decodeText(-18166, -30698));

        PageWriter.addItem(m, decodeText(-17495, -13557),
                    at + decodeText(-17987, -18165),
                    at + decodeText(-18342, 17541));

        PageWriter.addItem(m, decodeText(-17527, 3518),
                    at + decodeText(-17461, -18260),
                    at + decodeText(-18046, -1673));

        PageWriter.addItem(m, decodeText(-17664, -22968),
                    at + decodeText(-17874, 20111),
                    at + decodeText(-17813, -1938));

        PageWriter.addItem(m, decodeText(-17744, 16559),
                    at + decodeText(-17749, -28234),
                    at + decodeText(-18039, -20367));

        PageWriter.addItem(m, decodeText(-17437, -30485),
                    at + decodeText(-17655, -7370),
                    at + decodeText(-17611, 25279));

        PageWriter.addItem(m, decodeText(-17976, 19765),
                    at + decodeText(-17716, -23994),
                    at + decodeText(-17620, -20748));

        PageWriter.addItem(m, decodeText(-17472, -16550),
                    at + decodeText(-17715, 15602),
                    at + decodeText(-18035, 18901));

        // Registration of items ends here; the visible links that follow are appended straight to
        // the builder.
        PageWriter.close(m);

        m.append(decodeText(-17949, 24756));
        m.append(decodeText(-17862, 23622));

        m.append(decodeText(-17949, 24756)).
             append(decodeText(-17705, 30897)).
             // generate the anchor & its label
             append(new ColoredLink(at + decodeText(-17518, -32432), 0, decodeText(-18104, -7488)));

        m.append(decodeText(-17639, 609)).
           append(decodeText(-17705, 30897));

        // An item is shown only when the level is strictly above the ordinal of NO_ACCESS, so that
        // level hides the item and any higher ordinal shows it.
        if (rights.getLevel(AccessRight.HOME_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            // The home link goes to the space's own home transaction through the page context, not
            // to a fixed context-manager URL like the other items.
            final String homeTx = session.getSpace().getHomeTx();
            HtmlUtil.appendLink(m, decodeText(-17803, 5492), decodeText(-18164, 29192), at + decodeText(-18166, -30698),
                    pageContext.getTransactionUrl(homeTx), decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.CATALOG_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17681, -10637), decodeText(-17495, -13557), at + decodeText(-18342, 17541),
                    contextManager.getUrl(decodeText(-18055, -10218)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.CURRENT_LEARNING_MODULES.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17800, -15915), decodeText(-17527, 3518), at + decodeText(-18046, -1673),
                    contextManager.getUrl(decodeText(-17775, -3785)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.MY_APPRAISAL.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17768, -13793), decodeText(-17472, -16550), at + decodeText(-18035, 18901),
                    contextManager.getUrl(decodeText(-17605, -31684)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.COMMUNICATE_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-18089, 29793), decodeText(-17664, -22968), at + decodeText(-17813, -1938),
                    contextManager.getUrl(decodeText(-17699, -3145)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.PREFERENCES_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17682, 23226), decodeText(-17744, 16559), at + decodeText(-18039, -20367),
                    contextManager.getUrl(decodeText(-17730, -13282)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.REVIEW_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17967, 32054), decodeText(-17437, -30485), at + decodeText(-17611, 25279),
                    contextManager.getUrl(decodeText(-17468, -19351)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.MANAGE_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17920, 20013), decodeText(-17976, 19765), at + decodeText(-17620, -20748),
                    contextManager.getUrl(decodeText(-17807, -18579)),
                    decodeText(-18176, -12056));
            // The last conditional item appends a different closing fragment than the items above
            // it.
            m.append(decodeText(-17639, 609));
        }

        // This is appended whether or not the manage item was shown, so the structure after the
        // items does not depend on the rights.
        m.append(decodeText(-17705, 30897));

        // Appended after the last item in every case, whatever rights the user has.
        m.append(new ColoredLink(at + decodeText(-17909, 6370), 0, decodeText(-18163, 21196)));
        m.append(decodeText(-17639, 609)).
           append(decodeText(-17923, -28310));
    }

    /**
     * Renders the alternate version of the menu. One item is rendered for each
     * menu area whose access level is above "no access", followed by the
     * entries that are always shown.
     *
     * @param m the builder receiving the markup
     * @param session the user session holding the access rights
     * @param contextManager the context manager used to build the links
     * @param pageContext the context of the page containing the menu
     */
    public static final void renderAlternateMenu(StringBuilder m,
            final UserSession session,
            final ContextManager contextManager,
            final PageContext pageContext) {
        final AccessRights rights = session.getAccessRights();
        decodeText(-18176, -12056);
        final String at = contextManager.getPathResolver().resolvePath(session.getSpace(), decodeText(-17859, -23163));
        PageWriter.open(m);

        PageWriter.addItem(m, decodeText(-18164, 29192),
                    at + decodeText(-17811, 24116),
                    at + decodeText(-18166, -30698));

        PageWriter.addItem(m, decodeText(-17495, -13557),
                    at + decodeText(-17987, -18165),
                    at + decodeText(-18342, 17541));

        PageWriter.addItem(m, decodeText(-17527, 3518),
                    at + decodeText(-17423, 26577),
                    at + decodeText(-17935, -13546));

        PageWriter.addItem(m, decodeText(-17664, -22968),
                    at + decodeText(-17524, -22229),
                    at + decodeText(-17515, 9873));

        // The entries are read here and kept until the end of the method, where they are only
        // tested against null.
        final String[] home = Layout.getEntries();

        PageWriter.addItem(m, decodeText(-17744, 16559),
                    at + decodeText(-17564, 2897),
                    at + decodeText(-18058, 30071));

        PageWriter.addItem(m, decodeText(-17437, -30485),
                    at + decodeText(-17679, -2954),
                    at + decodeText(-17938, -8073));

        PageWriter.addItem(m, decodeText(-17976, 19765),
                    at + decodeText(-17749, -28234),
                    at + decodeText(-18039, -20367));

        PageWriter.addItem(m, decodeText(-17472, -16550),
                    at + decodeText(-17655, -7370),
                    at + decodeText(-17611, 25279));

        PageWriter.addItem(m, decodeText(-17837, 6073),
                    at + decodeText(-17488, 25112),
                    at + decodeText(-17852, 23832));

        PageWriter.addItem(m, decodeText(-18148, 26337),
                    at + decodeText(-17595, 11621),
                    at + decodeText(-17793, -28275));

        PageWriter.addItem(m, decodeText(-17452, 6117),
                    at + decodeText(-17716, -23994),
                    at + decodeText(-17620, -20748));

        PageWriter.addItem(m, decodeText(-17836, -26086),
                    at + decodeText(-17478, 28435),
                    at + decodeText(-17644, 2215));

        PageWriter.addItem(m, decodeText(-18020, 18331),
                    at + decodeText(-18017, -5455),
                    at + decodeText(-17762, 12073));

        PageWriter.close(m);

        m.append(decodeText(-17949, 24756));
        m.append(decodeText(-17862, 23622));

        m.append(decodeText(-17949, 24756)).
                append(decodeText(-17705, 30897)).
                // generate the anchor & its label
                append(new ColoredLink(at + decodeText(-17518, -32432), 0, decodeText(-18104, -7488)));
        m.append(decodeText(-17639, 609)).
                append(decodeText(-17705, 30897));

        // Same home entry as in the home menu, built from the session's home transaction.
        if (rights.getLevel(AccessRight.HOME_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            final String homeTx = session.getSpace().getHomeTx();
            HtmlUtil.appendLink(m, decodeText(-17803, 5492), decodeText(-18164, 29192), at + decodeText(-18166, -30698),
                    pageContext.getTransactionUrl(homeTx), decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.CATALOG_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17681, -10637), decodeText(-17495, -13557), at + decodeText(-18342, 17541),
                    contextManager.getUrl(decodeText(-17471, -23189)),
                    decodeText(-18156, -6034));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.CURRENT_LEARNING_MODULES.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17800, -15915), decodeText(-17527, 3518), at + decodeText(-17935, -13546),
                    contextManager.getUrl(decodeText(-17775, -3785)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        // In this menu the communicate entry uses its own label and URL key, unlike the home
        // menu's communicate item.
        if (rights.getLevel(AccessRight.COMMUNICATE_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17903, -18460), decodeText(-17664, -22968),
                    at + decodeText(-17515, 9873),
                    contextManager.getUrl(decodeText(-17963, -29752)),
                    decodeText(-17717, -5839));
            m.append(decodeText(-17502, -9891));
        }

        // This entry is gated by the same communicate right as the one before, so both appear or
        // both are hidden together.
        if (rights.getLevel(AccessRight.COMMUNICATE_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17642, -13943), decodeText(-17744, 16559), at + decodeText(-18058, 30071),
                    contextManager.getUrl(decodeText(-17719, -10860)),
                    decodeText(-17528, 30575));
            m.append(decodeText(-17502, -9891));
        }

        // Also gated by the communicate right, so a user with that right sees all three of these
        // entries.
        if (rights.getLevel(AccessRight.COMMUNICATE_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17492, 22472), decodeText(-17437, -30485), at + decodeText(-17938, -8073),
                    contextManager.getUrl(decodeText(-17758, 18838)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.PREFERENCES_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17682, 23226), decodeText(-17976, 19765), at + decodeText(-18039, -20367),
                    contextManager.getUrl(decodeText(-17730, -13282)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.REVIEW_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17967, 32054), decodeText(-17472, -16550), at + decodeText(-17611, 25279),
                    contextManager.getUrl(decodeText(-17468, -19351)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        // Gated by the home right and linked to the same home transaction URL as the first home
        // entry, under another label.
        if (rights.getLevel(AccessRight.HOME_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            final String homeTx = session.getSpace().getHomeTx();
            HtmlUtil.appendLink(m, decodeText(-17494, 26433), decodeText(-17837, 6073), at + decodeText(-17852, 23832),
                    pageContext.getTransactionUrl(homeTx),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        // A further home-right entry, again pointing to the space's home transaction.
        if (rights.getLevel(AccessRight.HOME_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            final String homeTx = session.getSpace().getHomeTx();
            HtmlUtil.appendLink(m, decodeText(-17513, 14733), decodeText(-18148, 26337),
                    at + decodeText(-17793, -28275),
                    pageContext.getTransactionUrl(homeTx),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        if (rights.getLevel(AccessRight.MANAGE_MENU.getIndex()) > AccessLevel.NO_ACCESS.ordinal()) {
            HtmlUtil.appendLink(m, decodeText(-17920, 20013), decodeText(-17452, 6117), at + decodeText(-17620, -20748),
                    contextManager.getUrl(decodeText(-17807, -18579)),
                    decodeText(-18176, -12056));
            m.append(decodeText(-17502, -9891));
        }

        // entries rendered regardless of the access rights
        HtmlUtil.appendLink(m, decodeText(-18147, 6853), decodeText(-17836, -26086), at + decodeText(-17644, 2215),
                contextManager.getPathResolver().getSessionUrl(session, contextManager), decodeText(-18026, -13197));
        // Same separator as follows each conditional item, so the always-shown entries match them.
        m.append(decodeText(-17502, -9891));

        // A script link whose href is "#", so following it does not leave the page.
        HtmlUtil.appendScriptLink(m, decodeText(-17741, -16129), decodeText(-18020, 18331), at + decodeText(-17762, 12073), "#",
                decodeText(-17773, 11063),
                decodeText(-18168, 12384));
        // The hidden form is written right after the script link, before the list is closed.
        appendHiddenCsrfForm(m, decodeText(-17916, -25808), pageContext);
        m.append(decodeText(-17639, 609));

        m.append(decodeText(-17705, 30897));
        // Appended in every case, after the entries that ignore access rights.
        m.append(new ColoredLink(at + decodeText(-17909, 6370), 0, decodeText(-18163, 21196)));
        m.append(decodeText(-17639, 609)).
                append(decodeText(-17923, -28310));

        // The null check on the entries read near the start runs only after the whole menu has
        // been appended, so an error is reported without stopping or undoing the markup already
        // written to the builder.
        if (home == null) {
            PageContext.reportError(decodeText(-18090, 26075));
        }
    }
}
