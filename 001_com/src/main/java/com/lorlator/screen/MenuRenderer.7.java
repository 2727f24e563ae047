package com.lorlator.screen;

import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.params.ParamNames;
import com.lorlator.appl.AccessRight;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.InstructorMenuItem;
import com.lorlator.util.PageWriter;
import com.lorlator.view.PageContext;

/**
 {@link MenuRenderer} generates the HTML markup for the application's
 navigation menu. Review and manage entries are only included when the
 user's access rights allow them.
 */
public final class MenuRenderer {

  public static final int DEFAULT_CAPACITY = 100;
  /**
   * Both capacities are 100, so a buffer sized with the default is already at the maximum; raising
   * one without the other breaks that equality.
   */
  public static final int MAX_CAPACITY = DEFAULT_CAPACITY;


  /**
   Appends the menu markup for the given menu id to the buffer. Only menu
   id 6 produces output; the review and manage sections and their entries
   depend on the user's access levels.

   @param buffer      A StringBuilder to which the menu HTML will be appended.
   @param userSession The current user session, providing access rights
   and user info.
   @param menuId      An integer representing the menu section identifier.
   @param cxtManager  The manager holding contextual state.
   @param pageContext An instance for resolving transaction URLs and
   creating CSRF-protected forms.
   */
  public static final void appendMenuSection(StringBuilder buffer,
      UserSession userSession, int menuId, ContextManager cxtManager,
      PageContext pageContext) {
    
    // The display name, rights and base URL are fetched before the switch, so the session user and
    // menu helper are consulted even for menu ids that append nothing.
    String key = cxtManager.getMenuHelper().getDisplayName(userSession.getUser(), "");
    AccessRights aRights = userSession.getAccessRights();
    String URI = cxtManager.getBaseUrl();

    // Only menu id 6 writes anything; every other id leaves the buffer untouched.
    switch (menuId) {
      case 6: {
        // The menu is opened here and closed only after all sections, so every fragment up to the
        // closeMenu call lands inside the menu.
        PageWriter.openMenu(buffer);

        buffer.append(decodeText(-18131, 27627));
        buffer.append(decodeText(-17804, -8231));
        buffer.append(decodeText(-18173, 27867));
        buffer.append(decodeText(-17849, 20400));
        buffer.append(decodeText(-17678, -20156));
        buffer.append(decodeText(-17985, -28999));
        // The home action comes from the menu helper at render time, not from the base URL used by
        // the other entries.
        buffer.append(decodeText(-18100, 22042) + cxtManager.getMenuHelper().getHomeAction() + decodeText(-17536, -14583));
        buffer.append(decodeText(-17937, 16638));
        buffer.append(decodeText(-17796, 32649));
        buffer.append(decodeText(-18128, 32690));
        buffer.append(decodeText(-17545, -21661));
        buffer.append(decodeText(-18034, 5956));
        buffer.append(decodeText(-17895, -6931));
        buffer.append(decodeText(-18082, -8722));
        buffer.append(decodeText(-18038, -13072));
        buffer.append(decodeText(-17911, -23096));
        buffer.append(decodeText(-18106, -21099));
        buffer.append(decodeText(-17602, -10307));
        buffer.append(decodeText(-17425, 25533));
        buffer.append(decodeText(-17418, 26205));
        buffer.append(decodeText(-17763, 31507));
        buffer.append(decodeText(-17930, 3734));
        buffer.append(decodeText(-18123, -4548));
        buffer.append(decodeText(-17897, -25101));
        buffer.append(decodeText(-17892, -27998));
        buffer.append(decodeText(-17745, 14495));
        buffer.append(decodeText(-17727, 11734));
        buffer.append(decodeText(-18101, 23040));
        buffer.append(decodeText(-17634, -31512));
        buffer.append(decodeText(-17787, 1860));
        buffer.append(decodeText(-17429, -16119));
        buffer.append(decodeText(-17818, 14425));
        buffer.append(decodeText(-17902, -22842));
        buffer.append(decodeText(-17939, 21292));
        buffer.append(decodeText(-17752, -11215));
        buffer.append(decodeText(-18096, -20762));
        buffer.append(decodeText(-17738, 22867));
        buffer.append(decodeText(-17774, 2985));
        buffer.append(decodeText(-17891, -20007));
        buffer.append(decodeText(-17615, 711));
        buffer.append(decodeText(-18122, 23134));
        buffer.append(decodeText(-18131, 27627));
        buffer.append(decodeText(-17464, 16783));
        buffer.append(decodeText(-17603, 11408));
        buffer.append(decodeText(-17581, -12932));
        buffer.append(decodeText(-17539, 25968));
        buffer.append(decodeText(-17931, -19309));
        buffer.append(decodeText(-17894, 12243));
        buffer.append(decodeText(-17409, 30746));
        buffer.append(decodeText(-17665, -22355));
        buffer.append(decodeText(-18073, 30355));
        buffer.append(decodeText(-18361, -6421));
        buffer.append(decodeText(-18120, -16508));
        buffer.append(decodeText(-17522, -986));
        buffer.append(decodeText(-17812, -26794));
        buffer.append(decodeText(-17531, 24131));
        buffer.append(decodeText(-18363, -4731));
        buffer.append(decodeText(-17794, -29784));
        buffer.append(decodeText(-17882, 11652));
        buffer.append(decodeText(-17456, 21353));
        buffer.append(decodeText(-17954, 24382));
        buffer.append(decodeText(-17491, 20172));
        buffer.append(decodeText(-17596, 30315));
        buffer.append(decodeText(-17946, -3967));
        buffer.append(decodeText(-17431, -3145));
        buffer.append(decodeText(-17643, 6855));
        buffer.append(decodeText(-17450, -13002));
        buffer.append(decodeText(-17866, 4424));
        // The home entry points to the user's own home transaction, resolved through the page
        // context, while later entries are built from the base URL.
        String homeTx = userSession.getUser().getHomeTx();
        buffer.append(decodeText(-18059, -29788)).append(pageContext.getTransactionUrl(homeTx)).append(decodeText(-17490, -24918));
        buffer.append(decodeText(-17561, 17043)).append(URI).append(decodeText(-18141, -17220));
        buffer.append(decodeText(-17980, 30211)).append(URI).append(decodeText(-17821, 31470)).append(decodeText(-17784, -8354));
        buffer.append(decodeText(-17942, -18223)).append(URI).append(decodeText(-17872, 5351)).append(decodeText(-17784, -8354));
        buffer.append(decodeText(-18368, 23562)).append(URI).append(decodeText(-17994, 11176)).append(decodeText(-17784, -8354));
        buffer.append(decodeText(-17943, 28820)).append(URI).append(decodeText(-17887, -29460));
        // This top-level review entry uses the same right as the review submenu below; change both
        // together so the entry and its submenu stay in step.
        if (aRights.getLevel(AccessRight.REVIEW_MENU.getId())
            > AccessLevel.NO_ACCESS.ordinal()) {
          buffer.append(decodeText(-18029, 7824)).append(URI).append(decodeText(-17970, 19257));
        }
        // This top-level manage entry uses the same right as the manage submenu below; keep the
        // two checks in step.
        if (aRights.getLevel(AccessRight.MANAGE_MENU.getId())
            > AccessLevel.NO_ACCESS.ordinal()) {
          buffer.append(decodeText(-17969, -32666)).append(URI).append(decodeText(-17684, -22660));
        }

        // The user menu is rendered by the helper for this session and wrapped between two fixed
        // fragments.
        buffer.append(decodeText(-18146, 10392) + cxtManager.getMenuHelper().renderUserMenu(userSession, cxtManager) + decodeText(-17507, 14345)).append(decodeText(-17784, -8354));

        buffer.append(decodeText(-18175, 1546)).append(decodeText(-17805, 3121));
        buffer.append(decodeText(-17606, 11287));
        buffer.append(decodeText(-17521, 8149));
        buffer.append(decodeText(-18060, 17159));

        buffer.append(decodeText(-17460, 10839)).append(URI).append(decodeText(-18097, -16308));
        buffer.append(decodeText(-18344, -17573)).append(URI).append(decodeText(-17550, -14503));
        buffer.append(decodeText(-17858, -22339)).append(URI).append(decodeText(-17448, 1926));
        buffer.append(decodeText(-17822, 14484)).append(URI).append(decodeText(-18018, -15745));
        buffer.append(decodeText(-17578, 23089)).append(URI).append(decodeText(-17838, -13414));
        buffer.append(decodeText(-18047, 416)).append(URI).append(decodeText(-18135, 3790));
        buffer.append(decodeText(-17995, -16753)).append(URI).append(decodeText(-17635, 6215));
        buffer.append(decodeText(-17606, 11287));
        buffer.append(decodeText(-17704, -16759));
        buffer.append(decodeText(-17880, -24471));
        buffer.append(decodeText(-18169, -10264)).append(URI).append(decodeText(-17747, -24107));
        buffer.append(decodeText(-17557, 14679)).append(URI).append(decodeText(-17662, -19800));
        buffer.append(decodeText(-17606, 11287));

        // review submenu
        if (aRights.getLevel(AccessRight.REVIEW_MENU.getId())
            > AccessLevel.NO_ACCESS.ordinal()) {

          // The review group is opened here and closed after its entries, so it is still emitted,
          // empty, when the user holds the review menu right but none of the item rights below.
          buffer.append(decodeText(-18024, 25773));
          buffer.append(decodeText(-17880, -24471));
          // Each item is shown for any level above no access; the check compares the stored level
          // with the ordinal of NO_ACCESS, so it depends on levels being numbered in AccessLevel
          // order.
          if (aRights.getLevel(AccessRight.ORGANIZATION_REVIEW.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17960, -18509)).append(URI).append(decodeText(-18136, 10584));
          }
          if (aRights.getLevel(AccessRight.GROUP_REVIEW.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17765, 6376)).append(URI).append(decodeText(-17965, -4998));
          }
          if (aRights.getLevel(AccessRight.DIRECT_APPRAISER_REVIEW.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {

            buffer.append(decodeText(-17992, -25689)).append(URI).append(decodeText(-18002, 16868));
          }
          if (aRights.getLevel(AccessRight.ENROLLMENT_APPROVAL.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17809, -24269)).append(URI).append(decodeText(-17915, 27500));
          }
          // The instructor item needs both the right and a visibility check against the data
          // source; because of the short-circuit, the data source is queried only when the right
          // is held.
          if (aRights.getLevel(AccessRight.INSTRUCTOR.getId())
              > AccessLevel.NO_ACCESS.ordinal() && InstructorMenuItem.isVisible(
              userSession, cxtManager.getDataSource())) {
            buffer.append(decodeText(-17593, -5533)).append(URI).append(decodeText(-17780, -213));
          }
          // The same closing fragment ends every group in this method, so each group that is
          // opened must reach it.
          buffer.append(decodeText(-17606, 11287));
        }

        // manage submenu
        if (aRights.getLevel(AccessRight.MANAGE_MENU.getId())
            > AccessLevel.NO_ACCESS.ordinal()) {
          // The manage group opens here. The item checks below refine the manage menu right, and
          // the fixed groups that follow depend on that right alone.
          buffer.append(decodeText(-17687, 12145));
          buffer.append(decodeText(-17880, -24471));

          if (aRights.getLevel(AccessRight.CATALOG_MANAGER.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-18140, 8680)).append(URI).append(decodeText(-18074, -16515));
          }
          if (aRights.getLevel(AccessRight.EXAM_MANAGER.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17982, -316)).append(URI).append(decodeText(-18057, -5374));
          }
          if (aRights.getLevel(AccessRight.USER_MANAGER.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-18149, 5446)).append(URI).append(decodeText(-17421, -3847));
          }
          if (aRights.getLevel(AccessRight.NEWS_MANAGER.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-18129, -11319)).append(URI).append(decodeText(-17443, 26482));
          }
          if (aRights.getLevel(AccessRight.COMMUNITY_MANAGER.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17467, 25232)).append(URI).append(decodeText(-17637, 11426));
          }
          if (aRights.getLevel(AccessRight.COMPETENCY_MANAGER.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17764, 25735)).append(URI).append(decodeText(-18075, -14008));
          }
          if (aRights.getLevel(AccessRight.REPORT_MANAGER.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17447, 14831)).append(URI).append(decodeText(-18351, 13317));

          }
          if (aRights.getLevel(AccessRight.SYSTEM_ADMINISTRATION.getId())
              > AccessLevel.NO_ACCESS.ordinal()) {
            buffer.append(decodeText(-17810, -22778)).append(URI).append(decodeText(-18042, -10110));
          }
          buffer.append(decodeText(-17606, 11287));

          // From here to the end of the manage block, the groups have no per-item checks; anyone
          // with the manage menu right sees all of them.
          buffer.append(decodeText(-17422, 27588));
          buffer.append(decodeText(-17880, -24471));
          buffer.append(decodeText(-18108, -17945)).append(URI).append(decodeText(-17714, 13025));
          buffer.append(decodeText(-17823, 14945)).append(URI).append(decodeText(-17799, -28597));
          buffer.append(decodeText(-17672, -46)).append(URI).append(decodeText(-17559, 14264));
          buffer.append(decodeText(-17606, 11287));

          buffer.append(decodeText(-17514, -31782));
          buffer.append(decodeText(-17880, -24471));
          // A literal "?" starts the query string here, so this link assumes the base URL carries
          // no query of its own. The parameter name comes from ParamNames at render time.
          buffer.append(decodeText(-18048, -9593)).append(URI).append("?" + ParamNames.getName() + decodeText(-17619, 6630));
          buffer.append(decodeText(-17598, 14224)).append(URI).append(decodeText(-17544, -28694));
          buffer.append(decodeText(-17617, 25672)).append(URI).append(decodeText(-17519, -15525));
          buffer.append(decodeText(-18347, -10210)).append(URI).append(decodeText(-17530, 15813));
          buffer.append(decodeText(-17606, 11287));

          buffer.append(decodeText(-17435, 15466));
          buffer.append(decodeText(-17880, -24471));
          buffer.append(decodeText(-18091, -377)).append(URI).append(decodeText(-17547, -14468));
          buffer.append(decodeText(-17441, 6386)).append(URI).append(decodeText(-17875, -25137));
          buffer.append(decodeText(-18119, -7939)).append(URI).append(decodeText(-18023, -9223));
          buffer.append(decodeText(-17671, -8967)).append(URI).append(decodeText(-17638, -7859));
          buffer.append(decodeText(-18130, 22150)).append(URI).append(decodeText(-18081, -27352));
          buffer.append(decodeText(-18107, -23512)).append(URI).append(decodeText(-17675, 22708));
          buffer.append(decodeText(-17606, 11287));

          buffer.append(decodeText(-18338, 4913));
          buffer.append(decodeText(-17880, -24471));
          buffer.append(decodeText(-17778, -17451)).append(URI).append(decodeText(-17841, -2768));
          buffer.append(decodeText(-17607, -1845)).append(URI).append(decodeText(-17412, -32259));
          buffer.append(decodeText(-17542, 15567)).append(URI).append(decodeText(-17505, -28459));
          buffer.append(decodeText(-17606, 11287));

          buffer.append(decodeText(-17703, 3527));
          buffer.append(decodeText(-17880, -24471));
          buffer.append(decodeText(-17827, -7317)).append(URI).append(decodeText(-18054, -15033));
          buffer.append(decodeText(-17578, 23089)).append(URI).append(decodeText(-17912, 13982));
          buffer.append(decodeText(-17606, 11287));

          buffer.append(decodeText(-18033, -6454));
          buffer.append(decodeText(-17880, -24471));
          buffer.append(decodeText(-18360, -20867)).append(URI).append(decodeText(-17695, -4139));
          buffer.append(decodeText(-18153, 12506)).append(URI).append(decodeText(-17457, -4184));
          buffer.append(decodeText(-17473, -20385)).append(URI).append(decodeText(-17623, -16469));
          buffer.append(decodeText(-17783, -12202)).append(URI).append(decodeText(-17855, -6580));
          buffer.append(decodeText(-17496, 11870)).append(URI).append(decodeText(-17585, -717));
          buffer.append(decodeText(-17512, -18501)).append(URI).append(decodeText(-17850, 23930));
          buffer.append(decodeText(-17606, 11287));

          buffer.append(decodeText(-17925, 14617));
          buffer.append(decodeText(-17880, -24471));
          buffer.append(decodeText(-17458, 22940)).append(URI).append(decodeText(-18086, 13519));
          buffer.append(decodeText(-17463, -23721)).append(URI).append(decodeText(-17830, 14150));
          buffer.append(decodeText(-17606, 11287));

          buffer.append(decodeText(-17628, 23561));
          buffer.append(decodeText(-17880, -24471));
          buffer.append(decodeText(-17945, 25091)).append(URI).append(decodeText(-18115, -12432));
          buffer.append(decodeText(-17845, 2020)).append(URI).append(decodeText(-17414, 31941));
          buffer.append(decodeText(-17959, 25101)).append(URI).append(decodeText(-17917, -2846));
          buffer.append(decodeText(-18076, 31899)).append(URI).append(decodeText(-17486, -2845));
          buffer.append(decodeText(-18102, 6597)).append(URI).append(decodeText(-18339, 27909));
          buffer.append(decodeText(-18013, -30426)).append(URI).append(decodeText(-17691, 10351));
          buffer.append(decodeText(-17606, 11287));
        }

        // The menu is closed before the display name and the form, so those two are written after
        // the menu rather than inside it.
        PageWriter.closeMenu(buffer);

        // The display name and its suffix are escaped together as one string, because the name
        // comes from user data.
        buffer.append(PageWriter.escape(key + decodeText(-18088, 24759)));
        buffer.append("\n");

        // The hidden CSRF form is appended last, after the menu is closed. It is written only for
        // menu id 6.
        appendHiddenCsrfForm(buffer, decodeText(-17916, -25808),
            pageContext);

        break;
      }
      default:
        break;
    }
  }


  /**
   * Appends a hidden form object with a CSRF token
   */
  public static void appendHiddenCsrfForm(StringBuilder buffer,
      String formId, PageContext pageContext) {
    // The page context builds the form and its token; toString turns it into the markup appended
    // to the buffer.
    buffer.append(pageContext.createHiddenFormWithCsrfToken(
        formId, decodeText(-17586, 17832)).toString());
  }
}
