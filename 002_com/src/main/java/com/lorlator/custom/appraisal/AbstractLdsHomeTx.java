package com.lorlator.custom.appraisal;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.CourseFinder;
import com.lorlator.appl.CourseRecord;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseItemTree;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.exception.AccessException;
import com.lorlator.external.tasks.web.TaskLinks;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.FormFields;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.component.icon.IconType;
import com.lorlator.view.widget.ColoredLink;
import com.lorlator.view.util.CourseLinker;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;

abstract class AbstractLdsHomeTx implements Transaction
{

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    protected abstract ErrorMessage buildResult(TransactionContext tx);

    public static final ErrorMessage buildResponse(TransactionContext tx) {
        if (tx.getContextManager().getSettings().dataTracking.isEnabled()) {
            return new ErrorMessage(decodeString(-7730, -20303), tx.assignmentOrNull().getTitle(),
                    tx.assignmentOrNull().getDescription());
        }
        return new ErrorMessage(decodeString(-7734, -22584));
    }

    abstract void writeBody(TransactionContext tx)
            throws SQLException;

    protected static final int getMaxItems(TransactionContext tx) {
        return tx.getContextManager().getSettings().pageSize.getValue();
    }

    protected static final void appendHomeLinks(StringBuilder html, ResourceBundle bundle, AccessRights accessRights,
                                                UserSession userSession, TransactionContext tx) {
        StringBuilder temp = new StringBuilder();
        if (accessRights.getLevel(Permission.MAIL.getId()) > AccessLevel.NO_ACCESS
                .ordinal()) {
            temp.append(decodeString(-7721, 27441)).append(tx.getContextManager().getUrlPrefix(decodeString(-7682, -22307)))
                    .append(decodeString(-7728, 17310))
                    .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-7733, -2708)
                    ))).append(decodeString(-7757, 2189)).append(bundle.getString(decodeString(-7697, -31899)))
                    .append(decodeString(-7748, -24406));
            if (userSession.getCount() > 0)
                temp.append(decodeString(-7759, 8390)).append(userSession.getCount()).append(" ")
                        .append(bundle.getString(decodeString(-7761, 22306))).append("");
            temp.append(decodeString(-7716, -1912));
        }
        if (accessRights.getLevel(Permission.FORUM.getId()) > AccessLevel.NO_ACCESS.ordinal()) {

            temp.append(decodeString(-7704, -29057)).append(decodeString(-7701, 4688) + hoverScript("") + "")
                    .append(decodeString(-7728, 17310))
                    .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-7752, -31340)
                    ))).append(decodeString(-7698, 5296)).append(decodeString(-7700, 18637))
                    .append(tx.getContextManager().getUrlPrefix(decodeString(-7702, -14853)))
                    .append(decodeString(-7768, 22564))
                    .append(decodeString(-7707, -27407)).append(bundle.getString(decodeString(-7756, -2925)))
                    .append(decodeString(-7774, -20278));
        }

        if (accessRights.getLevel(Permission.MESSAGE_BOARD.getId()) > AccessLevel.NO_ACCESS
                .ordinal()) {
            temp.append(decodeString(-7721, 27441)).append(tx.getContextManager().getUrlPrefix(decodeString(-7699, -25779)))
                    .append(decodeString(-7728, 17310))
                    .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-7712, -9260)
                    ))).append(decodeString(-7757, 2189)).append(bundle.getString(decodeString(-7712, -9260)
                    ))
                    .append(decodeString(-7696, -3197));
        }


        if (temp.length() > 0) {
            html.append(decodeString(-7694, -23280));
            html.append(decodeString(-7687, -19243));
            html.append(decodeString(-7732, -23303)).append(bundle.getString(decodeString(-7690, 9721)))
                    .append(decodeString(-7776, -22960));
            html.append(decodeString(-7767, -10543));
            html.append(decodeString(-7740, -4045));
            html.append(temp.toString());
            html.append(decodeString(-7719, -24486));
            html.append(decodeString(-7720, 16526));
        }
    }

    protected static final void appendCourseList(StringBuilder html, UserSession userSession, Connection con,
                                                 ResourceBundle bundle, TransactionContext tx, ContextSettings settings) {
        int isMore = LdsSearchResult.getMode();

        boolean isManager = settings.showCompleted.isEnabled();
        ContextManager manager = tx.getContextManager();
        AccessRights accessRights = userSession.getAccessRights();
        User user = tx.assignment().get();
        if (tx.getYnParameter(decodeString(-7775, -9269))) {
            user.refresh(manager, con);
            manager.getCourseManager().clearCache(con, user.getId());
        }

        CourseItemTree courseTree = user.getCourseTree(manager, manager.getCatalogScope());
        List<Course> courses = courseTree.getItemsForBundle(tx.getConnection(), tx.getBundle());

        String postLink = decodeString(-7764, 13633) + courseTree.getLoadedAt();
        int count = 0;
        html.append(decodeString(-7688, -3527));
        if (courses != null) {
            for (Course course : courses) {
                if (!decodeString(-7722, 28838).equals(user.getAttribute(1))) {
                    if (!decodeString(-7747, 10607).equals(user.getAttribute(1)))
                        if (count >= settings.homeCourseLimit.getValue() && isMore == 0) {
                            break;
                        }
                }
                String prefixType = decodeString(-7753, -23633);
                boolean showCourseLogo = true;
                if (course.getTitle() != null) {
                    if (course.getStatus() == CourseStatus.IN_PROCESS
                            || course.getStatus() == CourseStatus.NOT_STARTED
                            || (CourseStatus.isCompleted(course.getStatus()) && isManager)) {
                        count++;
                        if (count == 1)
                            html.append(bundle.getString(decodeString(-7773, 26588))).append(decodeString(-7746, -6491));
                        try {
                            CourseRecord ecsCourse = ((manager == null) ? CourseRecord.defaultFinder
                                    : manager.getCourseManager().getCourseFinder()).find(con, course.courseId);

                            LoggerFactory.getLogger().info(decodeString(-7754, -2422) + (settings.knowledgeCenter.isEnabled() && manager.getFeatureAccess().hasAccess(Permission.KNOWLEDGE_CENTER) ? decodeString(-7713, 15778) : decodeString(-7758, -24996)));
                            LoggerFactory.getLogger().info(decodeString(-7692, -28851) + (ecsCourse.getDefinition().getContentType().isKnowledgeCenterItem() ? decodeString(-7713, 15778) : decodeString(-7758, -24996)));
                            LoggerFactory.getLogger().info(decodeString(-7739, -27678) + (accessRights.isGranted(Permission.KNOWLEDGE_CENTER) ? decodeString(-7713, 15778) : decodeString(-7758, -24996)));

                            StringBuilder linkUrl = new StringBuilder(100);
                            // Knowledge center courses link to the book view instead of the course page
                            boolean useKnowledgeLink = (settings.knowledgeCenter.isEnabled()
                                    && manager.getFeatureAccess().hasAccess(Permission.KNOWLEDGE_CENTER))
                                    || (ecsCourse.getDefinition().getContentType().isKnowledgeCenterItem()
                                    && accessRights.isGranted(Permission.KNOWLEDGE_CENTER)
                                    && settings.bookLinks.isEnabled()
                                    && ecsCourse.getDefinition().getContentType().hasBook());
                            if (useKnowledgeLink) {

                                linkUrl.append(manager.getUrlPrefix(decodeString(-7744, 4843))).append(decodeString(-7750, 29736))
                                        .append(course.itemId).append(postLink);
                                prefixType = decodeString(-7755, 28711);
                                showCourseLogo = false;
                            }
                            if (!useKnowledgeLink || isMore != 0) {
                                linkUrl.append(manager.getUrlPrefix(decodeString(-7741, -3529))).append(decodeString(-7691, 3717))
                                        .append(course.itemId);
                                linkUrl.append(decodeString(-7724, -22864)).append(course.getType());
                                linkUrl.append(decodeString(-7769, 5013)).append(course.courseId);
                                linkUrl.append(decodeString(-7770, -21998)).append(course.sessionId);
                                linkUrl.append(decodeString(-7738, -32662))
                                        .append(UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(course.getTitle())));
                            }
                            String backgroundUrl = course.logo.getUrl(manager.getPaths().getImageBase());
                            String contentTitle = bundle.getString(decodeString(-7706, -9780));


                            html.append(decodeString(-7686, 31451)).append(new ColoredLink(backgroundUrl, 0, contentTitle)).append(decodeString(-7751, -3963));
                            FormFields.appendCourseEntry(html, prefixType, linkUrl.toString(), course.description, course.details, ecsCourse, course.logo, new CourseLinker(tx).getLaunchLink(ecsCourse), settings);


                            html.append(decodeString(-7766, -19543));
                            if (manager.getSettings().bookLinks.isEnabled() && showCourseLogo && ecsCourse.getDefinition().getContentType().hasBook() &&
                                    accessRights.isGranted(Permission.KNOWLEDGE_CENTER)) {
                                linkUrl.setLength(0);
                                linkUrl.append(manager.getUrlPrefix(decodeString(-7744, 4843))).append(decodeString(-7750, 29736))
                                        .append(course.itemId).append(postLink);

                                html.append(decodeString(-7714, -24367));
                                html.append(decodeString(-7728, 17310))
                                        .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-7708, -21738)))).append(decodeString(-7698, 5296));
                                html.append(decodeString(-7717, 27425));
                                html.append(decodeString(-7771, -27594)).append(linkUrl.toString())
                                        .append(decodeString(-7711, -4007)).append(decodeString(-7755, 28711))

                                        .append(decodeString(-7735, 18376));
                                html.append(IconType.BOOK.createIcon()
                                        .setTitle(bundle.getString(decodeString(-7708, -21738))));
                                html.append(decodeString(-7685, -15685));
                            }
                            html.append(decodeString(-7725, -15815));
                        } catch (AccessException e) {
                            String errorStr = decodeString(-7763, -15096) + course.courseId + decodeString(-7749, -31215);
                            LoggerFactory.getLogger().log(LogLevel.INFO, errorStr, e);
                        }
                    }
                }
                if (isMore != 0) break;
            }
        }
        html.append(decodeString(-7693, -293));
        if (count <= 0)
            html.append(new BR()).append(bundle.getString(decodeString(-7729, -16357))).append(new BR());
    }

    protected static final void appendPageSections(TransactionContext tx) {
        int isMore = LdsSearchResult.getMode();
        StringBuilder html = tx.getPageBuffer();
        UserSession userSession = tx.getUserSession();
        ResourceBundle bundle = tx.getBundle();
        AccessRights accessRights = userSession.getAccessRights();

        if (getMaxItems(tx) == 1) {


            if (accessRights.hasAccess(Permission.SKILLS)) {
                html.append(bundle.getString(decodeString(-7743, 23058)));
                html.append(decodeString(-7684, 20121)).append(tx.getContextManager().getUrlPrefix(decodeString(-7760, -3631)));
                html.append(decodeString(-7728, 17310)).append(decodeString(-7698, 5296));
                html.append(decodeString(-7701, 4688) + hoverScript("") + "").append(decodeString(-7689, 10046));
                html.append(bundle.getString(decodeString(-7726, 2291))).append(decodeString(-7748, -24406));

                html.append(new BR());
                html.append(new BR());
                if (isMore != 0) {
                    html.append(new BR());
                    html.append(new BR());
                }
            }
        } else {
            html.append(new BR());
            html.append(new BR());
        }

        if (accessRights.hasAccess(Permission.CATALOG_SEARCH)) {


            html.append(bundle.getString(decodeString(-7742, -30727)));
            html.append(decodeString(-7683, 15696))
                    .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-7731, -4348)))).append(decodeString(-7698, 5296))
                    .append(decodeString(-7701, 4688) + hoverScript("") + "");
            html.append(decodeString(-7771, -27594)).append(tx.getContextManager().getUrlPrefix(decodeString(-7715, -27748)))
                    .append(decodeString(-7723, 23138));
            html.append(bundle.getString(decodeString(-7765, 16255))).append(decodeString(-7748, -24406));

            html.append(new BR());
            html.append(new BR());
        }

        if (tx.getAccessControl().hasAccess(Permission.CURRENT_LEARNING_MODULES))
            html.append(createLinkBlock(tx, tx.getContextManager().getUrlPrefix(decodeString(-7705, 31800)),
                    bundle.getString(decodeString(-7745, -9708)),
                    bundle.getString(decodeString(-7709, 10438)), null));
        if (tx.getContextManager().getConfig().getHomeOptions().isEnabled())
            html.append(createLinkBlock(tx, tx.getContextManager().getUrlPrefix(decodeString(-7718, -7769)),
                    bundle.getString(decodeString(-7727, -7597)),
                    bundle.getString(decodeString(-7703, -30556)), null));
        if (accessRights.hasAccess(Permission.PERSONAL_CALENDAR))
            html.append(createLinkBlock(tx, tx.getContextManager().getUrlPrefix(decodeString(-7681, -20344)),
                    bundle.getString(decodeString(-7695, -404)),
                    bundle.getString(decodeString(-7695, -404)), null));
        if (tx.getContextManager().getConfig().getTaskSettings() != null)
            if (tx.getContextManager().getConfig().getTaskSettings().provider != null)
                if (accessRights.hasAccess(Permission.MY_TASKS)) {
                    html.append(createTasksBlock(tx));
                }
        if (!isBlank(tx.getContextManager().getSettings().properties.getProperty(tx.getContextManager().getSettings().customBlock.getKey())))
            html.append(tx.getContextManager().getSettings().customBlock.render(tx));
    }

    private static final boolean isBlank(String val) {
        return (val == null || val.trim().equals(""));
    }

    protected static final ElementContainer createLinkBlock(TransactionContext tx, String url,
                                                            String linkTextKeyName, String mouseOvercallBackName, String targetName) {
        ElementContainer ec = new ElementContainer();
        ec.addElement(
                MessageFormat.format(tx.getBundle().getString(decodeString(-7736, -16953)), createLink(tx, url, linkTextKeyName,
                        mouseOvercallBackName, targetName)));


        ec.addElement(new BR());
        ec.addElement(new BR());
        return ec;
    }

    private static final A createLink(TransactionContext tx, String url, String linkTextKeyName,
                                      String mouseOvercallBackName, String targetName) {
        ResourceBundle bundle = tx.getBundle();
        A linkA = new A(url, bundle.getString(linkTextKeyName));
        linkA.setOnMouseOver(hoverScript(bundle.getString(mouseOvercallBackName)));
        linkA.setOnMouseOut(hoverScript(""));
        if (targetName != null) linkA.setTarget(targetName);
        return linkA;
    }

    static final String hoverScript(String hoverText) {
        return decodeString(-7762, 20746) + StringEscapeUtils.escapeEcmaScript(hoverText) + decodeString(-7772, 22687);
    }

    private static final Element createTasksBlock(TransactionContext tx) {
        ElementContainer ec = new ElementContainer();
        ec.addElement(getHomeTitle(tx));


        ec.addElement(new BR());
        ec.addElement(new BR());
        return ec;
    }

    private static final String getHomeTitle(TransactionContext tx) {
        return MessageFormat.format(LocaleMessages.getString2(decodeString(-7710, -16362), tx.getLocale()), createHomeLink(tx));
    }

    private static final Element createHomeLink(TransactionContext tx) {
        Element link = new A(TaskLinks.getUrl(tx),
                LocaleMessages.getString2(decodeString(-7737, -10286), tx.getLocale()));
        if (tx.getContextManager().getConfig().getLinkTarget() != null)
            ((A) link).setTarget(tx.getContextManager().getConfig().getLinkTarget());
        return link;
    }



    // Builds the encoded string table; entries are decoded lazily by decodeString
    static
    {
        String[] strings = new String[96];
        int index = 0;
        String data = "";
        int dataLength = ""
                .length();
        char partLength = '\u0002';
        int position = -1;
        outer:
        while (true) {
            int key = 56;
            position++;
            String part = data.substring(position, position + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int k = 0;
                do {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 228;
                            break;
                        case 1:
                            mask = 125;
                            break;
                        case 2:
                            mask = 120;
                            break;
                        case 3:
                            mask = 13;
                            break;
                        case 4:
                            mask = 34;
                            break;
                        case 5:
                            mask = 213;
                            break;
                        default:
                            mask = 184;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                    k++;
                } while (k < chars.length);
                String coStr = new String(chars).intern();
                switch (mode) {
                    case 0:
                        strings[index++] = coStr;
                        if ((position += partLength) < dataLength) {
                            partLength = data.charAt(position);
                            break;
                        }
                        encodedStrings = strings;
                        decodedStrings = new String[96];
                        break outer;
                    default:
                        strings[index++] = coStr;
                        if ((position += partLength) < dataLength) {
                            partLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        dataLength = ""
                                .length();
                        partLength = '(';
                        position = -1;
                        break;
                }
                key = 207;
                position++;
                part = data.substring(position, position + partLength);
                mode = 0;
            }
        }
    }

    // Decodes an entry of the string table on first use and caches it
    private static String decodeString(int x, int y) {
        int i = (x ^ 0xffffe1f7) & 0xffff;
        if (decodedStrings[i] == null) {
            char[] c = encodedStrings[i].toCharArray();
            int seed;
            switch (c[0] & 0xff) {
                case 0: seed = 159; break;
                case 1: seed = 19; break;
                case 2: seed = 67; break;
                case 3: seed = 38; break;
                case 4: seed = 164; break;
                case 5: seed = 170; break;
                case 6: seed = 160; break;
                case 7: seed = 253; break;
                case 8: seed = 39; break;
                case 9: seed = 140; break;
                case 10: seed = 224; break;
                case 11: seed = 97; break;
                case 12: seed = 166; break;
                case 13: seed = 6; break;
                case 14: seed = 83; break;
                case 15: seed = 147; break;
                case 16: seed = 123; break;
                case 17: seed = 16; break;
                case 18: seed = 180; break;
                case 19: seed = 53; break;
                case 20: seed = 158; break;
                case 21: seed = 199; break;
                case 22: seed = 42; break;
                case 23: seed = 152; break;
                case 24: seed = 250; break;
                case 25: seed = 63; break;
                case 26: seed = 94; break;
                case 27: seed = 3; break;
                case 28: seed = 32; break;
                case 29: seed = 200; break;
                case 30: seed = 177; break;
                case 31: seed = 8; break;
                case 32: seed = 47; break;
                case 33: seed = 25; break;
                case 34: seed = 12; break;
                case 35: seed = 41; break;
                case 36: seed = 228; break;
                case 37: seed = 184; break;
                case 38: seed = 227; break;
                case 39: seed = 13; break;
                case 40: seed = 113; break;
                case 41: seed = 190; break;
                case 42: seed = 2; break;
                case 43: seed = 230; break;
                case 44: seed = 218; break;
                case 45: seed = 107; break;
                case 46: seed = 233; break;
                case 47: seed = 151; break;
                case 48: seed = 136; break;
                case 49: seed = 30; break;
                case 50: seed = 31; break;
                case 51: seed = 59; break;
                case 52: seed = 185; break;
                case 53: seed = 144; break;
                case 54: seed = 105; break;
                case 55: seed = 172; break;
                case 56: seed = 155; break;
                case 57: seed = 49; break;
                case 58: seed = 131; break;
                case 59: seed = 195; break;
                case 60: seed = 219; break;
                case 61: seed = 79; break;
                case 62: seed = 27; break;
                case 63: seed = 48; break;
                case 64: seed = 0; break;
                case 65: seed = 70; break;
                case 66: seed = 10; break;
                case 67: seed = 125; break;
                case 68: seed = 210; break;
                case 69: seed = 68; break;
                case 70: seed = 101; break;
                case 71: seed = 182; break;
                case 72: seed = 165; break;
                case 73: seed = 90; break;
                case 74: seed = 179; break;
                case 75: seed = 205; break;
                case 76: seed = 56; break;
                case 77: seed = 239; break;
                case 78: seed = 77; break;
                case 79: seed = 82; break;
                case 80: seed = 9; break;
                case 81: seed = 215; break;
                case 82: seed = 168; break;
                case 83: seed = 138; break;
                case 84: seed = 234; break;
                case 85: seed = 211; break;
                case 86: seed = 167; break;
                case 87: seed = 35; break;
                case 88: seed = 114; break;
                case 89: seed = 22; break;
                case 90: seed = 78; break;
                case 91: seed = 194; break;
                case 92: seed = 212; break;
                case 93: seed = 222; break;
                case 94: seed = 133; break;
                case 95: seed = 188; break;
                case 96: seed = 103; break;
                case 97: seed = 169; break;
                case 98: seed = 244; break;
                case 99: seed = 28; break;
                case 100: seed = 11; break;
                case 101: seed = 154; break;
                case 102: seed = 198; break;
                case 103: seed = 255; break;
                case 104: seed = 232; break;
                case 105: seed = 128; break;
                case 106: seed = 98; break;
                case 107: seed = 139; break;
                case 108: seed = 150; break;
                case 109: seed = 115; break;
                case 110: seed = 254; break;
                case 111: seed = 85; break;
                case 112: seed = 229; break;
                case 113: seed = 87; break;
                case 114: seed = 104; break;
                case 115: seed = 171; break;
                case 116: seed = 126; break;
                case 117: seed = 102; break;
                case 118: seed = 207; break;
                case 119: seed = 18; break;
                case 120: seed = 143; break;
                case 121: seed = 58; break;
                case 122: seed = 99; break;
                case 123: seed = 60; break;
                case 124: seed = 80; break;
                case 125: seed = 246; break;
                case 126: seed = 43; break;
                case 127: seed = 130; break;
                case 128: seed = 84; break;
                case 129: seed = 247; break;
                case 130: seed = 17; break;
                case 131: seed = 149; break;
                case 132: seed = 14; break;
                case 133: seed = 135; break;
                case 134: seed = 197; break;
                case 135: seed = 108; break;
                case 136: seed = 57; break;
                case 137: seed = 117; break;
                case 138: seed = 238; break;
                case 139: seed = 44; break;
                case 140: seed = 236; break;
                case 141: seed = 175; break;
                case 142: seed = 124; break;
                case 143: seed = 146; break;
                case 144: seed = 92; break;
                case 145: seed = 40; break;
                case 146: seed = 91; break;
                case 147: seed = 243; break;
                case 148: seed = 118; break;
                case 149: seed = 216; break;
                case 150: seed = 157; break;
                case 151: seed = 186; break;
                case 152: seed = 191; break;
                case 153: seed = 174; break;
                case 154: seed = 110; break;
                case 155: seed = 206; break;
                case 156: seed = 214; break;
                case 157: seed = 225; break;
                case 158: seed = 162; break;
                case 159: seed = 81; break;
                case 160: seed = 226; break;
                case 161: seed = 1; break;
                case 162: seed = 248; break;
                case 163: seed = 161; break;
                case 164: seed = 33; break;
                case 165: seed = 163; break;
                case 166: seed = 237; break;
                case 167: seed = 111; break;
                case 168: seed = 235; break;
                case 169: seed = 73; break;
                case 170: seed = 240; break;
                case 171: seed = 183; break;
                case 172: seed = 173; break;
                case 173: seed = 7; break;
                case 174: seed = 223; break;
                case 175: seed = 251; break;
                case 176: seed = 26; break;
                case 177: seed = 156; break;
                case 178: seed = 51; break;
                case 179: seed = 203; break;
                case 180: seed = 187; break;
                case 181: seed = 36; break;
                case 182: seed = 193; break;
                case 183: seed = 65; break;
                case 184: seed = 15; break;
                case 185: seed = 116; break;
                case 186: seed = 221; break;
                case 187: seed = 4; break;
                case 188: seed = 69; break;
                case 189: seed = 50; break;
                case 190: seed = 142; break;
                case 191: seed = 213; break;
                case 192: seed = 181; break;
                case 193: seed = 196; break;
                case 194: seed = 45; break;
                case 195: seed = 204; break;
                case 196: seed = 55; break;
                case 197: seed = 129; break;
                case 198: seed = 178; break;
                case 199: seed = 201; break;
                case 200: seed = 95; break;
                case 201: seed = 202; break;
                case 202: seed = 208; break;
                case 203: seed = 145; break;
                case 204: seed = 29; break;
                case 205: seed = 220; break;
                case 206: seed = 121; break;
                case 207: seed = 71; break;
                case 208: seed = 148; break;
                case 209: seed = 52; break;
                case 210: seed = 119; break;
                case 211: seed = 62; break;
                case 212: seed = 24; break;
                case 213: seed = 242; break;
                case 214: seed = 64; break;
                case 215: seed = 88; break;
                case 216: seed = 176; break;
                case 217: seed = 134; break;
                case 218: seed = 249; break;
                case 219: seed = 21; break;
                case 220: seed = 72; break;
                case 221: seed = 96; break;
                case 222: seed = 241; break;
                case 223: seed = 132; break;
                case 224: seed = 54; break;
                case 225: seed = 192; break;
                case 226: seed = 76; break;
                case 227: seed = 46; break;
                case 228: seed = 20; break;
                case 229: seed = 137; break;
                case 230: seed = 120; break;
                case 231: seed = 252; break;
                case 232: seed = 231; break;
                case 233: seed = 153; break;
                case 234: seed = 66; break;
                case 235: seed = 86; break;
                case 236: seed = 34; break;
                case 237: seed = 217; break;
                case 238: seed = 37; break;
                case 239: seed = 5; break;
                case 240: seed = 100; break;
                case 241: seed = 127; break;
                case 242: seed = 245; break;
                case 243: seed = 75; break;
                case 244: seed = 122; break;
                case 245: seed = 112; break;
                case 246: seed = 106; break;
                case 247: seed = 74; break;
                case 248: seed = 23; break;
                case 249: seed = 93; break;
                case 250: seed = 109; break;
                case 251: seed = 141; break;
                case 252: seed = 189; break;
                case 253: seed = 89; break;
                case 254: seed = 209; break;
                default: seed = 61; break;
            }
            int j = (y & 0xff) - seed;
            if (j < 0) {
                j += 256;
            }
            int i1 = ((y & 0xffff) >>> 8) - seed;
            if (i1 < 0) {
                i1 += 256;
            }
            for (int k = 0; k < c.length; k++) {
                if (k % 2 == 0) {
                    c[k] = (char) (c[k] ^ j);
                    j = ((j >>> 3 | j << 5) ^ c[k]) & 0xff;
                } else {
                    c[k] = (char) (c[k] ^ i1);
                    i1 = ((i1 >>> 3 | i1 << 5) ^ c[k]) & 0xff;
                }
            }
            decodedStrings[i] = new String(c).intern();
        }
        return decodedStrings[i];
    }
}
