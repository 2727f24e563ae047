package com.lorlator.news;

import com.lorlator.config.FieldLayout;
import com.lorlator.config.MappedTargetPanel;
import com.lorlator.config.SessionOptions;
import com.lorlator.config.TargetListPanel;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.article.Article;
import com.lorlator.appl.article.ArticleData;
import com.lorlator.appl.article.ArticleSummary;
import com.lorlator.appl.article.ArticleType;
import com.lorlator.appl.article.DisplayStatus;
import com.lorlator.appl.article.ArticleScope;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.permission.mapping.PermissionMapper;
import com.lorlator.appl.settings.Permission;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.jobs.newsletter.ScheduledItem;
import com.lorlator.dao.appl.article.TargetDao;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.ui.NewsTargetsHelp;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.ListStrings;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.JQuery;
import com.lorlator.util.Validate;
import com.lorlator.util.page.AccessRules;
import com.lorlator.util.tracking.ListItem;
import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.article.BodyFormatter;
import com.lorlator.view.widget.ActionField;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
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

class ArticleEditPage extends BasePage2
{

    final boolean isPreview;
    final TransactionContext transactionContext;
    final Article article;
    final UserSession formRegistry;
    final BodyFormatter baseBody;
    final String selectedIds;
    final Connection connection;
    final String fallbackIds;
    final List list1Ids;
    final StringBuilder list1Buffer;
    final List list2Ids;
    final StringBuilder list2Buffer;
    final List list3Ids;
    final StringBuilder list3Buffer;
    final List list4Ids;
    final StringBuilder list4Buffer;
    final List list5Ids;
    final StringBuilder list5Buffer;
    final List list6Ids;
    final StringBuilder list6Buffer;
    final List list7Ids;
    final StringBuilder list7Buffer;
    final List list8Ids;
    final StringBuilder list8Buffer;
    final List list9Ids;
    final StringBuilder list9Buffer;
    final List list10Ids;
    final StringBuilder list10Buffer;
    final List list11Ids;
    final StringBuilder list11Buffer;
    final List list12Ids;
    final StringBuilder list12Buffer;
    final List list13Ids;
    final StringBuilder list13Buffer;
    final StringBuilder list14Buffer;
    final ContextManager settings;
    final StringBuilder list15Buffer;
    final StringBuilder list16Buffer;
    final StringBuilder list17Buffer;
    final StringBuilder list18Buffer;
    final StringBuilder list19Buffer;
    final StringBuilder list20Buffer;
    final StringBuilder list21Buffer;
    final StringBuilder list22Buffer;
    final StringBuilder commentBuffer;
    final StringBuilder targetBuffer;
    final StringBuilder urlBuffer;
    final boolean showActions;
    final EditNews parentEditNews;

    ArticleEditPage(EditNews parentEditNews, boolean isPreview, TransactionContext transactionContext,
            Article article, UserSession formRegistry, BodyFormatter baseBody, String selectedIds,
            Connection connection, String fallbackIds, List list1Ids, StringBuilder list1Buffer,
            List list2Ids, StringBuilder list2Buffer,
            List list3Ids, StringBuilder list3Buffer, List list4Ids, StringBuilder list4Buffer,
            List list5Ids, StringBuilder list5Buffer, List list6Ids, StringBuilder list6Buffer,
            List list7Ids, StringBuilder list7Buffer,
            List list8Ids, StringBuilder list8Buffer, List list9Ids, StringBuilder list9Buffer,
            List list10Ids, StringBuilder list10Buffer, List list11Ids, StringBuilder list11Buffer,
            List list12Ids, StringBuilder list12Buffer, List list13Ids, StringBuilder list13Buffer,
            StringBuilder list14Buffer, ContextManager settings, StringBuilder list15Buffer,
            StringBuilder list16Buffer, StringBuilder list17Buffer,
            StringBuilder list18Buffer, StringBuilder list19Buffer, StringBuilder list20Buffer,
            StringBuilder list21Buffer,
            StringBuilder list22Buffer, StringBuilder commentBuffer, StringBuilder targetBuffer,
            StringBuilder urlBuffer,
            boolean showActions)
    {
        super();
        this.parentEditNews = parentEditNews;
        this.isPreview = isPreview;
        this.transactionContext = transactionContext;
        this.article = article;
        this.formRegistry = formRegistry;
        this.baseBody = baseBody;
        this.selectedIds = selectedIds;
        this.connection = connection;
        this.fallbackIds = fallbackIds;
        this.list1Ids = list1Ids;
        this.list1Buffer = list1Buffer;
        this.list2Ids = list2Ids;
        this.list2Buffer = list2Buffer;
        this.list3Ids = list3Ids;
        this.list3Buffer = list3Buffer;
        this.list4Ids = list4Ids;
        this.list4Buffer = list4Buffer;
        this.list5Ids = list5Ids;
        this.list5Buffer = list5Buffer;
        this.list6Ids = list6Ids;
        this.list6Buffer = list6Buffer;
        this.list7Ids = list7Ids;
        this.list7Buffer = list7Buffer;
        this.list8Ids = list8Ids;
        this.list8Buffer = list8Buffer;
        this.list9Ids = list9Ids;
        this.list9Buffer = list9Buffer;
        this.list10Ids = list10Ids;
        this.list10Buffer = list10Buffer;
        this.list11Ids = list11Ids;
        this.list11Buffer = list11Buffer;
        this.list12Ids = list12Ids;
        this.list12Buffer = list12Buffer;
        this.list13Ids = list13Ids;
        this.list13Buffer = list13Buffer;
        this.list14Buffer = list14Buffer;
        this.settings = settings;
        this.list15Buffer = list15Buffer;
        this.list16Buffer = list16Buffer;
        this.list17Buffer = list17Buffer;
        this.list18Buffer = list18Buffer;
        this.list19Buffer = list19Buffer;
        this.list20Buffer = list20Buffer;
        this.list21Buffer = list21Buffer;
        this.list22Buffer = list22Buffer;
        this.commentBuffer = commentBuffer;
        this.targetBuffer = targetBuffer;
        this.urlBuffer = urlBuffer;
        this.showActions = showActions;
        boolean controlFlag = GetArticle.controlFlag();

        if (ViewContext.current() != null)
        {
            GetArticle.setControlFlag(!controlFlag);
        }
    }

    @Override
    protected final void formatHTMLHeader(ViewContext pageContext)
    {
        super.formatHTMLHeader(pageContext);
        EditNews.callWriteEditorScripts(pageContext, isPreview);
    }

    @Override
    public void appendJavaScriptFileNames(List<String> fileNames)
    {
        fileNames.add(decodeString(-657, -29581));
        fileNames.add(decodeString(-763, -25588));
    }

    @Override
    protected void initScripts(JQuery content, ViewContext pageContext)
    {
        content
                .messageBar(pageContext)
                .jMessage(pageContext)
                .ui()
                .justAnotherTooltip()
                .datePicker();
    }

    private StringBuilder buildNewsButtons(ViewContext pageContext,
            boolean locked)
    {
        int showButtons = !transactionContext.assignment().orNull().isAdministrator()
                && !decodeString(-707, -4972).equals(article.getArticleData().getArticleId())
                && !"".equals(transactionContext.getUserSession()
                .getPermissionCache().getAccessLevels(transactionContext.getPermittedObjectPool(),
                ObjectType.NEWS)
                .get(article.getArticleData().getArticleId())) ? 0 : 1;

        StringBuilder buffer = new StringBuilder();
        if (0 != showButtons)
        {
            Div divNewsButtons = new Div();
            divNewsButtons.setClass(decodeString(-687, -26726));
            Div div = new Div();
            div.setClass(decodeString(-682, 10154));
            if (formRegistry.getRights().has(
                    AccessRight.NEWS_MANAGER))
            {
                Input managerButton = HtmlUtil.button("",
                        pageContext.getResourceString(decodeString(-693, 15022)));
                managerButton.setOnClick(decodeString(-598, -6629));
                div.addElement(managerButton);
            }
            Input lockableButton = HtmlUtil.button("",
                    pageContext.getResourceString(decodeString(-685, 2111)));
            lockableButton.setDisabled(locked);
            lockableButton.setOnClick(decodeString(-767, -28812)
                    + pageContext.getTransactionUrl(decodeString(-700, 20852))
                    + decodeString(-749, -1462) + decodeString(-722, 19887)
                    + decodeString(-765, -21164));
            div.addElement(lockableButton);
            div.addElement(HtmlUtil.scriptButton("",
                    pageContext.getResourceString(decodeString(-662, 21735)),
                    decodeString(-673, -6827) + pageContext.getTransactionUrl(decodeString(-665, 11341))
                    + ""));
            divNewsButtons.addElement(div);
            buffer.append(divNewsButtons);
        }
        return buffer;
    }

    @Override
    protected void formatBody(ViewContext pageContext)
    {
        StringBuilder pageBuffer = pageContext.getPageBuffer();
        ResourceBundle bundle = pageContext.getBundle();
        boolean controlFlag = GetArticle.controlFlag();

        pageBuffer.append(decodeString(-706, 10090))
                .append(transactionContext.getBaseUrl()).append("");
        AccessRules.appendListing(pageContext,
                article.getArticleId(), 0);
        pageBuffer.append(createContainerDiv());
        pageBuffer.append(decodeString(-740, 21331));
        baseBody.formatBody(pageContext);
        pageBuffer.append(decodeString(-644, -31820));
        pageBuffer.append(decodeString(-654, 646));
        pageBuffer.append(decodeString(-670, 26770));
        pageBuffer.append(decodeString(-719, 6083));

        ArticleData articleData = article.getArticleData();
        boolean toCompCenter = (articleData != null) && articleData.isShowInCompCenter();
        boolean toDescOrg = (articleData != null) && articleData.isToDescOrg();
        boolean toMyEKPs = (articleData != null) && articleData.isMekpTarget();
        boolean featured = false;
        boolean mapUsers = false;
        boolean mapGroups = false;
        boolean mapOrgs = false;
        boolean mapCustom1 = false;
        boolean mapCustom2 = false;
        boolean mapCustom3 = false;
        boolean mapCustom4 = false;
        boolean mapCustom5 = false;
        boolean mapCustom6 = false;
        boolean mapCustom7 = false;
        boolean mapCustom8 = false;
        boolean mapRoles = false;
        Timestamp pubDate = null;
        Timestamp expDate = null;

        List entries;
        if (!Validate.isBlank(selectedIds))
        {
            entries = TargetDao.findTargets(connection, selectedIds);
            if (controlFlag)
            {
                ViewContext.debug(decodeString(-712, -23557));
                entries = TargetDao.findTargets(connection, fallbackIds);
            }
        }
        else
        {
            entries = TargetDao.findTargets(connection, fallbackIds);
        }

        for (ArticleSummary articleEntry : (List<ArticleSummary>) entries)
        {
            ArticleScope scopeType = articleEntry.getType();
            String entityId = articleEntry.getTitle();

            // Each case falls through to the next one only while the control flag is set
            switch (scopeType)
            {
                case GENERAL:
                    list1Ids.add(entityId);
                    mapUsers = true;
                    pubDate = articleEntry.getDateEntered();
                    expDate = articleEntry.getExpireDate();
                    list1Buffer.append(entityId).append("");
                    if (!controlFlag)
                    {
                        break;
                    }
                case COMPANY:
                    list2Ids.add(entityId);
                    mapGroups = true;
                    pubDate = articleEntry.getDateEntered();
                    expDate = articleEntry.getExpireDate();
                    list2Buffer.append(entityId).append("");
                    if (!controlFlag)
                    {
                        break;
                    }
                case REGION:
                    list3Ids.add(entityId);
                    mapCustom1 = true;
                    pubDate = articleEntry.getDateEntered();
                    expDate = articleEntry.getExpireDate();
                    list3Buffer.append(entityId).append("");
                    if (!controlFlag)
                    {
                        break;
                    }
                case DIVISION:
                    list4Ids.add(entityId);
                    mapCustom2 = true;
                    pubDate = articleEntry.getDateEntered();
                    expDate = articleEntry.getExpireDate();
                    list4Buffer.append(entityId).append("");
                    if (!controlFlag)
                    {
                        break;
                    }
                case DEPARTMENT:
                    list5Ids.add(entityId);
                    mapCustom3 = true;
                    pubDate = articleEntry.getDateEntered();
                    expDate = articleEntry.getExpireDate();
                    list5Buffer.append(entityId).append("");
                    if (!controlFlag)
                    {
                        break;
                    }
                case TEAM:
                    list6Ids.add(entityId);
                    mapCustom4 = true;
                    pubDate = articleEntry.getDateEntered();
                    expDate = articleEntry.getExpireDate();
                    list6Buffer.append(entityId).append("");
                    if (!controlFlag)
                    {
                        break;
                    }
                case OFFICE:
                    list7Ids.add(entityId);
                    mapCustom5 = true;
                    pubDate = articleEntry.getDateEntered();
                    expDate = articleEntry.getExpireDate();
                    list7Buffer.append(entityId).append("");
                    if (!controlFlag)
                    {
                        break;
                    }
                case SITE:
                    list8Ids.add(entityId);
                    mapCustom6 = true;
                    pubDate = articleEntry.getDateEntered();
                    expDate = articleEntry.getExpireDate();
                    list8Buffer.append(entityId).append("");
                    if (!controlFlag)
                    {
                        break;
                    }
                case GROUP:
                    list9Ids.add(entityId);
                    mapCustom7 = true;
                    pubDate = articleEntry.getDateEntered();
                    expDate = articleEntry.getExpireDate();
                    list9Buffer.append(entityId).append("");
                    if (!controlFlag)
                    {
                        break;
                    }
                case ROLE:
                    list10Ids.add(entityId);
                    mapCustom8 = true;
                    pubDate = articleEntry.getDateEntered();
                    expDate = articleEntry.getExpireDate();
                    list10Buffer.append(entityId).append("");
                    if (!controlFlag)
                    {
                        break;
                    }
                case USER:
                    list11Ids.add(entityId);
                    mapRoles = true;
                    list11Buffer.append(entityId).append("");
                    if (!controlFlag)
                    {
                        break;
                    }
                case COMPUTER:
                    list12Ids.add(entityId);
                    mapOrgs = true;
                    pubDate = articleEntry.getDateEntered();
                    expDate = articleEntry.getExpireDate();
                    list12Buffer.append(entityId).append("");
                    if (!controlFlag)
                    {
                        break;
                    }
                case ALL_USERS:
                    pubDate = articleEntry.getDateEntered();
                    expDate = articleEntry.getExpireDate();
                    if (!controlFlag)
                    {
                        break;
                    }
                case SPECIAL:
                    featured = true;
                    pubDate = articleEntry.getDateEntered();
                    expDate = articleEntry.getExpireDate();
                    if (!controlFlag)
                    {
                        break;
                    }
                case MAPPED:
                    pubDate = articleEntry.getDateEntered();
                    expDate = articleEntry.getExpireDate();
                    list13Ids.add(entityId);
                    break;
                default:
                    break;
            }

            if (controlFlag)
            {
                break;
            }
        }

        if (mapUsers)
        {
            StringBuilder sb = new StringBuilder(decodeString(-678, -16717));
            sb.append(ListStrings.toInList(list1Ids));
            sb.append("");

            QueryExecutor.execute(decodeString(-747, 23319), connection,
                    sb.toString(), new Requirement(
                    this));

            list1Buffer.deleteCharAt(list1Buffer.length() - 1);
            list13Buffer.deleteCharAt(list13Buffer.length() - 1);
        }

        if (mapGroups)
        {
            StringBuilder sb = new StringBuilder(decodeString(-726, -31442));
            sb.append(ListStrings.toInList(list2Ids));
            sb.append("");

            QueryExecutor.execute(decodeString(-701, -13864), connection,
                    sb.toString(), new ItemCallback(this));

            list2Buffer.deleteCharAt(list2Buffer.length() - 1);
            list14Buffer.deleteCharAt(list14Buffer.length() - 1);
        }

        custom1:
        if (mapCustom1 && settings.getTargetingConfig().targetCustom1.getBoolean())
        {
            if (settings.getTargetingConfig().lookupCustom1.getBoolean())
            {
                decodeString(-754, 3052);
                EditNews.callAppendDistributionList(connection, decodeString(-754, 3052),
                        list3Buffer, list3Ids, list15Buffer);
                if (!controlFlag)
                {
                    break custom1;
                }
            }
            if (list3Buffer != null)
            {
                EditNews.callAppendLines(list3Ids, list15Buffer);
                list3Buffer.deleteCharAt(list3Buffer.length() - 1);
            }
        }

        custom2:
        if (mapCustom2 && settings.getTargetingConfig().targetCustom2.getBoolean())
        {
            if (settings.getTargetingConfig().lookupCustom2.getBoolean())
            {
                decodeString(-698, 14221);
                EditNews.callAppendDistributionList(connection, decodeString(-698, 14221),
                        list4Buffer, list4Ids, list16Buffer);
                if (!controlFlag)
                {
                    break custom2;
                }
            }
            if (list4Buffer != null)
            {
                EditNews.callAppendLines(list4Ids, list16Buffer);
                list4Buffer.deleteCharAt(list4Buffer.length() - 1);
            }
        }

        custom3:
        if (mapCustom3 && settings.getTargetingConfig().targetCustom3.getBoolean())
        {
            if (settings.getTargetingConfig().lookupCustom3.getBoolean())
            {
                decodeString(-737, -11994);
                EditNews.callAppendDistributionList(connection, decodeString(-737, -11994),
                        list5Buffer, list5Ids, list17Buffer);
                if (!controlFlag)
                {
                    break custom3;
                }
            }
            if (list5Buffer != null)
            {
                EditNews.callAppendLines(list5Ids, list17Buffer);
                list5Buffer.deleteCharAt(list5Buffer.length() - 1);
            }
        }

        custom4:
        if (mapCustom4 && settings.getTargetingConfig().targetCustom4.getBoolean())
        {
            if (settings.getTargetingConfig().lookupCustom4.getBoolean())
            {
                decodeString(-696, 1119);
                EditNews.callAppendDistributionList(connection, decodeString(-696, 1119),
                        list6Buffer, list6Ids, list18Buffer);
                if (!controlFlag)
                {
                    break custom4;
                }
            }
            if (list6Buffer != null)
            {
                EditNews.callAppendLines(list6Ids, list18Buffer);
                list6Buffer.deleteCharAt(list6Buffer.length() - 1);
            }
        }

        custom5:
        if (mapCustom5 && settings.getTargetingConfig().targetCustom5.getBoolean())
        {
            if (settings.getTargetingConfig().lookupCustom5.getBoolean())
            {
                decodeString(-667, 4725);
                EditNews.callAppendDistributionList(connection, decodeString(-667, 4725),
                        list7Buffer, list7Ids, list19Buffer);
                if (!controlFlag)
                {
                    break custom5;
                }
            }
            if (list7Buffer != null)
            {
                EditNews.callAppendLines(list7Ids, list19Buffer);
                list7Buffer.deleteCharAt(list7Buffer.length() - 1);
            }
        }

        custom6:
        if (mapCustom6 && settings.getTargetingConfig().targetCustom6.getBoolean())
        {
            if (settings.getTargetingConfig().lookupCustom6.getBoolean())
            {
                decodeString(-642, 25935);
                EditNews.callAppendDistributionList(connection, decodeString(-642, 25935),
                        list8Buffer, list8Ids, list20Buffer);
                if (!controlFlag)
                {
                    break custom6;
                }
            }
            if (list8Buffer != null)
            {
                EditNews.callAppendLines(list8Ids, list20Buffer);
                list8Buffer.deleteCharAt(list8Buffer.length() - 1);
            }
        }

        custom7:
        if (mapCustom7 && settings.getTargetingConfig().targetCustom7.getBoolean())
        {
            if (settings.getTargetingConfig().lookupCustom7.getBoolean())
            {
                decodeString(-730, 4173);
                EditNews.callAppendDistributionList(connection, decodeString(-730, 4173),
                        list9Buffer, list9Ids, list21Buffer);
                if (!controlFlag)
                {
                    break custom7;
                }
            }
            if (list9Buffer != null)
            {
                EditNews.callAppendLines(list9Ids, list21Buffer);
                list9Buffer.deleteCharAt(list9Buffer.length() - 1);
            }
        }

        custom8:
        if (mapCustom8 && settings.getTargetingConfig().targetCustom8.getBoolean())
        {
            if (settings.getTargetingConfig().lookupCustom8.getBoolean())
            {
                decodeString(-661, 28957);
                EditNews.callAppendDistributionList(connection, decodeString(-661, 28957),
                        list10Buffer, list10Ids, list22Buffer);
                if (!controlFlag)
                {
                    break custom8;
                }
            }
            if (list10Buffer != null)
            {
                EditNews.callAppendLines(list10Ids, list22Buffer);
                list10Buffer.deleteCharAt(list10Buffer.length() - 1);
            }
        }

        if (mapOrgs)
        {
            Map orgMap = settings.getOrganizationCache().load(connection,
                    list12Ids);
            Organization2.loadDetails(orgMap.values(), settings,
                    connection);

            Iterator it = list12Ids.iterator();
            while (it.hasNext())
            {
                Organization2 organization = (Organization2) orgMap.get((String) it
                        .next());
                if (organization != null)
                {
                    commentBuffer.append(organization.getDisplayName());
                    commentBuffer.append('\n');
                }
                if (controlFlag)
                {
                    break;
                }
            }
        }

        if (mapRoles)
        {
            List ids = new ArrayList<>();
            StringBuilder sb = new StringBuilder(decodeString(-726, -31442));
            sb.append(ListStrings.toInList(list11Ids));
            sb.append("");

            QueryExecutor.execute(decodeString(-708, 4022), connection,
                    sb.toString(),
                    new LimitRule(this, ids));

            if (ids.size() > 0)
            {
                targetBuffer.append(StringUtils.join(ids, '\n'));
            }
        }

        if (list2Buffer.toString().endsWith(""))
        {
            list2Buffer.deleteCharAt(list2Buffer.length() - 1);
        }
        if (list11Buffer.toString().endsWith(""))
        {
            list11Buffer.deleteCharAt(list11Buffer.length() - 1);
        }

        pageBuffer.append(HtmlUtil.hiddenFormFields(pageContext));

        pageBuffer.append(HtmlUtil.hidden(decodeString(-649, -21532),
                decodeString(-768, 30373)));
        pageBuffer.append(HtmlUtil.hidden(decodeString(-645, -11969),
                fallbackIds));
        pageBuffer.append(HtmlUtil.hidden(decodeString(-753, 9439),
                list12Buffer.toString()));
        pageBuffer.append(HtmlUtil.hidden(decodeString(-752, -22619),
                list2Buffer.toString()));
        pageBuffer.append(HtmlUtil.hidden(decodeString(-718, 22896),
                list1Buffer.toString()));
        pageBuffer.append(HtmlUtil.hidden(decodeString(-658, 12643),
                list3Buffer.toString()));
        pageBuffer.append(HtmlUtil.hidden(decodeString(-686, -22227),
                list4Buffer.toString()));
        pageBuffer.append(HtmlUtil.hidden(decodeString(-683, -11532),
                list5Buffer.toString()));
        pageBuffer.append(HtmlUtil.hidden(decodeString(-744, -18450),
                list6Buffer.toString()));
        pageBuffer.append(HtmlUtil.hidden(decodeString(-697, -8066),
                list7Buffer.toString()));
        pageBuffer.append(HtmlUtil.hidden(decodeString(-758, -17306),
                list8Buffer.toString()));
        pageBuffer.append(HtmlUtil.hidden(decodeString(-743, 7267),
                list9Buffer.toString()));
        pageBuffer.append(HtmlUtil.hidden(decodeString(-669, -9333),
                list10Buffer.toString()));
        pageBuffer.append(HtmlUtil.hidden(decodeString(-672, -19484),
                list11Buffer.toString()));

        Table table = new Table();
        table.setWidth(decodeString(-738, 26029));
        int formId = getClass().getName().hashCode() * 20;

        articleType:
        {
            if (ArticleType.NEWS.getCode().equals(article.getArticleData().getArticleType()))
            {
                TD newsTypeWrapper = new TD();
                if (settings.getFeatures().has(
                        Permission.CAREER_DEVELOPMENT_CENTER))
                {
                    ActionField compCenterOff = HtmlUtil.radio(decodeString(-650, -21416),
                            decodeString(-653, 2175), decodeString(-646, 26593), !toCompCenter,
                            bundle.getString(decodeString(-695, -31309)));
                    newsTypeWrapper.addElement(compCenterOff.getInput());
                    newsTypeWrapper.addElement(compCenterOff.getLabel());
                    newsTypeWrapper.addElement(new BR());
                    ActionField compCenterOn = HtmlUtil.radio(decodeString(-736, 18217),
                            decodeString(-653, 2175), decodeString(-710, 21079), toCompCenter,
                            bundle.getString(decodeString(-764, -31768)));
                    newsTypeWrapper.addElement(compCenterOn.getInput());
                    newsTypeWrapper.addElement(compCenterOn.getLabel());
                    if (controlFlag)
                    {
                        newsTypeWrapper.addElement(bundle
                                .getString(decodeString(-764, -31768)));
                    }
                }
                else
                {
                    newsTypeWrapper.addElement(bundle
                            .getString(decodeString(-764, -31768)));
                }

                table.addElement(new TR().addElement(new TD(new B(bundle
                        .getString(decodeString(-735, 16196))
                        + ""))).addElement(newsTypeWrapper));
                table.addElement(new TR(new TD(new BR())));

                TD whoDisplayWrapper = new TD();
                whoDisplayWrapper.addElement(HtmlUtil.checkbox(decodeString(-660, -4262), "",
                        featured, bundle.getString(decodeString(-702, 7896))).element()).addElement(
                        new BR());
                whoDisplayWrapper.addElement(HtmlUtil.checkbox(decodeString(-762, -28865), "",
                        toMyEKPs, bundle.getString(decodeString(-677, -21005))).element())
                        .addElement(new BR());

                if (settings.getFeatures().has(
                        Permission.KNOWLEDGE_CENTER))
                {
                    TargetListPanel report = new TargetListPanel(
                            formId);
                    String targetUrlReportString = decodeString(-659, 18217) + formId
                            + decodeString(-717, -28656) + BooleanStrings.value();

                    report.setFormName(decodeString(-679, 24471));
                    report.setIdFieldName(decodeString(-672, -19484));
                    report.setTextFieldName(decodeString(-734, -20120));
                    report.setTitle(bundle.getString(decodeString(-655, -26984))
                            + " " + bundle.getString(decodeString(-746, 26993)));

                    report.setCompanyMode(false);
                    report.setAutoClose(false);
                    report.setMultiSelect(true);
                    report.setSelected(list11Ids);
                    report.useUserSearch();

                    formRegistry.addLookup(report, formId);
                    urlBuffer.setLength(0);
                    urlBuffer.append(transactionContext.getBaseUrl()).append(
                            targetUrlReportString);
                    A roleLink = new A();
                    roleLink.setHref("");
                    roleLink.setOnClick(decodeString(-709, 24378)
                            + urlBuffer.toString()
                            + decodeString(-688, 3599));
                    roleLink.setTagText(bundle
                            .getString(decodeString(-741, 14558)));

                    whoDisplayWrapper.addElement(HtmlUtil.checkbox("", "",
                            !StringUtils.isBlank(targetBuffer.toString()), roleLink.toString()).element())
                            .addElement(new BR());
                    TextArea roleTextArea = HtmlUtil.textArea(
                            decodeString(-734, -20120),
                            targetBuffer.toString(), 5, 43, "").getTextArea();
                    roleTextArea.setReadOnly(true);
                    whoDisplayWrapper.addElement(roleTextArea);
                    formId++;
                }

                table.addElement(new TR().addElement(new TD(new B(bundle
                        .getString(decodeString(-703, 25941)) + "")))
                        .addElement(whoDisplayWrapper));
                table.addElement(new TR(new TD(new BR())));
                if (!controlFlag)
                {
                    break articleType;
                }
            }

            if (ArticleType.NEWSLETTER.getCode().equals(article.getArticleData()
                    .getArticleType()))
            {
                pageBuffer.append(new HR().toString());
                pageBuffer.append(EditNews.callBuildNotice(parentEditNews, bundle).toString());
                boolean autoShow = DisplayStatus.AUTOMATICALLY_SHOW_UNTIL_EXPIRATION.equals(article.getArticleData()
                        .getDisplayStatus());

                Input newsletterButton = HtmlUtil.button(
                        decodeString(-671, 21789), bundle.getString(decodeString(-689, -4722)));
                newsletterButton.setOnClick(
                        decodeString(-761, 14630)
                        + pageContext.getBaseUrl() + decodeString(-760, 7802)
                        + article.getArticleId() + decodeString(-663, -2393) + autoShow
                        + decodeString(-713, -21813) + pageContext.getBaseUrl()
                        + decodeString(-724, -29955));

                // Disable the button while a task for this article is still running
                for (ListItem task : settings
                        .getJobQueue().getJobs())
                {
                    if (task instanceof ScheduledItem)
                    {
                        ScheduledItem articleTask = (ScheduledItem) task;
                        if ((articleTask.getArticleId().equals(article.getArticleId()))
                                && (articleTask.getEndTime() == null))
                        {
                            newsletterButton.setDisabled(true);
                        }
                    }

                    if (controlFlag)
                    {
                        break;
                    }
                }
                pageBuffer.append(new Div().addElement(newsletterButton)
                        .toString());
                pageBuffer.append(new HR().toString());
                if (!controlFlag)
                {
                    break articleType;
                }
            }

            if (ArticleType.PROMOTION.getCode().equals(
                    article.getArticleData()
                    .getArticleType()))
            {
                pageBuffer.append(HtmlUtil.hidden(
                        decodeString(-653, 2175), decodeString(-646, 26593)));
            }
        }

        TD headerCell = new TD(bundle.getString(decodeString(-714, 32037)));
        headerCell.setClass(decodeString(-751, -1088));
        headerCell.setColSpan(2);
        headerCell.addElement(decodeString(-756, 1346));
        headerCell.addElement(NewsTargetsHelp.NEWS_TARGETS_HELP.createLink(
                pageContext.getBaseUrl(),
                pageContext.getDocumentRoot(), bundle
                .getString(decodeString(-725, -3596))));
        table.addElement(new TR(headerCell));
        table.addElement(new TR(new TD(new BR())));

        FieldLayout organizationReport = new FieldLayout(formId);
        organizationReport.setFormName(decodeString(-679, 24471));
        organizationReport.setIdFieldName(decodeString(-753, 9439));
        organizationReport.setTextFieldName(decodeString(-668, -72));
        organizationReport.setMultiSelect(true);
        organizationReport.setSelected(list12Ids);
        formRegistry.addLookup(organizationReport, formId);
        urlBuffer.setLength(0);
        urlBuffer.append(transactionContext.getBaseUrl()).append(
                decodeString(-684, 6753) + formId + decodeString(-717, -28656) + BooleanStrings.value());
        A organizationLink = new A();
        organizationLink.setHref(decodeString(-690, -11338));
        organizationLink.setOnClick(decodeString(-709, 24378)
                + urlBuffer.toString() + decodeString(-688, 3599));
        organizationLink.setTagText(bundle.getString(decodeString(-723, -12776)));
        pageBuffer.append(decodeString(-729, -532));
        TD organizationGroup = new TD();
        organizationGroup.setNoWrap(true);
        organizationGroup.addElement(new B(organizationLink));
        organizationGroup.addElement(new BR());
        ActionField descOrgOn = HtmlUtil.radio(decodeString(-720, -5613),
                decodeString(-681, 6565), "", toDescOrg, bundle.getString(
                decodeString(-731, -6615)));
        organizationGroup.addElement(HtmlUtil.radio(decodeString(-755, 24867), decodeString(-681, 6565),
                "", !toDescOrg, bundle
                .getString(
                decodeString(-766, -31529))).element()).addElement(new BR());
        organizationGroup.addElement(descOrgOn.element());

        TextArea organizationTextArea = HtmlUtil.textArea(
                decodeString(-668, -72), commentBuffer.toString(), 5, 43, "").getTextArea();

        table.addElement(new TR().addElement(organizationGroup).addElement(
                new TD(organizationTextArea)));
        formId++;

        Map keyedMap = PermissionMapper.loadNames(connection,
                list13Ids);
        MappedTargetPanel keyedReport = new MappedTargetPanel(formId);
        keyedReport.setMultiSelect(true);
        keyedReport.setFormName(decodeString(-679, 24471));
        keyedReport.setTextFieldName(decodeString(-757, 27268));
        keyedReport.setIdFieldName(decodeString(-759, -12406));
        keyedReport.setSelected(keyedMap);
        formRegistry.addLookup(keyedReport, formId);

        A keyedLink = new A();
        keyedLink.setHref("");
        keyedLink.setOnClick(HtmlUtil.reportPopup(
                decodeString(-759, -12406),
                decodeString(-757, 27268), decodeString(-679, 24471),
                decodeString(-733, 6014) + formId + decodeString(-717, -28656) + BooleanStrings.value(),
                decodeString(-759, -12406),
                transactionContext.getBaseUrl(), decodeString(-699, -23084), true).toString());
        keyedLink.setTagText(bundle.getString(decodeString(-750, 2116)));

        StringBuilder keyedNames = new StringBuilder(100);
        for (String s : (Collection<String>) keyedMap.values())
        {
            keyedNames.append(s).append('\n');
            if (controlFlag)
            {
                break;
            }
        }
        TextArea keyedTextArea = HtmlUtil.textArea(
                decodeString(-757, 27268), keyedNames.toString(), 4, 43, "").getTextArea();
        keyedTextArea.setReadOnly(true);

        table.addElement(new TR().addElement(new TD(new B(keyedLink))).addElement(
                new TD(keyedTextArea).addElement(HtmlUtil.hidden(
                decodeString(-759, -12406), ListStrings.join(keyedMap.keySet())))));
        formId++;

        TargetListPanel groupReport = new TargetListPanel(
                formId);
        String targetUrlReport = decodeString(-659, 18217) + formId + decodeString(-717, -28656)
                + BooleanStrings.value();

        groupReport.setFormName(decodeString(-679, 24471));
        groupReport.setIdFieldName(decodeString(-752, -22619));
        groupReport.setTextFieldName(decodeString(-648, 15775));
        groupReport.setCompanyMode(true);
        groupReport.useCompanySearch();
        groupReport.setAutoClose(false);
        groupReport.setMultiSelect(true);
        groupReport.setSelected(list2Ids);
        formRegistry.addLookup(groupReport, formId);
        urlBuffer.setLength(0);

        urlBuffer.append(transactionContext.getBaseUrl()).append(
                targetUrlReport);
        TextArea groupTextArea = HtmlUtil.textArea(
                decodeString(-648, 15775), list14Buffer.toString(), 5, 43, "").getTextArea();
        A groupLink = new A();
        groupLink.setHref("");
        groupLink.setOnClick(decodeString(-709, 24378)
                + urlBuffer.toString() + decodeString(-688, 3599));
        groupLink.setTagText(bundle
                .getString(decodeString(-655, -26984)));

        table.addElement(new TR().addElement(
                new TD(new B(groupLink))).addElement(
                new TD(groupTextArea)));
        formId++;

        SessionOptions userReport = new SessionOptions(
                formId);
        userReport.setFormName(decodeString(-679, 24471));
        userReport.setIdFieldName(decodeString(-718, 22896));
        userReport.setTextFieldName(decodeString(-664, -14834));
        userReport.setMultiSelect(true);
        userReport.setSelected(list1Ids);
        userReport.setStrict(false);
        formRegistry.addLookup(userReport, formId);

        urlBuffer.setLength(0);
        urlBuffer.append(transactionContext.getBaseUrl()).append(
                decodeString(-739, 25969) + formId + decodeString(-717, -28656) + BooleanStrings.value());
        A userLink = new A();
        userLink.setHref(decodeString(-690, -11338));
        userLink.setOnClick(decodeString(-709, 24378)
                + urlBuffer.toString() + decodeString(-688, 3599));
        userLink.setTagText(bundle
                .getString(decodeString(-641, -5047)));

        TextArea userTextArea = HtmlUtil.textArea(
                decodeString(-664, -14834),
                list13Buffer.toString(), 5, 43, "").getTextArea();
        userTextArea.setReadOnly(true);

        table.addElement(new TR().addElement(
                new TD(new B(userLink))).addElement(
                new TD(userTextArea)));
        if (settings.getTargetingConfig().targetCustom1.getBoolean())
        {
            formId++;
            EditNews.callAppendAttachmentRow(1, transactionContext, table, formId, list3Ids, list15Buffer,
                    bundle.getString(decodeString(-748, -31920)),
                    decodeString(-658, 12643), decodeString(-680, 26027));
        }
        if (settings.getTargetingConfig().targetCustom2.getBoolean())
        {
            formId++;
            EditNews.callAppendAttachmentRow(2, transactionContext, table, formId, list4Ids, list16Buffer,
                    bundle.getString(decodeString(-715, 2101)),
                    decodeString(-686, -22227), decodeString(-666, 25967));
        }
        if (settings.getTargetingConfig().targetCustom3.getBoolean())
        {
            formId++;
            EditNews.callAppendAttachmentRow(3, transactionContext, table, formId, list5Ids, list17Buffer,
                    bundle.getString(decodeString(-732, 30559)),
                    decodeString(-683, -11532), decodeString(-727, -32377));
        }
        if (settings.getTargetingConfig().targetCustom4.getBoolean())
        {
            formId++;
            EditNews.callAppendAttachmentRow(4, transactionContext, table, formId, list6Ids, list18Buffer,
                    bundle.getString(decodeString(-716, -29880)),
                    decodeString(-744, -18450), decodeString(-705, -6370));
        }
        if (settings.getTargetingConfig().targetCustom5.getBoolean())
        {
            formId++;
            EditNews.callAppendAttachmentRow(5, transactionContext, table, formId, list7Ids, list19Buffer,
                    bundle.getString(decodeString(-694, 23802)),
                    decodeString(-697, -8066), decodeString(-711, 17410));
        }
        if (settings.getTargetingConfig().targetCustom6.getBoolean())
        {
            formId++;
            EditNews.callAppendAttachmentRow(6, transactionContext, table, formId, list8Ids, list20Buffer,
                    bundle.getString(decodeString(-728, -18990)),
                    decodeString(-758, -17306), decodeString(-676, -6618));
        }
        if (settings.getTargetingConfig().targetCustom7.getBoolean())
        {
            formId++;
            EditNews.callAppendAttachmentRow(7, transactionContext, table, formId, list9Ids, list21Buffer,
                    bundle.getString(decodeString(-651, -29913)),
                    decodeString(-743, 7267), decodeString(-745, -6602));
        }
        if (settings.getTargetingConfig().targetCustom8.getBoolean())
        {
            formId++;
            EditNews.callAppendAttachmentRow(8, transactionContext, table, formId, list10Ids, list22Buffer,
                    bundle.getString(decodeString(-721, 9772)),
                    decodeString(-669, -9333), decodeString(-674, -29499));
        }

        // Publication Date
        table.addElement(new TR().addElement(new TD(new B(bundle
                .getString(decodeString(-656, 27126)))))
                .addElement(new TD(EKPDate.dateSelector(bundle,
                decodeString(-652, 21600),
                12, pubDate, "", true, settings.getLocaleSettings()
                .getDateFormat(), transactionContext.calendarFactory(), true,
                pageContext.timeZone()))));
        // Expiration Date
        table.addElement(new TR().addElement(new TD(new B(bundle
                .getString(decodeString(-692, 8178)))))
                .addElement(new TD(EKPDate.dateSelector(bundle,
                decodeString(-742, 7923),
                12, expDate, "", true, settings.getLocaleSettings()
                .getDateFormat(), transactionContext.calendarFactory(), true,
                pageContext.timeZone()))));
        pageBuffer.append(table);

        pageBuffer.append(decodeString(-691, 13865));
        pageBuffer.append(decodeString(-675, 1416));
        pageBuffer.append(buildNewsButtons(pageContext,
                showActions));
    }

    private Div createContainerDiv()
    {
        Div hideDiv = new Div();
        hideDiv.setID(decodeString(-643, -4586));
        hideDiv.addElement(new Div().setID(decodeString(-647, -28328)));
        return hideDiv;
    }

    @Override
    protected void formatHeading(ViewContext pageContext)
    {
        pageContext.getPageBuffer().append(getTitle(pageContext));
    }

    @Override
    protected String getTitle(ViewContext pageContext)
    {
        return pageContext.getResourceString(decodeString(-704, 16222));
    }

    protected boolean isSaveEnabled()
    {
        return true;
    }

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Unpacks the string table; each chunk is prefixed by its length
    static
    {
        String[] temp = new String[129];
        int index = 0;
        String currentString = "";
        int currentStringLength = "".length();
        char currentChunkLength = '6';
        int currentIndex = -1;
        int key = 177;
        boolean lastBlock = false;
        while (true)
        {
            currentIndex++;
            char[] strChars = currentString.substring(currentIndex,
                    currentIndex + currentChunkLength).toCharArray();
            int ii = 0;
            do
            {
                int mask;
                switch (ii % 7)
                {
                    case 0:
                        mask = 156;
                        break;
                    case 1:
                        mask = 136;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 197;
                        break;
                    case 5:
                        mask = 130;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                strChars[ii] = (char) (strChars[ii] ^ (key ^ mask));
                ii++;
            }
            while (ii < strChars.length);

            temp[index++] = new String(strChars).intern();
            currentIndex += currentChunkLength;
            if (currentIndex < currentStringLength)
            {
                currentChunkLength = currentString.charAt(currentIndex);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            currentString = "";
            currentStringLength = "".length();
            currentChunkLength = '\u0003';
            currentIndex = -1;
            key = 115;
            lastBlock = true;
        }
        encodedStrings = temp;
        decodedStrings = new String[129];
    }

    // Decodes and caches one entry of the string table
    private static String decodeString(int tokenNumber, int key)
    {
        int tokenId = (tokenNumber ^ 0xfffffd2a) & 0xffff;
        int keyShift = 8;
        int keyMask = 255;
        int key1 = key & keyMask;
        int key2 = (key & 0xffff) >>> keyShift;
        if (decodedStrings[tokenId] == null)
        {
            char[] strArray = encodedStrings[tokenId].toCharArray();
            int keys = 0;
            switch ((int) strArray[keys] & keyMask)
            {
                case 0:
                    keys = 26;
                    break;
                case 1:
                    keys = 150;
                    break;
                case 2:
                    keys = 223;
                    break;
                case 3:
                    keys = 190;
                    break;
                case 4:
                    keys = 134;
                    break;
                case 5:
                    keys = 251;
                    break;
                case 6:
                    keys = 118;
                    break;
                case 7:
                    keys = 49;
                    break;
                case 8:
                    keys = 255;
                    break;
                case 9:
                    keys = 209;
                    break;
                case 10:
                    keys = 130;
                    break;
                case 11:
                    keys = 207;
                    break;
                case 12:
                    keys = 41;
                    break;
                case 13:
                    keys = 4;
                    break;
                case 14:
                    keys = 246;
                    break;
                case 15:
                    keys = 81;
                    break;
                case 16:
                    keys = 202;
                    break;
                case 17:
                    keys = 253;
                    break;
                case 18:
                    keys = 227;
                    break;
                case 19:
                    keys = 96;
                    break;
                case 20:
                    keys = 95;
                    break;
                case 21:
                    keys = 107;
                    break;
                case 22:
                    keys = 177;
                    break;
                case 23:
                    keys = 8;
                    break;
                case 24:
                    keys = 244;
                    break;
                case 25:
                    keys = 144;
                    break;
                case 26:
                    keys = 17;
                    break;
                case 27:
                    keys = 67;
                    break;
                case 28:
                    keys = 84;
                    break;
                case 29:
                    keys = 174;
                    break;
                case 30:
                    keys = 146;
                    break;
                case 31:
                    keys = 19;
                    break;
                case 32:
                    keys = 160;
                    break;
                case 33:
                    keys = 154;
                    break;
                case 34:
                    keys = 220;
                    break;
                case 35:
                    keys = 145;
                    break;
                case 36:
                    keys = 231;
                    break;
                case 37:
                    keys = 187;
                    break;
                case 38:
                    keys = 240;
                    break;
                case 39:
                    keys = 236;
                    break;
                case 40:
                    keys = 29;
                    break;
                case 41:
                    keys = 15;
                    break;
                case 42:
                    keys = 239;
                    break;
                case 43:
                    keys = 116;
                    break;
                case 44:
                    keys = 191;
                    break;
                case 45:
                    keys = 131;
                    break;
                case 46:
                    keys = 200;
                    break;
                case 47:
                    keys = 215;
                    break;
                case 48:
                    keys = 245;
                    break;
                case 49:
                    keys = 100;
                    break;
                case 50:
                    keys = 0;
                    break;
                case 51:
                    keys = 195;
                    break;
                case 52:
                    keys = 98;
                    break;
                case 53:
                    keys = 252;
                    break;
                case 54:
                    keys = 168;
                    break;
                case 55:
                    keys = 188;
                    break;
                case 56:
                    keys = 10;
                    break;
                case 57:
                    keys = 105;
                    break;
                case 58:
                    keys = 9;
                    break;
                case 59:
                    keys = 165;
                    break;
                case 60:
                    keys = 197;
                    break;
                case 61:
                    keys = 34;
                    break;
                case 62:
                    keys = 14;
                    break;
                case 63:
                    keys = 127;
                    break;
                case 64:
                    keys = 28;
                    break;
                case 65:
                    keys = 129;
                    break;
                case 66:
                    keys = 5;
                    break;
                case 67:
                    keys = 23;
                    break;
                case 68:
                    keys = 158;
                    break;
                case 69:
                    keys = 47;
                    break;
                case 70:
                    keys = 12;
                    break;
                case 71:
                    keys = 171;
                    break;
                case 72:
                    keys = 203;
                    break;
                case 73:
                    keys = 230;
                    break;
                case 74:
                    keys = 193;
                    break;
                case 75:
                    keys = 62;
                    break;
                case 76:
                    keys = 27;
                    break;
                case 77:
                    keys = 106;
                    break;
                case 78:
                    keys = 183;
                    break;
                case 79:
                    keys = 136;
                    break;
                case 80:
                    keys = 194;
                    break;
                case 81:
                    keys = 234;
                    break;
                case 82:
                    keys = 229;
                    break;
                case 83:
                    keys = 94;
                    break;
                case 84:
                    keys = 110;
                    break;
                case 85:
                    keys = 108;
                    break;
                case 86:
                    keys = 72;
                    break;
                case 87:
                    keys = 85;
                    break;
                case 88:
                    keys = 135;
                    break;
                case 89:
                    keys = 176;
                    break;
                case 90:
                    keys = 192;
                    break;
                case 91:
                    keys = 77;
                    break;
                case 92:
                    keys = 50;
                    break;
                case 93:
                    keys = 114;
                    break;
                case 94:
                    keys = 238;
                    break;
                case 95:
                    keys = 2;
                    break;
                case 96:
                    keys = 61;
                    break;
                case 97:
                    keys = 180;
                    break;
                case 98:
                    keys = 204;
                    break;
                case 99:
                    keys = 92;
                    break;
                case 100:
                    keys = 199;
                    break;
                case 101:
                    keys = 3;
                    break;
                case 102:
                    keys = 22;
                    break;
                case 103:
                    keys = 79;
                    break;
                case 104:
                    keys = 221;
                    break;
                case 105:
                    keys = 91;
                    break;
                case 106:
                    keys = 125;
                    break;
                case 107:
                    keys = 73;
                    break;
                case 108:
                    keys = 182;
                    break;
                case 109:
                    keys = 225;
                    break;
                case 110:
                    keys = 11;
                    break;
                case 111:
                    keys = 112;
                    break;
                case 112:
                    keys = 1;
                    break;
                case 113:
                    keys = 243;
                    break;
                case 114:
                    keys = 172;
                    break;
                case 115:
                    keys = 39;
                    break;
                case 116:
                    keys = 66;
                    break;
                case 117:
                    keys = 138;
                    break;
                case 118:
                    keys = 170;
                    break;
                case 119:
                    keys = 218;
                    break;
                case 120:
                    keys = 217;
                    break;
                case 121:
                    keys = 113;
                    break;
                case 122:
                    keys = 124;
                    break;
                case 123:
                    keys = 208;
                    break;
                case 124:
                    keys = 156;
                    break;
                case 125:
                    keys = 181;
                    break;
                case 126:
                    keys = 232;
                    break;
                case 127:
                    keys = 54;
                    break;
                case 128:
                    keys = 178;
                    break;
                case 129:
                    keys = 247;
                    break;
                case 130:
                    keys = 16;
                    break;
                case 131:
                    keys = 140;
                    break;
                case 132:
                    keys = 52;
                    break;
                case 133:
                    keys = 48;
                    break;
                case 134:
                    keys = 147;
                    break;
                case 135:
                    keys = 214;
                    break;
                case 136:
                    keys = 216;
                    break;
                case 137:
                    keys = 222;
                    break;
                case 138:
                    keys = 159;
                    break;
                case 139:
                    keys = 149;
                    break;
                case 140:
                    keys = 198;
                    break;
                case 141:
                    keys = 93;
                    break;
                case 142:
                    keys = 161;
                    break;
                case 143:
                    keys = 30;
                    break;
                case 144:
                    keys = 69;
                    break;
                case 145:
                    keys = 70;
                    break;
                case 146:
                    keys = 219;
                    break;
                case 147:
                    keys = 157;
                    break;
                case 148:
                    keys = 102;
                    break;
                case 149:
                    keys = 65;
                    break;
                case 150:
                    keys = 68;
                    break;
                case 151:
                    keys = 24;
                    break;
                case 152:
                    keys = 196;
                    break;
                case 153:
                    keys = 186;
                    break;
                case 154:
                    keys = 78;
                    break;
                case 155:
                    keys = 80;
                    break;
                case 156:
                    keys = 235;
                    break;
                case 157:
                    keys = 175;
                    break;
                case 158:
                    keys = 6;
                    break;
                case 159:
                    keys = 99;
                    break;
                case 160:
                    keys = 21;
                    break;
                case 161:
                    keys = 13;
                    break;
                case 162:
                    keys = 71;
                    break;
                case 163:
                    keys = 76;
                    break;
                case 164:
                    keys = 248;
                    break;
                case 165:
                    keys = 103;
                    break;
                case 166:
                    keys = 60;
                    break;
                case 167:
                    keys = 97;
                    break;
                case 168:
                    keys = 151;
                    break;
                case 169:
                    keys = 123;
                    break;
                case 170:
                    keys = 40;
                    break;
                case 171:
                    keys = 38;
                    break;
                case 172:
                    keys = 237;
                    break;
                case 173:
                    keys = 201;
                    break;
                case 174:
                    keys = 104;
                    break;
                case 175:
                    keys = 167;
                    break;
                case 176:
                    keys = 119;
                    break;
                case 177:
                    keys = 139;
                    break;
                case 178:
                    keys = 148;
                    break;
                case 179:
                    keys = 226;
                    break;
                case 180:
                    keys = 57;
                    break;
                case 181:
                    keys = 56;
                    break;
                case 182:
                    keys = 189;
                    break;
                case 183:
                    keys = 133;
                    break;
                case 184:
                    keys = 241;
                    break;
                case 185:
                    keys = 117;
                    break;
                case 186:
                    keys = 164;
                    break;
                case 187:
                    keys = 126;
                    break;
                case 188:
                    keys = 88;
                    break;
                case 189:
                    keys = 228;
                    break;
                case 190:
                    keys = 132;
                    break;
                case 191:
                    keys = 250;
                    break;
                case 192:
                    keys = 142;
                    break;
                case 193:
                    keys = 86;
                    break;
                case 194:
                    keys = 173;
                    break;
                case 195:
                    keys = 205;
                    break;
                case 196:
                    keys = 37;
                    break;
                case 197:
                    keys = 18;
                    break;
                case 198:
                    keys = 111;
                    break;
                case 199:
                    keys = 211;
                    break;
                case 200:
                    keys = 233;
                    break;
                case 201:
                    keys = 115;
                    break;
                case 202:
                    keys = 51;
                    break;
                case 203:
                    keys = 143;
                    break;
                case 204:
                    keys = 122;
                    break;
                case 205:
                    keys = 75;
                    break;
                case 206:
                    keys = 210;
                    break;
                case 207:
                    keys = 25;
                    break;
                case 208:
                    keys = 101;
                    break;
                case 209:
                    keys = 169;
                    break;
                case 210:
                    keys = 35;
                    break;
                case 211:
                    keys = 58;
                    break;
                case 212:
                    keys = 20;
                    break;
                case 213:
                    keys = 53;
                    break;
                case 214:
                    keys = 89;
                    break;
                case 215:
                    keys = 90;
                    break;
                case 216:
                    keys = 212;
                    break;
                case 217:
                    keys = 163;
                    break;
                case 218:
                    keys = 179;
                    break;
                case 219:
                    keys = 59;
                    break;
                case 220:
                    keys = 32;
                    break;
                case 221:
                    keys = 42;
                    break;
                case 222:
                    keys = 74;
                    break;
                case 223:
                    keys = 46;
                    break;
                case 224:
                    keys = 224;
                    break;
                case 225:
                    keys = 43;
                    break;
                case 226:
                    keys = 55;
                    break;
                case 227:
                    keys = 44;
                    break;
                case 228:
                    keys = 36;
                    break;
                case 229:
                    keys = 185;
                    break;
                case 230:
                    keys = 128;
                    break;
                case 231:
                    keys = 137;
                    break;
                case 232:
                    keys = 153;
                    break;
                case 233:
                    keys = 155;
                    break;
                case 234:
                    keys = 166;
                    break;
                case 235:
                    keys = 82;
                    break;
                case 236:
                    keys = 120;
                    break;
                case 237:
                    keys = 121;
                    break;
                case 238:
                    keys = 64;
                    break;
                case 239:
                    keys = 63;
                    break;
                case 240:
                    keys = 45;
                    break;
                case 241:
                    keys = 31;
                    break;
                case 242:
                    keys = 213;
                    break;
                case 243:
                    keys = 152;
                    break;
                case 244:
                    keys = 109;
                    break;
                case 245:
                    keys = 87;
                    break;
                case 246:
                    keys = 33;
                    break;
                case 247:
                    keys = 254;
                    break;
                case 248:
                    keys = 206;
                    break;
                case 249:
                    keys = 242;
                    break;
                case 250:
                    keys = 141;
                    break;
                case 251:
                    keys = 162;
                    break;
                case 252:
                    keys = 83;
                    break;
                case 253:
                    keys = 184;
                    break;
                case 254:
                    keys = 249;
                    break;
                default:
                    keys = 7;
                    break;
            }
            key1 -= keys;
            if (key1 < 0)
            {
                key1 += 256;
            }
            key2 -= keys;
            if (key2 < 0)
            {
                key2 += 256;
            }
            for (int ii = 0; ii < strArray.length; ii++)
            {
                if (ii % 2 == 0)
                {
                    strArray[ii] ^= key1;
                    int key1Shift = key1 >>> 3;
                    int key1Shift2 = key1 << 5;
                    int stringValue = strArray[ii];
                    key1 = (key1Shift | key1Shift2) ^ stringValue;
                    key1 &= keyMask;
                }
                else
                {
                    strArray[ii] ^= key2;
                    int key2Shift = key2 >>> 3;
                    int key2Shift2 = key2 << 5;
                    int stringValue = strArray[ii];
                    key2 = (key2Shift | key2Shift2) ^ stringValue;
                    key2 &= keyMask;
                }
            }
            decodedStrings[tokenId] = new String(strArray).intern();
        }
        return decodedStrings[tokenId];
    }
}
