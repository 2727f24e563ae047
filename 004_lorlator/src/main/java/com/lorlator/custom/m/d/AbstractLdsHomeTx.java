package com.lorlator.custom.m.d;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.Course;
import com.lorlator.appl.course.CourseItem;
import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.user.AssignedUser;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.exception.AppException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Descriptor;
import com.lorlator.util.FormFields;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.MessageDescriptor;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.HtmlLink;
import com.lorlator.view.util.CourseViewHelper;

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

    static
    {
        String[] strings = new String[96];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        int seed = 49;
        boolean lastSection = false;
        while (true)
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do
            {
                int mask;
                switch (i % 7)
                {
                case 0 : mask = 230; break;
                case 1 : mask = 180; break;
                case 2 : mask = 112; break;
                case 3 : mask = 162; break;
                case 4 : mask = 59; break;
                case 5 : mask = 34; break;
                default : mask = 182; break;
                }
                chars[i] = (char) (chars[i] ^ (seed ^ mask));
                i++;
            }
            while (i < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastSection)
            {
                break;
            }
            // the packed data comes in two sections, each with its own seed
            lastSection = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0005';
            position = -1;
            seed = 40;
        }
        encodedStrings = strings;
        decodedStrings = new String[96];
    }

    private static final String decodeString(int obfID, int obfValue)
    {
        obfID = (obfID ^ 32182) & 0xFFFF;
        if (decodedStrings[obfID] == null)
        {
            char[] obfChars = encodedStrings[obfID].toCharArray();
            char key;
            switch (obfChars[0] & 0xFF)
            {
            case 0 : key = 67; break;
            case 1 : key = 0; break;
            case 2 : key = 96; break;
            case 3 : key = 56; break;
            case 4 : key = 149; break;
            case 5 : key = 124; break;
            case 6 : key = 157; break;
            case 7 : key = 20; break;
            case 8 : key = 224; break;
            case 9 : key = 99; break;
            case 10 : key = 36; break;
            case 11 : key = 151; break;
            case 12 : key = 34; break;
            case 13 : key = 141; break;
            case 14 : key = 46; break;
            case 15 : key = 233; break;
            case 16 : key = 84; break;
            case 17 : key = 54; break;
            case 18 : key = 31; break;
            case 19 : key = 105; break;
            case 20 : key = 90; break;
            case 21 : key = 126; break;
            case 22 : key = 44; break;
            case 23 : key = 195; break;
            case 24 : key = 241; break;
            case 25 : key = 202; break;
            case 26 : key = 60; break;
            case 27 : key = 239; break;
            case 28 : key = 244; break;
            case 29 : key = 236; break;
            case 30 : key = 153; break;
            case 31 : key = 164; break;
            case 32 : key = 165; break;
            case 33 : key = 247; break;
            case 34 : key = 203; break;
            case 35 : key = 158; break;
            case 36 : key = 170; break;
            case 37 : key = 242; break;
            case 38 : key = 246; break;
            case 39 : key = 23; break;
            case 40 : key = 32; break;
            case 41 : key = 177; break;
            case 42 : key = 91; break;
            case 43 : key = 120; break;
            case 44 : key = 133; break;
            case 45 : key = 38; break;
            case 46 : key = 76; break;
            case 47 : key = 40; break;
            case 48 : key = 161; break;
            case 49 : key = 49; break;
            case 50 : key = 81; break;
            case 51 : key = 142; break;
            case 52 : key = 72; break;
            case 53 : key = 217; break;
            case 54 : key = 252; break;
            case 55 : key = 100; break;
            case 56 : key = 253; break;
            case 57 : key = 5; break;
            case 58 : key = 117; break;
            case 59 : key = 127; break;
            case 60 : key = 243; break;
            case 61 : key = 121; break;
            case 62 : key = 254; break;
            case 63 : key = 180; break;
            case 64 : key = 1; break;
            case 65 : key = 147; break;
            case 66 : key = 88; break;
            case 67 : key = 190; break;
            case 68 : key = 223; break;
            case 69 : key = 68; break;
            case 70 : key = 178; break;
            case 71 : key = 109; break;
            case 72 : key = 218; break;
            case 73 : key = 208; break;
            case 74 : key = 231; break;
            case 75 : key = 47; break;
            case 76 : key = 110; break;
            case 77 : key = 204; break;
            case 78 : key = 14; break;
            case 79 : key = 58; break;
            case 80 : key = 30; break;
            case 81 : key = 166; break;
            case 82 : key = 130; break;
            case 83 : key = 63; break;
            case 84 : key = 196; break;
            case 85 : key = 26; break;
            case 86 : key = 59; break;
            case 87 : key = 185; break;
            case 88 : key = 111; break;
            case 89 : key = 7; break;
            case 90 : key = 4; break;
            case 91 : key = 10; break;
            case 92 : key = 103; break;
            case 93 : key = 69; break;
            case 94 : key = 114; break;
            case 95 : key = 135; break;
            case 96 : key = 61; break;
            case 97 : key = 102; break;
            case 98 : key = 113; break;
            case 99 : key = 162; break;
            case 100 : key = 250; break;
            case 101 : key = 106; break;
            case 102 : key = 175; break;
            case 103 : key = 92; break;
            case 104 : key = 216; break;
            case 105 : key = 33; break;
            case 106 : key = 70; break;
            case 107 : key = 187; break;
            case 108 : key = 212; break;
            case 109 : key = 83; break;
            case 110 : key = 137; break;
            case 111 : key = 193; break;
            case 112 : key = 144; break;
            case 113 : key = 62; break;
            case 114 : key = 197; break;
            case 115 : key = 184; break;
            case 116 : key = 152; break;
            case 117 : key = 65; break;
            case 118 : key = 55; break;
            case 119 : key = 82; break;
            case 120 : key = 41; break;
            case 121 : key = 16; break;
            case 122 : key = 136; break;
            case 123 : key = 182; break;
            case 124 : key = 169; break;
            case 125 : key = 48; break;
            case 126 : key = 168; break;
            case 127 : key = 211; break;
            case 128 : key = 249; break;
            case 129 : key = 192; break;
            case 130 : key = 209; break;
            case 131 : key = 189; break;
            case 132 : key = 248; break;
            case 133 : key = 235; break;
            case 134 : key = 116; break;
            case 135 : key = 129; break;
            case 136 : key = 186; break;
            case 137 : key = 71; break;
            case 138 : key = 66; break;
            case 139 : key = 140; break;
            case 140 : key = 176; break;
            case 141 : key = 50; break;
            case 142 : key = 35; break;
            case 143 : key = 201; break;
            case 144 : key = 89; break;
            case 145 : key = 6; break;
            case 146 : key = 167; break;
            case 147 : key = 17; break;
            case 148 : key = 173; break;
            case 149 : key = 146; break;
            case 150 : key = 251; break;
            case 151 : key = 210; break;
            case 152 : key = 220; break;
            case 153 : key = 214; break;
            case 154 : key = 37; break;
            case 155 : key = 215; break;
            case 156 : key = 232; break;
            case 157 : key = 240; break;
            case 158 : key = 22; break;
            case 159 : key = 226; break;
            case 160 : key = 128; break;
            case 161 : key = 53; break;
            case 162 : key = 51; break;
            case 163 : key = 238; break;
            case 164 : key = 29; break;
            case 165 : key = 159; break;
            case 166 : key = 12; break;
            case 167 : key = 107; break;
            case 168 : key = 143; break;
            case 169 : key = 245; break;
            case 170 : key = 255; break;
            case 171 : key = 199; break;
            case 172 : key = 73; break;
            case 173 : key = 206; break;
            case 174 : key = 207; break;
            case 175 : key = 52; break;
            case 176 : key = 75; break;
            case 177 : key = 198; break;
            case 178 : key = 78; break;
            case 179 : key = 122; break;
            case 180 : key = 174; break;
            case 181 : key = 150; break;
            case 182 : key = 138; break;
            case 183 : key = 132; break;
            case 184 : key = 115; break;
            case 185 : key = 205; break;
            case 186 : key = 11; break;
            case 187 : key = 229; break;
            case 188 : key = 86; break;
            case 189 : key = 160; break;
            case 190 : key = 221; break;
            case 191 : key = 28; break;
            case 192 : key = 213; break;
            case 193 : key = 118; break;
            case 194 : key = 3; break;
            case 195 : key = 77; break;
            case 196 : key = 181; break;
            case 197 : key = 163; break;
            case 198 : key = 172; break;
            case 199 : key = 13; break;
            case 200 : key = 171; break;
            case 201 : key = 191; break;
            case 202 : key = 43; break;
            case 203 : key = 155; break;
            case 204 : key = 97; break;
            case 205 : key = 80; break;
            case 206 : key = 94; break;
            case 207 : key = 219; break;
            case 208 : key = 74; break;
            case 209 : key = 200; break;
            case 210 : key = 42; break;
            case 211 : key = 230; break;
            case 212 : key = 108; break;
            case 213 : key = 194; break;
            case 214 : key = 154; break;
            case 215 : key = 93; break;
            case 216 : key = 79; break;
            case 217 : key = 27; break;
            case 218 : key = 8; break;
            case 219 : key = 228; break;
            case 220 : key = 87; break;
            case 221 : key = 145; break;
            case 222 : key = 101; break;
            case 223 : key = 57; break;
            case 224 : key = 125; break;
            case 225 : key = 183; break;
            case 226 : key = 156; break;
            case 227 : key = 237; break;
            case 228 : key = 139; break;
            case 229 : key = 85; break;
            case 230 : key = 98; break;
            case 231 : key = 19; break;
            case 232 : key = 104; break;
            case 233 : key = 234; break;
            case 234 : key = 131; break;
            case 235 : key = 24; break;
            case 236 : key = 39; break;
            case 237 : key = 225; break;
            case 238 : key = 188; break;
            case 239 : key = 222; break;
            case 240 : key = 18; break;
            case 241 : key = 15; break;
            case 242 : key = 134; break;
            case 243 : key = 21; break;
            case 244 : key = 227; break;
            case 245 : key = 45; break;
            case 246 : key = 25; break;
            case 247 : key = 119; break;
            case 248 : key = 95; break;
            case 249 : key = 148; break;
            case 250 : key = 9; break;
            case 251 : key = 179; break;
            case 252 : key = 64; break;
            case 253 : key = 123; break;
            case 254 : key = 112; break;
            default : key = 2; break;
            }
            int ceKey = key;
            int lceKey = (obfValue & 0xFF) - ceKey;
            if (lceKey < 0)
                lceKey += 256;
            int uceKey = ((obfValue & 0xFFFF) >>> 8) - ceKey;
            if (uceKey < 0)
                uceKey += 256;
            for (int i = 0; i < obfChars.length; i++)
            {
                switch (i % 2)
                {
                case 0 : obfChars[i] ^= lceKey;
                         lceKey = ((lceKey >>> 3 | lceKey << 5) ^ obfChars[i]) & 0xFF; break;
                default: obfChars[i] ^= uceKey;
                         uceKey = ((uceKey >>> 3 | uceKey << 5) ^ obfChars[i]) & 0xFF;
                }
            }
            decodedStrings[obfID] = new String(obfChars).intern();
        }
        return decodedStrings[obfID];
    }

    protected abstract Descriptor createDescriptor(TransactionContext context);

    public static final Descriptor getDefaultDescriptor(TransactionContext context)
    {
        if (context.getContextManager().getSettings().showAssignmentInTitle.getBoolean()){
            return new MessageDescriptor(decodeString(32172, 3005), context.assignmentOrNull().getDisplayName(),
                context.assignmentOrNull().getLoginId());
        }
        return new MessageDescriptor(decodeString(32170, -15324));
    }

    abstract void prepare(TransactionContext context) throws SQLException;

	static final String mouseOverScript(String value) {
		return decodeString(32129, 27291)
				+ StringEscapeUtils.escapeEcmaScript(value)
				+ decodeString(32175, 17288);
	}

    private static final Element createTasksElement(TransactionContext context)
    {
        ElementContainer ec = new ElementContainer();
        ec.addElement(getTasksHeading(context));
        ec.addElement(new BR());
        ec.addElement(new BR());
        return ec;
    }

    private static final String getTasksHeading(TransactionContext context)
    {
        return MessageFormat.format(
            LocaleMessages.getMessage(decodeString(32128, -32766), context.getLocale()),
            createTasksLink(context));
    }

    private static final Element createTasksLink(TransactionContext context)
    {
        A a = new A(com.lorlator.external.tasks.web.TaskPage.getHref(context),
            LocaleMessages.getMessage(decodeString(32246, -12761), context.getLocale()));
        if (context.getContextManager().getPortalConfig().getTaskLinkTarget() != null){
            a.setTarget(context.getContextManager().getPortalConfig().getTaskLinkTarget());
        }
        return a;
    }

    protected static final int getRowLimit(TransactionContext context)
    {
        return context.getContextManager().getSettings().rowLimit.getInt();
    }

    protected static final void appendMenuLinks(StringBuilder buffer, ResourceBundle bundle, com.lorlator.appl.access.AccessRights alc,
            UserSession userSession, TransactionContext context)
    {
        StringBuilder sb = new StringBuilder();
        if (alc.getAccessLevel(MenuPermission.MAIL.getCode()) > com.lorlator.appl.access.AccessLevel.NO_ACCESS.ordinal())
        {
            sb.append(decodeString(32141, 658)).append(context.getContextManager().getUrl(decodeString(32242, -21113)))
                .append(decodeString(32163, -18033))
                .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(32178, -1419))))
                .append(decodeString(32161, -28350)).append(bundle.getString(decodeString(32183, 29054))).append(decodeString(32228, -30854));
            if (userSession.getNewMailCount() > 0){
                sb.append(decodeString(32237, 21675)).append(userSession.getNewMailCount()).append(" ")
                .append(bundle.getString(decodeString(32156, -26151))).append("");
            }
            sb.append(decodeString(32131, 32592));
        }
        if (alc.getAccessLevel(MenuPermission.FORUM.getCode()) > com.lorlator.appl.access.AccessLevel.NO_ACCESS.ordinal()){
            sb.append(decodeString(32135, 11795)).append(decodeString(32225, 13860) + mouseOverScript("") + "").append(decodeString(32163, -18033))
                .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(32189, -20646))))
                .append(decodeString(32234, -8240)).append(decodeString(32241, -12682))
                .append(context.getContextManager().getUrl(decodeString(32151, -15619))).append(decodeString(32227, -20376))
                .append(decodeString(32137, -852)).append(bundle.getString(decodeString(32231, 27975))).append(decodeString(32164, -3628));
        }
        if (alc.getAccessLevel(MenuPermission.MESSAGE_BOARD.getCode()) > com.lorlator.appl.access.AccessLevel.NO_ACCESS.ordinal()){
            sb.append(decodeString(32141, 658)).append(context.getContextManager().getUrl(decodeString(32153, -19862)))
                .append(decodeString(32163, -18033))
                .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(32162, 29295))))
                .append(decodeString(32161, -28350)).append(bundle.getString(decodeString(32162, 29295))).append(decodeString(32185, -26691));
        }
        if (sb.length() > 0){
            buffer.append(decodeString(32245, 19461));
            buffer.append(decodeString(32134, -19449));
            buffer.append(decodeString(32250, 32238)).append(bundle.getString(decodeString(32167, 12170))).append(decodeString(32224, -8324));
            buffer.append(decodeString(32138, -12434));
            buffer.append(decodeString(32142, 6932));
            buffer.append(sb.toString());
            buffer.append(decodeString(32133, -6693));
            buffer.append(decodeString(32145, 27292));
        }
    }

    protected static final void appendCourseList(StringBuilder buffer, UserSession userSession, Connection conn, ResourceBundle bundle, TransactionContext context, com.lorlator.config.user.UserContext udc)
    {
        int listMode = LdsSearchResult.getListMode();

        boolean checkForInprocess = udc.showCompletedCourses.getBoolean();
        int count = 0;
        int maxPaedAlsItems = listMode;
        ContextManager contextManager = context.getContextManager();
        com.lorlator.appl.access.AccessRights alc = userSession.getAccessRights();
        AssignedUser assignedUser = (AssignedUser) context.assignment().get();
        CourseCache cc = null;
        if (context.getYnParameter(decodeString(32150, 5920))){
            // Remove the course cache if this parameter is set.
            assignedUser.clearCourses(contextManager, conn);
            contextManager.getCacheManager().removeCourseCache(conn, assignedUser.getUserId());
        }
        cc = assignedUser.getCourseCache(contextManager, contextManager.getCurrentLocale());
        List<CourseItem> courses = cc.getCourses(context.getConnection(), context.getBundle());
        String pid = decodeString(32171, -24851) + cc.getKey();
        buffer.append(decodeString(32190, -2276));
        if (courses != null){
            for (CourseItem course : courses){
                if (decodeString(32248, 20280).equals(assignedUser.getAttribute(1)) || decodeString(32229, -503).equals(assignedUser.getAttribute(1)) || count < udc.maxCourseItems.getInt() || maxPaedAlsItems != 0){
                    String course_number = decodeString(32236, -31143);
                    boolean confirmCourseOpen = true;
                    if (course.getTitle() != null && (course.getStatus() == CourseStatus.IN_PROCESS || course.getStatus() == CourseStatus.NOT_STARTED || (CourseStatus.isCompleted(course.getStatus()) && checkForInprocess))){
                        if (++count == 1){
                            buffer.append(bundle.getString(decodeString(32158, -9180))).append(decodeString(32232, 16262));
                        }
                        try{
                            Course courseData = (contextManager == null ? Course.DEFAULT_LOADER : contextManager.getCacheManager().getCourseLoader()).load(conn, course.courseId);
                            LoggerFactory.getLogger().info(decodeString(32186, 12974)+ (udc.knowledgeCenterEnabled.getBoolean() && contextManager.getAccessControl().isAllowed(MenuPermission.KNOWLEDGE_CENTER) ? decodeString(32188, 7324) : decodeString(32132, 4318)));
                            LoggerFactory.getLogger().info(decodeString(32139, -1162)+ (courseData.getDefinition().getOptions().isKnowledgeCenterEnabled() ? decodeString(32188, 7324) : decodeString(32132, 4318)));
                            LoggerFactory.getLogger().info(decodeString(32254, 26152)+ (alc.hasManageAccess(MenuPermission.KNOWLEDGE_CENTER) ? decodeString(32188, 7324) : decodeString(32132, 4318)));
                            StringBuilder nc_params = new StringBuilder(100);
                            if (udc.knowledgeCenterEnabled.getBoolean() && contextManager.getAccessControl().isAllowed(MenuPermission.KNOWLEDGE_CENTER) || courseData.getDefinition().getOptions().isKnowledgeCenterEnabled() && alc.hasManageAccess(MenuPermission.KNOWLEDGE_CENTER) && udc.courseManagementEnabled.getBoolean() && courseData.getDefinition().getOptions().isManageable()){
                                nc_params.append(contextManager.getUrl(decodeString(32149, 15965))).append(decodeString(32243, 22275)).append(course.moduleId)
                                    .append(pid);
                                course_number = decodeString(32152, -56);
                                confirmCourseOpen = false;
                                if (maxPaedAlsItems != 0){
                                    nc_params.append(contextManager.getUrl(decodeString(32157, 8171))).append(decodeString(32233, 12934)).append(course.moduleId);
                                    nc_params.append(decodeString(32249, -31446)).append(course.getSessionId());
                                    nc_params.append(decodeString(32160, -2644)).append(course.courseId);
                                    nc_params.append(decodeString(32226, -18014)).append(course.enrollmentId);
                                    nc_params.append(decodeString(32147, 697)).append(UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(course.getTitle())));
                                }
                            }else{
                                if (confirmCourseOpen){
                                    nc_params.append(contextManager.getUrl(decodeString(32157, 8171))).append(decodeString(32233, 12934)).append(course.moduleId);
                                    nc_params.append(decodeString(32249, -31446)).append(course.getSessionId());
                                    nc_params.append(decodeString(32160, -2644)).append(course.courseId);
                                    nc_params.append(decodeString(32226, -18014)).append(course.enrollmentId);
                                    nc_params.append(decodeString(32147, 697)).append(UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(course.getTitle())));
                                }
                            }
                            String url = course.launcher.buildUrl(contextManager.getServerInfo().getBaseUrl());
                            String linkTitle = bundle.getString(decodeString(32247, -29441));
                            buffer.append(decodeString(32159, 3471)).append(new HtmlLink(url, 0, linkTitle));
                            buffer.append(decodeString(32154, 26993));
                            FormFields.appendCourseInfo(buffer, course_number, nc_params.toString(), course.summary, course.endDate, courseData, course.launcher, new CourseViewHelper(context).getActions(courseData), udc);
                            buffer.append(decodeString(32176, -6322));
                            if (contextManager.getSettings().courseManagementEnabled.getBoolean() && confirmCourseOpen && courseData.getDefinition().getOptions().isManageable() && alc.hasManageAccess(MenuPermission.KNOWLEDGE_CENTER)){
                                nc_params.setLength(0);
                                nc_params.append(contextManager.getUrl(decodeString(32149, 15965))).append(decodeString(32243, 22275)).append(course.moduleId)
                                    .append(pid);
                                buffer.append(decodeString(32173, -28141));
                                buffer.append(decodeString(32163, -18033))
                                    .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(32239, 14410)))).append(decodeString(32234, -8240));
                                buffer.append(decodeString(32168, 27241));
                                buffer.append(decodeString(32166, -24304)).append(nc_params.toString())
                                    .append(decodeString(32174, -458)).append(decodeString(32152, -56)).append(decodeString(32182, 26796));
                                buffer.append(com.lorlator.view.component.icon.ButtonIcon.BOOK.toElement().setTitle(bundle.getString(decodeString(32239, 14410))));
                                buffer.append(decodeString(32180, 3029));
                            }
                            buffer.append(decodeString(32184, -6499));
                        }catch (AppException re){
                            String message = decodeString(32238, 20528) + course.courseId + decodeString(32191, 12904);
                            LoggerFactory.getLogger().log(LogLevel.INFO, message, re);
                        }
                    }
                }
                // a non-zero list mode stops after the first course
                if (maxPaedAlsItems != 0)
                {
                    break;
                }
            }
        }
        buffer.append(decodeString(32253, -16177));
        if (count <= 0){
            buffer.append(new BR())
                .append(bundle.getString(decodeString(32244, 779)))
                .append(new BR());
        }
    }

    protected static final void appendHomeContent(TransactionContext context)
    {
        StringBuilder buffer = context.getPageBuffer();
        int layoutMode = LdsSearchResult.getLayoutMode();
        UserSession userSession = context.getUserSession();
        ResourceBundle bundle = context.getBundle();
        com.lorlator.appl.access.AccessRights alc = userSession.getAccessRights();
        int maxPaedAlsItems = layoutMode;
        if (getRowLimit(context) == 1){
            if (alc.hasAccess(MenuPermission.SKILLS)){
                buffer.append(bundle.getString(decodeString(32179, -12878)));
                buffer.append(decodeString(32146, 1185)).append(context.getContextManager().getUrl(decodeString(32169, 28876)));
                buffer.append(decodeString(32163, -18033)).append(decodeString(32234, -8240));
                buffer.append(decodeString(32225, 13860) + mouseOverScript("") + "").append(decodeString(32181, -30293));
                buffer.append(bundle.getString(decodeString(32136, -26197))).append(decodeString(32228, -30854));
                buffer.append(new BR());
                buffer.append(new BR());
                if (maxPaedAlsItems == 0){
                    buffer.append(new BR());
                    buffer.append(new BR());
                }
            }
        }
        else{
            buffer.append(new BR());
            buffer.append(new BR());
        }
        if (alc.hasAccess(MenuPermission.CATALOG_SEARCH)){
            buffer.append(bundle.getString(decodeString(32230, 14538)));
            buffer.append(decodeString(32130, 2864))
                .append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(32255, -2798))))
                .append(decodeString(32234, -8240)).append(decodeString(32225, 13860) + mouseOverScript("") + "");
            buffer.append(decodeString(32166, -24304)).append(context.getContextManager().getUrl(decodeString(32155, 10478)))
                .append(decodeString(32177, 4615));
            buffer.append(bundle.getString(decodeString(32187, -29951))).append(decodeString(32228, -30854));
            buffer.append(new BR());
            buffer.append(new BR());
        }
        if (context.getAccessControl().isAllowed(MenuPermission.CURRENT_LEARNING_MODULES)){
            buffer.append(createLinkBlock(context, context.getContextManager().getUrl(decodeString(32144, -8497)), bundle.getString(decodeString(32235, 19429)), bundle.getString(decodeString(32252, -27421)), null));
        }
        if (context.getContextManager().getPortalConfig().getModuleSettings().isCompletedModulesEnabled()){
            buffer.append(createLinkBlock(context, context.getContextManager().getUrl(decodeString(32140, -8863)), bundle.getString(decodeString(32143, -32042)), bundle.getString(decodeString(32148, 9086)), null));
        }
        if (alc.hasAccess(MenuPermission.PERSONAL_CALENDAR)){
            buffer.append(createLinkBlock(context, context.getContextManager().getUrl(decodeString(32240, -26584)), bundle.getString(decodeString(32251, -7097)), bundle.getString(decodeString(32251, -7097)), null));
        }
        if (context.getContextManager().getPortalConfig().getTaskSettings() != null && context.getContextManager().getPortalConfig().getTaskSettings().provider != null && alc.hasAccess(MenuPermission.MY_TASKS)){
            buffer.append(createTasksElement(context));
        }
        if (!isBlank(context.getContextManager().getSettings().properties.getProperty(context.getContextManager().getSettings().customContent.getPropertyKey()))){
            buffer.append(context.getContextManager().getSettings().customContent.render((ViewContext) context));
        }
    }

    private static final boolean isBlank(String value)
    {
        return value == null || value.trim().equals(""); 
    }

    protected static final ElementContainer createLinkBlock(TransactionContext context, String href, String labelKey, String mouseOverKey, String target)
    {
        ElementContainer ec = new ElementContainer();
        ec.addElement(MessageFormat.format(context.getBundle().getString(decodeString(32165, 31321)), createLink(context, href, labelKey, mouseOverKey, target)));
        ec.addElement(new BR());
        ec.addElement(new BR());
        return ec;
    }

    private static final A createLink(TransactionContext context, String href, String labelKey, String mouseOverKey, String target)
    {
        ResourceBundle bundle = context.getBundle();
        A a = new A(href, bundle.getString(labelKey));
        a.setOnMouseOver(mouseOverScript(bundle.getString(mouseOverKey)));
        a.setOnMouseOut(mouseOverScript(""));
        if (target != null){
            a.setTarget(target);
        }
        return a;
    }

}
