package com.lorlator.news;

import com.lorlator.appl.article.Article;
import com.lorlator.appl.article.ArticleType;
import com.lorlator.appl.article.DisplayStatus;
import com.lorlator.appl.article.NumberedLabel;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.appl.language.CatalogQuery;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.news.NewsCategoryDao;
import com.lorlator.dao.appl.score.test.ScoreManager;
import com.lorlator.database.QueryExecutor;
import com.lorlator.exception.AccessException;
import com.lorlator.config.SessionOptions;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.DateFilter;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.FormFields;
import com.lorlator.util.SqlUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.catalog.CatalogItemUpdate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.bundle.BundleMapper;
import com.lorlator.view.article.BodyFormatter;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.P;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

public final class EditNews implements Transaction {

    static final String SHARED_KEY;
    static final String COPY_FROM_PARAM;
    static final String SHARED_LABEL;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Splits the two encoded blobs into length-prefixed chunks and unmasks each chunk.
    static {
        String[] encoded = new String[58];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u0004';
        int pos = -1;
        int key = 60;
        boolean lastBlob = false;

        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 179;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 134;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 171;
                        break;
                    case 5:
                        mask = 193;
                        break;
                    default:
                        mask = 188;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            encoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }

            if (lastBlob) {
                break;
            }

            blob = "";
            blobLength = blob.length();
            chunkLength = ':';
            pos = -1;
            key = 161;
            lastBlob = true;
        }

        encodedStrings = encoded;
        decodedStrings = new String[58];
        COPY_FROM_PARAM = decodeString(-10885, 15806);
        SHARED_LABEL = decodeString(-10896, 18593);
        SHARED_KEY = decodeString(-10904, 1501);
    }

    private static void writeEditorScripts(ViewContext context, boolean changedByAdmin) {
        try {
            StringBuilder buffer = context.getPageBuffer();
            ContextManager appContext = context.getContextManager();
            HtmlBuffer.begin(buffer);

            buffer.append(decodeString(-10939, 27800)).append("\n");
            buffer.append(decodeString(-10923, 12462)).append("\n");
            buffer.append(decodeString(-10940, 8498)).append("\n");
            buffer.append(decodeString(-10912, -22494)).append("\n");
            buffer.append(decodeString(-10884, -24133)).append("\n");
            buffer.append(decodeString(-10943, 14111)).append("\n");
            buffer.append(decodeString(-10891, 16522)).append("\n");
            buffer.append(decodeString(-10917, 8309)).append("\n");
            if (appContext.settings().firstEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10908, 26212));
            }

            if (appContext.settings().secondEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10900, -9423));
            }

            if (appContext.settings().thirdEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10882, -2696));
            }

            if (appContext.settings().fourthEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10918, 14325));
            }

            if (appContext.settings().fifthEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10921, -5297));
            }

            if (appContext.settings().sixthEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10909, 23891));
            }

            if (appContext.settings().seventhEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10935, -7794));
            }

            if (appContext.settings().eighthEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10941, 11086));
            }

            buffer.append(decodeString(-10920, 23731)).append("\n");
            buffer.append(decodeString(-10894, -6382));
            buffer.append(decodeString(-10901, -7910)).append("\n");
            buffer.append(decodeString(-10889, 28708));
            buffer.append(decodeString(-10905, -6878));
            buffer.append(decodeString(-10892, -23073));
            if (appContext.settings().firstEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10938, 15732));
            }

            if (appContext.settings().secondEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10942, 26680));
            }

            if (appContext.settings().thirdEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10887, 18731));
            }

            if (appContext.settings().fourthEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10893, 17232));
            }

            if (appContext.settings().fifthEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10927, -32128));
            }

            if (appContext.settings().sixthEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10898, 30866));
            }

            if (appContext.settings().seventhEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10936, 1680));
            }

            if (appContext.settings().eighthEditorFlag.isEnabled()) {
                buffer.append(decodeString(-10924, 16957));
            }

            buffer.append(decodeString(-10920, 23731)).append("\n");
            buffer.append("").append("\n");
            buffer.append(decodeString(-10902, 16038));
            buffer.append(decodeString(-10914, 13029));
            if (changedByAdmin) {
                buffer.append(decodeString(-10937, 27926) + StringEscapeUtils.escapeEcmaScript(context.getResourceString(decodeString(-10881, -27447))) + decodeString(-10886, -26150));
            }

            buffer.append(decodeString(-10922, 25742));
            buffer.append(decodeString(-10925, -19836));
            HtmlBuffer.end(buffer);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public final void execute(TransactionContext context) throws SQLException {
        try {
            ViewContext[] viewContexts = GetArticle.viewContexts();
            NewsRequest request = new NewsRequest(context);
            NewsAction action = request.pendingAction();
            if (action != null) {
                action.perform(request);
                return;
            }

            UserSession userSession = context.getUserSession();
            ContextManager contextManager = context.getContextManager();
            StringBuilder builder = new StringBuilder(100);
            boolean lacksRole = !Organization2.getOptions(contextManager, context.getConnection(), context.assignment().orNull())
                    .contains(decodeString(-10903, 27564));
            ArrayList twelfthIds = new ArrayList<>();
            ArrayList thirteenthIds = new ArrayList<>();
            ArrayList secondIds = new ArrayList<>();
            ArrayList firstIds = new ArrayList<>();
            ArrayList thirdIds = new ArrayList<>();
            ArrayList fourthIds = new ArrayList<>();
            ArrayList fifthIds = new ArrayList<>();
            ArrayList sixthIds = new ArrayList<>();
            ArrayList seventhIds = new ArrayList<>();
            ArrayList eighthIds = new ArrayList<>();
            ArrayList ninthIds = new ArrayList<>();
            ArrayList tenthIds = new ArrayList<>();
            ArrayList eleventhIds = new ArrayList<>();
            String articleId = context.getStringParameter(decodeString(-10899, -23946), decodeString(-10944, -24770));
            StringBuilder thirdText = new StringBuilder(100);
            StringBuilder thirdValues = new StringBuilder(100);
            StringBuilder fourthText = new StringBuilder(100);
            StringBuilder fourthValues = new StringBuilder(100);
            StringBuilder fifthText = new StringBuilder(100);
            StringBuilder fifthValues = new StringBuilder(100);
            StringBuilder sixthText = new StringBuilder(100);
            StringBuilder sixthValues = new StringBuilder(100);
            StringBuilder seventhText = new StringBuilder(100);
            StringBuilder seventhValues = new StringBuilder(100);
            StringBuilder eighthText = new StringBuilder(100);
            StringBuilder eighthValues = new StringBuilder(100);
            StringBuilder ninthText = new StringBuilder(100);
            StringBuilder ninthValues = new StringBuilder(100);
            StringBuilder tenthText = new StringBuilder(100);
            StringBuilder tenthValues = new StringBuilder(100);
            StringBuilder secondText = new StringBuilder(100);
            StringBuilder secondValues = new StringBuilder(100);
            StringBuilder firstText = new StringBuilder(100);
            StringBuilder thirteenthText = new StringBuilder(100);
            StringBuilder eleventhText = new StringBuilder(100);
            StringBuilder eleventhValues = new StringBuilder(100);
            StringBuilder twelfthText = new StringBuilder(100);
            StringBuilder twelfthValues = new StringBuilder(100);
            Connection connection = context.getConnection();
            boolean headerEnabled = contextManager.getSettings().getDateFilterSetting().isEnabled();
            DateFilter headerRenderer = headerEnabled ? new DateFilter() : null;

            boolean isNew = !"".equals(context.getStringParameter(decodeString(-10897, 20834), ""));
            String copyFromId = context.getStringParameter(decodeString(-10885, 15806), "");
            String requestedType = context.getStringParameter(decodeString(-10928, 16819), "");
            Article article;
            resolveArticle:
            {
                if (!isNew) {
                    article = contextManager.getApplication().getArticleManager().findArticle(connection, articleId);
                    if (article == null) {
                        throw new AccessException();
                    }

                    article.getArticleData().loadLangMap(connection, contextManager.getAccessContext());
                    CatalogItemUpdate recentItem = new CatalogItemUpdate(decodeString(-10919, -19807));
                    recentItem.setKey(articleId);
                    recentItem.setName(article.getArticleData().getTitle());
                    recentItem.setType(ObjectType.NEWS);
                    context.getUserSession().putUpdate(decodeString(-10919, -19807), recentItem);
                    if (viewContexts != null) {
                        break resolveArticle;
                    }
                }

                article = new Article();
                article.setArticleId(articleId);
                if (!Validate.isBlank(copyFromId)) {
                    Article source = contextManager.getApplication().getArticleManager().findArticle(connection, copyFromId);
                    if (source == null) {
                        throw new AccessException();
                    }

                    article.setArticleData(source.getArticleData().newCopy());
                    article.getArticleData().setArticleType(ArticleType.NEWSLETTER.code());
                    article.getArticleData().setDisplayStatus(DisplayStatus.DO_NOT_AUTOMATICALLY_SHOW);
                    if (viewContexts != null) {
                        break resolveArticle;
                    }
                }

                if (ArticleType.NEWSLETTER.code().equals(requestedType)) {
                    article.getArticleData().setArticleType(ArticleType.NEWSLETTER.code());
                    if (viewContexts != null) {
                        break resolveArticle;
                    }
                }

                if (contextManager.getSystem().getFeatures().isPromotionEnabled()
                        && ArticleType.PROMOTION.code().equals(requestedType)) {
                    article.getArticleData().setArticleType(ArticleType.PROMOTION.code());
                    if (viewContexts != null) {
                        break resolveArticle;
                    }
                }

                article.getArticleData().setArticleType(ArticleType.NEWS.code());
            }

            List categories = new NewsCategoryDao(connection).findAll();
            List permittedCategories = request.permissions().filterPermitted(categories, NumberedLabel.numberFunction, ObjectType.NEWS_CATEGORY);
            if (!categories.isEmpty()) {
                boolean permitted;
                if (isNew && Validate.isBlank(copyFromId)) {
                    permitted = !permittedCategories.isEmpty();
                } else {
                    permitted = context.getPermittedObjectPool()
                            .isPermitted(ObjectType.NEWS_CATEGORY, String.valueOf(article.getArticleData().getNewsCatId()));
                }

                if (!permitted) {
                    throw new PermissionDeniedException(context.getUserSession().getUserId(), ObjectType.NEWS_CATEGORY.code(),
                            String.valueOf(article.getArticleData().getNewsCatId()));
                }
            }

            if (Validate.isBlank(article.getArticleData().getFromUserId())) {
                article.getArticleData().setFromUserId(context.getUserSession().getUserId());
            }

            // New articles expire after 30 days unless a date was set
            if (article.getArticleData().getExpireDate() == null) {
                article.getArticleData().setExpireDate(new Timestamp(System.currentTimeMillis() + 2592000000L));
            }

            ScoreManager reviewContext = new ScoreManager(connection);
            JdbcExecutor testFlags = new JdbcExecutor(this);
            checkTest:
            {
                if (Validate.isBlank(article.getArticleData().getTestId())) {
                    JdbcExecutor.setTestsAvailable(testFlags, reviewContext.countCalculators() > 0);
                    if (viewContexts != null) {
                        break checkTest;
                    }
                }

                JdbcExecutor.setTestsAvailable(testFlags, true);
                ExamType testType = reviewContext.getTestType(article.getArticleData().getTestId());
                if (testType == null) {
                    if (!isNew) {
                        JdbcExecutor.setTestMissing(testFlags, true);
                    }

                    article.getArticleData().setTestId("");
                    JdbcExecutor.setTestsAvailable(testFlags, reviewContext.countCalculators() > 0);
                    if (viewContexts != null) {
                        break checkTest;
                    }
                }

                if (testType != ExamType.SURVEY) {
                    JdbcExecutor.setTestRejected(testFlags, true);
                    if (viewContexts != null) {
                        break checkTest;
                    }
                }

                if (article.getArticleData().isPoll() && !reviewContext.isPollTest(article.getArticleData().getTestId())) {
                    JdbcExecutor.setTestRejected(testFlags, true);
                }
            }

            // Promotions never carry a test
            if (contextManager.getSystem().getFeatures().isPromotionEnabled()
                    && (ArticleType.PROMOTION.code().equals(requestedType)
                            || ArticleType.PROMOTION.code().equals(article.getArticleData().getArticleType()))) {
                JdbcExecutor.setTestsAvailable(testFlags, false);
                JdbcExecutor.setTestMissing(testFlags, false);
                JdbcExecutor.setTestRejected(testFlags, false);
            }

            Collection languages = BundleMapper.merge(new CatalogQuery(connection).getBundles(context.getPermittedObjectPool(), true),
                    article.getArticleData().getLanguageBundles());
            languages.add(CatalogQuery.getBundle(article.getArticleData().getPrimaryBundleLocale()));
            BodyFormatter reportFlags = new BodyFormatter(article, isNew, JdbcExecutor.areTestsAvailable(testFlags), JdbcExecutor.isTestMissing(testFlags),
                    JdbcExecutor.isTestRejected(testFlags), permittedCategories, languages);
            reportFlags.setDateFilter(headerRenderer);
            EditNewsPage page = new EditNewsPage(this, lacksRole, context, article, userSession, reportFlags, copyFromId, connection, articleId,
                    firstIds, firstText, secondIds, secondText, thirdIds, thirdText, fourthIds, fourthText, fifthIds, fifthText, sixthIds,
                    sixthText, seventhIds, seventhText, eighthIds, eighthText, ninthIds, ninthText, tenthIds, tenthText, eleventhIds,
                    eleventhText, twelfthIds, twelfthText, thirteenthIds, thirteenthText, secondValues, contextManager, thirdValues, fourthValues,
                    fifthValues, sixthValues, seventhValues, eighthValues, ninthValues, tenthValues, twelfthValues, eleventhValues, builder, isNew);
            page.setDateFilter(headerRenderer);
            context.setView(page);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private Div buildNotice(ResourceBundle bundle) {
        Div div = new Div();
        div.setID(decodeString(-10915, -32616));
        div.setStyle(decodeString(-10910, 667));
        div.setTitle(bundle.getString(decodeString(-10913, -8208)));
        P par = new P(bundle.getString(decodeString(-10916, -14601)));
        div.addElement(par);
        return div;
    }

    private static final void appendDistributionList(Connection connection, String sql, StringBuilder text, List<String> ids, StringBuilder values) {
        StringBuilder query = new StringBuilder(200);
        query.append(sql);
        query.append(SqlUtil.toInList(ids));
        query.append("");
        QueryExecutor.execute(decodeString(-10883, 4943), connection, query.toString(), new DistributionRowHandler(values));
        text.deleteCharAt(text.length() - 1);
        values.deleteCharAt(values.length() - 1);
    }

    private static final void appendAttachmentRow(int ownerIndex, TransactionContext context, Table table, int selectionId, List<String> values, StringBuilder text, String label, String title, String fieldName) {
        SessionOptions selection = new SessionOptions(selectionId);
        String path = decodeString(-10890, -7309) + selectionId + decodeString(-10906, 5494) + BooleanStrings.value();
        selection.setSource(decodeString(-10907, 4079));
        selection.setAttributeName(title);
        selection.setElementName(fieldName);
        selection.setItemType(ownerIndex);
        selection.setMultiSelect(true);
        selection.setSelectedIds(values);
        context.getUserSession().putView(selection, selectionId);
        StringBuilder url = new StringBuilder(100);
        url.append(context.getBaseUrl()).append(path);
        A link = new A();
        link.setHref(decodeString(-10888, 17199));
        link.setOnClick(decodeString(-10911, 394) + url.toString() + decodeString(-10926, 16424));
        link.setTagText(label);
        int columns = 43;
        int rows = 5;
        TextArea area = FormFields.textArea(fieldName, text.toString(), rows, columns, label).getInput();
        area.setReadOnly(true);
        TD linkCell = new TD(new B(link));
        TD textCell = new TD(area);
        TR row = (new TR()).addElement(linkCell).addElement(textCell);
        table.addElement(row);
    }

    private static final void appendLines(List<String> lines, StringBuilder target) {
        ViewContext[] viewContexts = GetArticle.viewContexts();
        if (lines != null) {
            Iterator iterator = lines.iterator();

            while (iterator.hasNext()) {
                String line = (String) iterator.next();
                target.append(line).append('\n');
                if (viewContexts == null) {
                    break;
                }
            }
        }

    }

    static void callWriteEditorScripts(ViewContext context, boolean changedByAdmin) {
        writeEditorScripts(context, changedByAdmin);
    }

    static void callAppendDistributionList(Connection connection, String sql, StringBuilder text, List ids, StringBuilder values) {
        appendDistributionList(connection, sql, text, ids, values);
    }

    static void callAppendLines(List lines, StringBuilder target) {
        appendLines(lines, target);
    }

    static Div callBuildNotice(EditNews news, ResourceBundle bundle) {
        return news.buildNotice(bundle);
    }

    static void callAppendAttachmentRow(int ownerIndex, TransactionContext context, Table table, int selectionId, List values, StringBuilder text,
            String label, String title, String fieldName) {
        appendAttachmentRow(ownerIndex, context, table, selectionId, values, text, label, title, fieldName);
    }

    // Decodes and caches the string at the slot derived from index, using key for the rolling mask.
    private static String decodeString(int index, int key) {
        int slot = (index ^ 0xffffd570) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0:
                    seed = 184;
                    break;
                case 1:
                    seed = 227;
                    break;
                case 2:
                    seed = 215;
                    break;
                case 3:
                    seed = 48;
                    break;
                case 4:
                    seed = 124;
                    break;
                case 5:
                    seed = 127;
                    break;
                case 6:
                    seed = 191;
                    break;
                case 7:
                    seed = 142;
                    break;
                case 8:
                    seed = 165;
                    break;
                case 9:
                    seed = 190;
                    break;
                case 10:
                    seed = 255;
                    break;
                case 11:
                    seed = 84;
                    break;
                case 12:
                    seed = 30;
                    break;
                case 13:
                    seed = 93;
                    break;
                case 14:
                    seed = 10;
                    break;
                case 15:
                    seed = 145;
                    break;
                case 16:
                    seed = 138;
                    break;
                case 17:
                    seed = 245;
                    break;
                case 18:
                    seed = 0;
                    break;
                case 19:
                    seed = 166;
                    break;
                case 20:
                    seed = 28;
                    break;
                case 21:
                    seed = 230;
                    break;
                case 22:
                    seed = 129;
                    break;
                case 23:
                    seed = 37;
                    break;
                case 24:
                    seed = 94;
                    break;
                case 25:
                    seed = 225;
                    break;
                case 26:
                    seed = 62;
                    break;
                case 27:
                    seed = 53;
                    break;
                case 28:
                    seed = 1;
                    break;
                case 29:
                    seed = 100;
                    break;
                case 30:
                    seed = 68;
                    break;
                case 31:
                    seed = 12;
                    break;
                case 32:
                    seed = 137;
                    break;
                case 33:
                    seed = 219;
                    break;
                case 34:
                    seed = 136;
                    break;
                case 35:
                    seed = 9;
                    break;
                case 36:
                    seed = 42;
                    break;
                case 37:
                    seed = 33;
                    break;
                case 38:
                    seed = 111;
                    break;
                case 39:
                    seed = 226;
                    break;
                case 40:
                    seed = 194;
                    break;
                case 41:
                    seed = 175;
                    break;
                case 42:
                    seed = 35;
                    break;
                case 43:
                    seed = 217;
                    break;
                case 44:
                    seed = 11;
                    break;
                case 45:
                    seed = 102;
                    break;
                case 46:
                    seed = 157;
                    break;
                case 47:
                    seed = 34;
                    break;
                case 48:
                    seed = 25;
                    break;
                case 49:
                    seed = 238;
                    break;
                case 50:
                    seed = 134;
                    break;
                case 51:
                    seed = 80;
                    break;
                case 52:
                    seed = 254;
                    break;
                case 53:
                    seed = 70;
                    break;
                case 54:
                    seed = 214;
                    break;
                case 55:
                    seed = 65;
                    break;
                case 56:
                    seed = 16;
                    break;
                case 57:
                    seed = 86;
                    break;
                case 58:
                    seed = 74;
                    break;
                case 59:
                    seed = 168;
                    break;
                case 60:
                    seed = 51;
                    break;
                case 61:
                    seed = 8;
                    break;
                case 62:
                    seed = 161;
                    break;
                case 63:
                    seed = 63;
                    break;
                case 64:
                    seed = 81;
                    break;
                case 65:
                    seed = 212;
                    break;
                case 66:
                    seed = 97;
                    break;
                case 67:
                    seed = 236;
                    break;
                case 68:
                    seed = 17;
                    break;
                case 69:
                    seed = 176;
                    break;
                case 70:
                    seed = 172;
                    break;
                case 71:
                    seed = 13;
                    break;
                case 72:
                    seed = 204;
                    break;
                case 73:
                    seed = 21;
                    break;
                case 74:
                    seed = 126;
                    break;
                case 75:
                    seed = 216;
                    break;
                case 76:
                    seed = 140;
                    break;
                case 77:
                    seed = 114;
                    break;
                case 78:
                    seed = 128;
                    break;
                case 79:
                    seed = 125;
                    break;
                case 80:
                    seed = 170;
                    break;
                case 81:
                    seed = 29;
                    break;
                case 82:
                    seed = 195;
                    break;
                case 83:
                    seed = 167;
                    break;
                case 84:
                    seed = 180;
                    break;
                case 85:
                    seed = 58;
                    break;
                case 86:
                    seed = 146;
                    break;
                case 87:
                    seed = 155;
                    break;
                case 88:
                    seed = 61;
                    break;
                case 89:
                    seed = 7;
                    break;
                case 90:
                    seed = 253;
                    break;
                case 91:
                    seed = 244;
                    break;
                case 92:
                    seed = 112;
                    break;
                case 93:
                    seed = 211;
                    break;
                case 94:
                    seed = 150;
                    break;
                case 95:
                    seed = 192;
                    break;
                case 96:
                    seed = 59;
                    break;
                case 97:
                    seed = 117;
                    break;
                case 98:
                    seed = 152;
                    break;
                case 99:
                    seed = 109;
                    break;
                case 100:
                    seed = 119;
                    break;
                case 101:
                    seed = 122;
                    break;
                case 102:
                    seed = 193;
                    break;
                case 103:
                    seed = 103;
                    break;
                case 104:
                    seed = 26;
                    break;
                case 105:
                    seed = 200;
                    break;
                case 106:
                    seed = 115;
                    break;
                case 107:
                    seed = 240;
                    break;
                case 108:
                    seed = 19;
                    break;
                case 109:
                    seed = 169;
                    break;
                case 110:
                    seed = 76;
                    break;
                case 111:
                    seed = 239;
                    break;
                case 112:
                    seed = 232;
                    break;
                case 113:
                    seed = 60;
                    break;
                case 114:
                    seed = 177;
                    break;
                case 115:
                    seed = 187;
                    break;
                case 116:
                    seed = 72;
                    break;
                case 117:
                    seed = 223;
                    break;
                case 118:
                    seed = 27;
                    break;
                case 119:
                    seed = 43;
                    break;
                case 120:
                    seed = 139;
                    break;
                case 121:
                    seed = 213;
                    break;
                case 122:
                    seed = 104;
                    break;
                case 123:
                    seed = 44;
                    break;
                case 124:
                    seed = 87;
                    break;
                case 125:
                    seed = 121;
                    break;
                case 126:
                    seed = 171;
                    break;
                case 127:
                    seed = 247;
                    break;
                case 128:
                    seed = 2;
                    break;
                case 129:
                    seed = 56;
                    break;
                case 130:
                    seed = 201;
                    break;
                case 131:
                    seed = 173;
                    break;
                case 132:
                    seed = 108;
                    break;
                case 133:
                    seed = 233;
                    break;
                case 134:
                    seed = 79;
                    break;
                case 135:
                    seed = 229;
                    break;
                case 136:
                    seed = 163;
                    break;
                case 137:
                    seed = 164;
                    break;
                case 138:
                    seed = 120;
                    break;
                case 139:
                    seed = 248;
                    break;
                case 140:
                    seed = 106;
                    break;
                case 141:
                    seed = 202;
                    break;
                case 142:
                    seed = 107;
                    break;
                case 143:
                    seed = 49;
                    break;
                case 144:
                    seed = 250;
                    break;
                case 145:
                    seed = 181;
                    break;
                case 146:
                    seed = 23;
                    break;
                case 147:
                    seed = 160;
                    break;
                case 148:
                    seed = 237;
                    break;
                case 149:
                    seed = 64;
                    break;
                case 150:
                    seed = 243;
                    break;
                case 151:
                    seed = 183;
                    break;
                case 152:
                    seed = 45;
                    break;
                case 153:
                    seed = 88;
                    break;
                case 154:
                    seed = 15;
                    break;
                case 155:
                    seed = 185;
                    break;
                case 156:
                    seed = 206;
                    break;
                case 157:
                    seed = 38;
                    break;
                case 158:
                    seed = 141;
                    break;
                case 159:
                    seed = 242;
                    break;
                case 160:
                    seed = 197;
                    break;
                case 161:
                    seed = 221;
                    break;
                case 162:
                    seed = 75;
                    break;
                case 163:
                    seed = 24;
                    break;
                case 164:
                    seed = 54;
                    break;
                case 165:
                    seed = 131;
                    break;
                case 166:
                    seed = 135;
                    break;
                case 167:
                    seed = 199;
                    break;
                case 168:
                    seed = 32;
                    break;
                case 169:
                    seed = 71;
                    break;
                case 170:
                    seed = 40;
                    break;
                case 171:
                    seed = 156;
                    break;
                case 172:
                    seed = 4;
                    break;
                case 173:
                    seed = 83;
                    break;
                case 174:
                    seed = 218;
                    break;
                case 175:
                    seed = 154;
                    break;
                case 176:
                    seed = 222;
                    break;
                case 177:
                    seed = 198;
                    break;
                case 178:
                    seed = 132;
                    break;
                case 179:
                    seed = 110;
                    break;
                case 180:
                    seed = 77;
                    break;
                case 181:
                    seed = 209;
                    break;
                case 182:
                    seed = 36;
                    break;
                case 183:
                    seed = 90;
                    break;
                case 184:
                    seed = 224;
                    break;
                case 185:
                    seed = 89;
                    break;
                case 186:
                    seed = 231;
                    break;
                case 187:
                    seed = 82;
                    break;
                case 188:
                    seed = 179;
                    break;
                case 189:
                    seed = 22;
                    break;
                case 190:
                    seed = 162;
                    break;
                case 191:
                    seed = 118;
                    break;
                case 192:
                    seed = 14;
                    break;
                case 193:
                    seed = 246;
                    break;
                case 194:
                    seed = 182;
                    break;
                case 195:
                    seed = 153;
                    break;
                case 196:
                    seed = 95;
                    break;
                case 197:
                    seed = 133;
                    break;
                case 198:
                    seed = 205;
                    break;
                case 199:
                    seed = 105;
                    break;
                case 200:
                    seed = 78;
                    break;
                case 201:
                    seed = 188;
                    break;
                case 202:
                    seed = 186;
                    break;
                case 203:
                    seed = 234;
                    break;
                case 204:
                    seed = 252;
                    break;
                case 205:
                    seed = 196;
                    break;
                case 206:
                    seed = 57;
                    break;
                case 207:
                    seed = 220;
                    break;
                case 208:
                    seed = 41;
                    break;
                case 209:
                    seed = 47;
                    break;
                case 210:
                    seed = 85;
                    break;
                case 211:
                    seed = 130;
                    break;
                case 212:
                    seed = 113;
                    break;
                case 213:
                    seed = 143;
                    break;
                case 214:
                    seed = 52;
                    break;
                case 215:
                    seed = 189;
                    break;
                case 216:
                    seed = 73;
                    break;
                case 217:
                    seed = 207;
                    break;
                case 218:
                    seed = 144;
                    break;
                case 219:
                    seed = 149;
                    break;
                case 220:
                    seed = 116;
                    break;
                case 221:
                    seed = 147;
                    break;
                case 222:
                    seed = 148;
                    break;
                case 223:
                    seed = 66;
                    break;
                case 224:
                    seed = 251;
                    break;
                case 225:
                    seed = 3;
                    break;
                case 226:
                    seed = 241;
                    break;
                case 227:
                    seed = 158;
                    break;
                case 228:
                    seed = 96;
                    break;
                case 229:
                    seed = 31;
                    break;
                case 230:
                    seed = 235;
                    break;
                case 231:
                    seed = 91;
                    break;
                case 232:
                    seed = 5;
                    break;
                case 233:
                    seed = 39;
                    break;
                case 234:
                    seed = 123;
                    break;
                case 235:
                    seed = 178;
                    break;
                case 236:
                    seed = 203;
                    break;
                case 237:
                    seed = 18;
                    break;
                case 238:
                    seed = 20;
                    break;
                case 239:
                    seed = 92;
                    break;
                case 240:
                    seed = 69;
                    break;
                case 241:
                    seed = 159;
                    break;
                case 242:
                    seed = 50;
                    break;
                case 243:
                    seed = 55;
                    break;
                case 244:
                    seed = 249;
                    break;
                case 245:
                    seed = 228;
                    break;
                case 246:
                    seed = 210;
                    break;
                case 247:
                    seed = 208;
                    break;
                case 248:
                    seed = 101;
                    break;
                case 249:
                    seed = 46;
                    break;
                case 250:
                    seed = 98;
                    break;
                case 251:
                    seed = 174;
                    break;
                case 252:
                    seed = 67;
                    break;
                case 253:
                    seed = 99;
                    break;
                case 254:
                    seed = 6;
                    break;
                default:
                    seed = 151;
                    break;
            }

            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }

            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }

            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }

            decodedStrings[slot] = new String(chars).intern();
        }

        return decodedStrings[slot];
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
