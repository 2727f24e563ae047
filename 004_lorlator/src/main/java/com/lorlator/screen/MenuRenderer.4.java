package com.lorlator.screen;

import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.view.PageContext;
import com.lorlator.view.html.HtmlLink;

/**
 * HTML menu generation.
 */
public final class MenuRenderer {

    public static final int DEFAULT_VALUE = 100;
    public static final int DEFAULT_LEVEL = 1;
    public static final int MAX_LEVEL = 100;

    /**
     * Appends the main menu HTML to the output buffer, showing each menu item only
     * when the session's access rights allow it.
     *
     * @param outBuf       the output buffer to write HTML into
     * @param session      the user session, used to check access rights
     * @param ctx          the page context providing the context manager and transaction URLs
     */
    public static final void appendMainMenu(StringBuilder outBuf, UserSession session, PageContext ctx) {
        final ContextManager mgr = ctx.getContextManager();
        final AccessRights rights = session.getAccessRights();
        decodeString(-13377, -8146);
        final String resourcePath = mgr.getResources().getResourcePath(session.getProfile(), decodeString(-13670, 22252));

        HtmlWriter.beginImages(outBuf);
        HtmlWriter.addImage(outBuf, decodeString(-14239, -26186), resourcePath + decodeString(-13482, 19911), resourcePath + decodeString(-13454, -23296));
        HtmlWriter.addImage(outBuf, decodeString(-13656, 2882), resourcePath + decodeString(-13541, -12009), resourcePath + decodeString(-14262, 9808));
        HtmlWriter.addImage(outBuf, decodeString(-13513, -22090), resourcePath + decodeString(-13574, 21430), resourcePath + decodeString(-13717, -15061));
        HtmlWriter.addImage(outBuf, decodeString(-13658, 32572), resourcePath + decodeString(-13520, 256), resourcePath + decodeString(-13582, 10820));
        HtmlWriter.addImage(outBuf, decodeString(-13519, 16756), resourcePath + decodeString(-13587, 29055), resourcePath + decodeString(-13654, -32703));
        HtmlWriter.addImage(outBuf, decodeString(-13809, 11150), resourcePath + decodeString(-13757, -357), resourcePath + decodeString(-13420, -16047));
        HtmlWriter.addImage(outBuf, decodeString(-13769, -27939), resourcePath + decodeString(-14122, 32094), resourcePath + decodeString(-13657, 30959));
        HtmlWriter.addImage(outBuf, decodeString(-13535, 15600), resourcePath + decodeString(-13733, 25711), resourcePath + decodeString(-13361, 16408));
        HtmlWriter.endImages(outBuf);

        outBuf.append(decodeString(-13348, 16991));
        outBuf.append(decodeString(-14257, 23543));
        outBuf.append(decodeString(-13348, 16991));

        outBuf.append(decodeString(-13395, 4378));
        outBuf.append(new HtmlLink(resourcePath + decodeString(-13621, -3416), 0, decodeString(-13818, -13448)));
        outBuf.append(decodeString(-13393, 22794));
        outBuf.append(decodeString(-13395, 4378));

        if (rights.getAccessLevel(MenuPermission.HOME_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            final String WEB_HOME_TRANS_NAME = session.getProfile().getHomeTx();
            FormFields.appendImageLink(outBuf, decodeString(-14155, -1549), decodeString(-14239, -26186), resourcePath + decodeString(-13454, -23296), ctx.getTransactionUrl(WEB_HOME_TRANS_NAME), decodeString(-13377, -8146));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.CATALOG_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendImageLink(outBuf, decodeString(-13473, -20716), decodeString(-13656, 2882), resourcePath + decodeString(-14262, 9808), mgr.getUrl(decodeString(-13729, -2468)), decodeString(-13377, -8146));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.CURRENT_LEARNING_MODULES.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendImageLink(outBuf, decodeString(-13470, 30897), decodeString(-13513, -22090), resourcePath + decodeString(-13717, -15061), mgr.getUrl(decodeString(-13507, -29133)), decodeString(-13377, -8146));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.MY_APPRAISAL.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendImageLink(outBuf, decodeString(-13344, -5586), decodeString(-13535, 15600), resourcePath + decodeString(-13361, 16408), mgr.getUrl(decodeString(-13700, 5582)), decodeString(-13377, -8146));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.COMMUNICATE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendImageLink(outBuf, decodeString(-14327, 18153), decodeString(-13658, 32572), resourcePath + decodeString(-13582, 10820), mgr.getUrl(decodeString(-13592, -12968)), decodeString(-13377, -8146));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.PREFERENCES_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendImageLink(outBuf, decodeString(-14301, -18594), decodeString(-13519, 16756), resourcePath + decodeString(-13654, -32703), mgr.getUrl(decodeString(-13711, -8065)), decodeString(-13377, -8146));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendImageLink(outBuf, decodeString(-13318, 21969), decodeString(-13809, 11150), resourcePath + decodeString(-13420, -16047), mgr.getUrl(decodeString(-13516, -32414)), decodeString(-13377, -8146));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendImageLink(outBuf, decodeString(-13794, -13943), decodeString(-13769, -27939), resourcePath + decodeString(-13657, 30959), mgr.getUrl(decodeString(-13424, 22352)), decodeString(-13377, -8146));
            outBuf.append(decodeString(-13393, 22794));
        }

        outBuf.append(decodeString(-13395, 4378));
        outBuf.append(new HtmlLink(resourcePath + decodeString(-14207, 15555), 0, decodeString(-14308, 1)));
        outBuf.append(decodeString(-13393, 22794));
        outBuf.append(decodeString(-14254, 14583));
    }

    /**
     * Appends the extended menu HTML to the output buffer, showing each menu item only
     * when the session's access rights allow it.
     */
    public static final void appendMenuLayout(StringBuilder outBuf, UserSession session, ContextManager mgr, PageContext ctx) {

        final boolean hasLayout = Layout.isActive();
        final AccessRights rights = session.getAccessRights();
        decodeString(-13377, -8146);
        final String resourcePath = mgr.getResources().getResourcePath(session.getProfile(), decodeString(-13670, 22252));

        HtmlWriter.beginImages(outBuf);
        HtmlWriter.addImage(outBuf, decodeString(-14239, -26186), resourcePath + decodeString(-13482, 19911), resourcePath + decodeString(-13454, -23296));
        HtmlWriter.addImage(outBuf, decodeString(-13656, 2882), resourcePath + decodeString(-13541, -12009), resourcePath + decodeString(-14262, 9808));
        HtmlWriter.addImage(outBuf, decodeString(-13513, -22090), resourcePath + decodeString(-13335, 12395), resourcePath + decodeString(-13368, -27792));
        HtmlWriter.addImage(outBuf, decodeString(-13658, 32572), resourcePath + decodeString(-13643, 16004), resourcePath + decodeString(-13414, -13651));
        HtmlWriter.addImage(outBuf, decodeString(-13519, 16756), resourcePath + decodeString(-13816, -29578), resourcePath + decodeString(-13331, -2554));
        HtmlWriter.addImage(outBuf, decodeString(-13809, 11150), resourcePath + decodeString(-13352, -19829), resourcePath + decodeString(-13358, 16857));
        HtmlWriter.addImage(outBuf, decodeString(-13769, -27939), resourcePath + decodeString(-13587, 29055), resourcePath + decodeString(-13654, -32703));
        HtmlWriter.addImage(outBuf, decodeString(-13535, 15600), resourcePath + decodeString(-13757, -357), resourcePath + decodeString(-13420, -16047));
        HtmlWriter.addImage(outBuf, decodeString(-13672, -25862), resourcePath + decodeString(-14107, -7144), resourcePath + decodeString(-13709, 24451));
        HtmlWriter.addImage(outBuf, decodeString(-13412, 26493), resourcePath + decodeString(-14290, -8269), resourcePath + decodeString(-14094, 26509));
        HtmlWriter.addImage(outBuf, decodeString(-14203, 28189), resourcePath + decodeString(-14122, 32094), resourcePath + decodeString(-13657, 30959));
        HtmlWriter.addImage(outBuf, decodeString(-13703, 4764), resourcePath + decodeString(-13332, 28526), resourcePath + decodeString(-13525, -18316));
        HtmlWriter.addImage(outBuf, decodeString(-13314, -32140), resourcePath + decodeString(-13537, -14015), resourcePath + decodeString(-14283, 5891));
        HtmlWriter.endImages(outBuf);

        outBuf.append(decodeString(-13348, 16991));
        outBuf.append(decodeString(-14257, 23543));
        outBuf.append(decodeString(-13348, 16991));

        outBuf.append(decodeString(-13395, 4378));
        outBuf.append(new HtmlLink(resourcePath + decodeString(-13621, -3416), 0, decodeString(-13818, -13448)));
        outBuf.append(decodeString(-13393, 22794));
        outBuf.append(decodeString(-13395, 4378));

        if (rights.getAccessLevel(MenuPermission.HOME_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            final String WEB_HOME_TRANS_NAME = session.getProfile().getHomeTx();
            FormFields.appendImageLink(outBuf, decodeString(-14155, -1549), decodeString(-14239, -26186), resourcePath + decodeString(-13454, -23296), ctx.getTransactionUrl(WEB_HOME_TRANS_NAME), decodeString(-13377, -8146));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.CATALOG_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendImageLink(outBuf, decodeString(-13473, -20716), decodeString(-13656, 2882), resourcePath + decodeString(-14262, 9808), mgr.getUrl(decodeString(-13731, -28491)), decodeString(-13415, 881));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.CURRENT_LEARNING_MODULES.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendImageLink(outBuf, decodeString(-13470, 30897), decodeString(-13513, -22090), resourcePath + decodeString(-13368, -27792), mgr.getUrl(decodeString(-13507, -29133)), decodeString(-13377, -8146));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.COMMUNICATE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendImageLink(outBuf, decodeString(-14128, -16773), decodeString(-13658, 32572), resourcePath + decodeString(-13414, -13651), mgr.getUrl(decodeString(-13555, 15536)), decodeString(-13824, -5573));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.COMMUNICATE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendImageLink(outBuf, decodeString(-14136, -7137), decodeString(-13519, 16756), resourcePath + decodeString(-13331, -2554), mgr.getUrl(decodeString(-14117, 19409)), decodeString(-13550, -6359));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.COMMUNICATE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendImageLink(outBuf, decodeString(-13389, 13455), decodeString(-13809, 11150), resourcePath + decodeString(-13358, 16857), mgr.getUrl(decodeString(-13951, -2543)), decodeString(-13377, -8146));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.PREFERENCES_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendImageLink(outBuf, decodeString(-14301, -18594), decodeString(-13769, -27939), resourcePath + decodeString(-13654, -32703), mgr.getUrl(decodeString(-13711, -8065)), decodeString(-13377, -8146));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendImageLink(outBuf, decodeString(-13318, 21969), decodeString(-13535, 15600), resourcePath + decodeString(-13420, -16047), mgr.getUrl(decodeString(-13516, -32414)), decodeString(-13377, -8146));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.HOME_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            final String WEB_HOME_TRANS_NAME = session.getProfile().getHomeTx();
            FormFields.appendImageLink(outBuf, decodeString(-13948, 7732), decodeString(-13672, -25862), resourcePath + decodeString(-13709, 24451), ctx.getTransactionUrl(WEB_HOME_TRANS_NAME), decodeString(-13377, -8146));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.HOME_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            final String WEB_HOME_TRANS_NAME = session.getProfile().getHomeTx();
            FormFields.appendImageLink(outBuf, decodeString(-13741, 11206), decodeString(-13412, 26493), resourcePath + decodeString(-14094, 26509), ctx.getTransactionUrl(WEB_HOME_TRANS_NAME), decodeString(-13377, -8146));
            outBuf.append(decodeString(-14164, -19100));
        }

        if (rights.getAccessLevel(MenuPermission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal()) {
            FormFields.appendImageLink(outBuf, decodeString(-13794, -13943), decodeString(-14203, 28189), resourcePath + decodeString(-13657, 30959), mgr.getUrl(decodeString(-13424, 22352)), decodeString(-13377, -8146));
            outBuf.append(decodeString(-14164, -19100));
        }
        FormFields.appendImageLink(outBuf, decodeString(-14225, -5943), decodeString(-13703, 4764), resourcePath + decodeString(-13525, -18316), mgr.getResources().buildSessionUrl(session, mgr), decodeString(-13781, -24500));
        outBuf.append(decodeString(-14164, -19100));
        FormFields.appendImageItem(outBuf, decodeString(-13418, 21515), decodeString(-13314, -32140), resourcePath + decodeString(-14283, 5891), "", decodeString(-13490, 4521), decodeString(-13492, -8950));
        appendHiddenForm(outBuf, decodeString(-13560, -28916), ctx);
        outBuf.append(decodeString(-13393, 22794));
        outBuf.append(decodeString(-13395, 4378));
        outBuf.append(new HtmlLink(resourcePath + decodeString(-14207, 15555), 0, decodeString(-14308, 1)));
        outBuf.append(decodeString(-13393, 22794));
        outBuf.append(decodeString(-14254, 14583));

        if (hasLayout) {
            PageContext.report(decodeString(-13640, 23764));
        }
    }

}
