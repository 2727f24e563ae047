package com.lorlator.news;

import com.lorlator.appl.article.Article;
import com.lorlator.appl.article.ArticleData;
import com.lorlator.appl.article.ArticleEntry;
import com.lorlator.appl.article.ArticleType;
import com.lorlator.appl.article.DisplayStatus;
import com.lorlator.appl.article.EntryType;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.permission.dao.PermissionMap;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.lookup.LookupEntry;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.html.HelpTopic;
import com.lorlator.selector.ListForm;
import com.lorlator.selector.MapForm;
import com.lorlator.selector.SelectForm;
import com.lorlator.selector.TargetForm;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.BooleanText;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.IdLists;
import com.lorlator.util.JQuery;
import com.lorlator.util.Validate;
import com.lorlator.util.cache.TaskHandle;
import com.lorlator.util.view.PageSections;
import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.LabelledCheck;
import com.lorlator.view.render.PageFormatter;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

class EditNewsPage extends BasePage2 {

    EditNewsPage(EditNews editNews, boolean showHeading, TransactionContext transactionContext2, Article article2, UserSession page2,
            PageFormatter body2, String idString, Connection con3, String articleString2, List<String> publishIdList,
            StringBuilder publishNameText, List<String> draftIdList2, StringBuilder draftNameText, List<String> groupOneIdList2,
            StringBuilder groupOneNameText, List<String> groupTwoIdList2, StringBuilder groupTwoNameText, List<String> groupThreeIdList,
            StringBuilder groupTrheeNameText, List<String> groupFourIdList, StringBuilder groupFourNameText, List<String> groupFiveIdList2,
            StringBuilder groupFiveNameText2, List<String> groupSixIdList2, StringBuilder groupSixNameText, List<String> groupSevenIdList,
            StringBuilder groupSevenNameText, List<String> groupEightIdList2, StringBuilder groupEightNameText, List<String> knowledgeIdList2,
            StringBuilder knowledgeNameText, List<String> organizationIdList, StringBuilder organizationNameText, List<String> sectionIdList2,
            StringBuilder publishText, StringBuilder draftText2, ContextManager userSettings2, StringBuilder groupOneText,
            StringBuilder groupTwoText2, StringBuilder groupThreeText2, StringBuilder groupFourText, StringBuilder groupFiveText,
            StringBuilder groupSixText2, StringBuilder groupSevenText, StringBuilder groupEightText2, StringBuilder organizationText,
            StringBuilder knowledgeText2, StringBuilder urlBuffer, boolean showDetails) {
        this.editor = editNews;
        this.showHeading = showHeading;
        this.transactionContext = transactionContext2;
        this.article = article2;
        this.pageWriter = page2;
        this.bodyFormatter = body2;
        this.articleIds = idString;
        this.connection = con3;
        this.fallbackIds = articleString2;
        this.publishIds = publishIdList;
        this.publishText = publishNameText;
        this.draftIds = draftIdList2;
        this.draftText = draftNameText;
        this.groupOneIds = groupOneIdList2;
        this.groupOneText = groupOneNameText;
        this.groupTwoIds = groupTwoIdList2;
        this.groupTwoText = groupTwoNameText;
        this.groupThreeIds = groupThreeIdList;
        this.groupThreeText = groupTrheeNameText;
        this.groupFourIds = groupFourIdList;
        this.groupFourText = groupFourNameText;
        this.groupFiveIds = groupFiveIdList2;
        this.groupFiveText = groupFiveNameText2;
        this.groupSixIds = groupSixIdList2;
        this.groupSixText = groupSixNameText;
        this.groupSevenIds = groupSevenIdList;
        this.groupSevenText = groupSevenNameText;
        this.groupEightIds = groupEightIdList2;
        this.groupEightText = groupEightNameText;
        this.knowledgeIds = knowledgeIdList2;
        this.knowledgeText = knowledgeNameText;
        this.organizationIds = organizationIdList;
        this.organizationText = organizationNameText;
        this.sectionIds = sectionIdList2;
        this.publishSummary = publishText;
        this.draftSummary = draftText2;
        this.userSettings = userSettings2;
        this.groupOneSummary = groupOneText;
        this.groupTwoSummary = groupTwoText2;
        this.groupThreeSummary = groupThreeText2;
        this.groupFourSummary = groupFourText;
        this.groupFiveSummary = groupFiveText;
        this.groupSixSummary = groupSixText2;
        this.groupSevenSummary = groupSevenText;
        this.groupEightSummary = groupEightText2;
        this.organizationSummary = organizationText;
        this.knowledgeSummary = knowledgeText2;
        this.urlBuffer = urlBuffer;
        this.showDetails = showDetails;
    }

    final boolean showHeading;

    final TransactionContext transactionContext;
    final Article article;

    final UserSession pageWriter;

    final PageFormatter bodyFormatter;

    final String articleIds;

    final Connection connection;

    final String fallbackIds;

    final List publishIds;

    final StringBuilder publishText;

    final List draftIds;

    final StringBuilder draftText;

    final List groupOneIds;

    final StringBuilder groupOneText;

    final List groupTwoIds;

    final StringBuilder groupTwoText;

    final List groupThreeIds;

    final StringBuilder groupThreeText;

    final List groupFourIds;

    final StringBuilder groupFourText;

    final List groupFiveIds;

    final StringBuilder groupFiveText;

    final List groupSixIds;

    final StringBuilder groupSixText;

    final List groupSevenIds;

    final StringBuilder groupSevenText;

    final List groupEightIds;

    final StringBuilder groupEightText;

    final List knowledgeIds;

    final StringBuilder knowledgeText;

    final List organizationIds;

    final StringBuilder organizationText;

    final List sectionIds;

    final StringBuilder publishSummary;

    final StringBuilder draftSummary;

    final ContextManager userSettings;

    final StringBuilder groupOneSummary;

    final StringBuilder groupTwoSummary;

    final StringBuilder groupThreeSummary;

    final StringBuilder groupFourSummary;

    final StringBuilder groupFiveSummary;

    final StringBuilder groupSixSummary;

    final StringBuilder groupSevenSummary;

    final StringBuilder groupEightSummary;

    final StringBuilder organizationSummary;

    final StringBuilder knowledgeSummary;

    final StringBuilder urlBuffer;

    final boolean showDetails;

    final EditNews editor;

    @Override
    protected final void formatHTMLHeader(final ViewContext page2) {
        super.formatHTMLHeader(page2);

        EditNews.writePageScriptsEntry(page2, showHeading);

    } // End formatHTMLHeader()

    @Override
    protected void appendJavaScriptFileNames(final List<String> scripts) {
        scripts.add(decodeString(-9013, -8427));
        scripts.add(decodeString(-9006, 22337));

    } // End appendJavaScriptFileNames()

    @Override
    protected void initScripts(JQuery js, ViewContext page) {
        js.messageBar(page).jMessage(page).ui().justAnotherTooltip().datePicker();

    }

    private StringBuilder buildAdminButtons(ViewContext page,
            boolean showDetails) {
        boolean show = false;
        User acutalUser = transactionContext.assignment().orNull();

        if (acutalUser.isAdministrator()
                || decodeString(-9032, -19264).equals(article.getArticleData().getArticleId())
                || ""
                        .equals(transactionContext.getUserSession().getPermissions()
                                .getPermittedIds(transactionContext.getPermittedObjectPool(), ObjectType.NEWS)
                                .get(article.getArticleData().getArticleId()))) {
            show = true;
        }

        StringBuilder sb = new StringBuilder();

        if (show) {
            Div adminChannel = new Div();
            adminChannel.setClass(decodeString(-9087, -7551));
            Div btnDiv = new Div();
            btnDiv.setClass(decodeString(-9064, 29159));
            if (pageWriter.getMenuAccess().allows(MenuPermission.NEWS_MANAGER)) {
                Input helpLink = FormFields.button("", page.getResourceString(decodeString(-9046, -7625)));
                helpLink.setOnClick(decodeString(-9001, -5034));
                btnDiv.addElement(helpLink);
            }

            Input moveBtn = FormFields.button("", page.getResourceString(decodeString(-8982, 24466)));
            moveBtn.setDisabled(showDetails);
            moveBtn.setOnClick(decodeString(-9055, 3127) + page.getTransactionUrl(decodeString(-9025, 12784))
                    + decodeString(-9038, 2430) + decodeString(-9072, -28855) + decodeString(-9060, -32200));
            btnDiv.addElement(moveBtn);
            btnDiv.addElement(FormFields.linkButton("", page.getResourceString(decodeString(-9045, 31864)),
                    decodeString(-9042, -30137) + page.getTransactionUrl(decodeString(-9057, 29569)) + ""));
            adminChannel.addElement(btnDiv);

            sb.append(adminChannel);
        }

        return sb;
    }

    @Override
    protected void formatBody(ViewContext page2) {
        StringBuilder buf = page2.getPageBuffer();
        boolean toSpecialTarget = false;
        boolean toOrganization = false;
        boolean toKnowledgeCente = false;
        boolean toPublish = false;
        boolean toDraft = false;
        boolean toGroupOne = false;
        boolean toGroupTwo = false;
        boolean toGroupThree = false;
        boolean toGroupFour = false;
        boolean toGroupFive = false;
        boolean toGroupSix = false;
        boolean toGroupSeven = false;
        boolean toGroupEight = false;
        Timestamp startDate = null;
        Timestamp endDate = null;
        ResourceBundle resources = page2.getBundle();

        buf.append(decodeString(-8997, -20878))
                .append(transactionContext.getBaseUrl()).append("");
        PageSections.append(page2, article.getArticleId(), 0);

        // section divs
        buf.append(createHiddenDiv());

        buf.append(decodeString(-8970, 32314));
        bodyFormatter.formatBody(page2);

        buf.append(decodeString(-8977, 1203));
        buf.append(decodeString(-8975, 11900));
        buf.append(decodeString(-8989, 16755));

        buf.append(decodeString(-9063, 1847));
        ArticleData d = article.getArticleData();
        boolean showInCompCenter = d != null && d.isShowInCompCenter();

        boolean toDescOrg = d != null && d.isToDescOrg();

        boolean mekpTarget = d != null && d.isMekpTarget();

        List<ArticleEntry> allIds = null;

        if (!Validate.isBlank(articleIds)) {
            allIds = com.lorlator.dao.appl.news.ArticleTargetDao.loadTargets(connection, articleIds);
        } else {
            allIds = com.lorlator.dao.appl.news.ArticleTargetDao.loadTargets(connection, fallbackIds);
        }

        for (ArticleEntry entry : allIds) {
            EntryType type = entry.getType();
            String id = entry.getTargetId();

            switch (type) {

            case SECTION: {
                startDate = entry.getStartDate();
                endDate = entry.getEndDate();
                sectionIds.add(id);
                break;
            }

            case ORGANIZATION: {
                organizationIds.add(id);
                toOrganization = true;
                startDate = entry.getStartDate();
                endDate = entry.getEndDate();
                organizationText.append(id).append("");
                break;
            }

            case DRAFT: {
                draftIds.add(id);
                toDraft = true;
                startDate = entry.getStartDate();
                endDate = entry.getEndDate();
                draftText.append(id).append("");
                break;
            }
            case SPECIAL_TARGET: {
                toSpecialTarget = true;
                startDate = entry.getStartDate();
                endDate = entry.getEndDate();
                break;
            }
            case SCHEDULE: {
                startDate = entry.getStartDate();
                endDate = entry.getEndDate();
                break;
            }
            case KNOWLEDGE_CENTER: {
                knowledgeIds.add(id);
                toKnowledgeCente = true;
                knowledgeText.append(id).append("");
                break;
            }
            case PUBLISH: {
                publishIds.add(id);
                toPublish = true;
                startDate = entry.getStartDate();
                endDate = entry.getEndDate();
                publishText.append(id).append("");
                break;
            }
            case GROUP_ONE: {
                groupOneIds.add(id);
                toGroupOne = true;
                startDate = entry.getStartDate();
                endDate = entry.getEndDate();
                groupOneText.append(id).append("");
                break;

            }
            case GROUP_TWO: {
                groupTwoIds.add(id);
                toGroupTwo = true;
                startDate = entry.getStartDate();
                endDate = entry.getEndDate();
                groupTwoText.append(id).append("");
                break;

            }
            case GROUP_THREE: {
                groupThreeIds.add(id);
                toGroupThree = true;
                startDate = entry.getStartDate();
                endDate = entry.getEndDate();
                groupThreeText.append(id).append("");
                break;

            }
            case GROUP_FOUR: {
                groupFourIds.add(id);
                toGroupFour = true;
                startDate = entry.getStartDate();
                endDate = entry.getEndDate();
                groupFourText.append(id).append("");
                break;

            }
            case GROUP_FIVE: {
                groupFiveIds.add(id);
                toGroupFive = true;
                startDate = entry.getStartDate();
                endDate = entry.getEndDate();
                groupFiveText.append(id).append("");
                break;

            }
            case GROUP_SIX: {
                groupSixIds.add(id);
                toGroupSix = true;
                startDate = entry.getStartDate();
                endDate = entry.getEndDate();
                groupSixText.append(id).append("");
                break;

            }
            case GROUP_SEVEN: {
                groupSevenIds.add(id);
                toGroupSeven = true;
                startDate = entry.getStartDate();
                endDate = entry.getEndDate();
                groupSevenText.append(id).append("");
                break;

            }
            case GROUP_EIGHT: {
                groupEightIds.add(id);
                toGroupEight = true;
                startDate = entry.getStartDate();
                endDate = entry.getEndDate();
                groupEightText.append(id).append("");
                break;

            }
            default:
                break;
            }
        }

        if (toPublish) {
            StringBuilder inClause = new StringBuilder(decodeString(-9028, -14569));
            inClause.append(IdLists.toInClause(publishIds));
            inClause.append("");

            QueryRunner.query(decodeString(-9165, 25366), connection, inClause.toString(), new PublishCallback(this));

            // Remove the trailing character.
            publishText.deleteCharAt(publishText.length() - 1);

            // Remove the trailing character.
            publishSummary.deleteCharAt(publishSummary.length() - 1);

        }

        if (toDraft) {

            StringBuilder inClause = new StringBuilder(decodeString(-9043, 15807));
            inClause.append(IdLists.toInClause(draftIds));
            inClause.append("");

            QueryRunner.query(decodeString(-9017, -10391), connection, inClause.toString(), new DraftCallback(this));

            // Remove the trailing character.
            draftText.deleteCharAt(draftText.length() - 1);

            // Remove the trailing character.
            draftSummary.deleteCharAt(draftSummary.length() - 1);

        }

        if (toGroupOne && userSettings.getSettings().targetGroupOne.isTrue()) {
            if (userSettings.getSettings().targetGroupOneQuery.isTrue()) {
                EditNews.appendNewsQueryEntry(connection, decodeString(-8990, 5566), groupOneText, groupOneIds, groupOneSummary);

            } else if (groupOneText != null) {
                EditNews.appendLinesEntry(groupOneIds, groupOneSummary);
                groupOneText.deleteCharAt(groupOneText.length() - 1);
            }
        }

        if (toGroupTwo && userSettings.getSettings().targetGroupTwo.isTrue()) {
            if (userSettings.getSettings().targetGroupTwoQuery.isTrue()) {
                EditNews.appendNewsQueryEntry(connection, decodeString(-9044, 5210), groupTwoText, groupTwoIds, groupTwoSummary);

            } else if (groupTwoText != null) {
                EditNews.appendLinesEntry(groupTwoIds, groupTwoSummary);
                groupTwoText.deleteCharAt(groupTwoText.length() - 1);
            }
        }

        if (toGroupThree && userSettings.getSettings().targetGroupThree.isTrue()) {
            if (userSettings.getSettings().targetGroupThreeQuery.isTrue()) {
                EditNews.appendNewsQueryEntry(connection, decodeString(-9040, 25213), groupThreeText, groupThreeIds, groupThreeSummary);

            } else if (groupThreeText != null) {
                EditNews.appendLinesEntry(groupThreeIds, groupThreeSummary);
                groupThreeText.deleteCharAt(groupThreeText.length() - 1);
            }
        }
        if (toGroupFour && userSettings.getSettings().targetGroupFour.isTrue()) {
            if (userSettings.getSettings().targetGroupFourQuery.isTrue()) {
                EditNews.appendNewsQueryEntry(connection, decodeString(-8987, 4914), groupFourText, groupFourIds, groupFourSummary);

            } else if (groupFourText != null) {
                EditNews.appendLinesEntry(groupFourIds, groupFourSummary);
                groupFourText.deleteCharAt(groupFourText.length() - 1);
            }
        }

        if (toGroupFive && userSettings.getSettings().targetGroupFive.isTrue()) {
            if (userSettings.getSettings().targetGroupFiveQuery.isTrue()) {
                EditNews.appendNewsQueryEntry(connection, decodeString(-9033, 3163), groupFiveText, groupFiveIds, groupFiveSummary);

            } else if (groupFiveText != null) {
                EditNews.appendLinesEntry(groupFiveIds, groupFiveSummary);
                groupFiveText.deleteCharAt(groupFiveText.length() - 1);
            }
        }

        if (toGroupSix && userSettings.getSettings().targetGroupSix.isTrue()) {
            if (userSettings.getSettings().targetGroupSixQuery.isTrue()) {
                EditNews.appendNewsQueryEntry(connection, decodeString(-9014, 23839), groupSixText, groupSixIds, groupSixSummary);

            } else if (groupSixText != null) {
                EditNews.appendLinesEntry(groupSixIds, groupSixSummary);
                groupSixText.deleteCharAt(groupSixText.length() - 1);
            }
        }

        if (toGroupSeven && userSettings.getSettings().targetGroupSeven.isTrue()) {
            if (userSettings.getSettings().targetGroupSevenQuery.isTrue()) {
                EditNews.appendNewsQueryEntry(connection, decodeString(-9022, -32649), groupSevenText, groupSevenIds, groupSevenSummary);

            } else if (groupSevenText != null) {
                EditNews.appendLinesEntry(groupSevenIds, groupSevenSummary);
                groupSevenText.deleteCharAt(groupSevenText.length() - 1);
            }
        }
        if (toGroupEight && userSettings.getSettings().targetGroupEight.isTrue()) {
            if (userSettings.getSettings().targetGroupEightQuery.isTrue()) {
                EditNews.appendNewsQueryEntry(connection, decodeString(-9074, -24329), groupEightText, groupEightIds, groupEightSummary);

            } else if (groupEightText != null) {
                EditNews.appendLinesEntry(groupEightIds, groupEightSummary);
                groupEightText.deleteCharAt(groupEightText.length() - 1);
            }
        }

        if (toOrganization) {
            Map<String, Organization2> orgs = userSettings.getOrganizationDao().loadByIds(connection, organizationIds);
            Organization2.initialize(orgs.values(), userSettings, connection);
            for (Object anId : organizationIds) {
                Organization2 organization = orgs.get((String) anId);
                if (organization != null) {
                    organizationSummary.append(organization.getDisplayName()).append('\n');
                }
            }
        }
        if (toKnowledgeCente) {
            List knowledgeQueryResults = new ArrayList();
            StringBuilder knowledgeInClause = new StringBuilder(decodeString(-9043, 15807));
            knowledgeInClause.append(IdLists.toInClause(knowledgeIds));
            knowledgeInClause.append("");
            QueryRunner.query(decodeString(-9020, 7427), connection, knowledgeInClause.toString(), new ListCallback(this,
                    knowledgeQueryResults));
            if (knowledgeQueryResults.size() > 0) {
                knowledgeSummary.append(StringUtils.join(knowledgeQueryResults, '\n'));
            }
        }
        if (draftText.toString().endsWith("")) {
            draftText.deleteCharAt(draftText.length() - 1);
        }

        if (knowledgeText.toString().endsWith("")) {
            knowledgeText.deleteCharAt(knowledgeText.length() - 1);
        }

        /* Start putting data on page. */
        buf.append(FormFields.hiddenContext((ViewContext) page2));
        buf.append(FormFields.hidden(decodeString(-9066, -22941), decodeString(-9034, -5337)));

        buf.append(FormFields.hidden(decodeString(-9015, 3141), fallbackIds));
        buf.append(FormFields.hidden(decodeString(-9027, 24716), organizationText.toString()));
        buf.append(FormFields.hidden(decodeString(-8999, -22274), draftText.toString()));
        buf.append(FormFields.hidden(decodeString(-9050, -32183), publishText.toString()));

        buf.append(FormFields.hidden(decodeString(-9061, -23606), groupOneText.toString()));
        buf.append(FormFields.hidden(decodeString(-8973, -1091), groupTwoText.toString()));
        buf.append(FormFields.hidden(decodeString(-8968, -12796), groupThreeText.toString()));
        buf.append(FormFields.hidden(decodeString(-9051, 11168), groupFourText.toString()));
        buf.append(FormFields.hidden(decodeString(-9026, 12721), groupFiveText.toString()));
        buf.append(FormFields.hidden(decodeString(-9037, -12622), groupSixText.toString()));
        buf.append(FormFields.hidden(decodeString(-8971, 1047), groupSevenText.toString()));
        buf.append(FormFields.hidden(decodeString(-9070, 6218), groupEightText.toString()));

        buf.append(FormFields.hidden(decodeString(-8994, 4089), knowledgeText.toString()));

        // main table
        Table table = new Table();
        table.setWidth(decodeString(-9048, -26931));
        final String formName = getClass().getName();
        int cnt0 = formName.hashCode() * 20;
        TD td;
        if (ArticleType.NEWS.getCode().equals(article.getArticleData().getArticleType())) {

            // career development center
            td = new TD();

            if (userSettings.getModules().contains(MenuPermission.CAREER_DEVELOPMENT_CENTER)) {
                LabelledCheck lc;
                lc = FormFields.radio(decodeString(-8980, 10274),
                        decodeString(-8995, 3948), decodeString(-9012, -32088), !showInCompCenter,
                        resources.getString(decodeString(-9036, 26814)));
                td.addElement(lc.getInput());
                td.addElement(lc.getLabel());
                td.addElement(new BR());
                lc = FormFields.radio(decodeString(-8988, -2281),
                        decodeString(-8995, 3948), decodeString(-9059, 17788), showInCompCenter,
                        resources.getString(decodeString(-9003, -30990)));
                td.addElement(lc.getInput());
                td.addElement(lc.getLabel());
            } else {
                td.addElement(resources.getString(decodeString(-9003, -30990)));
            }
            table.addElement(new TR().addElement(new TD(
                    new B(resources.getString(decodeString(-9011, 15261)) + ""))).addElement(td));
            table.addElement(new TR(new TD(new BR())));

            // special targets

            td = new TD();
            LabelledCheck lc;
            lc = FormFields.checkbox(decodeString(-8976, -1258),
                    "", toSpecialTarget, resources.getString(decodeString(-8965, 28152)));
            td.addElement(lc.getElement()).addElement(new BR());
            lc = FormFields.checkbox(decodeString(-9073, 13580), "",
                    mekpTarget, resources.getString(decodeString(-8972, 25314)));
            td.addElement(lc.getElement()).addElement(new BR());

            // knowledge center
            if (userSettings.getModules().contains(MenuPermission.KNOWLEDGE_CENTER)) {
                ListForm kca;
                String formDivId;
                kca = new ListForm(cnt0);
                formDivId = decodeString(-8993, -20726) + cnt0 + decodeString(-9039, 11663) + BooleanText.uniqueSuffix();
                kca.setAction(decodeString(-9069, 30130));
                kca.setIdField(decodeString(-8994, 4089));
                kca.setTextField(decodeString(-9023, 23656));
                kca.setTitle(resources.getString(decodeString(-8962, -26350)) + " "
                        + resources.getString(decodeString(-9052, 3032)));
                kca.setShowUnpublished(false);
                kca.setShowArchived(false);
                kca.setMultiSelect(true);
                kca.setSelectedIds(knowledgeIds);
                kca.selectKnowledgeMode();
                pageWriter.registerForm(kca, cnt0);
                urlBuffer.setLength(0);
                urlBuffer.append(transactionContext.getBaseUrl())
                        .append(formDivId);
                A link = new A();
                link.setHref("");
                link.setOnClick(decodeString(-9068, -28197) + urlBuffer.toString() + decodeString(-8978, -10819));
                link.setTagText(resources.getString(decodeString(-9049, 26356)));

                td.addElement(FormFields.checkbox("", "",
                        !StringUtils.isBlank(knowledgeSummary.toString()), link.toString()).getElement()).addElement(
                        new BR());

                TextArea txtArea = FormFields.textArea(decodeString(-9023, 23656), knowledgeSummary.toString(), 5, 43, "")
                        .getTextArea();
                txtArea.setReadOnly(true);
                td.addElement(txtArea);

                cnt0++; // start a new form
            }

            table.addElement(new TR().addElement(new TD(
                    new B(resources.getString(decodeString(-8996, 28921)) + ""))).addElement(td));

            table.addElement(new TR(new TD(new BR())));
        } else if (ArticleType.NEWSLETTER.getCode().equals(article.getArticleData().getArticleType())) {
            buf.append(new HR().toString());
            buf.append(EditNews.buildInfoDivFor(editor, resources).toString());
            boolean showAlways =
                    DisplayStatus.AUTOMATICALLY_SHOW_UNTIL_EXPIRATION.equals(article.getArticleData().getDisplayStatus());
            Input b = FormFields.button(decodeString(-9078, 12282), resources.getString(decodeString(-9004, 14664)));
            b.setOnClick(decodeString(-9076, -24400) + page2.getBaseUrl() + decodeString(-8961, -18523)
                    + article.getArticleId() + decodeString(-9077, 23085) + showAlways + decodeString(-9005, 19536)
                    + page2.getBaseUrl() + decodeString(-9071, -21675));
            // check if already processing
            for (TaskHandle handle : userSettings.getTaskManager().getTasks()) {
                if (handle instanceof LookupEntry) {
                    LookupEntry thread = (LookupEntry) handle;
                    if (thread.getArticleId().equals(article.getArticleId()) && thread.getEndTime() == null) {
                        b.setDisabled(true);
                    }
                }
            }
            buf.append(new Div().addElement(b).toString());

            buf.append(new HR().toString());
        } else if (ArticleType.PROMOTION.getCode().equals(article.getArticleData().getArticleType())) {
            buf.append(FormFields.hidden(decodeString(-8995, 3948),
                    decodeString(-9012, -32088)));

        }

        // targets heading
        td = new TD(resources.getString(decodeString(-9053, -7403)));
        td.setClass(decodeString(-9035, 28440));
        td.setColSpan(2);
        td.addElement(decodeString(-8963, -9679));
        td.addElement(HelpTopic.NEWS_TARGETS_HELP.createLink(page2.getBaseUrl(), page2.getDocumentRoot(),
                resources.getString(decodeString(-9030, -1055))));
        table.addElement(new TR(td));
        table.addElement(new TR(new TD(new BR())));

        // organization

        {
            TargetForm organizationForm = new TargetForm(cnt0);
            organizationForm.setAction(decodeString(-9069, 30130));
            organizationForm.setIdField(decodeString(-9027, 24716));
            organizationForm.setTextField(decodeString(-9008, 18476));
            organizationForm.setMultiSelect(true);
            organizationForm.setSelectedIds(organizationIds);

            pageWriter.registerForm(organizationForm, cnt0);

            urlBuffer.setLength(0);
            urlBuffer.append(transactionContext.getBaseUrl())
                    .append(decodeString(-9081, 14839) + cnt0 + decodeString(-9039, 11663) + BooleanText.uniqueSuffix());
            TextArea orgNamesTextArea;

            A link = new A();
            link.setHref(decodeString(-8991, 9377));
            link.setOnClick(decodeString(-9068, -28197) + urlBuffer.toString() + decodeString(-8978, -10819));
            link.setTagText(resources.getString(decodeString(-9075, -11770)));

            {
                buf.append(decodeString(-9016, 31479));
                td = new TD();
                td.setNoWrap(true);
                td.addElement(new B(link));
                td.addElement(new BR());
                LabelledCheck lc = FormFields.radio(decodeString(-8998, -27126),
                        decodeString(-9010, 9383), "", toDescOrg,
                        resources.getString(decodeString(-8983, 11359)));
                td.addElement(FormFields.radio(decodeString(-9024, 672),
                        decodeString(-9010, 9383), "", !toDescOrg,
                        resources.getString(decodeString(-9062, 13694)))
                        .getElement()).addElement(new BR());
                td.addElement(lc.getElement());
                orgNamesTextArea = FormFields.textArea(decodeString(-9008, 18476), organizationSummary.toString(), 5, 43,
                        "")
                        .getTextArea();

                table.addElement(new TR().addElement(td).addElement(new TD(orgNamesTextArea)));
                cnt0++; // start a new form again
            }
        }

        // sections
        {
            Map<String, String> sectionIdAndNamesMap = PermissionMap.loadNames(connection, sectionIds);
            MapForm sectionForm = new MapForm(cnt0);
            sectionForm.setMultiSelect(true);
            sectionForm.setAction(decodeString(-9069, 30130));
            sectionForm.setTextField(decodeString(-8974, -3174));
            sectionForm.setIdField(decodeString(-9002, -29936));
            sectionForm.setSelectedNames(sectionIdAndNamesMap);
            pageWriter.registerForm(sectionForm, cnt0);
            {
                A link = new A();
                link.setHref("");
                link.setOnClick(FormFields.popupScript(decodeString(-9002, -29936),
                        decodeString(-8974, -3174),
                        decodeString(-9069, 30130), decodeString(-8985, -13787)
                                + cnt0 + decodeString(-9039, 11663) + BooleanText.uniqueSuffix(),
                        decodeString(-9002, -29936), transactionContext.getBaseUrl(),
                        decodeString(-9067, -25904), true).toString());
                link.setTagText(resources.getString(decodeString(-9085, -4280)));

                StringBuilder names = new StringBuilder(100);
                for (String name : sectionIdAndNamesMap.values()) {
                    names.append(name).append('\n');
                }
                TextArea textArea = FormFields.textArea(decodeString(-8974, -3174), names.toString(), 4, 43,
                        "")
                        .getTextArea();
                textArea.setReadOnly(true);
                table.addElement(new TR()
                        .addElement(new TD(new B(link)))
                        .addElement(
                                new TD(textArea).addElement(FormFields.hidden(
                                        decodeString(-9002, -29936),
                                        IdLists.join(sectionIdAndNamesMap.keySet())))));
                cnt0++; // start a new form again

            }

        }

        // draft
        {

            ListForm draftForm;
            String formDivId;
            draftForm = new ListForm(cnt0);
            formDivId = decodeString(-8993, -20726) + cnt0 + decodeString(-9039, 11663) + BooleanText.uniqueSuffix();
            draftForm.setAction(decodeString(-9069, 30130));
            draftForm.setIdField(decodeString(-8999, -22274));
            draftForm.setTextField(decodeString(-8984, 14663));
            draftForm.setShowUnpublished(true);
            draftForm.selectDraftMode();
            draftForm.setShowArchived(false);
            draftForm.setMultiSelect(true);
            draftForm.setSelectedIds(draftIds);
            pageWriter.registerForm(draftForm, cnt0);
            urlBuffer.setLength(0);
            urlBuffer.append(transactionContext.getBaseUrl())
                    .append(formDivId);
            TextArea draftTextArea = FormFields.textArea(decodeString(-8984, 14663), draftSummary.toString(), 5, 43,
                    "").getTextArea();
            A link = new A();
            link.setHref("");
            link.setOnClick(decodeString(-9068, -28197) + urlBuffer.toString() + decodeString(-8978, -10819));
            link.setTagText(resources.getString(decodeString(-8962, -26350)));
            table.addElement(new TR().addElement(new TD(new B(link))).addElement(new TD(draftTextArea)));
            cnt0++; // start a new form again

        }

        // publish

        {
            SelectForm publishForm = new SelectForm(cnt0);
            publishForm.setAction(decodeString(-9069, 30130));
            publishForm.setIdField(decodeString(-9050, -32183));
            publishForm.setTextField(decodeString(-9083, 14760));
            publishForm.setMultiSelect(true);
            publishForm.setSelectedIds(publishIds);
            publishForm.setRecursive(false);
            pageWriter.registerForm(publishForm, cnt0);
            urlBuffer.setLength(0);
            urlBuffer.append(transactionContext.getBaseUrl())
                    .append(decodeString(-9056, 8904) + cnt0 + decodeString(-9039, 11663) + BooleanText.uniqueSuffix());
            A link = new A();
            link.setHref(decodeString(-8991, 9377));
            link.setOnClick(decodeString(-9068, -28197) + urlBuffer.toString() + decodeString(-8978, -10819));
            link.setTagText(resources.getString(decodeString(-9079, -18219)));

            TextArea publishTextArea = FormFields.textArea(decodeString(-9083, 14760), publishSummary.toString(), 5, 43,
                    "").getTextArea();
            publishTextArea.setReadOnly(true);
            table.addElement(new TR().addElement(new TD(new B(link))).addElement(new TD(publishTextArea)));
            cnt0++; // start a new form again

        }

        // target groups

        {
            if (userSettings.getSettings().targetGroupOne.isTrue()) {
                EditNews.addPollRowEntry(1, transactionContext, table, cnt0, groupOneIds,
                        groupOneSummary, resources.getString(decodeString(-9086, 20627)), decodeString(-9061, -23606),
                        decodeString(-8964, 19176));
                cnt0++;
            }
            if (userSettings.getSettings().targetGroupTwo.isTrue()) {
                EditNews.addPollRowEntry(2, transactionContext, table, cnt0, groupTwoIds, groupTwoSummary,
                        resources.getString(decodeString(-9031, -9402)), decodeString(-8973, -1091),
                        decodeString(-8969, -23709));
                cnt0++;
            }
            if (userSettings.getSettings().targetGroupThree.isTrue()) {
                EditNews.addPollRowEntry(3, transactionContext, table, cnt0, groupThreeIds, groupThreeSummary,
                        resources.getString(decodeString(-9065, 4755)), decodeString(-8968, -12796),
                        decodeString(-9018, 3220));
                cnt0++;
            }
            if (userSettings.getSettings().targetGroupFour.isTrue()) {
                EditNews.addPollRowEntry(4, transactionContext, table, cnt0, groupFourIds, groupFourSummary,
                        resources.getString(decodeString(-9084, -19626)), decodeString(-9051, 11168),
                        decodeString(-9054, 25983));
                cnt0++;
            }
            if (userSettings.getSettings().targetGroupFive.isTrue()) {
                EditNews.addPollRowEntry(5, transactionContext, table, cnt0, groupFiveIds, groupFiveSummary,
                        resources.getString(decodeString(-9000, 2118)), decodeString(-9026, 12721),
                        decodeString(-9041, 1578));
                cnt0++;
            }
            if (userSettings.getSettings().targetGroupSix.isTrue()) {
                EditNews.addPollRowEntry(6, transactionContext, table, cnt0, groupSixIds, groupSixSummary,
                        resources.getString(decodeString(-8966, 12467)), decodeString(-9037, -12622),
                        decodeString(-8986, -21451));
                cnt0++;
            }
            if (userSettings.getSettings().targetGroupSeven.isTrue()) {
                EditNews.addPollRowEntry(7, transactionContext, table, cnt0, groupSevenIds, groupSevenSummary,
                        resources.getString(decodeString(-9009, 4933)), decodeString(-8971, 1047),
                        decodeString(-9021, 260));
                cnt0++;
            }
            if (userSettings.getSettings().targetGroupEight.isTrue()) {
                EditNews.addPollRowEntry(8, transactionContext, table, cnt0, groupEightIds, groupEightSummary,
                        resources.getString(decodeString(-8967, -4679)), decodeString(-9070, 6218),
                        decodeString(-9019, 28557));
                cnt0++;
            }

        }

        // start date
        table.addElement(new TR().addElement(
                new TD(new B(resources.getString(decodeString(-9058, 12728))))).addElement(
                new TD(EKPDate.dateSelector(resources, decodeString(-9007, -22285), 12, startDate, "", true,
                        userSettings.getLocaleSettings().getDateFormat(), transactionContext.calendarFactory(), true,
                        page2.timeZone()))));

        // end date
        table.addElement(new TR().addElement(
                new TD(new B(resources.getString(decodeString(-9047, -4874))))).addElement(
                new TD(EKPDate.dateSelector(resources, decodeString(-9029, -3856), 12, endDate, "", true,
                        userSettings.getLocaleSettings().getDateFormat(), transactionContext.calendarFactory(), true,
                        page2.timeZone()))));

        buf.append(table);
        buf.append(decodeString(-9080, -18978));
        buf.append(decodeString(-9082, -7888));

        buf.append(buildAdminButtons(page2, showDetails));
    }

    private Div createHiddenDiv() {
        Div div = new Div();
        div.setID(decodeString(-8981, -23209));
        div.addElement(new Div().setID(decodeString(-8979, -10698)));
        return div;
    }

    @Override
    protected void formatHeading(final ViewContext page) {
        StringBuilder buf = page.getPageBuffer();
        buf.append(getTitle(page));
    }

    @Override
    protected String getTitle(ViewContext page) {

        return page.getResourceString(decodeString(-9088, -14402));
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    private static final String[] encodedStrings;

    private static final String[] decodedStrings;

    // Decodes an entry of the string table on first use and caches it.
    private static String decodeString(int n, int p) {
        n = (n ^ 0xFFFFDCB3) & 0xFFFF;
        if (decodedStrings[n] == null) {
            char[] cs = encodedStrings[n].toCharArray();
            int q = cs[0];
            String s;
            int a, b;
            switch (q & 0xFF) {
            case 0:
                q = 11;
                break;
            case 1:
                q = 206;
                break;
            case 2:
                q = 151;
                break;
            case 3:
                q = 135;
                break;
            case 4:
                q = 46;
                break;
            case 5:
                q = 116;
                break;
            case 6:
                q = 210;
                break;
            case 7:
                q = 95;
                break;
            case 8:
                q = 86;
                break;
            case 9:
                q = 59;
                break;
            case 10:
                q = 48;
                break;
            case 11:
                q = 137;
                break;
            case 12:
                q = 76;
                break;
            case 13:
                q = 122;
                break;
            case 14:
                q = 228;
                break;
            case 15:
                q = 227;
                break;
            case 16:
                q = 67;
                break;
            case 17:
                q = 110;
                break;
            case 18:
                q = 84;
                break;
            case 19:
                q = 58;
                break;
            case 20:
                q = 123;
                break;
            case 21:
                q = 237;
                break;
            case 22:
                q = 138;
                break;
            case 23:
                q = 152;
                break;
            case 24:
                q = 8;
                break;
            case 25:
                q = 107;
                break;
            case 26:
                q = 13;
                break;
            case 27:
                q = 140;
                break;
            case 28:
                q = 27;
                break;
            case 29:
                q = 249;
                break;
            case 30:
                q = 120;
                break;
            case 31:
                q = 232;
                break;
            case 32:
                q = 194;
                break;
            case 33:
                q = 225;
                break;
            case 34:
                q = 250;
                break;
            case 35:
                q = 159;
                break;
            case 36:
                q = 188;
                break;
            case 37:
                q = 180;
                break;
            case 38:
                q = 253;
                break;
            case 39:
                q = 35;
                break;
            case 40:
                q = 47;
                break;
            case 41:
                q = 211;
                break;
            case 42:
                q = 164;
                break;
            case 43:
                q = 179;
                break;
            case 44:
                q = 20;
                break;
            case 45:
                q = 44;
                break;
            case 46:
                q = 31;
                break;
            case 47:
                q = 187;
                break;
            case 48:
                q = 78;
                break;
            case 49:
                q = 23;
                break;
            case 50:
                q = 233;
                break;
            case 51:
                q = 26;
                break;
            case 52:
                q = 201;
                break;
            case 53:
                q = 42;
                break;
            case 54:
                q = 117;
                break;
            case 55:
                q = 111;
                break;
            case 56:
                q = 101;
                break;
            case 57:
                q = 251;
                break;
            case 58:
                q = 80;
                break;
            case 59:
                q = 60;
                break;
            case 60:
                q = 202;
                break;
            case 61:
                q = 165;
                break;
            case 62:
                q = 14;
                break;
            case 63:
                q = 156;
                break;
            case 64:
                q = 231;
                break;
            case 65:
                q = 139;
                break;
            case 66:
                q = 127;
                break;
            case 67:
                q = 236;
                break;
            case 68:
                q = 99;
                break;
            case 69:
                q = 193;
                break;
            case 70:
                q = 141;
                break;
            case 71:
                q = 62;
                break;
            case 72:
                q = 17;
                break;
            case 73:
                q = 183;
                break;
            case 74:
                q = 128;
                break;
            case 75:
                q = 97;
                break;
            case 76:
                q = 176;
                break;
            case 77:
                q = 143;
                break;
            case 78:
                q = 22;
                break;
            case 79:
                q = 246;
                break;
            case 80:
                q = 102;
                break;
            case 81:
                q = 21;
                break;
            case 82:
                q = 254;
                break;
            case 83:
                q = 131;
                break;
            case 84:
                q = 191;
                break;
            case 85:
                q = 241;
                break;
            case 86:
                q = 172;
                break;
            case 87:
                q = 200;
                break;
            case 88:
                q = 133;
                break;
            case 89:
                q = 33;
                break;
            case 90:
                q = 169;
                break;
            case 91:
                q = 199;
                break;
            case 92:
                q = 226;
                break;
            case 93:
                q = 41;
                break;
            case 94:
                q = 209;
                break;
            case 95:
                q = 215;
                break;
            case 96:
                q = 92;
                break;
            case 97:
                q = 56;
                break;
            case 98:
                q = 105;
                break;
            case 99:
                q = 154;
                break;
            case 100:
                q = 16;
                break;
            case 101:
                q = 63;
                break;
            case 102:
                q = 158;
                break;
            case 103:
                q = 6;
                break;
            case 104:
                q = 2;
                break;
            case 105:
                q = 87;
                break;
            case 106:
                q = 207;
                break;
            case 107:
                q = 181;
                break;
            case 108:
                q = 189;
                break;
            case 109:
                q = 178;
                break;
            case 110:
                q = 71;
                break;
            case 111:
                q = 144;
                break;
            case 112:
                q = 77;
                break;
            case 113:
                q = 129;
                break;
            case 114:
                q = 109;
                break;
            case 115:
                q = 52;
                break;
            case 116:
                q = 171;
                break;
            case 117:
                q = 130;
                break;
            case 118:
                q = 70;
                break;
            case 119:
                q = 204;
                break;
            case 120:
                q = 205;
                break;
            case 121:
                q = 148;
                break;
            case 122:
                q = 229;
                break;
            case 123:
                q = 214;
                break;
            case 124:
                q = 118;
                break;
            case 125:
                q = 162;
                break;
            case 126:
                q = 223;
                break;
            case 127:
                q = 100;
                break;
            case 128:
                q = 198;
                break;
            case 129:
                q = 24;
                break;
            case 130:
                q = 134;
                break;
            case 131:
                q = 136;
                break;
            case 132:
                q = 195;
                break;
            case 133:
                q = 43;
                break;
            case 134:
                q = 94;
                break;
            case 135:
                q = 216;
                break;
            case 136:
                q = 124;
                break;
            case 137:
                q = 91;
                break;
            case 138:
                q = 39;
                break;
            case 139:
                q = 50;
                break;
            case 140:
                q = 73;
                break;
            case 141:
                q = 126;
                break;
            case 142:
                q = 221;
                break;
            case 143:
                q = 243;
                break;
            case 144:
                q = 108;
                break;
            case 145:
                q = 252;
                break;
            case 146:
                q = 61;
                break;
            case 147:
                q = 174;
                break;
            case 148:
                q = 197;
                break;
            case 149:
                q = 79;
                break;
            case 150:
                q = 192;
                break;
            case 151:
                q = 203;
                break;
            case 152:
                q = 30;
                break;
            case 153:
                q = 132;
                break;
            case 154:
                q = 213;
                break;
            case 155:
                q = 9;
                break;
            case 156:
                q = 157;
                break;
            case 157:
                q = 3;
                break;
            case 158:
                q = 170;
                break;
            case 159:
                q = 96;
                break;
            case 160:
                q = 85;
                break;
            case 161:
                q = 217;
                break;
            case 162:
                q = 69;
                break;
            case 163:
                q = 82;
                break;
            case 164:
                q = 248;
                break;
            case 165:
                q = 224;
                break;
            case 166:
                q = 222;
                break;
            case 167:
                q = 112;
                break;
            case 168:
                q = 163;
                break;
            case 169:
                q = 212;
                break;
            case 170:
                q = 238;
                break;
            case 171:
                q = 15;
                break;
            case 172:
                q = 25;
                break;
            case 173:
                q = 218;
                break;
            case 174:
                q = 28;
                break;
            case 175:
                q = 239;
                break;
            case 176:
                q = 186;
                break;
            case 177:
                q = 149;
                break;
            case 178:
                q = 98;
                break;
            case 179:
                q = 66;
                break;
            case 180:
                q = 51;
                break;
            case 181:
                q = 19;
                break;
            case 182:
                q = 74;
                break;
            case 183:
                q = 10;
                break;
            case 184:
                q = 150;
                break;
            case 185:
                q = 81;
                break;
            case 186:
                q = 5;
                break;
            case 187:
                q = 153;
                break;
            case 188:
                q = 4;
                break;
            case 189:
                q = 37;
                break;
            case 190:
                q = 36;
                break;
            case 191:
                q = 219;
                break;
            case 192:
                q = 166;
                break;
            case 193:
                q = 255;
                break;
            case 194:
                q = 142;
                break;
            case 195:
                q = 160;
                break;
            case 196:
                q = 75;
                break;
            case 197:
                q = 89;
                break;
            case 198:
                q = 119;
                break;
            case 199:
                q = 49;
                break;
            case 200:
                q = 185;
                break;
            case 201:
                q = 161;
                break;
            case 202:
                q = 1;
                break;
            case 203:
                q = 245;
                break;
            case 204:
                q = 0;
                break;
            case 205:
                q = 184;
                break;
            case 206:
                q = 34;
                break;
            case 207:
                q = 7;
                break;
            case 208:
                q = 235;
                break;
            case 209:
                q = 93;
                break;
            case 210:
                q = 175;
                break;
            case 211:
                q = 55;
                break;
            case 212:
                q = 106;
                break;
            case 213:
                q = 114;
                break;
            case 214:
                q = 83;
                break;
            case 215:
                q = 53;
                break;
            case 216:
                q = 40;
                break;
            case 217:
                q = 182;
                break;
            case 218:
                q = 32;
                break;
            case 219:
                q = 244;
                break;
            case 220:
                q = 168;
                break;
            case 221:
                q = 230;
                break;
            case 222:
                q = 88;
                break;
            case 223:
                q = 234;
                break;
            case 224:
                q = 29;
                break;
            case 225:
                q = 90;
                break;
            case 226:
                q = 208;
                break;
            case 227:
                q = 54;
                break;
            case 228:
                q = 155;
                break;
            case 229:
                q = 247;
                break;
            case 230:
                q = 190;
                break;
            case 231:
                q = 104;
                break;
            case 232:
                q = 145;
                break;
            case 233:
                q = 167;
                break;
            case 234:
                q = 38;
                break;
            case 235:
                q = 220;
                break;
            case 236:
                q = 121;
                break;
            case 237:
                q = 242;
                break;
            case 238:
                q = 68;
                break;
            case 239:
                q = 177;
                break;
            case 240:
                q = 57;
                break;
            case 241:
                q = 103;
                break;
            case 242:
                q = 65;
                break;
            case 243:
                q = 113;
                break;
            case 244:
                q = 146;
                break;
            case 245:
                q = 64;
                break;
            case 246:
                q = 45;
                break;
            case 247:
                q = 147;
                break;
            case 248:
                q = 18;
                break;
            case 249:
                q = 173;
                break;
            case 250:
                q = 196;
                break;
            case 251:
                q = 72;
                break;
            case 252:
                q = 12;
                break;
            case 253:
                q = 125;
                break;
            case 254:
                q = 115;
                break;
            case 255:
                q = 240;
                break;
            }
            a = p & 0xFF;
            a -= q;
            if (a < 0) {
                a += 256;
            }
            b = (p & 0xFFFF) >>> 8;
            b -= q;
            if (b < 0) {
                b += 256;
            }
            for (int i = 0, k = 0; i < cs.length; i++, k = i & 1) {
                q = cs[i];
                if (k == 0) {
                    q ^= a;
                    cs[i] = (char) q;
                    p = a;
                    p &= 0xFF;
                    q &= 0xFF;
                    p >>>= 3;
                    a <<= 5;
                    p |= a;
                    a = p ^ q;
                    a &= 0xFF;
                } else {
                    q ^= b;
                    cs[i] = (char) q;
                    p = b;
                    p &= 0xFF;
                    q &= 0xFF;
                    p >>>= 3;
                    b <<= 5;
                    p |= b;
                    b = p ^ q;
                    b &= 0xFF;
                }
            }
            s = new String(cs);
            decodedStrings[n] = s.intern();
        }

        return decodedStrings[n];
    }

    // Builds the string table from two length-prefixed blocks, each masked with its own key.
    static {
        String[] strings = new String[129];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0003';
        int key = 13;
        boolean lastBlock = false;
        int position = -1;
        for (;;) {
            position++;
            char[] chunk = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 202;
                    break;
                case 1:
                    mask = 245;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 196;
                    break;
                case 4:
                    mask = 10;
                    break;
                case 5:
                    mask = 249;
                    break;
                default:
                    mask = 3;
                    break;
                }
                chunk[index] = (char) (chunk[index] ^ (key ^ mask));
                index++;
            } while (index < chunk.length);
            strings[count++] = new String(chunk).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0002';
            position = -1;
            key = 138;
            lastBlock = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[129];
    }
}
