package com.lorlator.screen;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.security.Permission;
import com.lorlator.core.Info;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.util.HtmlFactory;
import com.lorlator.util.HtmlWriter;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.ContentTag;
import com.lorlator.view.widget.SelectField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.ecs.html.Option;

/**
 * Class contains menu writer logic.
 */
public final class MenuRenderer {

    /**
     * Used as an option value in both select builders and compared against section and view.
     */
    public static final int MODE_SECTION = 101;
    public static final int DEFAULT_PAGE_SIZE = 100;
    /**
     * Same number as DEFAULT_PAGE_SIZE. An option or view with value 100 is treated as "any" in
     * both select builders.
     */
    public static final int ANY_VALUE = 100;

    /**
     * Writes the main menu into builder. First it writes the registered entries between
     * HtmlWriter.open and close, then the menu items. Each item is added only when the session's
     * access level for its permission is above NO_ACCESS. The last three items are added for every
     * user.
     */
    public static final void writeMainMenu( StringBuilder builder, UserSession context, ContextManager cm, ViewContext viewContext ) {

       Info info = cm.getInfo();
      // Every image path in this method is built on this prefix, which depends on the user's
      // profile.
      String h = info.getResourcePrefix( context.getProfile(), decodeText( -21904, 13888 ) );
      AccessRights priv = context.getAccessRights();
      
      HtmlWriter.open( builder );

      HtmlWriter.addEntry( builder, decodeText( -21692, 31726 ), h + decodeText( -21913, -9520 ), h + decodeText( -22064, 20863 ) );
      HtmlWriter.addEntry( builder, decodeText( -21690, -26214 ), h + decodeText( -21555, -18828 ), h + decodeText( -22344, 157 ) );
      HtmlWriter.addEntry( builder, decodeText( -21636, 24408 ), h + decodeText( -22183, -9397 ), h + decodeText( -21929, -1703 ) );
      HtmlWriter.addEntry( builder, decodeText( -21626, 8317 ), h + decodeText( -21554, 31052 ), h + decodeText( -21516, 28584 ) );
      HtmlWriter.addEntry( builder, decodeText( -22033, 11935 ), h + decodeText( -22154, -4252 ), h + decodeText( -21668, -19556 ) );
      HtmlWriter.addEntry( builder, decodeText( -21949, -28514 ), h + decodeText( -21513, 27490 ), h + decodeText( -22121, -21290 ) );
      HtmlWriter.addEntry( builder, decodeText( -21802, 14157 ), h + decodeText( -22060, 26664 ), h + decodeText( -21745, 18018 ) );
      HtmlWriter.close( builder );

      builder.append( decodeText( -21768, 15242 ) );
      builder.append( decodeText( -22186, -31068 ) );
      
      builder.append(new ContentTag(h + decodeText( -21773, -28332 ), 0, decodeText( -21718, 5582 )));
      
      builder.append( decodeText( -22260, -20094 ) );
      
      // Never reassigned, so every item in this menu is written with the same alignment flag.
      boolean alignNext = true;
      
      String avatar = context.getProfile().getHomeTx();
      
      // Levels are compared with the ordinal of NO_ACCESS, so the check depends on AccessLevel's
      // declaration order matching the numbers returned by getAccessLevel.
      if ( priv.getAccessLevel( Permission.HOME_MENU.getId() )
                                              > AccessLevel.NO_ACCESS.ordinal() ) {
          HtmlFactory.appendMenuItem( builder, 
                    decodeText( -21944, -4253 ), 
                    decodeText( -21692, 31726 ), 
                    h + decodeText( -22064, 20863 ), 
                    viewContext.getTransactionUrl( avatar ), 
                    decodeText( -21629, -2292 ),
                    decodeText( -22223, -13704 ),
                    alignNext, 
                    85,
                    null );
      }

      if ( priv.getAccessLevel( Permission.RECORDS_TRANSCRIPT.getId() )
              > AccessLevel.NO_ACCESS.ordinal() ) {
          HtmlFactory.appendMenuItem( builder, 
                    decodeText( -21669, -29469 ), 
                    decodeText( -21690, -26214 ), 
                    h + decodeText( -22344, 157 ), 
                    cm.getUrl( decodeText( -21775, -1517 ) ),
                    decodeText( -21629, -2292 ),
                    decodeText( -21950, 19923 ),
                    alignNext, 
                    85,
                    null );
      }

      if ( priv.getAccessLevel( Permission.REVIEW_MENU.getId() )
              > AccessLevel.NO_ACCESS.ordinal() ) {
          HtmlFactory.appendMenuItem( builder, 
                    decodeText( -22245, 13000 ), 
                    decodeText( -21636, 24408 ), 
                    h + decodeText( -21929, -1703 ), 
                    cm.getUrl( decodeText( -21884, 13436 ) ),
                    decodeText( -21629, -2292 ),
                    decodeText( -21918, -23825 ),
                    alignNext, 
                    85,
                    null );
      }
      
      if ( priv.getAccessLevel( Permission.MANAGE_MENU.getId() )
              > AccessLevel.NO_ACCESS.ordinal() ) {
          HtmlFactory.appendMenuItem( builder, 
                    decodeText( -21914, 1322 ), 
                    decodeText( -21626, 8317 ), 
                    h + decodeText( -21516, 28584 ), 
                    cm.getUrl( decodeText( -22090, -816 ) ),
                    decodeText( -21629, -2292 ),
                    decodeText( -21935, -26961 ),
                    alignNext, 
                    85,
                    null );
      }
      // This item is not gated by any permission. Its link comes from Info for the current
      // session.
      HtmlFactory.appendMenuItem( builder, 
              decodeText( -21677, 15813 ), 
              decodeText( -22033, 11935 ), 
              h + decodeText( -21668, -19556 ), 
              info.getLinkUrl( context, cm ), 
              decodeText( -21853, 15303 ),
              decodeText( -21566, 5408 ),
              alignNext, 
              85,
              null );
      // Not permission-gated. The link ends with the id of the viewContext's logical domain.
      HtmlFactory.appendMenuItem( builder, 
              decodeText( -21799, -2242 ), 
              decodeText( -21949, -28514 ), 
              h + decodeText( -22121, -21290 ), 
              decodeText( -21583, 30944 ) + viewContext.getLogicalDomain().getId(), 
              decodeText( -22116, 15773 ), 
              decodeText( -21731, 23845 ),
              alignNext, 
              85,
              null );
      // Not permission-gated. Its href is "#" and its last argument is set, unlike the other
      // items, so the action comes from that argument and not from a URL.
      HtmlFactory.appendMenuItem( builder, 
              decodeText( -21737, 27344 ), 
              decodeText( -21802, 14157 ), 
              h + decodeText( -21745, 18018 ), 
              "#", 
              decodeText( -22168, -10903 ), 
              decodeText( -21787, 13774 ),
              alignNext, 
              85,
              decodeText( -21917, -25608 ) );
      
      builder.append( decodeText( -22186, -31068 ) );
      builder.append(new ContentTag(h + decodeText( -21600, 28589 ), 0, decodeText( -21961, -10171 )));
      // The hidden form comes after the closing tag and before the final markup, so it is part of
      // this menu's output.
      appendCsrfHiddenForm( builder, decodeText( -21684, -15089 ), viewContext );
      builder.append( decodeText( -22260, -20094 ) );
      builder.append( decodeText( -22346, -1896 ) );
   }

    /**
     * Writes the home menu with width 70. Entries are registered through Info.resolve, not through
     * a profile prefix. Each item shows only when its permission level is above NO_ACCESS.
     */
    public static final void writeHomeMenu( StringBuilder builder,
            UserSession context, 
            ViewContext viewContext ) {
        
        ContextManager cm = viewContext.getContextManager();
       Info info = cm.getInfo();
      AccessRights priv = context.getAccessRights();
      
      HtmlWriter.open( builder );
      HtmlWriter.addEntry( builder, decodeText( -21692, 31726 ), info.resolve( decodeText( -22159, 9921 ) ), info.resolve( decodeText( -22111, -28389 ) ) );
      HtmlWriter.addEntry( builder, decodeText( -21690, -26214 ), info.resolve( decodeText( -22159, 9921 ) ), info.resolve( decodeText( -22201, -13329 ) ) );
      HtmlWriter.addEntry( builder, decodeText( -21636, 24408 ), info.resolve( decodeText( -22159, 9921 ) ), info.resolve( decodeText( -22125, -6608 ) ) );
      HtmlWriter.addEntry( builder, decodeText( -21626, 8317 ), info.resolve( decodeText( -22159, 9921 ) ), info.resolve( decodeText( -21852, -12833 ) ) );
      HtmlWriter.addEntry( builder, decodeText( -22033, 11935 ), info.resolve( decodeText( -22159, 9921 ) ), info.resolve( decodeText( -21564, -20131 ) ) );
      HtmlWriter.addEntry( builder, decodeText( -21949, -28514 ), info.resolve( decodeText( -22159, 9921 ) ), info.resolve( decodeText( -21793, -5944 ) ) );
      HtmlWriter.addEntry( builder, decodeText( -21802, 14157 ), info.resolve( decodeText( -22159, 9921 ) ), info.resolve( decodeText( -22020, -3657 ) ) );
      
      HtmlWriter.close( builder );

      builder.append( decodeText( -22182, -24113 ) );
      builder.append( decodeText( -21695, -30553 ) );
      final int WIDTH = 70;
      boolean alignNext = true;
      // Stays null when HOME_MENU is denied. It is only read inside that branch.
      String avatar = null;
      if ( priv.getAccessLevel( Permission.HOME_MENU.getId() )
                                              > AccessLevel.NO_ACCESS.ordinal() ) {
          avatar = context.getProfile().getHomeTx();
          HtmlFactory.appendMenuItem( builder, 
                  decodeText( -21944, -4253 ), 
                  decodeText( -21692, 31726 ), 
                  info.resolve( decodeText( -22111, -28389 ) ), 
                  viewContext.getTransactionUrl( avatar ), 
                  decodeText( -21629, -2292 ),
                  decodeText( -22004, -3630 ),
                  alignNext, 
                  WIDTH,
                  null );
      }
      if ( priv.getAccessLevel( Permission.CATALOG_MENU.getId() )
                                             > AccessLevel.NO_ACCESS.ordinal() ) {
          HtmlFactory.appendMenuItem( builder, 
                  decodeText( -21609, -27687 ), 
                  decodeText( -21690, -26214 ), 
                  info.resolve( decodeText( -22201, -13329 ) ), 
                  cm.getUrl( decodeText( -22103, 24531 ) ), 
                  decodeText( -21629, -2292 ),
                  decodeText( -21664, -26318 ),
                  alignNext, 
                  WIDTH,
                  null );
      }
      if ( priv.getAccessLevel( Permission.CURRENT_LEARNING_MODULES.getId() )
                            > AccessLevel.NO_ACCESS.ordinal() ) {
          HtmlFactory.appendMenuItem( builder, 
                  decodeText( -21663, 7104 ), 
                  decodeText( -21636, 24408 ), 
                  info.resolve( decodeText( -22125, -6608 ) ), 
                  cm.getUrl( decodeText( -21891, -18981 ) ), 
                  decodeText( -21629, -2292 ),
                  decodeText( -21843, 28038 ),
                  alignNext, 
                  WIDTH,
                  null );
      }
      if ( priv.getAccessLevel( Permission.COMMUNICATE_MENU.getId() )
                                             > AccessLevel.NO_ACCESS.ordinal() ) {
          HtmlFactory.appendMenuItem( builder, 
                  decodeText( -21782, -29219 ), 
                  decodeText( -22033, 11935 ), 
                  info.resolve( decodeText( -21564, -20131 ) ), 
                  cm.getUrl( decodeText( -22122, -24314 ) ), 
                  decodeText( -21629, -2292 ),
                  decodeText( -21896, 5526 ),
                  alignNext, 
                  WIDTH,
                  null );
      }
      if ( priv.getAccessLevel( Permission.PREFERENCES_MENU.getId() )
                                            > AccessLevel.NO_ACCESS.ordinal() ) {
          HtmlFactory.appendMenuItem( builder, 
                  decodeText( -22167, 22327 ), 
                  decodeText( -21626, 8317 ), 
                  info.resolve( decodeText( -21852, -12833 ) ), 
                  cm.getUrl( decodeText( -21811, 14305 ) ), 
                  decodeText( -21629, -2292 ),
                  decodeText( -21546, 16504 ),
                  alignNext, 
                  WIDTH,
                  null );
      }
      // The same permission checks as the main menu, but with different slot keys. REVIEW and
      // MANAGE take the sixth and seventh registered entries here.
      if ( priv.getAccessLevel( Permission.REVIEW_MENU.getId() )
                                       > AccessLevel.NO_ACCESS.ordinal() ) {
          HtmlFactory.appendMenuItem( builder, 
                  decodeText( -22245, 13000 ), 
                  decodeText( -21949, -28514 ), 
                  info.resolve( decodeText( -21793, -5944 ) ), 
                  cm.getUrl( decodeText( -21884, 13436 ) ), 
                  decodeText( -21629, -2292 ),
                  decodeText( -21751, -9952 ),
                  alignNext, 
                  WIDTH,
                  null );
      }
      if ( priv.getAccessLevel( Permission.MANAGE_MENU.getId() )
                                            > AccessLevel.NO_ACCESS.ordinal() ) {
          HtmlFactory.appendMenuItem( builder, 
                  decodeText( -21914, 1322 ), 
                  decodeText( -21802, 14157 ), 
                  info.resolve( decodeText( -22020, -3657 ) ), 
                  cm.getUrl( decodeText( -22090, -816 ) ), 
                  decodeText( -21629, -2292 ),
                  decodeText( -21578, 25748 ),
                  alignNext, 
                  WIDTH,
                  null );
      }
      builder.append( decodeText( -21983, 6713 ) );
   }

    /**
     * Builds the section picker. The "any" option always comes first, then options chosen by
     * engine. Layout.getMode() decides whether a case stops after its own options (mode 0) or also
     * adds the options of every case below it in the switch.
     */
    public static final SelectField buildSelectList( final int engine,
                                                     final int section,
                                                     final String id,
                                                     final Locale locale ) {
       int layout = Layout.getMode();
      List list = new ArrayList<Option>();
      // Every option whose value equals section is marked selected. A value that appears more than
      // once can therefore be selected more than once.
      list.add( new Option().setValue( ANY_VALUE )
                            .setSelected( section == ANY_VALUE )
                            .addElement( decodeText( -22227, 11605 ) ) );
      // with a non-zero layout mode, a case goes on to add the options of the cases below it
      switch ( engine ) {
         case 0:
            list.add( new Option().setValue( MODE_SECTION )
                                  .setSelected( section == MODE_SECTION )
                                  .addElement( decodeText( -21552, 32566 ) ) );
            list.add( new Option().setValue( 12 )
                                  .setSelected( section == 12 )
                                  .addElement( decodeText( -22075, -1308 ) ) );
            list.add( new Option().setValue( 13 )
                                  .setSelected( section == 13 )
                                  .addElement( decodeText( -21633, 4284 ) ) );
            // Removing this break makes engine 0 add the case 1 options in every layout mode, not
            // only non-zero ones.
            if ( layout == 0 ) {
               break;
            }
            // falls through
         case 1:
            list.add( new Option().setValue( MODE_SECTION )
                                  .setSelected( section == MODE_SECTION )
                                  .addElement( decodeText( -21552, 32566 ) ) );
            list.add( new Option().setValue( 1 )
                                  .setSelected( section == 1 )
                                  .addElement( decodeText( -21792, -22981 ) ) );
            list.add( new Option().setValue( 22 )
                                  .setSelected( section == 22 )
                                  .addElement( decodeText( -21873, -22194 ) ) );
            list.add( new Option().setValue( 23 )
                                  .setSelected( section == 23 )
                                  .addElement( decodeText( -22007, 31437 ) ) );
            list.add( new Option().setValue( 3 )
                                  .setSelected( section == 3 )
                                  .addElement( decodeText( -22341, 22149 ) ) );
            list.add( new Option().setValue( 5 )
                                  .setSelected( section == 5 )
                                  .addElement( decodeText( -22042, 6309 ) ) );
            list.add( new Option().setValue( 6 )
                                  .setSelected( section == 6 )
                                  .addElement( decodeText( -22150, -25485 ) ) );
            list.add( new Option().setValue( 4 )
                                  .setSelected( section == 4 )
                                  .addElement( decodeText( -22014, -3576 ) ) );
            if ( layout == 0 ) {
               break;
            }
            // falls through
         case 3:
            list.add( new Option().setValue( MODE_SECTION )
                                  .setSelected( section == MODE_SECTION )
                                  .addElement( decodeText( -21552, 32566 ) ) );
            if ( layout == 0 ) {
               break;
            }
            // falls through
         case 2:
            list.add( new Option().setValue( MODE_SECTION )
                                  .setSelected( section == MODE_SECTION )
                                  .addElement( decodeText( -21552, 32566 ) ) );
            list.add( new Option().setValue( 13 )
                                  .setSelected( section == 13 )
                                  .addElement( decodeText( -21633, 4284 ) ) );
            // Case 2 is last, so it always ends here whatever the layout mode.
            break;
         // Unknown engine values add nothing beyond the "any" option.
         default:
            break;
      }
      return new SelectField( decodeText( -22105, -12380 ),
                              id,
                              decodeText( -22105, -12380 ),
                              list,
                              locale );
   }

    /**
     * Builds the view filter in the same way as buildSelectList. Options are picked by engine, and
     * a non-zero Layout.getMode() lets each case run on into the cases below it.
     */
    public static final SelectField buildFilterSelect( final int engine,
                                                       final int view,
                                                       final String id,
                                                       final Locale locale ) {
      List list = new ArrayList<Option>();
       int layout = Layout.getMode();
      // Engine 3 gets no option with value 0. Every other value, including unknown ones, starts
      // with 0 and then "any".
      if ( engine != 3 ) {
         list.add( new Option().setValue( 0 )
                               .setSelected( view == 0 )
                               .addElement( decodeText( -21628, -18743 ) ) );
      }
      list.add( new Option().setValue( ANY_VALUE )
                            .setSelected( view == ANY_VALUE )
                            .addElement( decodeText( -22247, -28415 ) ) );
      // with a non-zero layout mode, a case goes on to add the options of the cases below it
      switch ( engine ) {
         case 0:
            list.add( new Option().setValue( 5 )
                                  .setSelected( view == 5 )
                                  .addElement( decodeText( -21861, 6326 ) ) );
            list.add( new Option().setValue( 9 )
                                  .setSelected( view == 9 )
                                  .addElement( decodeText( -22062, -23130 ) ) );
            list.add( new Option().setValue( 4 )
                                  .setSelected( view == 4 )
                                  .addElement( decodeText( -21892, -18420 ) ) );
            list.add( new Option().setValue( 3 )
                                  .setSelected( view == 3 )
                                  .addElement( decodeText( -21728, -32073 ) ) );
            list.add( new Option().setValue( 8 )
                                  .setSelected( view == 8 )
                                  .addElement( decodeText( -21838, 16238 ) ) );
            if ( layout == 0 ) {
               break;
            }
            // falls through
         case 1:
            list.add( new Option().setValue( 2 )
                                  .setSelected( view == 2 )
                                  .addElement( decodeText( -21985, 24662 ) ) );
            list.add( new Option().setValue( 1 )
                                  .setSelected( view == 1 )
                                  .addElement( decodeText( -21532, 27858 ) ) );
            list.add( new Option().setValue( 6 )
                                  .setSelected( view == 6 )
                                  .addElement( decodeText( -21589, -5274 ) ) );
            list.add( new Option().setValue( 10 )
                                  .setSelected( view == 10 )
                                  .addElement( decodeText( -21774, -4055 ) ) );
            list.add( new Option().setValue( 7 )
                                  .setSelected( view == 7 )
                                  .addElement( decodeText( -21618, -7730 ) ) );
            if ( layout == 0 ) {
               break;
            }
            // falls through
         case 3:
            list.add( new Option().setValue( MODE_SECTION )
                                  .setSelected( view == MODE_SECTION )
                                  .addElement( decodeText( -21939, -12146 ) ) );
            if ( layout == 0 ) {
               break;
            }
            // falls through
         case 2:
            // Value 5 appears here with the label that case 1 uses for value 2. In a non-zero
            // mode, engine 0 also reaches values 5, 4 and 3 a second time.
            list.add( new Option().setValue( 5 )
                                  .setSelected( view == 5 )
                                  .addElement( decodeText( -21985, 24662 ) ) );
            list.add( new Option().setValue( 4 )
                                  .setSelected( view == 4 )
                                  .addElement( decodeText( -21892, -18420 ) ) );
            list.add( new Option().setValue( 3 )
                                  .setSelected( view == 3 )
                                  .addElement( decodeText( -21728, -32073 ) ) );
            break;
         default:
            break;
      }
      return new SelectField( decodeText( -21569, -17495 ),
                   id,
                   decodeText( -21569, -17495 ),
                  list,
                  locale );
   }

   /**
    * Writes the navigation bar with width 75 and alignNext false. No tooltip argument is passed
    * (null), unlike the other menus.
    */
   public static final void writeNavigation( StringBuilder builder,
                                             UserSession context,
                                             ViewContext viewContext ) {
      ContextManager cm = viewContext.getContextManager();
      Info info = cm.getInfo();
      String h = info.getResourcePrefix( context.getProfile(), decodeText( -21904, 13888 ) );
      AccessRights priv = context.getAccessRights();
      HtmlWriter.open( builder );
      HtmlWriter.addEntry( builder, decodeText( -21692, 31726 ), h + decodeText( -22106, 20613 ), h + decodeText( -21614, 20175 ) );
      HtmlWriter.addEntry( builder, decodeText( -21690, -26214 ), h + decodeText( -22133, -22169 ), h + decodeText( -22070, -15674 ) );
      HtmlWriter.addEntry( builder, decodeText( -21636, 24408 ), h + decodeText( -21720, 4230 ), h + decodeText( -21905, -31255 ) );
      HtmlWriter.addEntry( builder, decodeText( -21626, 8317 ), h + decodeText( -21971, -32614 ), h + decodeText( -22019, 20088 ) );
      HtmlWriter.addEntry( builder, decodeText( -22033, 11935 ), h + decodeText( -21685, -28579 ), h + decodeText( -21874, 21777 ) );
      HtmlWriter.addEntry( builder, decodeText( -21949, -28514 ), h + decodeText( -21818, -3388 ), h + decodeText( -21598, -31687 ) );
      HtmlWriter.addEntry( builder, decodeText( -21802, 14157 ), h + decodeText( -21590, 24216 ), h + decodeText( -21556, 10133 ) );
      HtmlWriter.close( builder );
      builder.append( decodeText( -22350, -22188 ) );
      builder.append( decodeText( -21768, 15242 ) );
      final int WIDTH = 75;
      boolean alignNext = false;
      // Assigned only when HOME_MENU access is granted, and then only passed to getTransactionUrl.
      String transactionCode = null;
      if ( priv.getAccessLevel( Permission.HOME_MENU.getId() )
                                              > AccessLevel.NO_ACCESS.ordinal() ) {
          transactionCode  = context.getProfile().getHomeTx();
         HtmlFactory.appendMenuItem( builder,
                   decodeText( -21944, -4253 ),
                   decodeText( -21692, 31726 ),
                   h + decodeText( -21614, 20175 ),
                   viewContext.getTransactionUrl( transactionCode ),
                   decodeText( -21629, -2292 ),
                   null,
                   alignNext,
                   WIDTH,
                   null );
      }
      if ( priv.getAccessLevel( Permission.CATALOG_MENU.getId() )
                                             > AccessLevel.NO_ACCESS.ordinal() ) {
         HtmlFactory.appendMenuItem( builder,
                   decodeText( -21609, -27687 ),
                   decodeText( -21690, -26214 ),
                   h + decodeText( -22070, -15674 ),
                   cm.getUrl( decodeText( -22103, 24531 ) ),
                   decodeText( -21629, -2292 ),
                   null,
                   alignNext,
                   WIDTH,
                   null );
      }
      if ( priv.getAccessLevel( Permission.CURRENT_LEARNING_MODULES.getId() )
                            > AccessLevel.NO_ACCESS.ordinal() ) {
         HtmlFactory.appendMenuItem( builder,
                   decodeText( -21663, 7104 ),
                   decodeText( -21636, 24408 ),
                   h + decodeText( -21905, -31255 ),
                   cm.getUrl( decodeText( -21891, -18981 ) ),
                   decodeText( -21629, -2292 ),
                   null,
                   alignNext,
                   WIDTH,
                   null );
      }
      if ( priv.getAccessLevel( Permission.COMMUNICATE_MENU.getId() )
                                             > AccessLevel.NO_ACCESS.ordinal() ) {
         // COMMUNICATE uses the fourth entry key here and PREFERENCES the fifth, which is the
         // reverse of writeHomeMenu.
         HtmlFactory.appendMenuItem( builder,
                   decodeText( -21782, -29219 ),
                   decodeText( -21626, 8317 ),
                   h + decodeText( -22019, 20088 ),
                   cm.getUrl( decodeText( -22122, -24314 ) ),
                   decodeText( -21629, -2292 ),
                   null,
                   alignNext,
                   WIDTH,
                   null );
      }
      if ( priv.getAccessLevel( Permission.PREFERENCES_MENU.getId() )
                                            > AccessLevel.NO_ACCESS.ordinal() ) {
         HtmlFactory.appendMenuItem( builder,
                   decodeText( -22167, 22327 ),
                   decodeText( -22033, 11935 ),
                   h + decodeText( -21874, 21777 ),
                   cm.getUrl( decodeText( -21811, 14305 ) ),
                   decodeText( -21629, -2292 ),
                   null,
                   alignNext,
                   WIDTH,
                   null );
      }
      if ( priv.getAccessLevel( Permission.REVIEW_MENU.getId() )
                                       > AccessLevel.NO_ACCESS.ordinal() ) {
         HtmlFactory.appendMenuItem( builder,
                   decodeText( -22245, 13000 ),
                   decodeText( -21949, -28514 ),
                   h + decodeText( -21598, -31687 ),
                   cm.getUrl( decodeText( -21884, 13436 ) ),
                   decodeText( -21629, -2292 ),
                   null,
                   alignNext,
                   WIDTH,
                   null );
      }
      if ( priv.getAccessLevel( Permission.MANAGE_MENU.getId() )
                                            > AccessLevel.NO_ACCESS.ordinal() ) {
         HtmlFactory.appendMenuItem( builder,
                   decodeText( -21914, 1322 ),
                   decodeText( -21802, 14157 ),
                   h + decodeText( -21556, 10133 ),
                   cm.getUrl( decodeText( -22090, -816 ) ),
                   decodeText( -21629, -2292 ),
                   null,
                   alignNext,
                   WIDTH,
                   null );
      }
      builder.append( decodeText( -22097, -28846 ) );
   }

   /**
    * Writes the detail menu as cells, not items. It registers one extra entry used for
    * MY_APPRAISAL, which only this menu shows.
    */
   public static final void writeDetailMenu( StringBuilder builder,
                                             UserSession context,
                                             ContextManager cm,
                                             ViewContext viewContext ) {
      AccessRights priv = context.getAccessRights();
      // One click label shared by all cells in this menu.
      final String WORD_CLICK = decodeText( -21629, -2292 );
      Info info = cm.getInfo();
      String h = info.getResourcePrefix( context.getProfile(), decodeText( -21904, 13888 ) );
      HtmlWriter.open( builder );
      HtmlWriter.addEntry( builder, decodeText( -21692, 31726 ), h + decodeText( -22106, 20613 ), h + decodeText( -21614, 20175 ) );
      HtmlWriter.addEntry( builder, decodeText( -21690, -26214 ), h + decodeText( -22133, -22169 ), h + decodeText( -22070, -15674 ) );
      HtmlWriter.addEntry( builder, decodeText( -21636, 24408 ), h + decodeText( -21720, 4230 ), h + decodeText( -21905, -31255 ) );
      HtmlWriter.addEntry( builder, decodeText( -21626, 8317 ), h + decodeText( -21971, -32614 ), h + decodeText( -22019, 20088 ) );
      HtmlWriter.addEntry( builder, decodeText( -22033, 11935 ), h + decodeText( -21685, -28579 ), h + decodeText( -21874, 21777 ) );
      HtmlWriter.addEntry( builder, decodeText( -21949, -28514 ), h + decodeText( -21818, -3388 ), h + decodeText( -21598, -31687 ) );
      HtmlWriter.addEntry( builder, decodeText( -21802, 14157 ), h + decodeText( -21590, 24216 ), h + decodeText( -21556, 10133 ) );
      HtmlWriter.addEntry( builder, decodeText( -22210, 24821 ), h + decodeText( -21815, -2902 ), h + decodeText( -22101, -9040 ) );
      HtmlWriter.close( builder );
      builder.append( decodeText( -21562, -9026 ) );
      builder.append( decodeText( -22056, -20908 ) );
      builder.append( decodeText( -21982, -21164 ) );
      builder.append( decodeText( -21735, -10588 ) );
      builder.append( decodeText( -21893, -340 ) );
      String homeDesk = null;
      if ( priv.getAccessLevel( Permission.HOME_MENU.getId() )
                                              > AccessLevel.NO_ACCESS.ordinal() ) {
         homeDesk = context.getProfile().getHomeTx();
         HtmlFactory.appendMenuCell( builder,
                   decodeText( -22367, -31333 ),
                   decodeText( -21692, 31726 ),
                   h + decodeText( -21614, 20175 ),
                   viewContext.getTransactionUrl( homeDesk ),
                   WORD_CLICK );
         // Each granted cell is followed by the same separator, except MANAGE, which is last and
         // ends with different markup.
         builder.append( decodeText( -21670, 3944 ) );
      }
      if ( priv.getAccessLevel( Permission.CATALOG_MENU.getId() )
                                             > AccessLevel.NO_ACCESS.ordinal() ) {
         HtmlFactory.appendMenuCell( builder,
                   decodeText( -22237, 10602 ),
                   decodeText( -21690, -26214 ),
                   h + decodeText( -22070, -15674 ),
                   cm.getUrl( decodeText( -22103, 24531 ) ),
                   WORD_CLICK );
         builder.append( decodeText( -21670, 3944 ) );
      }
      if ( priv.getAccessLevel( Permission.CURRENT_LEARNING_MODULES.getId() )
                            > AccessLevel.NO_ACCESS.ordinal() ) {
         HtmlFactory.appendMenuCell( builder,
                   decodeText( -22271, 10431 ),
                   decodeText( -21636, 24408 ),
                   h + decodeText( -21905, -31255 ),
                   cm.getUrl( decodeText( -21891, -18981 ) ),
                   WORD_CLICK );
         builder.append( decodeText( -21670, 3944 ) );
      }
      if ( priv.getAccessLevel( Permission.MY_APPRAISAL.getId() )
                                             > AccessLevel.NO_ACCESS.ordinal() ) {
         HtmlFactory.appendMenuCell( builder,
                   decodeText( -21541, -30043 ),
                   decodeText( -22210, 24821 ),
                   h + decodeText( -22101, -9040 ),
                   cm.getUrl( decodeText( -21770, -16346 ) ),
                   WORD_CLICK );
         builder.append( decodeText( -21670, 3944 ) );
      }
      if ( priv.getAccessLevel( Permission.COMMUNICATE_MENU.getId() )
                                             > AccessLevel.NO_ACCESS.ordinal() ) {
         HtmlFactory.appendMenuCell( builder,
                   decodeText( -22137, -19163 ),
                   decodeText( -21626, 8317 ),
                   h + decodeText( -22019, 20088 ),
                   cm.getUrl( decodeText( -22122, -24314 ) ),
                   WORD_CLICK );
         builder.append( decodeText( -21670, 3944 ) );
      }
      if ( priv.getAccessLevel( Permission.PREFERENCES_MENU.getId() )
                                            > AccessLevel.NO_ACCESS.ordinal() ) {
         HtmlFactory.appendMenuCell( builder,
                   decodeText( -21654, -2668 ),
                   decodeText( -22033, 11935 ),
                   h + decodeText( -21874, 21777 ),
                   cm.getUrl( decodeText( -21811, 14305 ) ),
                   WORD_CLICK );
         builder.append( decodeText( -21670, 3944 ) );
      }
      if ( priv.getAccessLevel( Permission.REVIEW_MENU.getId() )
                                       > AccessLevel.NO_ACCESS.ordinal() ) {
         HtmlFactory.appendMenuCell( builder,
                   decodeText( -22069, -29789 ),
                   decodeText( -21949, -28514 ),
                   h + decodeText( -21598, -31687 ),
                   cm.getUrl( decodeText( -21884, 13436 ) ),
                   WORD_CLICK );
         builder.append( decodeText( -21670, 3944 ) );
      }
      if ( priv.getAccessLevel( Permission.MANAGE_MENU.getId() )
                                            > AccessLevel.NO_ACCESS.ordinal() ) {
         HtmlFactory.appendMenuCell( builder,
                   decodeText( -21593, -1617 ),
                   decodeText( -21802, 14157 ),
                   h + decodeText( -21556, 10133 ),
                   cm.getUrl( decodeText( -22090, -816 ) ),
                   WORD_CLICK );
         // MANAGE is the last cell, so it closes with the markup that is also appended after the
         // content tag below.
         builder.append( decodeText( -22048, -8778 ) );
      }
      builder.append( decodeText( -21893, -340 ) );
      builder.append( new ContentTag(h + decodeText( -21909, -3368 ),
                                      0,
                                      decodeText( -22265, -14362 ) ) );
      builder.append( decodeText( -22048, -8778 ) );
      builder.append( decodeText( -21587, -6387 ) );
      // The formatted name goes between fixed markup fragments. The order of these appends matches
      // the structure the fragments open and close.
      builder.append( decodeText( -22074, -12974 ) ).append( viewContext.formattedName() );
      builder.append( decodeText( -22270, 28799 ) );
      // assignmentOrNull() is dereferenced directly, so this method expects viewContext to carry
      // an assignment when it is called.
      builder.append(cm.getFormatter().format(viewContext.assignmentOrNull().getValue() ));
      builder.append( decodeText( -22003, 10069 ) );
      builder.append( decodeText( -22063, -10004 ) );
   }
}
