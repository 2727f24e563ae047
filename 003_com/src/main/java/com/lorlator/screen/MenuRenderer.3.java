package com.lorlator.screen;

import com.lorlator.appl.AccessPermissions;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.AppContext;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.HyperLink;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.ColumnCell;
import com.lorlator.view.widget.SelectField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.ecs.html.Option;

/**
 * Renderer for navigation menus and select-field option lists.
 */
public final class MenuRenderer {

    /**
     * Reused as an option value in both select builders below, so changing it changes the
     * submitted sort and filter codes as well as any page that refers to it.
     */
    public static final int ADMIN_MENU_PAGE = 101;
    /**
     * Shares the value 100 with DEFAULT_OPTION, so the blank entry and the default option are the
     * same submitted value and cannot be told apart on the server.
     */
    public static final int BLANK_VALUE = 100;
    public static final int DEFAULT_OPTION = 100;

    /**
     * Writes a style block, then the user menu row, into the builder. Each style name registered
     * here is the second argument of one menu link below, so the two lists must stay in step when
     * an entry is added or renamed.
     */
    public static final void writeUserMenu ( final StringBuilder builder, UserSession userSess, AppContext appCntx, ViewContext viewCntx ) {
        Info tx = appCntx.getInfo();
        // The prefix is put in front of every colour key in this method, so all style and cell
        // colours follow the user's own setting.
        String colorTx = tx.getPrefix( userSess.getUser(), decode( -2779, 16516 ) );
        AccessRights ar = userSess.getAccessRights();

        HtmlBuffer.beginStyles( builder );
        HtmlBuffer.addStyle( builder, decode( -2292, 1130 ), colorTx + decode( -2077, 15531 ), colorTx + decode( -2748, 23573 ) );
        HtmlBuffer.addStyle( builder, decode( -2088, -2952 ), colorTx + decode( -2846, -12414 ), colorTx + decode( -2871, -31232 ) );
        HtmlBuffer.addStyle( builder, decode( -2758, 16579 ), colorTx + decode( -2861, -3968 ), colorTx + decode( -2575, -2445 ) );
        HtmlBuffer.addStyle( builder, decode( -2214, 6280 ), colorTx + decode( -2796, -5867 ), colorTx + decode( -2940, 5151 ) );
        HtmlBuffer.addStyle( builder, decode( -2181, 31047 ), colorTx + decode( -2804, -15326 ), colorTx + decode( -2701, -20800 ) );
        HtmlBuffer.addStyle( builder, decode( -2971, 26573 ), colorTx + decode( -2900, 28243 ), colorTx + decode( -2249, 32221 ) );
        HtmlBuffer.addStyle( builder, decode( -2595, -17614 ), colorTx + decode( -2224, 4479 ), colorTx + decode( -3005, 20397 ) );
        // Styles are closed before any markup is appended, so every link that names one of these
        // styles finds it already declared.
        HtmlBuffer.endStyles( builder );
        builder.append( decode( -2943, 2293 ) );
        builder.append( decode( -2654, 16316 ) );
        builder.append( new ColumnCell( colorTx + decode( -2822, -11230 ), 0, decode( -2206, 20400 ) ) );
        builder.append( decode( -2640, -28850 ) );
        // Width passed to every link in this menu. The catalog menu uses 70 and the top bar uses
        // 75, so each menu sets its own width.
        int menuWid = 85;
        boolean ajax = true;

        String homeTx = userSess.getUser().getHomeTx();
        // A feature is shown only when its level is strictly above NO_ACCESS. This relies on
        // NO_ACCESS having the lowest ordinal of AccessLevel, so reordering that enum would change
        // which links appear.
        if ( ar.getLevel( AccessPermissions.Feature.HOME_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendMenuLink( builder, decode( -2655, 3742 ), decode( -2292, 1130 ), colorTx + decode( -2748, 23573 ), viewCntx.getTransactionUrl( homeTx ),
            decode( -2715, -10412 ),
            decode( -2274, 28993 ),
            ajax, menuWid, null );
        }

        if ( ar.getLevel( AccessPermissions.Feature.RECORDS_TRANSCRIPT.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendMenuLink( builder, decode( -2880, 2432 ), decode( -2088, -2952 ), colorTx + decode( -2871, -31232 ), appCntx.urlFor( decode( -2197, 2815 ) ),
            decode( -2715, -10412 ),
            decode( -2892, -32449 ),
            ajax, menuWid, null );
        }

        if ( ar.getLevel( AccessPermissions.Feature.REVIEW_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendMenuLink( builder, decode( -2631, 24334 ), decode( -2758, 16579 ), colorTx + decode( -2575, -2445 ), appCntx.urlFor( decode( -2695, 30034 ) ),
            decode( -2715, -10412 ),
            decode( -2884, -19464 ),
            ajax, menuWid, null );
        }

        if ( ar.getLevel( AccessPermissions.Feature.MANAGE_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal()  ) {
            HyperLink.appendMenuLink( builder, decode( -2611, -24510 ), decode( -2214, 6280 ), colorTx + decode( -2940, 5151 ), appCntx.urlFor( decode( -2666, -19438 ) ),
            decode( -2715, -10412 ),
            decode( -3055, 15966 ),
            ajax, menuWid, null );
        }

        // This link and the two after it have no access check, so every user always sees them.
        HyperLink.appendMenuLink( builder, decode( -2960, 28374 ), decode( -2181, 31047 ), colorTx + decode( -2701, -20800 ), tx.getLinkUrl( userSess, appCntx ),
            decode( -3007, 22248 ),
            decode( -2998, -24808 ),
            ajax, menuWid, null );

        HyperLink.appendMenuLink( builder, decode( -2945, -24793 ), decode( -2971, 26573 ), colorTx + decode( -2249, 32221 ),
        decode( -2685, -11395 ) + viewCntx.getLogicalDomain().getName(),
        decode( -2675, -12192 ),
        decode( -2238, 27447 ),
        ajax, menuWid, null );

        // The href is only "#", so following the link does not navigate. Its action comes from the
        // last argument, which is the only non-null one in this method.
        HyperLink.appendMenuLink( builder, decode( -2691, 27236 ), decode( -2595, -17614 ), colorTx + decode( -3005, 20397 ), "#", //$NON-NLS-1$
        decode( -3064, -881 ),
        decode( -3063, -16002 ),
        ajax, menuWid, decode( -2242, 24271 ) );

        builder.append( decode( -2654, 16316 ) );
        builder.append( new ColumnCell( colorTx + decode( -2789, -11980 ), 0, decode( -2626, -18073 ) ) );

        // The hidden form is written inside the cell opened just above it, before that cell's row
        // is closed.
        MenuRenderer.appendCsrfHiddenForm( builder, decode( -2913, -7606 ), viewCntx );

        builder.append( decode( -2640, -28850 ) );
        builder.append( decode( -2814, -4434 ) );
    }

    // -----------------------------------------------------------------------
    // Catalog menu
    // -----------------------------------------------------------------------

    public static final void writeCatalogMenu ( final StringBuilder builder, UserSession userSess, ViewContext viewCntx ) {
        AppContext appCntx = viewCntx.getContextManager();
        Info tx = appCntx.getInfo();
        AccessRights ar = userSess.getAccessRights();

        HtmlBuffer.beginStyles( builder );
        // The first colour key is the same for every entry, so all items share that value and
        // differ only in the second colour.
        HtmlBuffer.addStyle( builder, decode( -2292, 1130 ), tx.getText( decode( -2593, -29808 ) ), tx.getText( decode( -2578, 16941 ) ) );
        HtmlBuffer.addStyle( builder, decode( -2088, -2952 ), tx.getText( decode( -2593, -29808 ) ), tx.getText( decode( -2167, 10410 ) ) );
        HtmlBuffer.addStyle( builder, decode( -2758, 16579 ), tx.getText( decode( -2593, -29808 ) ), tx.getText( decode( -2738, -18218 ) ) );
        HtmlBuffer.addStyle( builder, decode( -2214, 6280 ), tx.getText( decode( -2593, -29808 ) ), tx.getText( decode( -2761, -22394 ) ) );
        HtmlBuffer.addStyle( builder, decode( -2181, 31047 ), tx.getText( decode( -2593, -29808 ) ), tx.getText( decode( -2952, 20699 ) ) );
        HtmlBuffer.addStyle( builder, decode( -2971, 26573 ), tx.getText( decode( -2593, -29808 ) ), tx.getText( decode( -2287, 12240 ) ) );
        HtmlBuffer.addStyle( builder, decode( -2595, -17614 ), tx.getText( decode( -2593, -29808 ) ), tx.getText( decode( -2121, -2691 ) ) );
        HtmlBuffer.endStyles( builder );
        builder.append( decode( -2298, 2157 ) );
        builder.append( decode( -2750, 8392 ) );
        int menuWid = 70;
        boolean ajax = true;

        // Items appear in a fixed order and are each gated by their own feature. A user with no
        // matching rights gets an empty bar that still has its opening and closing markup.
        if ( ar.getLevel( AccessPermissions.Feature.HOME_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            String homeTx = userSess.getUser().getHomeTx();
            HyperLink.appendMenuLink( builder, decode( -2655, 3742 ), decode( -2292, 1130 ), tx.getText( decode( -2578, 16941 ) ), viewCntx.getTransactionUrl( homeTx ), decode( -2715, -10412 ), decode( -2266, -28031 ), ajax, menuWid, null );
        }

        if ( ar.getLevel( AccessPermissions.Feature.CATALOG_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendMenuLink( builder, decode( -2217, -16428 ), decode( -2088, -2952 ), tx.getText( decode( -2167, 10410 ) ), appCntx.urlFor( decode( -2277, 30186 ) ), decode( -2715, -10412 ), decode( -2594, -16633 ), ajax, menuWid, null );
        }

        if ( ar.getLevel( AccessPermissions.Feature.CURRENT_LEARNING_MODULES.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendMenuLink( builder, decode( -2805, 31315 ), decode( -2758, 16579 ), tx.getText( decode( -2738, -18218 ) ), appCntx.urlFor( decode( -2628, -23012 ) ), decode( -2715, -10412 ), decode( -2138, -15101 ), ajax, menuWid, null );
        }

        if ( ar.getLevel( AccessPermissions.Feature.COMMUNICATE_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendMenuLink( builder, decode( -3015, -1743 ), decode( -2181, 31047 ), tx.getText( decode( -2952, 20699 ) ), appCntx.urlFor( decode( -2875, -26882 ) ), decode( -2715, -10412 ), decode( -2927, -2124 ), ajax, menuWid, null );
        }

        if ( ar.getLevel( AccessPermissions.Feature.PREFERENCES_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendMenuLink( builder, decode( -2767, -30083 ), decode( -2214, 6280 ), tx.getText( decode( -2761, -22394 ) ), appCntx.urlFor( decode( -2897, 20223 ) ), decode( -2715, -10412 ), decode( -2178, -23690 ), ajax, menuWid, null );
        }

        if ( ar.getLevel( AccessPermissions.Feature.REVIEW_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendMenuLink( builder, decode( -2631, 24334 ), decode( -2971, 26573 ), tx.getText( decode( -2287, 12240 ) ), appCntx.urlFor( decode( -2695, 30034 ) ), decode( -2715, -10412 ), decode( -2823, -23278 ), ajax, menuWid, null );
        }

        if ( ar.getLevel( AccessPermissions.Feature.MANAGE_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal()  ) {
            HyperLink.appendMenuLink( builder, decode( -2611, -24510 ), decode( -2595, -17614 ), tx.getText( decode( -2121, -2691 ) ), appCntx.urlFor( decode( -2666, -19438 ) ), decode( -2715, -10412 ), decode( -2083, 24774 ), ajax, menuWid, null );
        }

        builder.append( decode( -2988, -12724 ) );
    }

    // -----------------------------------------------------------------------
    // Select-field option builders
    // -----------------------------------------------------------------------

    // With a narrow layout each category also gets the options of the categories below it.
    public static final SelectField buildSortOptions ( final int catType, final int sortFld, final String elemId, Locale lc ) {

        List<Option> optList = new ArrayList<Option>();
        // Read once, so every case in a single call sees the same layout.
        boolean isNarrow = Layout.isNarrow();
        // The blank option always comes first. An unknown catType matches no case and returns a
        // list holding only this option.
        optList.add( new Option().setValue( BLANK_VALUE ).setSelected( sortFld == BLANK_VALUE ).addElement( decode( -2989, -8360 ) ) );
        switch ( catType ) {
        case 0:
            optList.add( new Option().setValue( ADMIN_MENU_PAGE ).setSelected( sortFld == ADMIN_MENU_PAGE ).addElement( decode( -2262, -22691 ) ) );
            optList.add( new Option().setValue( 12 ).setSelected( sortFld == 12 ).addElement( decode( -2643, 5636 ) ) );
            optList.add( new Option().setValue( 13 ).setSelected( sortFld == 13 ).addElement( decode( -2990, 27165 ) ) );
            // Without a break, a narrow layout continues into case 1. Each case reached adds its
            // own ADMIN_MENU_PAGE entry, so a narrow type 0 list holds that value four times.
            if ( !isNarrow ) break;
        case 1:
            optList.add( new Option().setValue( ADMIN_MENU_PAGE ).setSelected( sortFld == ADMIN_MENU_PAGE ).addElement( decode( -2262, -22691 ) ) );
            optList.add( new Option().setValue( 1 ).setSelected( sortFld == 1 ).addElement( decode( -2995, 10543 ) ) );
            optList.add( new Option().setValue( 22 ).setSelected( sortFld == 22 ).addElement( decode( -2087, -5004 ) ) );
            optList.add( new Option().setValue( 23 ).setSelected( sortFld == 23 ).addElement( decode( -2157, 14755 ) ) );
            optList.add( new Option().setValue( 3 ).setSelected( sortFld == 3 ).addElement( decode( -2836, 13136 ) ) );
            optList.add( new Option().setValue( 5 ).setSelected( sortFld == 5 ).addElement( decode( -2254, 13033 ) ) );
            optList.add( new Option().setValue( 6 ).setSelected( sortFld == 6 ).addElement( decode( -2469, -19284 ) ) );
            optList.add( new Option().setValue( 4 ).setSelected( sortFld == 4 ).addElement( decode( -2899, 12564 ) ) );
            if ( !isNarrow ) break;
        case 3:
            optList.add( new Option().setValue( ADMIN_MENU_PAGE ).setSelected( sortFld == ADMIN_MENU_PAGE ).addElement( decode( -2262, -22691 ) ) );
            if ( !isNarrow ) break;
        case 2:
            optList.add( new Option().setValue( ADMIN_MENU_PAGE ).setSelected( sortFld == ADMIN_MENU_PAGE ).addElement( decode( -2262, -22691 ) ) );
            optList.add( new Option().setValue( 13 ).setSelected( sortFld == 13 ).addElement( decode( -2990, 27165 ) ) );
            break;
        }
        // The same string is used both as the field's name and as its label argument.
        return new SelectField( decode( -3031, -27702 ), elemId, decode( -3031, -27702 ), optList, lc );
    }
    /**
     * Works the same way as buildSortOptions: it falls through to the lower cases only when the
     * layout is narrow. The local named ajax holds that layout flag.
     */
    public static final SelectField buildFilterOptions ( final int catType, final int filter, final String elemId, Locale lc  ) {
        boolean ajax = Layout.isNarrow();
        List<Option> optList = new ArrayList<Option>();
        // Type 3 has no option with value 0, so a filter of 0 selects nothing in that list.
        if(catType != 3) {
            optList.add( new Option().setValue( 0 ).setSelected( filter == 0 ).addElement( decode( -2259, 19196 ) ) );
        }
        // Here the blank entry follows the value-0 option rather than leading the list.
        optList.add( new Option().setValue( BLANK_VALUE ).setSelected( filter == BLANK_VALUE ).addElement( decode( -2228, -31606 ) ) );
        switch ( catType ) {
        case 0:
            optList.add( new Option().setValue( 5 ).setSelected( filter == 5 ).addElement( decode( -2566, 10757 ) ) );
            optList.add( new Option().setValue( 9 ).setSelected( filter == 9 ).addElement( decode( -2479, 8957 ) ) );
            optList.add( new Option().setValue( 4 ).setSelected( filter == 4 ).addElement( decode( -2099, 24634 ) ) );
            optList.add( new Option().setValue( 3 ).setSelected( filter == 3 ).addElement( decode( -2744, 31613 ) ) );
            optList.add( new Option().setValue( 8 ).setSelected( filter == 8 ).addElement( decode( -2251, -24551 ) ) );
            if ( !ajax ) break;
        case 1:
            optList.add( new Option().setValue( 2 ).setSelected( filter == 2 ).addElement( decode( -2840, -3009 ) ) );
            optList.add( new Option().setValue( 1 ).setSelected( filter == 1 ).addElement( decode( -2176, 277 ) ) );
            optList.add( new Option().setValue( 6 ).setSelected( filter == 6 ).addElement( decode( -2221, -23191 ) ) );
            optList.add( new Option().setValue( 10 ).setSelected( filter == 10 ).addElement( decode( -2601, 1092 ) ) );
            optList.add( new Option().setValue( 7 ).setSelected( filter == 7 ).addElement( decode( -2475, 12706 ) ) );
            if ( !ajax ) break;
        // Case 3 sits before case 2 so a narrow type 1 passes through it. Moving it would change
        // which options a narrow list receives.
        case 3:
            optList.add( new Option().setValue( ADMIN_MENU_PAGE ).setSelected( filter == ADMIN_MENU_PAGE ).addElement( decode( -2975, 26263 ) ) );
            if ( !ajax ) break;
        case 2:
            // Values 5, 4 and 3 also appear in case 0. A narrow type 0 list therefore repeats them
            // with different labels for value 5.
            optList.add( new Option().setValue( 5 ).setSelected( filter == 5 ).addElement( decode( -2840, -3009 ) ) );
            optList.add( new Option().setValue( 4 ).setSelected( filter == 4 ).addElement( decode( -2099, 24634 ) ) );
            optList.add( new Option().setValue( 3 ).setSelected( filter == 3 ).addElement( decode( -2744, 31613 ) ) );
            break;
        }
        return new SelectField( decode( -2824, 30352 ), elemId, decode( -2824, 30352 ), optList, lc );
    }

    // -----------------------------------------------------------------------
    // Concrete menu writers
    // -----------------------------------------------------------------------

    /**
     * Writes the top navigation menu bar.
     */
    public static final void writeMenuSection ( final StringBuilder builder, UserSession userSess, ViewContext viewCntx ) {
        AppContext appCntx = viewCntx.getContextManager();
        String colorTx = appCntx.getInfo().getPrefix( userSess.getUser(), decode( -2779, 16516 ) );
        AccessRights ar = userSess.getAccessRights();

        HtmlBuffer.beginStyles( builder );
        HtmlBuffer.addStyle(builder, decode( -2292, 1130 ), colorTx + decode( -2279, -14574 ), colorTx + decode( -2567, -19012 ));
        HtmlBuffer.addStyle(builder, decode( -2088, -2952 ), colorTx + decode( -2182, 8816 ), colorTx + decode( -2638, -21309 ));
        HtmlBuffer.addStyle(builder, decode( -2758, 16579 ), colorTx + decode( -2066, 11250 ), colorTx + decode( -3036, 18188 ));
        HtmlBuffer.addStyle(builder, decode( -2214, 6280 ), colorTx + decode( -2172, 18840 ), colorTx + decode( -2248, -1751 ));
        HtmlBuffer.addStyle(builder, decode( -2181, 31047 ), colorTx + decode( -2625, -3773 ), colorTx + decode( -2828, 31305 ));
        HtmlBuffer.addStyle(builder, decode( -2971, 26573 ), colorTx + decode( -2466, -23594 ), colorTx + decode( -2213, -20189 ));
        HtmlBuffer.addStyle(builder, decode( -2595, -17614 ), colorTx + decode( -2145, 26732 ), colorTx + decode( -2118, -23389 ));
        HtmlBuffer.endStyles( builder );
        builder.append(decode( -2787, 21377 ));
        builder.append(decode( -2943, 2293 ));
        // This menu is written with ajax off, unlike the user and catalog menus, so its links are
        // plain page links.
        int menuWid = 75;

        boolean ajax = false;

        if ( ar.getLevel( AccessPermissions.Feature.HOME_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            String homeTx = userSess.getUser().getHomeTx();
            // A null where the other menus pass an extra label means these links carry no such
            // text.
            HyperLink.appendMenuLink(builder, decode( -2655, 3742 ), decode( -2292, 1130 ), colorTx + decode( -2567, -19012 ), viewCntx.getTransactionUrl(homeTx), decode( -2715, -10412 ), null, ajax, menuWid, null);
        }
        if ( ar.getLevel( AccessPermissions.Feature.CATALOG_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendMenuLink(builder, decode( -2217, -16428 ), decode( -2088, -2952 ), colorTx + decode( -2638, -21309 ), appCntx.urlFor(decode( -2277, 30186 )), decode( -2715, -10412 ), null, ajax, menuWid, null);
        }
        if ( ar.getLevel( AccessPermissions.Feature.CURRENT_LEARNING_MODULES.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendMenuLink(builder, decode( -2805, 31315 ), decode( -2758, 16579 ), colorTx + decode( -3036, 18188 ), appCntx.urlFor(decode( -2628, -23012 )), decode( -2715, -10412 ), null, ajax, menuWid, null);
        }
        if ( ar.getLevel( AccessPermissions.Feature.COMMUNICATE_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal()  ) {
            HyperLink.appendMenuLink(builder, decode( -3015, -1743 ), decode( -2214, 6280 ), colorTx + decode( -2248, -1751 ), appCntx.urlFor(decode( -2875, -26882 )), decode( -2715, -10412 ), null, ajax, menuWid, null);
        }
        if ( ar.getLevel( AccessPermissions.Feature.PREFERENCES_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendMenuLink(builder, decode( -2767, -30083 ), decode( -2181, 31047 ), colorTx + decode( -2828, 31305 ), appCntx.urlFor(decode( -2897, 20223 )), decode( -2715, -10412 ), null, ajax, menuWid, null);
        }
        if ( ar.getLevel( AccessPermissions.Feature.REVIEW_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendMenuLink(builder, decode( -2631, 24334 ), decode( -2971, 26573 ), colorTx + decode( -2213, -20189 ), appCntx.urlFor(decode( -2695, 30034 )), decode( -2715, -10412 ), null, ajax, menuWid, null);
        }
        if ( ar.getLevel( AccessPermissions.Feature.MANAGE_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal()  ) {
            HyperLink.appendMenuLink(builder, decode( -2611, -24510 ), decode( -2595, -17614 ), colorTx + decode( -2118, -23389 ), appCntx.urlFor(decode( -2666, -19438 )), decode( -2715, -10412 ), null, ajax, menuWid, null);
        }

        builder.append(decode( -2115, 31164 ));
    }

    /**
     * Writes the "My" navigation menu with sub-items.
     */
    public static final void writeMyMenu ( final StringBuilder builder, UserSession userSess, AppContext appCntx, ViewContext viewCntx ) {
        AccessRights ar = userSess.getAccessRights();

        decode( -2715, -10412 );
        String colorTx = appCntx.getInfo().getPrefix( userSess.getUser(), decode( -2779, 16516 ) );

        HtmlBuffer.beginStyles( builder );
        HtmlBuffer.addStyle( builder, decode( -2292, 1130 ), colorTx + decode( -2279, -14574 ), colorTx + decode( -2567, -19012 ) );
        HtmlBuffer.addStyle( builder, decode( -2088, -2952 ), colorTx + decode( -2182, 8816 ), colorTx + decode( -2638, -21309 ));
        HtmlBuffer.addStyle( builder, decode( -2758, 16579 ), colorTx + decode( -2066, 11250 ), colorTx + decode( -3036, 18188 ));
        HtmlBuffer.addStyle( builder, decode( -2214, 6280 ), colorTx + decode( -2172, 18840 ), colorTx + decode( -2248, -1751 ));
        HtmlBuffer.addStyle( builder, decode( -2181, 31047 ), colorTx + decode( -2625, -3773 ), colorTx + decode( -2828, 31305 ));
        HtmlBuffer.addStyle( builder, decode( -2971, 26573 ), colorTx + decode( -2466, -23594 ), colorTx + decode( -2213, -20189 ));
        HtmlBuffer.addStyle( builder, decode( -2595, -17614 ), colorTx + decode( -2145, 26732 ), colorTx + decode( -2118, -23389 ));
        // This eighth style exists only in this menu. It is the one used by the appraisal link
        // below.
        HtmlBuffer.addStyle( builder, decode( -2981, -18954 ), colorTx + decode( -2754, -26461 ), colorTx + decode( -2689, -28916 ));
        HtmlBuffer.endStyles( builder );

        // The five opening fragments must stay in this order, because the closing appends at the
        // end of the method mirror them.
        builder.append(decode( -3047, 18673 ));
        builder.append(decode( -3019, -25219 ));
        builder.append(decode( -2682, 29518 ));
        builder.append(decode( -2686, 18476 ));
        builder.append(decode( -2891, 21627 ));

        if ( ar.getLevel( AccessPermissions.Feature.HOME_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            String homeTx = userSess.getUser().getHomeTx();
            HyperLink.appendLink( builder, decode( -3011, -4883 ), decode( -2292, 1130 ), colorTx + decode( -2567, -19012 ), viewCntx.getTransactionUrl(homeTx), decode( -2715, -10412 ));
            builder.append(decode( -2598, -6125 ));
        }
        if ( ar.getLevel( AccessPermissions.Feature.CATALOG_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendLink(builder, decode( -2857, 32562 ), decode( -2088, -2952 ), colorTx + decode( -2638, -21309 ), appCntx.urlFor(decode( -2277, 30186 )), decode( -2715, -10412 ) );
            builder.append(decode( -2598, -6125 ));
        }
        if ( ar.getLevel( AccessPermissions.Feature.CURRENT_LEARNING_MODULES.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendLink(builder, decode( -2561, -32112 ), decode( -2758, 16579 ), colorTx + decode( -3036, 18188 ), appCntx.urlFor(decode( -2628, -23012 )), decode( -2715, -10412 ) );
            builder.append(decode( -2598, -6125 ));
        }
        if ( ar.getLevel( AccessPermissions.Feature.MY_APPRAISAL.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendLink(builder, decode( -2153, -14056 ), decode( -2981, -18954 ), colorTx + decode( -2689, -28916 ), appCntx.urlFor(decode( -2888, -19505 )), decode( -2715, -10412 ) );
            builder.append(decode( -2598, -6125 ));
        }
        if ( ar.getLevel( AccessPermissions.Feature.COMMUNICATE_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendLink(builder, decode( -2203, 21125 ), decode( -2214, 6280 ), colorTx + decode( -2248, -1751 ), appCntx.urlFor(decode( -2875, -26882 )), decode( -2715, -10412 ) );
            builder.append(decode( -2598, -6125 ));
        }
        if ( ar.getLevel( AccessPermissions.Feature.PREFERENCES_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendLink(builder, decode( -2735, 9798 ), decode( -2181, 31047 ), colorTx + decode( -2828, 31305 ), appCntx.urlFor(decode( -2897, 20223 )), decode( -2715, -10412 ) );
            builder.append(decode( -2598, -6125 ));
        }
        if ( ar.getLevel( AccessPermissions.Feature.REVIEW_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal() ) {
            HyperLink.appendLink(builder, decode( -2845, 32417 ), decode( -2971, 26573 ), colorTx + decode( -2213, -20189 ), appCntx.urlFor(decode( -2695, 30034 )), decode( -2715, -10412 ) );
            builder.append(decode( -2598, -6125 ));
        }
        if ( ar.getLevel( AccessPermissions.Feature.MANAGE_MENU.id() ) > AccessLevel.NO_ACCESS.ordinal()  ) {
            HyperLink.appendLink(builder, decode( -2291, 20176 ), decode( -2595, -17614 ), colorTx + decode( -2118, -23389 ), appCntx.urlFor(decode( -2666, -19438 )), decode( -2715, -10412 ) );
            // When manage is granted, this closing fragment appears here and again after the loop.
            // When it is denied, it appears only once.
            builder.append(decode( -2146, 30322 ));
        }

        builder.append(decode( -2891, 21627 ));
        builder.append(new ColumnCell( colorTx + decode( -2223, 13013 ), 0, decode( -2918, 9024 ) ));
        builder.append(decode( -2146, 30322 ));
        builder.append(decode( -2253, -16340 ));
        // The user's formatted name goes into the header block after all the links.
        builder.append(decode( -2847, -9652 )).append(viewCntx.formattedName());
        builder.append(decode( -2859, 1070 ));
        // assignmentOrNull() is dereferenced directly, so the view context must hold an assignment
        // when this runs.
        builder.append(appCntx.getFormatter().format(viewCntx.assignmentOrNull().getValue()));
        builder.append(decode( -2260, 2986 ));
        builder.append(decode( -2104, 6142 ));
    }

}
