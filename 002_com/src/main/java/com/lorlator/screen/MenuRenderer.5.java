package com.lorlator.screen;

import com.lorlator.appl.Permissions.Permission;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.tx.screen.menuitem.InstructorMenuItem;
import com.lorlator.util.HtmlFactory;
import com.lorlator.util.RequestParams;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.markup.ContentTag;

import javax.servlet.http.HttpServletRequest;

/**
 * Renders the navigation menu markup into a caller-supplied buffer. It only appends and never
 * clears, so anything already in the buffer stays in front of the menu.
 */
public final class MenuRenderer
{
    public static final int DEFAULT_PAGE_SIZE = 100;

    public static final int ANY_VALUE = 100;

    /**
     * Appends the menu to the <code>StringBuilder</code>
     * for the specified menu <code>id</code>.
     *
     * @param strBuf the <code>StringBuilder</code> buffer to populate
     * @param contextManager the context manager
     * @param menuId the integer designator or identifier of the type of menu to render.
     */
    public static final void appendMenu(final StringBuilder strBuf, final UserSession userSession, final int menuId, final HttpServletRequest request, final ContextManager contextManager, final ViewContext viewContext)
    {
        // Resolved once per call and reused for every link, so all entries in one render point at
        // the same servlet path for the session's site.
        final String servlet = contextManager.getServletResolver().getServletPath(userSession.getSite(), "");

        // Every permission gate below reads from this one snapshot. An entry is shown only when
        // the access level for its permission id is strictly greater than the ordinal of
        // NO_ACCESS.
        final AccessRights accessRights = userSession.getAccessRights();

        // When zero, an entry rendered as selected is followed by its unselected form as well.
        final int layoutFlag = Layout.getFlag();

        // The request parameter picks which top-level entry is currently selected. When it is
        // absent, "0" is used, so the comparisons below never see null. An unmatched value renders
        // every entry in its unselected form.
        String menuItem = RequestParams.getParameter(decodeText(-21505, 27264), request, "0");
        // Same defaulting to "0" as the item parameter. This value picks which second-level entry
        // is selected, and it is only consulted inside a top-level entry whose sub-entries are
        // being shown.
        String menuType = RequestParams.getParameter(decodeText(-22024, -11647), request, "0");

        // Inserted between the fixed opening markup and the rest of each entry. Every entry uses
        // this same value, so changing it affects the whole menu.
        final String delimiterLine = contextManager.getDelimiterLine();

        // Each branch writes a self-contained block. Nothing in the method returns a value, so the
        // buffer contents are the only result.
        switch (menuId)
        {
            // Each entry below follows one rule. When its key matches the request, the selected
            // form is written, followed by the unselected form only when the layout flag is zero.
            // Otherwise only the unselected form is written. An opening fragment and a closing
            // fragment wrap each entry, and the two must stay paired.
            case 4:
                strBuf.append(decodeText(-21771, 24444));
                strBuf.append(decodeText(-21997, 8014));
                // Looked up once and embedded in both forms of the first entry, so both forms
                // carry the same value.
                final String homeTx = userSession.getSite().getHomeTx();

                // The first entry is always rendered, with no permission check.
                if (menuItem.equals(decodeText(-22254, 13819)))
                {
                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22132, 11601) + homeTx + decodeText(-21599, -7244));
                    strBuf.append(new ContentTag(servlet + decodeText(-21869, -16981), 0, decodeText(-21698, 20186)));

                    strBuf.append(decodeText(-21724, 6677));

                    // With a layout flag of zero the menu holds both forms of a selected entry, so
                    // a selected entry contributes two items to the output.
                    if (layoutFlag == 0)
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22132, 11601) + homeTx
                                + decodeText(-21599, -7244));
                        strBuf.append(new ContentTag(servlet + decodeText(-22263, -17813), 0, decodeText(-21524, -5707)));

                        strBuf.append(decodeText(-21724, 6677));
                    }
                }
                else
                {
                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22132, 11601) + homeTx
                            + decodeText(-21599, -7244));
                    strBuf.append(new ContentTag(servlet + decodeText(-22263, -17813), 0, decodeText(-21524, -5707)));

                    strBuf.append(decodeText(-21724, 6677));
                }

                // Closes the wrapper opened before the first entry. Each opening fragment written
                // above must be matched by exactly one of these.
                strBuf.append(decodeText(-21637, 28460));

                strBuf.append(decodeText(-21997, 8014));

                // The second entry is also always rendered. The same item key also decides whether
                // its sub-entries appear further down.
                if (menuItem.equals(decodeText(-21624, 20278)))
                {
                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21699, 12503));
                    strBuf.append(new ContentTag(servlet + decodeText(-21506, -4895), 0, decodeText(-21520, 32251)));

                    strBuf.append(decodeText(-21724, 6677));

                    if (layoutFlag == 0)
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21699, 12503));
                        strBuf.append(new ContentTag(servlet + decodeText(-21761, -25101), 0, decodeText(-22146, -25302)));

                        strBuf.append(decodeText(-21724, 6677));
                    }
                }
                else
                {
                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21699, 12503));
                    strBuf.append(new ContentTag(servlet + decodeText(-21761, -25101), 0, decodeText(-22146, -25302)));

                    strBuf.append(decodeText(-21724, 6677));
                }

                strBuf.append(decodeText(-21637, 28460));

                // The sub-entries of the second top-level entry are emitted only while that entry
                // is the selected item. Selecting any other item hides all of them, whatever the
                // menu type parameter says.
                if (menuItem.equals(decodeText(-21624, 20278)))
                {
                    strBuf.append(decodeText(-21997, 8014));

                    // A sub-entry is selected by the type parameter, not the item parameter.
                    // Several sub-entries can share one item selection while only one of them is
                    // marked selected.
                    if (menuType.equals(decodeText(-21543, 8269)))
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22353, 3797));
                        strBuf.append(new ContentTag(servlet + decodeText(-22144, -14843), 0, decodeText(-21931, -28303)));

                        strBuf.append(decodeText(-21724, 6677));

                        if (layoutFlag == 0)
                        {
                            strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22353, 3797));
                            strBuf.append(new ContentTag(servlet + decodeText(-21840, -581), 0, decodeText(-22147, -16483)));

                            strBuf.append(decodeText(-21724, 6677));
                        }
                    }
                    else
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22353, 3797));
                        strBuf.append(new ContentTag(servlet + decodeText(-21840, -581), 0, decodeText(-22147, -16483)));

                        strBuf.append(decodeText(-21724, 6677));
                    }

                    strBuf.append(decodeText(-21637, 28460));

                    strBuf.append(decodeText(-21997, 8014));

                    if (menuType.equals(decodeText(-22216, 30942)))
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22131, 28904));
                        strBuf.append(new ContentTag(servlet + decodeText(-21847, -25283), 0, decodeText(-22204, 30624)));

                        strBuf.append(decodeText(-21724, 6677));

                        if (layoutFlag == 0)
                        {
                            strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22131, 28904));
                            // This call and the matching ones below take only a target and a
                            // label, while most entries pass an extra 0. The two constructor forms
                            // must be kept as they are when these lines are edited.
                            strBuf.append(new ContentTag(servlet + decodeText(-22061, 752), decodeText(-21623, -1827)));

                            strBuf.append(decodeText(-21724, 6677));
                        }
                    }
                    else
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22131, 28904));
                        strBuf.append(new ContentTag(servlet + decodeText(-22061, 752), decodeText(-21623, -1827)));

                        strBuf.append(decodeText(-21724, 6677));
                    }

                    strBuf.append(decodeText(-21637, 28460));

                    strBuf.append(decodeText(-21997, 8014));

                    if (menuType.equals(decodeText(-22100, 26819)))
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21683, 9908));
                        strBuf.append(new ContentTag(servlet + decodeText(-21515, -14173), decodeText(-21988, 19415)));

                        strBuf.append(decodeText(-21724, 6677));

                        if (layoutFlag == 0)
                        {
                            strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21683, 9908));
                            strBuf.append(new ContentTag(servlet + decodeText(-21780, 29948), 0, decodeText(-22232, -26228)));

                            strBuf.append(decodeText(-21724, 6677));
                        }
                    }
                    else
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21683, 9908));
                        strBuf.append(new ContentTag(servlet + decodeText(-21780, 29948), 0, decodeText(-22232, -26228)));

                        strBuf.append(decodeText(-21724, 6677));
                    }

                    strBuf.append(decodeText(-21637, 28460));

                    // This sub-entry is gated by its own permission. Without it, neither form is
                    // written and the surrounding wrapper is skipped too, so the buffer has no
                    // empty placeholder.
                    if (accessRights.getAccessLevel(Permission.PERSONAL_CALENDAR.getId()) > AccessLevel.NO_ACCESS.ordinal())
                    {
                        strBuf.append(decodeText(-21997, 8014));

                        if (menuType.equals(decodeText(-21992, 12170)))
                        {
                            strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21796, 4204));
                            strBuf.append(new ContentTag(servlet + decodeText(-21542, 6413), 0, decodeText(-21810, 3924)));

                            strBuf.append(decodeText(-21724, 6677));

                            if (layoutFlag == 0)
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21796, 4204));
                                strBuf.append(new ContentTag(servlet + decodeText(-21726, -19860), 0, decodeText(-21558, -30101)));

                                strBuf.append(decodeText(-21724, 6677));
                            }
                        }
                        else
                        {
                            strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21796, 4204));
                            strBuf.append(new ContentTag(servlet + decodeText(-21726, -19860), 0, decodeText(-21558, -30101)));

                            strBuf.append(decodeText(-21724, 6677));
                        }

                        strBuf.append(decodeText(-21637, 28460));
                    }

                    strBuf.append(decodeText(-21997, 8014));

                    if (menuType.equals(decodeText(-21612, 4227)))
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21730, 14113));
                        strBuf.append(new ContentTag(servlet + decodeText(-21643, 9971), 0, decodeText(-21897, -23987)));

                        strBuf.append(decodeText(-21724, 6677));

                        if (layoutFlag == 0)
                        {
                            strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21730, 14113));
                            strBuf.append(new ContentTag(servlet + decodeText(-22102, -23489), 0, decodeText(-21509, 1919)));

                            strBuf.append(decodeText(-21724, 6677));
                        }
                    }
                    else
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21730, 14113));
                        strBuf.append(new ContentTag(servlet + decodeText(-22102, -23489), 0, decodeText(-21509, 1919)));

                        strBuf.append(decodeText(-21724, 6677));
                    }

                    strBuf.append(decodeText(-21637, 28460));

                    strBuf.append(decodeText(-21997, 8014));

                    if (menuType.equals(decodeText(-21754, 15757)))
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21702, 8785));
                        strBuf.append(new ContentTag(servlet + decodeText(-22124, -20162), 0, decodeText(-21920, -14789)));

                        strBuf.append(decodeText(-21724, 6677));

                        if (layoutFlag == 0)
                        {
                            strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21702, 8785));
                            strBuf.append(new ContentTag(servlet + decodeText(-21888, -21229), 0, decodeText(-22231, -4519)));

                            strBuf.append(decodeText(-21724, 6677));
                        }
                    }
                    else
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21702, 8785));
                        strBuf.append(new ContentTag(servlet + decodeText(-21888, -21229), 0, decodeText(-22231, -4519)));

                        strBuf.append(decodeText(-21724, 6677));
                    }

                    strBuf.append(decodeText(-21637, 28460));

                    strBuf.append(decodeText(-21997, 8014));

                    if (menuType.equals(decodeText(-21925, -4912)))
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21573, 18264));
                        strBuf.append(new ContentTag(servlet + decodeText(-21717, -4708), 0, decodeText(-21933, 4304)));

                        strBuf.append(decodeText(-21724, 6677));

                        if (layoutFlag == 0)
                        {
                            strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21573, 18264));
                            strBuf.append(new ContentTag(servlet + decodeText(-21969, -795), 0, decodeText(-21779, 28762)));

                            strBuf.append(decodeText(-21724, 6677));
                        }
                    }
                    else
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21573, 18264));
                        strBuf.append(new ContentTag(servlet + decodeText(-21969, -795), 0, decodeText(-21779, 28762)));

                        strBuf.append(decodeText(-21724, 6677));
                    }

                    strBuf.append(decodeText(-21637, 28460));
                }

                strBuf.append(decodeText(-21997, 8014));

                // A top-level entry with no permission check. Its leading markup chains the
                // delimiter twice, around an extra fragment.
                if (menuItem.equals(decodeText(-21584, -10334)))
                {
                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22142, -21664)).append(delimiterLine).append(decodeText(-22208, 21518)).append(decodeText(-22365, 13545));
                    strBuf.append(new ContentTag(servlet + decodeText(-21807, -16678), 0, decodeText(-21995, 14055)));

                    strBuf.append(decodeText(-21724, 6677));

                    if (layoutFlag == 0)
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22142, -21664)).append(delimiterLine).append(decodeText(-22208, 21518)).append(decodeText(-22365, 13545));
                        strBuf.append(new ContentTag(servlet + decodeText(-22085, -8597), 0, decodeText(-22366, 3453)));

                        strBuf.append(decodeText(-21724, 6677));
                    }
                }
                else
                {
                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22142, -21664)).append(delimiterLine).append(decodeText(-22208, 21518)).append(decodeText(-22365, 13545));
                    strBuf.append(new ContentTag(servlet + decodeText(-22085, -8597), 0, decodeText(-22366, 3453)));

                    strBuf.append(decodeText(-21724, 6677));
                }

                strBuf.append(decodeText(-21637, 28460));

                // A different opening fragment from the usual one begins this group. The matching
                // close follows the entry.
                strBuf.append(decodeText(-22158, -19725));

                if (menuItem.equals(decodeText(-21714, -26115)))
                {
                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21665, 23875)).append(delimiterLine).append(decodeText(-22119, 6048)).append(decodeText(-21586, -32455));
                    strBuf.append(new ContentTag(servlet + decodeText(-22175, 934), 0, decodeText(-22218, -18583)));

                    strBuf.append(decodeText(-21724, 6677));

                    if (layoutFlag == 0)
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21665, 23875)).append(delimiterLine).append(decodeText(-22119, 6048)).append(decodeText(-21586, -32455));
                        strBuf.append(new ContentTag(servlet + decodeText(-22264, -27716), 0, decodeText(-22258, 32053)));

                        strBuf.append(decodeText(-21724, 6677));
                    }
                }
                else
                {
                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21665, 23875)).append(delimiterLine).append(decodeText(-22119, 6048)).append(decodeText(-21586, -32455));
                    strBuf.append(new ContentTag(servlet + decodeText(-22264, -27716), 0, decodeText(-22258, 32053)));

                    strBuf.append(decodeText(-21724, 6677));
                }

                strBuf.append(decodeText(-21637, 28460));

                // Another distinct opening fragment. It starts the block whose sub-entries appear
                // only when this item is selected.
                strBuf.append(decodeText(-21548, 23335));

                if (menuItem.equals(decodeText(-22143, 11115)))
                {
                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22126, -19386));
                    strBuf.append(new ContentTag(servlet + decodeText(-22213, -10494), 0, decodeText(-22099, -30369)));

                    strBuf.append(decodeText(-21724, 6677));

                    if (layoutFlag == 0)
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22126, -19386));
                        strBuf.append(new ContentTag(servlet + decodeText(-22229, 6004), 0, decodeText(-21595, 29670)));

                        strBuf.append(decodeText(-21724, 6677));
                    }
                }
                else
                {
                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22126, -19386));
                    strBuf.append(new ContentTag(servlet + decodeText(-22229, 6004), 0, decodeText(-21595, 29670)));

                    strBuf.append(decodeText(-21724, 6677));
                }

                strBuf.append(decodeText(-21637, 28460));

                // The sub-entries below are rendered only when the preceding top-level entry is
                // selected, using the same key as the check above.
                if (menuItem.equals(decodeText(-22143, 11115)))
                {
                    strBuf.append(decodeText(-21997, 8014));

                    if (menuType.equals(decodeText(-21981, 5858)))
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21557, -9618));
                        strBuf.append(new ContentTag(servlet + decodeText(-22051, -19213), 0, decodeText(-22095, -23094)));

                        strBuf.append(decodeText(-21724, 6677));

                        if (layoutFlag == 0)
                        {
                            strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21557, -9618));
                            strBuf.append(new ContentTag(servlet + decodeText(-21526, 24178), 0, decodeText(-22357, -17574)));

                            strBuf.append(decodeText(-21724, 6677));
                        }
                    }
                    else
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21557, -9618));
                        strBuf.append(new ContentTag(servlet + decodeText(-21526, 24178), 0, decodeText(-22357, -17574)));

                        strBuf.append(decodeText(-21724, 6677));
                    }

                    strBuf.append(decodeText(-21637, 28460));

                    // Restricted sessions never get this sub-entry, whatever their permissions or
                    // the selected type.
                    if (!userSession.isRestricted())
                    {
                        strBuf.append(decodeText(-21997, 8014));

                        if (menuType.equals(decodeText(-21998, -2888)))
                        {
                            strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21994, -28783));
                            strBuf.append(new ContentTag(servlet + decodeText(-21620, -19885), 0, decodeText(-21963, -16404)));

                            strBuf.append(decodeText(-21724, 6677));

                            if (layoutFlag == 0)
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21994, -28783));
                                strBuf.append(new ContentTag(servlet + decodeText(-21934, 8252), 0, decodeText(-22180, -13241)));

                                strBuf.append(decodeText(-21724, 6677));
                            }
                        }
                        else
                        {
                            strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21994, -28783));
                            strBuf.append(new ContentTag(servlet + decodeText(-21934, 8252), 0, decodeText(-22180, -13241)));

                            strBuf.append(decodeText(-21724, 6677));
                        }

                        strBuf.append(decodeText(-21637, 28460));
                    }
                }

                // The whole review group, including its top-level entry and every sub-entry, needs
                // the review-menu permission. Without it none of this block is written.
                if (accessRights.getAccessLevel(Permission.REVIEW_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    strBuf.append(decodeText(-22158, -19725));

                    if (menuItem.equals(decodeText(-21545, -6016)))
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22052, 360));
                        strBuf.append(new ContentTag(servlet + decodeText(-21676, 12167), 0, decodeText(-21753, 18732)));

                        strBuf.append(decodeText(-21724, 6677));

                        if (layoutFlag == 0)
                        {
                            strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22052, 360));
                            strBuf.append(new ContentTag(servlet + decodeText(-21510, 18329), 0, decodeText(-21916, 14959)));

                            strBuf.append(decodeText(-21724, 6677));
                        }
                    }
                    else
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22052, 360));
                        strBuf.append(new ContentTag(servlet + decodeText(-21510, 18329), 0, decodeText(-21916, 14959)));

                        strBuf.append(decodeText(-21724, 6677));
                    }

                    strBuf.append(decodeText(-21637, 28460));

                    // Review sub-entries appear only while the review entry is selected. Each one
                    // is further gated by its own permission, and those checks are independent of
                    // each other.
                    if (menuItem.equals(decodeText(-21545, -6016)))
                    {
                        if (accessRights.getAccessLevel(Permission.ORGANIZATION_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal())
                        {
                            strBuf.append(decodeText(-21997, 8014));

                            if (menuType.equals(decodeText(-21952, -25974)))
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21681, -13540));
                                strBuf.append(new ContentTag(servlet + decodeText(-21535, -8665), 0, decodeText(-22083, 15002)));

                                strBuf.append(decodeText(-21724, 6677));

                                if (layoutFlag == 0)
                                {
                                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21681, -13540));
                                    strBuf.append(new ContentTag(servlet + decodeText(-22166, -13260), 0, decodeText(-21926, 3637)));

                                    strBuf.append(decodeText(-21724, 6677));
                                }
                            }
                            else
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21681, -13540));
                                strBuf.append(new ContentTag(servlet + decodeText(-22166, -13260), 0, decodeText(-21926, 3637)));

                                strBuf.append(decodeText(-21724, 6677));
                            }

                            strBuf.append(decodeText(-21637, 28460));
                        }

                        if (accessRights.getAccessLevel(Permission.GROUP_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal())
                        {
                            strBuf.append(decodeText(-21997, 8014));

                            if (menuType.equals(decodeText(-21860, 437)))
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21956, 1408));
                                strBuf.append(new ContentTag(servlet + decodeText(-22197, -32053), 0, decodeText(-21987, 27938)));

                                strBuf.append(decodeText(-21724, 6677));

                                if (layoutFlag == 0)
                                {
                                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21956, 1408));
                                    strBuf.append(new ContentTag(servlet + decodeText(-22139, 1179), 0, decodeText(-21955, 26692)));

                                    strBuf.append(decodeText(-21724, 6677));
                                }
                            }
                            else
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21956, 1408));
                                strBuf.append(new ContentTag(servlet + decodeText(-22139, 1179), 0, decodeText(-21955, 26692)));

                                strBuf.append(decodeText(-21724, 6677));
                            }

                            strBuf.append(decodeText(-21637, 28460));
                        }

                        if (accessRights.getAccessLevel(Permission.DIRECT_APPRAISER_REVIEW.getId()) > AccessLevel.NO_ACCESS.ordinal())
                        {
                            strBuf.append(decodeText(-21997, 8014));

                            if (menuType.equals(decodeText(-21996, 29806)))
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21596, -24706));
                                strBuf.append(new ContentTag(servlet + decodeText(-21835, -31069), 0, decodeText(-21867, -29161)));

                                strBuf.append(decodeText(-21724, 6677));

                                if (layoutFlag == 0)
                                {
                                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21596, -24706));
                                    strBuf.append(new ContentTag(servlet + decodeText(-21808, 7434), 0, decodeText(-22113, -8135)));

                                    strBuf.append(decodeText(-21724, 6677));
                                }
                            }
                            else
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21596, -24706));
                                strBuf.append(new ContentTag(servlet + decodeText(-21808, 7434), 0, decodeText(-22113, -8135)));

                                strBuf.append(decodeText(-21724, 6677));
                            }

                            strBuf.append(decodeText(-21637, 28460));
                        }

                        if (accessRights.getAccessLevel(Permission.ENROLLMENT_APPROVAL.getId()) > AccessLevel.NO_ACCESS.ordinal())
                        {
                            strBuf.append(decodeText(-21997, 8014));

                            if (menuType.equals(decodeText(-22123, -21057)))
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22358, 30973));
                                strBuf.append(new ContentTag(servlet + decodeText(-21604, -30531), 0, decodeText(-22368, 22605)));

                                strBuf.append(decodeText(-21724, 6677));

                                if (layoutFlag == 0)
                                {
                                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22358, 30973));
                                    strBuf.append(new ContentTag(servlet + decodeText(-22209, -14658), 0, decodeText(-21938, -7427)));

                                    strBuf.append(decodeText(-21724, 6677));
                                }
                            }
                            else
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22358, 30973));
                                strBuf.append(new ContentTag(servlet + decodeText(-22209, -14658), 0, decodeText(-21938, -7427)));

                                strBuf.append(decodeText(-21724, 6677));
                            }

                            strBuf.append(decodeText(-21637, 28460));
                        }

                        // This sub-entry needs both the instructor permission and a positive
                        // availability check against the current settings. The availability call
                        // only runs when the permission check passes, because && short-circuits.
                        if (accessRights.getAccessLevel(Permission.INSTRUCTOR.getId()) > AccessLevel.NO_ACCESS.ordinal()
                                && InstructorMenuItem.isAvailable(userSession, contextManager.getSettings()))
                        {
                            strBuf.append(decodeText(-21997, 8014));

                            if (menuType.equals(decodeText(-21786, -18263)))
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22236, 8310));
                                strBuf.append(new ContentTag(servlet + decodeText(-22130, 3161), 0, decodeText(-21603, -10555)));

                                strBuf.append(decodeText(-21724, 6677));

                                if (layoutFlag == 0)
                                {
                                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22236, 8310));
                                    strBuf.append(new ContentTag(servlet + decodeText(-22152, -1802), 0, decodeText(-22242, 17939)));

                                    strBuf.append(decodeText(-21724, 6677));
                                }
                            }
                            else
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22236, 8310));
                                strBuf.append(new ContentTag(servlet + decodeText(-22152, -1802), 0, decodeText(-22242, 17939)));

                                strBuf.append(decodeText(-21724, 6677));
                            }

                            strBuf.append(decodeText(-21637, 28460));
                        }
                    }
                }

                // Held in a local that is then tested for blankness. The block below is written
                // only when the value is not blank.
                final String organizationName = null;

                if (!Validate.isBlank(organizationName))
                {
                    strBuf.append(decodeText(-22158, -19725));

                    if (menuItem.equals(decodeText(-21941, -31707)))
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21986, -10476) + organizationName
                                + decodeText(-21836, 27012)).append(decodeText(-22215, 5577));
                        strBuf.append(new ContentTag(servlet + decodeText(-22337, -27228), 0, decodeText(-21881, 16219)));

                        strBuf.append(decodeText(-21724, 6677));

                        if (layoutFlag == 0)
                        {
                            strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21986, -10476) + organizationName
                                    + decodeText(-21836, 27012)).append(decodeText(-22215, 5577));
                            strBuf.append(new ContentTag(servlet + decodeText(-22010, 28725), 0, decodeText(-21788, 11182)));

                            strBuf.append(decodeText(-21724, 6677));
                        }
                    }
                    else
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21986, -10476)
                                + organizationName + decodeText(-21836, 27012)).append(decodeText(-22215, 5577));
                        strBuf.append(new ContentTag(servlet + decodeText(-22010, 28725), 0, decodeText(-21788, 11182)));

                        strBuf.append(decodeText(-21724, 6677));
                    }

                    strBuf.append(decodeText(-21637, 28460));
                }

                // This opening fragment is written even when the manage permission is missing, so
                // the closing fragment after the manage block is always needed.
                strBuf.append(decodeText(-22158, -19725));

                // The manage group needs the manage-menu permission. Each of its sub-entries
                // additionally needs its own manager-type permission.
                if (accessRights.getAccessLevel(Permission.MANAGE_MENU.getId()) > AccessLevel.NO_ACCESS.ordinal())
                {
                    if (menuItem.equals(decodeText(-22352, 18347)))
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21923, -32059));
                        strBuf.append(new ContentTag(servlet + decodeText(-22015, 24521), 0, decodeText(-21928, 5434)));

                        strBuf.append(decodeText(-21724, 6677));

                        if (layoutFlag == 0)
                        {
                            strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21923, -32059));
                            strBuf.append(new ContentTag(servlet + decodeText(-22262, 19564), 0, decodeText(-21886, 10628)));

                            strBuf.append(decodeText(-21724, 6677));
                        }
                    }
                    else
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21923, -32059));
                        strBuf.append(new ContentTag(servlet + decodeText(-22262, 19564), 0, decodeText(-21886, 10628)));

                        strBuf.append(decodeText(-21724, 6677));
                    }

                    strBuf.append(decodeText(-21637, 28460));

                    // Manage sub-entries show only while the manage entry is selected. A user with
                    // several manager permissions sees one sub-entry per permission, in the order
                    // written here.
                    if (menuItem.equals(decodeText(-22352, 18347)))
                    {
                        if (accessRights.getAccessLevel(Permission.CATALOG_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal())
                        {
                            strBuf.append(decodeText(-22158, -19725));

                            if (menuType.equals(decodeText(-21534, -23555)))
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21575, -18687));
                                strBuf.append(new ContentTag(servlet + decodeText(-21953, 21747), 0, decodeText(-22205, 20862)));

                                strBuf.append(decodeText(-21724, 6677));

                                if (layoutFlag == 0)
                                {
                                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21575, -18687));
                                    strBuf.append(new ContentTag(servlet + decodeText(-22200, -9042), 0, decodeText(-21701, 8911)));

                                    strBuf.append(decodeText(-21724, 6677));
                                }
                            }
                            else
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21575, -18687));
                                strBuf.append(new ContentTag(servlet + decodeText(-22200, -9042), 0, decodeText(-21701, 8911)));

                                strBuf.append(decodeText(-21724, 6677));
                            }

                            strBuf.append(decodeText(-21637, 28460));
                        }

                        if (accessRights.getAccessLevel(Permission.EXAM_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal())
                        {
                            strBuf.append(decodeText(-22158, -19725));

                            if (menuType.equals(decodeText(-22034, -10846)))
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21592, 10990));
                                strBuf.append(new ContentTag(servlet + decodeText(-21756, -3276), 0, decodeText(-21755, 17270)));

                                strBuf.append(decodeText(-21724, 6677));

                                if (layoutFlag == 0)
                                {
                                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21592, 10990));
                                    strBuf.append(new ContentTag(servlet + decodeText(-21521, 29885), 0, decodeText(-21806, -31473)));

                                    strBuf.append(decodeText(-21724, 6677));
                                }
                            }
                            else
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21592, 10990));
                                strBuf.append(new ContentTag(servlet + decodeText(-21521, 29885), 0, decodeText(-21806, -31473)));

                                strBuf.append(decodeText(-21724, 6677));
                            }

                            strBuf.append(decodeText(-21637, 28460));
                        }

                        if (accessRights.getAccessLevel(Permission.USER_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal())
                        {
                            strBuf.append(decodeText(-22158, -19725));

                            if (menuType.equals(decodeText(-22096, -26099)))
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21602, 6158));
                                strBuf.append(new ContentTag(servlet + decodeText(-21572, -16102), 0, decodeText(-21550, 25026)));

                                strBuf.append(decodeText(-21724, 6677));

                                if (layoutFlag == 0)
                                {
                                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21602, 6158));
                                    strBuf.append(new ContentTag(servlet + decodeText(-22235, -32523), 0, decodeText(-21942, -13337)));

                                    strBuf.append(decodeText(-21724, 6677));
                                }
                            }
                            else
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21602, 6158));
                                strBuf.append(new ContentTag(servlet + decodeText(-22235, -32523), 0, decodeText(-21942, -13337)));

                                strBuf.append(decodeText(-21724, 6677));
                            }

                            strBuf.append(decodeText(-21637, 28460));
                        }

                        if (accessRights.getAccessLevel(Permission.NEWS_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal())
                        {
                            strBuf.append(decodeText(-22158, -19725));

                            if (menuType.equals(decodeText(-22195, 11481)))
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21529, -13309));
                                strBuf.append(new ContentTag(servlet + decodeText(-22114, -13995), 0, decodeText(-21902, 13657)));

                                strBuf.append(decodeText(-21724, 6677));

                                if (layoutFlag == 0)
                                {
                                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21529, -13309));
                                    strBuf.append(new ContentTag(servlet + decodeText(-22253, -16853), 0, decodeText(-21744, 10929)));

                                    strBuf.append(decodeText(-21724, 6677));
                                }
                            }
                            else
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21529, -13309));
                                strBuf.append(new ContentTag(servlet + decodeText(-22253, -16853), 0, decodeText(-21744, 10929)));

                                strBuf.append(decodeText(-21724, 6677));
                            }

                            strBuf.append(decodeText(-21637, 28460));
                        }

                        if (accessRights.getAccessLevel(Permission.COMMUNITY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal())
                        {
                            strBuf.append(decodeText(-22158, -19725));

                            if (menuType.equals(decodeText(-22018, 12579)))
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21783, -23442));
                                strBuf.append(new ContentTag(servlet + decodeText(-21967, 25781), 0, decodeText(-22222, 19644)));

                                strBuf.append(decodeText(-21724, 6677));

                                if (layoutFlag == 0)
                                {
                                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21783, -23442));
                                    strBuf.append(new ContentTag(servlet + decodeText(-21711, 1899), 0, decodeText(-22094, 29795)));

                                    strBuf.append(decodeText(-21724, 6677));
                                }
                            }
                            else
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21783, -23442));
                                strBuf.append(new ContentTag(servlet + decodeText(-21711, 1899), 0, decodeText(-22094, 29795)));

                                strBuf.append(decodeText(-21724, 6677));
                            }

                            strBuf.append(decodeText(-21637, 28460));
                        }

                        if (accessRights.getAccessLevel(Permission.REPORT_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal())
                        {
                            strBuf.append(decodeText(-22158, -19725));

                            if (menuType.equals(decodeText(-21594, -20022)))
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22000, 7713));
                                strBuf.append(new ContentTag(servlet + decodeText(-21834, -14349), 0, decodeText(-22230, 9781)));

                                strBuf.append(decodeText(-21724, 6677));

                                if (layoutFlag == 0)
                                {
                                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22000, 7713));
                                    strBuf.append(new ContentTag(servlet + decodeText(-21991, -18751), 0, decodeText(-21970, 27584)));

                                    strBuf.append(decodeText(-21724, 6677));
                                }
                            }
                            else
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-22000, 7713));
                                strBuf.append(new ContentTag(servlet + decodeText(-21991, -18751), 0, decodeText(-21970, 27584)));

                                strBuf.append(decodeText(-21724, 6677));
                            }

                            strBuf.append(decodeText(-21637, 28460));
                        }

                        if (accessRights.getAccessLevel(Permission.COMPETENCY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal())
                        {
                            strBuf.append(decodeText(-22158, -19725));

                            if (menuType.equals(decodeText(-21943, -31949)))
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21778, -22348));
                                strBuf.append(new ContentTag(servlet + decodeText(-22082, 4020), 0, decodeText(-22241, 22243)));

                                strBuf.append(decodeText(-21724, 6677));

                                if (layoutFlag == 0)
                                {
                                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21778, -22348));
                                    strBuf.append(new ContentTag(servlet + decodeText(-22140, 27599), 0, decodeText(-21733, 28121)));

                                    strBuf.append(decodeText(-21724, 6677));
                                }
                            }
                            else
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21778, -22348));
                                strBuf.append(new ContentTag(servlet + decodeText(-22140, 27599), 0, decodeText(-21733, 28121)));

                                strBuf.append(decodeText(-21724, 6677));
                            }

                            strBuf.append(decodeText(-21637, 28460));
                        }

                        if (accessRights.getAccessLevel(Permission.REPOSITORY_MANAGER.getId()) > AccessLevel.NO_ACCESS.ordinal())
                        {
                            strBuf.append(decodeText(-22158, -19725));

                            if (menuType.equals(decodeText(-21977, 10603)))
                            {
                                // The label here is built from several fragments with the
                                // delimiter between them. All three places that write this entry
                                // must keep the same sequence.
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21697, -30114)).append(decodeText(-21879, 16493)).append(delimiterLine).append(decodeText(-22219, -24742)).append(decodeText(-21586, -32455));
                                strBuf.append(new ContentTag(servlet + decodeText(-21822, -15561), 0, decodeText(-21829, 26054)));

                                strBuf.append(decodeText(-21724, 6677));

                                if (layoutFlag == 0)
                                {
                                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21697, -30114)).append(decodeText(-21879, 16493)).append(delimiterLine).append(decodeText(-22219, -24742)).append(decodeText(-21586, -32455));
                                    strBuf.append(new ContentTag(servlet + decodeText(-21632, -21774), 0, decodeText(-21531, -13171)));

                                    strBuf.append(decodeText(-21724, 6677));
                                }
                            }
                            else
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21697, -30114)).append(decodeText(-21879, 16493)).append(delimiterLine).append(decodeText(-22219, -24742)).append(decodeText(-21586, -32455));
                                strBuf.append(new ContentTag(servlet + decodeText(-21632, -21774), 0, decodeText(-21531, -13171)));

                                strBuf.append(decodeText(-21724, 6677));
                            }
                        }

                        // The system administration sub-entry is gated on its own permission, the
                        // same way as the other manager sub-entries.
                        if (accessRights.getAccessLevel(Permission.SYSTEM_ADMINISTRATION.getId()) > AccessLevel.NO_ACCESS.ordinal())
                        {
                            strBuf.append(decodeText(-22158, -19725));

                            if (menuType.equals(decodeText(-21715, -17470)))
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21525, 18343));
                                strBuf.append(new ContentTag(servlet + decodeText(-22363, -22201), 0, decodeText(-21990, -19510)));

                                strBuf.append(decodeText(-21724, 6677));

                                if (layoutFlag == 0)
                                {
                                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21525, 18343));
                                    strBuf.append(new ContentTag(servlet + decodeText(-21878, -17188), 0, decodeText(-21813, -11655)));

                                    strBuf.append(decodeText(-21724, 6677));
                                }
                            }
                            else
                            {
                                strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21525, 18343));
                                strBuf.append(new ContentTag(servlet + decodeText(-21878, -17188), 0, decodeText(-21813, -11655)));

                                strBuf.append(decodeText(-21724, 6677));
                            }

                            strBuf.append(decodeText(-21637, 28460));
                        }
                    }
                }

                // Closes the wrapper opened just before the manage permission check. It is always
                // written, whether or not the manage block ran.
                strBuf.append(decodeText(-21637, 28460));

                strBuf.append(decodeText(-21997, 8014));

                // This entry embeds the session parameter produced by the servlet resolver. It is
                // fetched again at each place it is written, so every form of the entry carries a
                // value obtained during this call.
                if (menuItem.equals(decodeText(-22040, -23310)))
                {
                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21764, 28179) + contextManager.getServletResolver().getSessionParameter(userSession, contextManager)
                            + decodeText(-21605, -23753)).append(decodeText(-22088, -5740));
                    strBuf.append(new ContentTag(servlet + decodeText(-22212, -14854), 0, decodeText(-21919, 15757)));

                    strBuf.append(decodeText(-21724, 6677));

                    if (layoutFlag == 0)
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21764, 28179) + contextManager.getServletResolver().getSessionParameter(userSession, contextManager)
                                + decodeText(-21605, -23753)).append(decodeText(-22088, -5740));
                        strBuf.append(new ContentTag(servlet + decodeText(-21895, 7872), 0, decodeText(-22071, 1359)));

                        strBuf.append(decodeText(-21724, 6677));
                    }
                }
                else
                {
                    strBuf.append(decodeText(-21890, 9118)).append(delimiterLine).append(decodeText(-21764, 28179) + contextManager.getServletResolver().getSessionParameter(userSession, contextManager)
                            + decodeText(-21605, -23753)).append(decodeText(-22088, -5740));
                    strBuf.append(new ContentTag(servlet + decodeText(-21895, 7872), 0, decodeText(-22071, 1359)));

                    strBuf.append(decodeText(-21724, 6677));
                }

                strBuf.append(decodeText(-21637, 28460));

                strBuf.append(decodeText(-22158, -19725));

                // This entry's label comes from markup built from the view context. It is created
                // at each place it is written instead of being shared.
                if (menuItem.equals(decodeText(-21560, 24756)))
                {
                    strBuf.append(decodeText(-21824, 19494)).append(HtmlFactory.create(viewContext)).append("");
                    strBuf.append(new ContentTag(servlet + decodeText(-22196, -2672), 0, decodeText(-21762, -24954)));

                    strBuf.append(decodeText(-21724, 6677));

                    if (layoutFlag == 0)
                    {
                        strBuf.append(decodeText(-21890, 9118)).append(HtmlFactory.create(viewContext)).append("\"");
                        strBuf.append(new ContentTag(servlet + decodeText(-21798, 650), 0, decodeText(-21957, 19583)));

                        strBuf.append(decodeText(-21724, 6677));
                    }
                }
                else
                {
                    strBuf.append(decodeText(-21890, 9118)).append(HtmlFactory.create(viewContext)).append("\"");
                    strBuf.append(new ContentTag(servlet + decodeText(-21798, 650), 0, decodeText(-21957, 19583)));

                    strBuf.append(decodeText(-21724, 6677));
                }

                strBuf.append(decodeText(-21637, 28460));

                strBuf.append(decodeText(-22158, -19725));

                // The normal single-entry layout is used unless the features are enabled and the
                // system mode equals the fixed value. In that case the else branch writes two
                // fixed entries, and the selectable entry appears only under a zero layout flag.
                if (!(contextManager.getSystemConfig().getFeatures().isEnabled() && decodeText(-21972, -993).equals(contextManager.getSystemConfig().getMode())))
                {
                    if (menuItem.equals(decodeText(-22172, 10355)))
                    {
                        strBuf.append(decodeText(-21975, -25348)).append(decodeText(-22045, 32618)).append(decodeText(-21876, 8807));
                        strBuf.append(new ContentTag(servlet + decodeText(-22339, 2268), 0, decodeText(-21591, -23808)));

                        strBuf.append(decodeText(-21724, 6677));

                        if (layoutFlag == 0)
                        {
                            strBuf.append(decodeText(-21975, -25348)).append(decodeText(-22045, 32618)).append(decodeText(-21876, 8807));
                            strBuf.append(new ContentTag(servlet + decodeText(-21864, 14507), 0, decodeText(-21837, -5563)));

                            strBuf.append(decodeText(-21724, 6677));
                        }
                    }
                    else
                    {
                        strBuf.append(decodeText(-21975, -25348)).append(decodeText(-22045, 32618)).append(decodeText(-21876, 8807));
                        strBuf.append(new ContentTag(servlet + decodeText(-21864, 14507), 0, decodeText(-21837, -5563)));

                        strBuf.append(decodeText(-21724, 6677));
                    }

                    strBuf.append(decodeText(-21637, 28460));
                }
                else
                {
                    // In this branch the first two entries are written unconditionally and are
                    // never marked selected.
                    strBuf.append(decodeText(-22115, -32152)).append("");
                    strBuf.append(new ContentTag(servlet + decodeText(-21527, 29236), 0, decodeText(-21547, -1813)));

                    strBuf.append(decodeText(-21724, 6677));

                    strBuf.append(decodeText(-21637, 28460));

                    strBuf.append(decodeText(-21689, -4088)).append(decodeText(-22045, 32618)).append(decodeText(-21876, 8807));
                    strBuf.append(new ContentTag(servlet + decodeText(-22117, -5292), 0, decodeText(-22359, -32749)));

                    strBuf.append(decodeText(-21724, 6677));

                    strBuf.append(decodeText(-21637, 28460));

                    // Under a non-zero layout flag this mode shows only the two fixed entries
                    // above. Under a zero layout flag the selectable entry follows, in both forms
                    // when it is selected.
                    if (layoutFlag == 0)
                    {
                        if (menuItem.equals(decodeText(-22172, 10355)))
                        {
                            strBuf.append(decodeText(-21975, -25348)).append(decodeText(-22045, 32618)).append(decodeText(-21876, 8807));
                            strBuf.append(new ContentTag(servlet + decodeText(-22339, 2268), 0, decodeText(-21591, -23808)));

                            strBuf.append(decodeText(-21724, 6677));

                            strBuf.append(decodeText(-21975, -25348)).append(decodeText(-22045, 32618)).append(decodeText(-21876, 8807));
                            strBuf.append(new ContentTag(servlet + decodeText(-21864, 14507), 0, decodeText(-21837, -5563)));

                            strBuf.append(decodeText(-21724, 6677));
                        }
                        else
                        {
                            strBuf.append(decodeText(-21975, -25348)).append(decodeText(-22045, 32618)).append(decodeText(-21876, 8807));
                            strBuf.append(new ContentTag(servlet + decodeText(-21864, 14507), 0, decodeText(-21837, -5563)));

                            strBuf.append(decodeText(-21724, 6677));
                        }

                        strBuf.append(decodeText(-21637, 28460));
                    }
                }

                // A trailing link with no selection or permission logic, written for every render
                // of this menu.
                strBuf.append(decodeText(-22127, -8688));
                strBuf.append(new ContentTag(servlet + decodeText(-21826, -27149), 0, decodeText(-21739, 24466)));

                strBuf.append(decodeText(-21637, 28460));

                // The closing fragments that follow end the structure opened at the start of this
                // case. Their count has to match the openings written before the first entry.
                strBuf.append(decodeText(-21842, -5926));

                strBuf.append(decodeText(-21613, 29771));

                strBuf.append(decodeText(-21613, 29771));

                // The hidden form goes after all menu markup, so it ends up last in the buffer and
                // outside the menu structure.
                appendCsrfHiddenForm(strBuf, decodeText(-21684, -15089), viewContext);

                break;

            // Unknown menu ids append nothing and do not raise an error, so callers cannot tell an
            // unsupported id from an empty menu.
            default:
                break;
        }
    }

}
