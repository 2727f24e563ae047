package com.lorlator.screen;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.Info;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.InstructorMenuItem;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.PageWriter;
import com.lorlator.view.PageContext;
import com.lorlator.view.widget.ColoredLink;

// Builds the section and side menu markup for the navigation pages.
public final class MenuRenderer {
  /**
   * DEFAULT_CAPACITY and MAX_CAPACITY are both 100, so a buffer sized from either starts at the
   * same capacity.
   */
  public static final int DEFAULT_CAPACITY = 100;

  public static final int MAX_CAPACITY = 100;

  /**
   * Appends the section header for one render mode to pOut. Modes 0 and anything outside 1 to 9
   * append nothing. The modes that print the formatted value call assignmentOrNull().getValue()
   * and mode 9 calls getAssignee() on it, so those modes need the page context to carry an
   * assignment.
   */
  public static final void appendSection(UserSession pUser,
      StringBuilder pOut, int pRenderMode, ContextManager pCtx, PageContext pPageContext) {
    Info appInfo = pCtx.getInfo();
    decodeText(-18176, -12056);
    // uriPath is resolved once for the page's layout. It is the prefix for every rollover image
    // used in modes 3, 4, 6 and 8.
    String uriPath = appInfo.getLayoutPath(pPageContext.getLayout(), decodeText(-17465, -29529));
    switch (pRenderMode) {
      case 0:
        return;
      case 1:
        pOut.append(decodeText(-17792, -18510));
        pOut.append(decodeText(-17735, 30635)).append(decodeText(-18026, -13197)).append(
          decodeText(-17904, -5584));
        pOut.append(appInfo.getSessionUrl(pUser, pCtx)).append(decodeText(-17650, -24143));
        pOut.append(decodeText(-17735, 30635)).append(decodeText(-18176, -12056)).append(
          decodeText(-17630, -31535));
        pOut.append(pPageContext.getLogicalDomain().getName()).append(decodeText(-18125,
          29245));
        pOut.append(decodeText(-17735, 30635)).append(decodeText(-17773, 11063)).append(
          decodeText(-17957, -27213));
        pOut.append(decodeText(-18174, -23918)).append(decodeText(-17529, -10659));
        pOut.append(decodeText(-17483, 20244));
        pOut.append(decodeText(-17728, 11279)).append(pPageContext.formattedName());
        pOut.append(decodeText(-18356, -5453));
        pOut.append(pCtx.getFormatter().format(pPageContext.assignmentOrNull().getValue()));
        // The hidden form is appended through appendHiddenCsrfForm so it carries the page
        // context's token. Every mode with an action link adds exactly one such form.
        appendHiddenCsrfForm(pOut, decodeText(-17934, 18126), pPageContext);
        pOut.append(decodeText(-17565, 15318));
        break;
      case 2:
        pOut.append(decodeText(-17751, -23443));
        pOut.append(decodeText(-17666, -95));
        pOut.append(decodeText(-17504, -10658)).append(pPageContext.formattedName());
        pOut.append(decodeText(-18111, 22240));
        pOut.append(pCtx.getFormatter().format(pPageContext.assignmentOrNull().getValue()));
        pOut.append(decodeText(-17565, 15318));
        break;
      case 3:
        // Modes 3, 4, 6 and 8 first register three rollover image pairs between begin and end. The
        // image names registered here must match the names passed to appendRolloverLink and
        // appendRolloverAction below, or those links will have no swap images.
        PageWriter.begin(pOut);
        PageWriter.addRolloverImage(pOut, decodeText(-18164, 29192), uriPath + decodeText(-18160, 30831),
          uriPath + decodeText(-17616, 20285));
        PageWriter.addRolloverImage(pOut, decodeText(-17495, -13557), uriPath + decodeText(-17927, -32334),
          uriPath + decodeText(-17801, 26703));
        PageWriter.addRolloverImage(pOut, decodeText(-17527, 3518), uriPath + decodeText(-17478, 28435),
          uriPath + decodeText(-17644, 2215));
        PageWriter.end(pOut);
        pOut.append(decodeText(-17853, 14741));
        pOut.append(decodeText(-17733, -19884)).append(pPageContext.formattedName());
        pOut.append(decodeText(-18159, -24241));
        pOut.append(pCtx.getFormatter().format(pPageContext.assignmentOrNull()
              .getValue()));
        pOut.append(decodeText(-18151, -22780));
        pOut.append(decodeText(-18362, 11452));
        pOut.append(decodeText(-17419, 27829));
        // Each rollover link reuses an image name and its hover path from the registration block
        // above. Changing one without the other breaks the hover effect.
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17740, 26108),
          decodeText(-18164, 29192), uriPath + decodeText(-17616, 20285), decodeText(-17951,
              -11866) + pPageContext.getLogicalDomain().getName(), decodeText(-18176, -12056));
        pOut.append(decodeText(-17929, -17173));
        // This action link targets "#", and the hidden form appended right after it is what
        // carries the request. The form must stay next to the action so that the action has a form
        // to submit.
        HtmlUtil.appendRolloverAction(pOut, decodeText(-17979, 25525),
          decodeText(-17495, -13557), uriPath + decodeText(-17801, 26703), "#", decodeText(
            -17773, 11063), decodeText(-17510, -30731));
        appendHiddenCsrfForm(pOut, decodeText(-17934, 18126), pPageContext);
        pOut.append(decodeText(-17929, -17173));
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17755, -29317),
          decodeText(-17527, 3518), uriPath + decodeText(-17644, 2215), appInfo.getSessionUrl(pUser,
              pCtx), decodeText(-18026, -13197));
        pOut.append(decodeText(-17432, 30980));
        pOut.append(decodeText(-17893, 24098));
        break;
      // Mode 4 renders the same images and links as mode 3 but omits the name and formatted value.
      // Mode 8 is mode 4 plus a trailing name and value line.
      case 4:
        PageWriter.begin(pOut);
        PageWriter.addRolloverImage(pOut, decodeText(-18164, 29192), uriPath + decodeText(-18160, 30831),
          uriPath + decodeText(-17616, 20285));
        PageWriter.addRolloverImage(pOut, decodeText(-17495, -13557), uriPath + decodeText(-17927, -32334),
          uriPath + decodeText(-17801, 26703));
        PageWriter.addRolloverImage(pOut, decodeText(-17527, 3518), uriPath + decodeText(-17478, 28435),
          uriPath + decodeText(-17644, 2215));
        PageWriter.end(pOut);
        pOut.append(decodeText(-17853, 14741));
        pOut.append(decodeText(-17978, 1933));
        pOut.append(decodeText(-17438, 24988));
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17740, 26108),
          decodeText(-18164, 29192), uriPath + decodeText(-17616, 20285), decodeText(-17951,
              -11866) + pPageContext.getLogicalDomain().getName(), decodeText(-18176, -12056));
        pOut.append(decodeText(-18028, 26525));
        HtmlUtil.appendRolloverAction(pOut, decodeText(-17979, 25525),
          decodeText(-17495, -13557), uriPath + decodeText(-17801, 26703), "#", decodeText(
            -17773, 11063), decodeText(-17510, -30731));
        appendHiddenCsrfForm(pOut, decodeText(-17934, 18126), pPageContext);
        pOut.append(decodeText(-18028, 26525));
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17755, -29317),
          decodeText(-17527, 3518), uriPath + decodeText(-17644, 2215), appInfo.getSessionUrl(pUser,
              pCtx), decodeText(-18026, -13197));
        pOut.append(decodeText(-17432, 30980));
        pOut.append(decodeText(-17893, 24098));
        break;
      case 5:
        pOut.append(decodeText(-17720, 8012));
        pOut.append(decodeText(-18172, 3166)).append(pPageContext.formattedName());
        pOut.append(decodeText(-18359, -22517));
        pOut.append(pCtx.getFormatter().format(pPageContext.assignmentOrNull().getValue()));
        pOut.append(decodeText(-17565, 15318));
        break;
      // Mode 6 builds the login URL from the base URL and the user's site directory, so the user
      // must have a site. Its links come in a different order from modes 3, 4 and 8, with the
      // session link first.
      case 6:
        String loginURL =
            appInfo.getBaseUrl() + pUser.getSite().getDirectory() + decodeText(-17683, 6975);
        PageWriter.begin(pOut);
        PageWriter.addRolloverImage(pOut, decodeText(-18164, 29192), uriPath + decodeText(-18160, 30831),
          uriPath + decodeText(-17616, 20285));
        PageWriter.addRolloverImage(pOut, decodeText(-17495, -13557), uriPath + decodeText(-17927, -32334),
          uriPath + decodeText(-17801, 26703));
        PageWriter.addRolloverImage(pOut, decodeText(-17527, 3518), uriPath + decodeText(-17478, 28435),
          uriPath + decodeText(-17644, 2215));
        PageWriter.end(pOut);
        // This ColoredLink uses the three-argument constructor with 0 as its second argument. The
        // link near the end of appendSideMenu uses the two-argument form instead.
        pOut.append(new ColoredLink(loginURL, 0, decodeText(-17710, -10999)));
        pOut.append(decodeText(-17702, 26855));
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17755, -29317),
          decodeText(-17527, 3518), uriPath + decodeText(-17644, 2215), appInfo.getSessionUrl(pUser,
              pCtx), decodeText(-18026, -13197));
        pOut.append(decodeText(-17743, -9040));
        pOut.append(decodeText(-17932, 24366));
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17740, 26108),
          decodeText(-18164, 29192), uriPath + decodeText(-17616, 20285), decodeText(-17951,
              -11866) + pPageContext.getLogicalDomain().getName(), decodeText(-18176, -12056));
        pOut.append(decodeText(-17660, 30631));
        HtmlUtil.appendRolloverAction(pOut, decodeText(-17979, 25525),
          decodeText(-17495, -13557), uriPath + decodeText(-17801, 26703), "#", decodeText(
            -17773, 11063), decodeText(-17510, -30731));
        appendHiddenCsrfForm(pOut, decodeText(-17934, 18126), pPageContext);
        pOut.append(decodeText(-17639, 609));
        pOut.append(decodeText(-17483, 20244));
        pOut.append(decodeText(-17888, -15746)).append(pPageContext.formattedName());
        pOut.append(decodeText(-17654, 7471));
        pOut.append(pCtx.getFormatter().format(pPageContext.assignmentOrNull().getValue()));
        pOut.append(decodeText(-17565, 15318));
        break;
      case 7:
        pOut.append(decodeText(-17552, 31476));
        pOut.append(decodeText(-18051, 14217));
        pOut.append(decodeText(-18037, 18017)).append(pPageContext.formattedName());
        pOut.append(decodeText(-17556, -6585));
        pOut.append(pCtx.getFormatter().format(pPageContext.assignmentOrNull().getValue()));
        pOut.append(decodeText(-17565, 15318));
        break;
      case 8:
        PageWriter.begin(pOut);
        PageWriter.addRolloverImage(pOut, decodeText(-18164, 29192), uriPath + decodeText(-18160, 30831),
          uriPath + decodeText(-17616, 20285));
        PageWriter.addRolloverImage(pOut, decodeText(-17495, -13557), uriPath + decodeText(-17927, -32334),
          uriPath + decodeText(-17801, 26703));
        PageWriter.addRolloverImage(pOut, decodeText(-17527, 3518), uriPath + decodeText(-17478, 28435),
          uriPath + decodeText(-17644, 2215));
        PageWriter.end(pOut);
        pOut.append(decodeText(-17853, 14741));
        pOut.append(decodeText(-17978, 1933));
        pOut.append(decodeText(-17438, 24988));
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17740, 26108),
          decodeText(-18164, 29192), uriPath + decodeText(-17616, 20285), decodeText(-17951,
              -11866) + pPageContext.getLogicalDomain().getName(), decodeText(-18176, -12056));
        pOut.append(decodeText(-18028, 26525));
        HtmlUtil.appendRolloverAction(pOut, decodeText(-17979, 25525),
          decodeText(-17495, -13557), uriPath + decodeText(-17801, 26703), "#", decodeText(
            -17773, 11063), decodeText(-17510, -30731));
        appendHiddenCsrfForm(pOut, decodeText(-17934, 18126), pPageContext);
        pOut.append(decodeText(-18028, 26525));
        HtmlUtil.appendRolloverLink(pOut, decodeText(-17755, -29317),
          decodeText(-17527, 3518), uriPath + decodeText(-17644, 2215), appInfo.getSessionUrl(pUser,
              pCtx), decodeText(-18026, -13197));
        pOut.append(decodeText(-17432, 30980));
        pOut.append(decodeText(-17893, 24098));
        pOut.append(decodeText(-17501, -10838)).append(pPageContext.formattedName()).append(
          decodeText(-17731, 22584));
        pOut.append(pCtx.getFormatter().format(pPageContext.assignmentOrNull().getValue()));
        pOut.append(decodeText(-17551, -21489));
        break;
      // Mode 9 prints the assignee through the user formatter rather than the assignment value. It
      // is the only mode that reads getAssignee().
      case 9:
        pOut.append(decodeText(-18065, -8306));
        pOut.append(decodeText(-17978, 1933));
        pOut.append(decodeText(-18027, 21795));
        pOut.append(pCtx.getUserFormatter().formatNameAndPid(pPageContext.assignmentOrNull()
              .getAssignee()));
        pOut.append(decodeText(-17990, -2618));
        break;
      default:
        return;
    }
  }

  /**
   * Appends the side menu for pRenderMode to pOut. The parameter order differs from appendSection,
   * where pUser comes before pOut.
   */
  public static final void appendSideMenu(StringBuilder pOut, UserSession pUser,
      int pRenderMode, ContextManager pCtx, PageContext pPageContext) {
    Info appInfo = pCtx.getInfo();
    // contextPath is the user's site layout path, used for the include files. It is separate from
    // cpath, the request context path used for the menu links.
    String contextPath = appInfo.getLayoutPath(pUser.getSite(), "");
    AccessRights accessRights = pUser.getAccessRights();
    // Only modes 3, 14 and 23 produce output. Modes 14 and 23 return after three includes that
    // differ only in the last one. Every other mode returns with nothing appended.
    switch (pRenderMode) {
      case 3:
        // Only this mode renders the full menu below.
        break;
      case 14:
        pOut.append(PageWriter.include(contextPath + decodeText(-17659, -5420)));
        pOut.append(PageWriter.include(contextPath + decodeText(-17532, 11342)));
        pOut.append(PageWriter.include(contextPath + decodeText(-17901, 13985)));
        return;
      case 23:
        pOut.append(PageWriter.include(contextPath + decodeText(-17659, -5420)));
        pOut.append(PageWriter.include(contextPath + decodeText(-17532, 11342)));
        pOut.append(PageWriter.include(contextPath + decodeText(-17696, -18629)));
        return;
      default:
        return;
    }
    // Only mode 3 reaches this point. Everything from here to the end builds the full side menu
    // from the request context path and the user's access rights.
    String cpath = pCtx.getContextPath();
    // PageWriter.begin must be paired with the PageWriter.end further down. Every branch between
    // them appends inside that block, so an early return here would leave it open.
    PageWriter.begin(pOut);
    pOut.append(decodeText(-18131, 27627));
    pOut.append(decodeText(-17804, -8231));
    pOut.append(decodeText(-18173, 27867));
    pOut.append(decodeText(-17849, 20400));
    pOut.append(decodeText(-17678, -20156));
    pOut.append(decodeText(-17985, -28999));
    pOut.append(decodeText(-18100, 22042) + appInfo.getBaseUrl() + decodeText(-18358, -18972));
    pOut.append(decodeText(-17937, 16638));
    pOut.append(decodeText(-17796, 32649));
    pOut.append(decodeText(-18128, 32690));
    pOut.append(decodeText(-17545, -21661));
    pOut.append(decodeText(-18034, 5956));
    pOut.append(decodeText(-17895, -6931));
    pOut.append(decodeText(-18082, -8722));
    pOut.append(decodeText(-18038, -13072));
    pOut.append(decodeText(-17911, -23096));
    pOut.append(decodeText(-18106, -21099));
    pOut.append(decodeText(-17602, -10307));
    pOut.append(decodeText(-17425, 25533));
    pOut.append(decodeText(-17418, 26205));
    pOut.append(decodeText(-17763, 31507));
    pOut.append(decodeText(-17930, 3734));
    pOut.append(decodeText(-18123, -4548));
    pOut.append(decodeText(-17897, -25101));
    pOut.append(decodeText(-17892, -27998));
    pOut.append(decodeText(-17745, 14495));
    pOut.append(decodeText(-17727, 11734));
    pOut.append(decodeText(-18101, 23040));
    pOut.append(decodeText(-17634, -31512));
    pOut.append(decodeText(-17787, 1860));
    pOut.append(decodeText(-17429, -16119));
    pOut.append(decodeText(-17818, 14425));
    pOut.append(decodeText(-17902, -22842));
    pOut.append(decodeText(-17939, 21292));
    pOut.append(decodeText(-17752, -11215));
    pOut.append(decodeText(-18096, -20762));
    pOut.append(decodeText(-17738, 22867));
    pOut.append(decodeText(-17774, 2985));
    pOut.append(decodeText(-17891, -20007));
    pOut.append(decodeText(-17615, 711));
    pOut.append(decodeText(-18122, 23134));
    pOut.append(decodeText(-18131, 27627));
    pOut.append(decodeText(-17464, 16783));
    pOut.append(decodeText(-17603, 11408));
    pOut.append(decodeText(-17581, -12932));
    pOut.append(decodeText(-17539, 25968));
    pOut.append(decodeText(-17931, -19309));
    pOut.append(decodeText(-17894, 12243));
    pOut.append(decodeText(-17409, 30746));
    pOut.append(decodeText(-17665, -22355));
    pOut.append(decodeText(-18073, 30355));
    pOut.append(decodeText(-18361, -6421));
    pOut.append(decodeText(-18120, -16508));
    pOut.append(decodeText(-17522, -986));
    pOut.append(decodeText(-17812, -26794));
    pOut.append(decodeText(-18170, -7198));
    pOut.append(decodeText(-17814, 30060));
    pOut.append(decodeText(-17794, -29784));
    pOut.append(decodeText(-17882, 11652));
    pOut.append(decodeText(-17456, 21353));
    pOut.append(decodeText(-17954, 24382));
    pOut.append(decodeText(-17491, 20172));
    pOut.append(decodeText(-17596, 30315));
    pOut.append(decodeText(-17946, -3967));
    pOut.append(decodeText(-17431, -3145));
    pOut.append(decodeText(-17643, 6855));
    pOut.append(decodeText(-17450, -13002));
    pOut.append(decodeText(-17866, 4424));
    // The home link points at the transaction configured for the user's site and is resolved
    // through the page context.
    String homeTx = pUser.getSite().getHomeTx();
    pOut.append(decodeText(-18068, 20733)).append(pPageContext.getTransactionUrl(homeTx))
        .append(decodeText(-17490, -24918));
    pOut.append(decodeText(-18171, 8102)).append(cpath).append(decodeText(-18141, -17220));
    pOut.append(decodeText(-17782, 28516)).append(cpath).append(decodeText(-17580, -29389))
        .append(decodeText(-17817, -24661));
    pOut.append(decodeText(-17417, -24299)).append(cpath).append(decodeText(-17872, 5351))
        .append(decodeText(-17817, -24661));
    pOut.append(decodeText(-18083, -714)).append(cpath).append(decodeText(-17994, 11176))
        .append(decodeText(-17817, -24661));
    pOut.append(decodeText(-17943, 28820)).append(cpath).append(decodeText(-17887, -29460));
    // Each menu entry is shown only when the user's level for that right is strictly greater than
    // the NO_ACCESS ordinal. Any level above NO_ACCESS passes, so a read-only grant still shows
    // the link.
    if (accessRights.getLevel(Permissions.AccessRight.REVIEW_MENU.getId())
        > AccessLevel.NO_ACCESS.ordinal()) {
      // This top-level entry mirrors the review group. It is shown under the same REVIEW_MENU
      // check.
      pOut.append(decodeText(-18029, 7824)).append(cpath).append(decodeText(-17970, 19257));
    }
    pOut.append(decodeText(-17754, -23043));
    pOut.append(decodeText(-17816, -27901));
    // This early entry is gated by MANAGE_MENU. It is the same right that opens the manage group
    // further down.
    if (accessRights.getLevel(Permissions.AccessRight.MANAGE_MENU.getId())
        > AccessLevel.NO_ACCESS.ordinal()) {
      pOut.append(decodeText(-17969, -32666)).append(cpath).append(decodeText(-17684, -22660));
    }
    // The session URL is concatenated into one string before append, unlike the chained appends
    // around it. The output is the same either way.
    pOut.append(decodeText(-18146, 10392) + appInfo.getSessionUrl(pUser, pCtx)
        + decodeText(-17507, 14345)).append(decodeText(-17784, -8354));
    pOut.append(decodeText(-18175, 1546)).append(decodeText(-17805, 3121));
    pOut.append(decodeText(-17606, 11287));
    pOut.append(decodeText(-17521, 8149));
    pOut.append(decodeText(-18060, 17159));
    pOut.append(decodeText(-18079, 10082)).append(cpath).append(decodeText(-18097, -16308));
    pOut.append(decodeText(-17898, -8578)).append(cpath).append(decodeText(-17550, -14503));
    pOut.append(decodeText(-17858, -22339)).append(cpath).append(decodeText(-17448, 1926));
    pOut.append(decodeText(-17822, 14484)).append(cpath).append(decodeText(-18018, -15745));
    pOut.append(decodeText(-17469, 30181)).append(cpath).append(decodeText(-17838, -13414));
    pOut.append(decodeText(-18047, 416)).append(cpath).append(decodeText(-18135, 3790));
    pOut.append(decodeText(-17995, -16753)).append(cpath).append(decodeText(-17635, 6215));
    pOut.append(decodeText(-17606, 11287));
    pOut.append(decodeText(-17704, -16759));
    pOut.append(decodeText(-17880, -24471));
    pOut.append(decodeText(-18105, 3560)).append(cpath).append(decodeText(-17747, -24107));
    pOut.append(decodeText(-17557, 14679)).append(cpath).append(decodeText(-17662, -19800));
    pOut.append(decodeText(-17606, 11287));
    // The review group is opened only when REVIEW_MENU is granted. Its sub-rights are never
    // checked otherwise, so a user holding only ORGANIZATION_REVIEW without REVIEW_MENU gets no
    // review links at all. Each opened group needs its matching close appended at the end of this
    // block to keep the markup balanced.
    if (accessRights.getLevel(Permissions.AccessRight.REVIEW_MENU.getId())
        > AccessLevel.NO_ACCESS.ordinal()) {
      pOut.append(decodeText(-18024, 25773));
      pOut.append(decodeText(-17880, -24471));
      if (accessRights.getLevel(Permissions.AccessRight.ORGANIZATION_REVIEW.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17960, -18509)).append(cpath).append(decodeText(-18136, 10584));
      }
      if (accessRights.getLevel(Permissions.AccessRight.GROUP_REVIEW.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17944, 7292)).append(cpath).append(decodeText(-17965, -4998));
      }
      if (accessRights.getLevel(Permissions.AccessRight.DIRECT_APPRAISER_REVIEW.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17992, -25689)).append(cpath).append(decodeText(-18002, 16868));
      }
      if (accessRights.getLevel(Permissions.AccessRight.ENROLLMENT_APPROVAL.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17809, -24269)).append(cpath).append(decodeText(-17915, 27500));
      }
      // The instructor link needs both the INSTRUCTOR right and a positive
      // InstructorMenuItem.isVisible check. The right is tested first, so the connection-backed
      // check runs only for users who already hold the right.
      if (accessRights.getLevel(Permissions.AccessRight.INSTRUCTOR.getId())
          > AccessLevel.NO_ACCESS.ordinal()
          && InstructorMenuItem.isVisible(pUser, pCtx.getConnection())) {
        pOut.append(decodeText(-17593, -5533)).append(cpath).append(decodeText(-17780, -213));
      }
      pOut.append(decodeText(-17606, 11287));
    }
    // The manage group follows the same pattern as the review group. MANAGE_MENU gates the whole
    // block, and each manager right adds one link inside it.
    if (accessRights.getLevel(Permissions.AccessRight.MANAGE_MENU.getId())
        > AccessLevel.NO_ACCESS.ordinal()) {
      pOut.append(decodeText(-18005, 25493));
      pOut.append(decodeText(-17880, -24471));
      if (accessRights.getLevel(Permissions.AccessRight.CATALOG_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-18140, 8680)).append(cpath).append(decodeText(-18074, -16515));
      }
      if (accessRights.getLevel(Permissions.AccessRight.EXAM_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17982, -316)).append(cpath).append(decodeText(-18057, -5374));
      }
      if (accessRights.getLevel(Permissions.AccessRight.USER_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-18149, 5446)).append(cpath).append(decodeText(-17421, -3847));
      }
      if (accessRights.getLevel(Permissions.AccessRight.NEWS_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17871, 14101)).append(cpath).append(decodeText(-17443, 26482));
      }
      if (accessRights.getLevel(Permissions.AccessRight.COMMUNITY_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17467, 25232)).append(cpath).append(decodeText(-17637, 11426));
      }
      if (accessRights.getLevel(Permissions.AccessRight.COMPETENCY_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17764, 25735)).append(cpath).append(decodeText(-18075, -14008));
      }
      if (accessRights.getLevel(Permissions.AccessRight.REPORT_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17447, 14831)).append(cpath).append(decodeText(-18351, 13317));
      }
      if (accessRights.getLevel(Permissions.AccessRight.REPOSITORY_MANAGER.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17622, 32757)).append(cpath).append(decodeText(-17732, -17731))
            .append(decodeText(-17817, -24661));
      }
      if (accessRights.getLevel(Permissions.AccessRight.SYSTEM_ADMINISTRATION.getId())
          > AccessLevel.NO_ACCESS.ordinal()) {
        pOut.append(decodeText(-17810, -22778)).append(cpath).append(decodeText(-18042, -10110));
      }
      pOut.append(decodeText(-17606, 11287));
    }
    // This closes the block opened by PageWriter.begin. The include and the link that follow are
    // deliberately placed after it, outside the block.
    PageWriter.end(pOut);
    pOut.append(PageWriter.include(contextPath + decodeText(-18088, 24759)));
    pOut.append("\n");
    pOut.append(decodeText(-17835, -27868));
    pOut.append("");
    pOut.append(new ColoredLink(contextPath + decodeText(-17797, -28138), decodeText(-17710, -10999))
        .setClass(decodeText(-17692, -9205)));
    pOut.append(decodeText(-17918, 8726));
    // The side menu's hidden form is appended last, after all links. It takes a different form
    // name from the one used in appendSection, so both can appear on one page without clashing.
    appendHiddenCsrfForm(pOut, decodeText(-17916, -25808), pPageContext);
  }
}
