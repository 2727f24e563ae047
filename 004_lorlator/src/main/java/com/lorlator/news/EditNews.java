/*
 * Builds the news-article edit page. `execute` either hands off to a redirect found by
 * `NewsEditContext`, or loads an existing article or prepares a new one, which may be copied from
 * a related article. It then checks news-category permission, fills a default sender and expiry,
 * and works out the test flags through `NewsFlagsState`. Finally it passes all of this to a
 * `NewsEditView` set on the transaction context. The private helpers build script text, an info
 * box, query-driven text and poll rows. Most string constants come from `decryptString`, which
 * reads a static table that the static initializer fills before any call.
 */
package com.lorlator.news;

import com.lorlator.request.NewsPublishRequest;
import com.lorlator.appl.article.Article;
import com.lorlator.appl.article.ArticleType;
import com.lorlator.appl.article.DisplayStatus;
import com.lorlator.appl.article.RecordStatus;
import com.lorlator.appl.assessment.GradeType;
import com.lorlator.appl.language.LanguageResolver2;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.permission.MissingPermissionException;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.category.NewsCategoryDao;
import com.lorlator.dao.appl.signoff.SequenceCounter;
import com.lorlator.objects.ObjectType;
import com.lorlator.exception.AppException;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.QueryStrings;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.BooleanText;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.DocumentRenderer;
import com.lorlator.util.record.PermissionRecord;
import com.lorlator.view.language.LabelMapper;
import com.lorlator.view.form.PageFormatter;
import com.lorlator.view.ViewContext;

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
import org.apache.ecs.html.Div;
import org.apache.ecs.html.P;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

/**
 * Holds no instance fields, so all shared state is the two static string arrays. `this` is passed
 * into `NewsFlagsState` and `NewsEditView`.
 */
public final class EditNews implements Transaction {
  /**
   * Set once at class load from the decoded table. `execute` reads the same parameter by calling
   * `decryptString` with the same key pair (-6031, -27652) directly.
   */
  static final String ARTICLE_ID_PARAM;
  /**
   * Decoded from the key pair (-6043, -1607), which `execute` also uses directly to read the
   * related-article id.
   */
  static final String RELATED_ID_PARAM;
  /**
   * Decoded from the key pair (-6022, 19709), which `execute` also uses directly to read the
   * requested article type.
   */
  static final String ARTICLE_TYPE_PARAM;
  /**
   * Holds the 58 packed entries produced by the static initializer. `decryptString` maps its key
   * argument to an index here.
   */
  private static final String[] ENCODED_STRINGS;
  /**
   * Caches decoded strings by the same index. Each slot stays null until its first `decryptString`
   * call, so each entry is decoded at most once.
   */
  private static final String[] DECODED_STRINGS;

  // Unpacks the string table: two packed blocks of length-prefixed parts,
  // each part xor-masked with a block key and a 7-step pattern.
  static {
    // `count` is the next free slot, and entries from both blocks go into this one array in order.
    String[] table = new String[58];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // `partLength` holds the length of the part about to be read. It starts as the char ':' (value
    // 58) and is later replaced by the length char stored before each following part.
    char partLength = ':';
    // `pos` starts at -1 so the increment at the top of the loop lands on the first char of a
    // part. Later, `pos` sits on a length char and the same increment steps over it.
    int pos = -1;
    int blockKey = 175;
    boolean secondBlock = false;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + partLength).toCharArray();
      int j = 0;
      do {
        int mask;
        // The mask cycles through seven values by position in the part, and each char is xored
        // with `blockKey ^ mask`. In the first block at position 0 this gives 175 ^ 185 = 22.
        switch (j % 7) {
          case 0: mask = 185; break;
          case 1: mask = 192; break;
          case 2: mask = 120; break;
          case 3: mask = 236; break;
          case 4: mask = 211; break;
          case 5: mask = 72; break;
          default: mask = 20; break;
        }
        chars[j] = (char) (chars[j] ^ (blockKey ^ mask));
        j++;
      } while (j < chars.length);
      // Interning makes equal decoded text share one String instance.
      table[count++] = new String(chars).intern();
      // After a part, `pos` jumps to the char that holds the next part's length. If that index is
      // still inside the block, the loop reads the next part.
      if ((pos += partLength) < packedLength) {
        partLength = packed.charAt(pos);
        continue;
      }
      // The loop stops only after the second block is used up. The first time through, it resets
      // the reader state and switches the block key to 136.
      if (secondBlock) {
        break;
      }
      packed = "";
      packedLength = "".length();
      partLength = ':';
      pos = -1;
      blockKey = 136;
      secondBlock = true;
    }
    // Both arrays must be assigned before the three `decryptString` calls below, since
    // `decryptString` reads `ENCODED_STRINGS` and writes `DECODED_STRINGS`.
    ENCODED_STRINGS = table;
    DECODED_STRINGS = new String[58];
    ARTICLE_ID_PARAM = decryptString(-6031, -27652);
    RELATED_ID_PARAM = decryptString(-6043, -1607);
    ARTICLE_TYPE_PARAM = decryptString(-6022, 19709);
  }

  /**
   * Appends one script block to the page buffer: fixed lines, then two passes over the same eight
   * settings toggles, each closed by the same fragment. If `flag` is set, a localized message is
   * added at the end. Output order follows the order of the appends.
   */
  private static void writePageScripts(ViewContext pageContext, boolean flag) {
    try {
      StringBuilder stringbuilder = pageContext.getPageBuffer();
      ContextManager contextmanager = pageContext.getContextManager();
      HtmlWriter.openScript(stringbuilder);
      stringbuilder.append(decryptString(-6048, 14231)).append("\n");
      stringbuilder.append(decryptString(-6067, -16195)).append("\n");
      stringbuilder.append(decryptString(-6069, -2134)).append("\n");
      stringbuilder.append(decryptString(-6036, -6565)).append("\n");
      stringbuilder.append(decryptString(-6070, -9889)).append("\n");
      stringbuilder.append(decryptString(-6049, 21889)).append("\n");
      stringbuilder.append(decryptString(-6060, 16715)).append("\n");
      stringbuilder.append(decryptString(-6017, -14198)).append("\n");
      // The settings and resource lookups can throw `AppException`. `wrapException` returns it
      // unchanged, and the outer catch then rethrows every throwable unchecked.
      try {
        if (contextmanager.getSettings().firstScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6056, 19322));
        if (contextmanager.getSettings().secondScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6037, 19646));
        if (contextmanager.getSettings().thirdScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6051, -25238));
        if (contextmanager.getSettings().fourthScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6068, -18596));
        if (contextmanager.getSettings().fifthScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6058, -3031));
        if (contextmanager.getSettings().sixthScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6047, -11750));
        if (contextmanager.getSettings().seventhScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6063, -16606));
        if (contextmanager.getSettings().eighthScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6033, 31295));
        // The fragment decoded from (-6040, 5242) closes the first toggle pass; the same call
        // closes the second pass further down.
        stringbuilder.append(decryptString(-6040, 5242)).append("\n");
        stringbuilder.append(decryptString(-6041, -23846));
        stringbuilder.append(decryptString(-6055, -26529)).append("\n");
        stringbuilder.append(decryptString(-6071, 6624));
        stringbuilder.append(decryptString(-6057, -23841));
        stringbuilder.append(decryptString(-6061, -11934));
        // The second pass checks the toggles in the same order as the first but appends different
        // fragments. A toggle that is off adds nothing to either pass.
        if (contextmanager.getSettings().firstScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6074, -16636));
        if (contextmanager.getSettings().secondScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6062, -12998));
        if (contextmanager.getSettings().thirdScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6077, -28664));
        if (contextmanager.getSettings().fourthScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6032, -15721));
        if (contextmanager.getSettings().fifthScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6075, -31901));
        if (contextmanager.getSettings().sixthScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6044, 24575));
        if (contextmanager.getSettings().seventhScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6020, 25837));
        if (contextmanager.getSettings().eighthScriptToggle.isEnabled())
          stringbuilder.append(decryptString(-6072, -21478));
        stringbuilder.append(decryptString(-6040, 5242)).append("\n");
        stringbuilder.append("").append("\n");
        stringbuilder.append(decryptString(-6076, -10128));
        stringbuilder.append(decryptString(-6035, -27258));
        if (flag) {
          // The resource text is escaped for ECMAScript so that quotes or backslashes in a
          // translation cannot end the surrounding script string early.
          stringbuilder.append(decryptString(-6078, 19852) + 
              StringEscapeUtils.escapeEcmaScript(
                  pageContext.getResourceString(decryptString(-6024, 14946)))
              + decryptString(-6039, -795));
        }
      } catch (AppException appexception) {
        throw wrapException(appexception);
      }

      // These closing fragments sit after the inner try, so they are written only when no lookup
      // above has thrown.
      stringbuilder.append(decryptString(-6052, -5214));
      stringbuilder.append(decryptString(-6038, -7814));
      HtmlWriter.closeScript(stringbuilder);
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }
  /**
   * Reads the request parameters, resolves the article, checks permission, computes flags and
   * labels, and ends by setting a `NewsEditView` on `txContext`. It writes no output itself. Any
   * exception, checked or not, leaves through `rethrowUnchecked`.
   */
  @Override
  public final void execute(TransactionContext txContext)
  throws SQLException {
    try {
      // When a redirect is found it runs and the method returns early, before any article is
      // loaded or any view is set.
      NewsEditContext context = new NewsEditContext(txContext);
      NewsEditRedirect redirect = context.findRedirect();
      if(redirect != null) {
        redirect.perform(context);
        return;
      }
      UserSession userSession = txContext.getUserSession();
      ContextManager contextManager = txContext.getContextManager();
      StringBuilder stringbuilder = new StringBuilder(100);
      // True when the organization option keys for the assigned user do not contain the decoded
      // key. The value is only passed on to the view.
      boolean flagBuildFromScratch = !Organization2.getOptionKeys(
          contextManager, txContext.getConnection(),
          (User)txContext.assignment().orNull())
          .contains(decryptString(-6053, -25518));
      // These thirteen lists and the twenty-five builders (including the one above) start empty
      // and are all handed to `NewsEditView`. This method never fills them.
      ArrayList arraylist = new ArrayList();
      ArrayList arraylist1 = new ArrayList();
      ArrayList arraylist2 = new ArrayList();
      ArrayList arraylist3 = new ArrayList();
      ArrayList arraylist4 = new ArrayList();
      ArrayList arraylist5 = new ArrayList();
      ArrayList arraylist6 = new ArrayList();
      ArrayList arraylist7 = new ArrayList();
      ArrayList arraylist8 = new ArrayList();
      ArrayList arraylist9 = new ArrayList();
      ArrayList arraylist10 = new ArrayList();
      ArrayList arraylist11 = new ArrayList();
      ArrayList arraylist12 = new ArrayList();
      // `s` is the article id. It is the lookup key when editing and becomes the new article's id
      // when creating, with a decoded default when the parameter is absent.
      String s = txContext.getStringParameter(
          decryptString(-6046, -31245),
          decryptString(-6064, 3057));
      StringBuilder stringbuilder1 = new StringBuilder(100);
      StringBuilder stringbuilder2 = new StringBuilder(100);
      StringBuilder stringbuilder3 = new StringBuilder(100);
      StringBuilder stringbuilder4 = new StringBuilder(100);
      StringBuilder stringbuilder5 = new StringBuilder(100);
      StringBuilder stringbuilder6 = new StringBuilder(100);
      StringBuilder stringbuilder7 = new StringBuilder(100);
      StringBuilder stringbuilder8 = new StringBuilder(100);
      StringBuilder stringbuilder9 = new StringBuilder(100);
      StringBuilder stringbuilder10 = new StringBuilder(100);
      StringBuilder stringbuilder11 = new StringBuilder(100);
      StringBuilder stringbuilder12 = new StringBuilder(100);
      StringBuilder stringbuilder13 = new StringBuilder(100);
      StringBuilder stringbuilder14 = new StringBuilder(100);
      StringBuilder stringbuilder15 = new StringBuilder(100);
      StringBuilder stringbuilder16 = new StringBuilder(100);
      StringBuilder stringbuilder17 = new StringBuilder(100);
      StringBuilder stringbuilder18 = new StringBuilder(100);
      StringBuilder stringbuilder19 = new StringBuilder(100);
      StringBuilder stringbuilder20 = new StringBuilder(100);
      StringBuilder stringbuilder21 = new StringBuilder(100);
      StringBuilder stringbuilder22 = new StringBuilder(100);
      StringBuilder stringbuilder23 = new StringBuilder(100);
      StringBuilder stringbuilder24 = new StringBuilder(100);
      Connection connection = txContext.getConnection();
      DocumentRenderer obj = null;
      if(contextManager.getSettings().documentRendererToggle().isEnabled())
        obj = new DocumentRenderer();
      // Any non-empty value for this parameter selects the creation branch. An absent or empty
      // value means an existing article is loaded by `s`.
      boolean creatingArticle = !"".equals(
          txContext.getStringParameter(decryptString(-6031, -27652), ""));
      String relatedId = txContext.getStringParameter(
          decryptString(-6043, -1607), "");
      String articleType = txContext.getStringParameter(
          decryptString(-6022, 19709), "");
      Article article;
      // Edit branch: a missing article raises `AppException`. Otherwise its language map is loaded
      // and a `PermissionRecord` with the article id and title is stored in the session under the
      // same decoded key used to create it.
      if(!creatingArticle) {
        article = contextManager.getServices().getArticleService().findArticle(connection, s);
        if(article == null)
          throw new AppException();
        article.getArticleData().loadLangMap(connection, contextManager.getServices());
        PermissionRecord induceperm
            = new PermissionRecord(decryptString(-6034, -17546));
        induceperm.setObjectId(s);
        induceperm.setTitle(
            article.getArticleData().getTitle());
        induceperm.setObjectType(ObjectType.NEWS);
        txContext.getUserSession().putRecord(
            decryptString(-6034, -17546)
            , induceperm);
      } else {
        // Create branch, which sets the type in priority order. A related id copies the source
        // data and forces the newsletter type with do-not-auto-show. Otherwise a newsletter is
        // made if requested, a promotion only if requested and the license enables promotions, and
        // news in every other case. A promotion request under a license without promotions
        // therefore yields a news article.
        article = new Article();
        article.setArticleId(s);
        if(!Validate.isBlank(relatedId)) {
          Article sourceArticle = contextManager.getServices().getArticleService()
              .findArticle(connection, relatedId);
          if(sourceArticle == null)
            throw new AppException();
          // The new article takes the data returned by the source's `newCopy()`, and its type and
          // display status are set on that returned object.
          article.setArticleData(sourceArticle.getArticleData()
              .newCopy());
          article.getArticleData().setArticleType(
              ArticleType.NEWSLETTER.getCode());
          article.getArticleData().setDisplayStatus(
              DisplayStatus.DO_NOT_AUTOMATICALLY_SHOW);
        } else if(ArticleType.NEWSLETTER.getCode().equals(articleType)) {
          article.getArticleData().setArticleType(
              ArticleType.NEWSLETTER.getCode());
        } else if(contextManager.getLicense().getModules().isPromotionEnabled()
            && ArticleType.PROMOTION.getCode().equals(articleType)) {
          article.getArticleData().setArticleType(
              ArticleType.PROMOTION.getCode());
        } else {
          article.getArticleData().setArticleType(
              ArticleType.NEWS.getCode());
        }
      }

      // `addedItems` keeps only the categories the permission filter passes as accessible for news
      // categories. It is also given to the page formatter.
      List categories = (new NewsCategoryDao(connection)).findAll();
      List addedItems = context.getPermissionFilter()
          .filter(categories, RecordStatus.ACCESSIBLE,
              ObjectType.NEWS_CATEGORY);
      // The check runs only when at least one category exists. A brand-new article that is not a
      // copy needs at least one accessible category. Edited or copied articles need their own
      // category id permitted, and failure throws `MissingPermissionException` with the user id
      // and that category id.
      if(!categories.isEmpty()) {
        boolean permitted;
        if(creatingArticle && Validate.isBlank(relatedId))
          permitted = !addedItems.isEmpty();
        else
          permitted = txContext.getPermittedObjectPool().isPermitted(
              ObjectType.NEWS_CATEGORY,
              String.valueOf(
                  article.getArticleData().getNewsCatId()));
        if(!permitted) {
          String s2 = txContext.getUserSession().getUserId().orNull();
          throw new MissingPermissionException(s2, ObjectType.NEWS_CATEGORY.getCode(),
              String.valueOf(article.getArticleData().getNewsCatId()));
        }
      }
      // Defaults fill only blank or null values: the sender becomes the session user. The expiry
      // adds 2,592,000,000 ms to now, which is 30 × 86,400,000 ms.
      if(Validate.isBlank(article.getArticleData().getFromUserId()))
        article.getArticleData().setFromUserId(txContext.getUserSession().getUserId().orNull());
      // defaults to 30 days from now
      if(article.getArticleData().getExpireDate() == null)
        article.getArticleData().setExpireDate(
            new Timestamp(System.currentTimeMillis() + 2592000000L));
      // Test flags: with no test id, tests are offered when at least one exists. With a test id
      // whose type is not found, the id is cleared, availability again depends on the test count,
      // and the missing flag is set only when editing. A found non-survey test, or a poll whose
      // survey is not editable, makes the test read-only.
      SequenceCounter sequencecounter = new SequenceCounter(connection);
      NewsFlagsState newsflags = new NewsFlagsState(this);
      if(Validate.isBlank(article.getArticleData().getTestId()))
        NewsFlagsState.setTestAvailable(newsflags,
            sequencecounter.countTests() > 0);
      else {
        NewsFlagsState.setTestAvailable(newsflags, true);
        GradeType gradetypes = sequencecounter.findTestType(
            article.getArticleData().getTestId());
        if(gradetypes == null) {
          if(!creatingArticle)
            NewsFlagsState.setTestMissing(newsflags, true);
          article.getArticleData().setTestId("");
          NewsFlagsState.setTestAvailable(newsflags,
              sequencecounter.countTests() > 0);
        } else if(gradetypes != GradeType.SURVEY)
          NewsFlagsState.setTestReadOnly(newsflags, true);
        else if(article.getArticleData().isPoll()
            && !sequencecounter.isEditable(article.getArticleData().getTestId()))
          NewsFlagsState.setTestReadOnly(newsflags, true);
      }
      // The promotion check looks at both the requested type and the article's stored type. When
      // the license enables promotions, a promotion clears all three test flags, overriding the
      // results above.
      if(contextManager.getLicense().getModules().isPromotionEnabled()
          && (ArticleType.PROMOTION.getCode().equals(articleType)
          || ArticleType.PROMOTION.getCode().equals(
          article.getArticleData().getArticleType()))) {
        NewsFlagsState.setTestAvailable(newsflags, false);
        NewsFlagsState.setTestMissing(newsflags, false);
        NewsFlagsState.setTestReadOnly(newsflags, false);
      }
      // Languages permitted to the user are mapped against the article's language bundles, then a
      // label for the primary bundle locale is added.
      Collection labels
          = LabelMapper
          .mapLabels(new LanguageResolver2(connection)
              .getLanguages(txContext.getPermittedObjectPool(), true),
          article.getArticleData()
          .getLanguageBundles());
      labels.add(LanguageResolver2.toLabel(
          article.getArticleData().getPrimaryBundleLocale()));
      // The flags are read here, after the promotion override, so the formatter sees the final
      // values.
      PageFormatter formatter  = new PageFormatter(
          article, creatingArticle, NewsFlagsState.isTestAvailable(newsflags),
          NewsFlagsState.isTestMissing(newsflags),
          NewsFlagsState.isTestReadOnly(newsflags),
          addedItems, labels);

      // The same renderer goes to both the formatter and the view. It stays null unless the
      // document-renderer toggle is enabled.
      formatter.setRenderer(obj);
      // Arguments are positional, and several same-typed lists and builders are interleaved. Any
      // reorder here must match the constructor exactly or data ends up in the wrong field without
      // a compile error.
      NewsEditView view = new NewsEditView(this, flagBuildFromScratch,
          txContext, article, userSession, formatter, relatedId, connection, s,
          arraylist3, stringbuilder19, arraylist2, stringbuilder17, arraylist4, stringbuilder1,
          arraylist5, stringbuilder3, arraylist6, stringbuilder5, arraylist7, stringbuilder7,
          arraylist8, stringbuilder9, arraylist9, stringbuilder11, arraylist10,
          stringbuilder13, arraylist11, stringbuilder15, arraylist12, stringbuilder21,
          arraylist, stringbuilder23, arraylist1, stringbuilder20, stringbuilder18,
          contextManager, stringbuilder2, stringbuilder4, stringbuilder6, stringbuilder8,
          stringbuilder10, stringbuilder12, stringbuilder14, stringbuilder16, stringbuilder24,
          stringbuilder22, stringbuilder, creatingArticle);
      view.setRenderer(obj);
      txContext.setView(view);
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * Returns a box with a decoded id and inline style. Its title and single paragraph come from the
   * bundle, whose `getString` throws `MissingResourceException` when a key is absent.
   */
  private Div buildInfoDiv(ResourceBundle resourcebundle) {
    Div div = new Div();
    div.setID(decryptString(-6023, 17275));
    div.setStyle(decryptString(-6018, -7883));
    div.setTitle(
        resourcebundle.getString(decryptString(-6079, 4496)));
    div.addElement(new P(
        resourcebundle.getString(decryptString(-6021, 29033))));
    return div;
  }
  /**
   * Appends the IN-list built from `list` to the SQL prefix `s`, runs it with a listener writing
   * into `stringbuilder1`, then drops the last char of both builders. Both builders must be
   * non-empty by then, or `deleteCharAt(-1)` throws `StringIndexOutOfBoundsException`.
   */
  private static final void appendNewsQuery(Connection connection,
      String s, StringBuilder stringbuilder, List<String> list,
      StringBuilder stringbuilder1) {
    StringBuilder stringbuilder2 = new StringBuilder(200);
    stringbuilder2.append(s);
    stringbuilder2.append(QueryStrings.toInList(list));
    stringbuilder2.append(
        "");
    QueryRunner.query(decryptString(-6045, 30591), connection,
        stringbuilder2.toString(), new NewsBuildListener(
            stringbuilder1));
    stringbuilder
        .deleteCharAt(stringbuilder.length() - 1);
    stringbuilder1
        .deleteCharAt(stringbuilder1.length() - 1);
  }
  /**
   * Stores a multi-select `NewsPublishRequest` for `id` in the session, then adds a table row. The
   * row holds a bold link whose click handler opens a URL built from the base URL, `id` and a
   * fresh token, beside a read-only 5-row, 43-column text area showing `stringbuilder`.
   */
  private static final void addPollRow(int i,
      TransactionContext txContext, Table table,
      int id, List<String> list, StringBuilder stringbuilder,
      String s, String s1, String s2) {
    NewsPublishRequest newsrequest = new NewsPublishRequest(id);
    // `BooleanText.nextToken()` is called once per row, so each generated URL carries its own
    // token after the id.
    String s3 = decryptString(-6054, -13213) + id + decryptString(-6019, 19798)
        + BooleanText.nextToken();
    newsrequest.setTarget(decryptString(-6065, -5488));
    newsrequest.setTitle(s1);
    newsrequest.setFieldName(s2);
    newsrequest.setObjectType(i);
    newsrequest.setMultiSelect(true);
    newsrequest.setSelectedIds(list);
    // The request is stored under the same `id` that is embedded in the URL, which ties the opened
    // page to this stored request.
    txContext.getUserSession().storeRequest(newsrequest, id);
    StringBuilder stringbuilder1 = new StringBuilder(100);
    stringbuilder1.append(txContext.getBaseUrl()).append(s3);
    A a1 = new A();
    a1.setHref(decryptString(-6066, 32379));
    a1.setOnClick(decryptString(-6059, -16248)  +
        stringbuilder1.toString() + decryptString(-6042, 32257));
    a1.setTagText(s);
    TextArea textarea = FormFields
        .textArea(s2, stringbuilder.toString(),
            5, 43, s).build();
    textarea.setReadOnly(true);
    table.addElement((new TR()).
        addElement((new TD(new org
            .apache.ecs.html.B(a1))))
        .addElement(new TD(textarea)));
  }

  /**
   * Writes each element followed by a newline, so ["a", "b"] appends "a\nb\n". A null list appends
   * nothing. The append sits in the loop's update clause and runs after each assignment.
   */
  private static final void appendLines(List<String> list, StringBuilder stringbuilder) {
    if(list != null) {
      String s;
      for(Iterator iterator = list.iterator();
          iterator.hasNext(); stringbuilder.append(s).append('\n'))
        s = (String)iterator.next();
    }
  }
  /**
   * Returns its argument unchanged, so `throw wrapException(e)` rethrows the same exception
   * object.
   */
  private static Exception wrapException(Exception exception) {
    return exception;
  }

  /**
   * Maps `key` to a table slot, decodes that entry on first use and returns the cached interned
   * string afterwards. For example, key -6031 (0xFFFFE871) xor 0xFFFFE848 gives 0x39, which is
   * slot 57, the last of the 58 entries.
   */
  private static String decryptString(int key, int salt) {
    int slot = (key ^ 0xffffe848) & 0xffff;
    if (DECODED_STRINGS[slot] == null) {
      char[] chars = ENCODED_STRINGS[slot].toCharArray();
      int baseKey;
      // The low byte of the entry's first char picks a base key through this 256-way substitution.
      // Cases cover 0 to 254, and 255 falls to the default.
      switch (chars[0] & 0xff) {
        case 0: baseKey = 31; break;
        case 1: baseKey = 254; break;
        case 2: baseKey = 252; break;
        case 3: baseKey = 37; break;
        case 4: baseKey = 49; break;
        case 5: baseKey = 219; break;
        case 6: baseKey = 0; break;
        case 7: baseKey = 166; break;
        case 8: baseKey = 168; break;
        case 9: baseKey = 138; break;
        case 10: baseKey = 67; break;
        case 11: baseKey = 216; break;
        case 12: baseKey = 206; break;
        case 13: baseKey = 173; break;
        case 14: baseKey = 104; break;
        case 15: baseKey = 43; break;
        case 16: baseKey = 185; break;
        case 17: baseKey = 46; break;
        case 18: baseKey = 227; break;
        case 19: baseKey = 143; break;
        case 20: baseKey = 150; break;
        case 21: baseKey = 2; break;
        case 22: baseKey = 64; break;
        case 23: baseKey = 70; break;
        case 24: baseKey = 35; break;
        case 25: baseKey = 236; break;
        case 26: baseKey = 149; break;
        case 27: baseKey = 249; break;
        case 28: baseKey = 231; break;
        case 29: baseKey = 89; break;
        case 30: baseKey = 113; break;
        case 31: baseKey = 59; break;
        case 32: baseKey = 146; break;
        case 33: baseKey = 165; break;
        case 34: baseKey = 177; break;
        case 35: baseKey = 95; break;
        case 36: baseKey = 238; break;
        case 37: baseKey = 68; break;
        case 38: baseKey = 134; break;
        case 39: baseKey = 154; break;
        case 40: baseKey = 141; break;
        case 41: baseKey = 94; break;
        case 42: baseKey = 152; break;
        case 43: baseKey = 217; break;
        case 44: baseKey = 229; break;
        case 45: baseKey = 27; break;
        case 46: baseKey = 81; break;
        case 47: baseKey = 48; break;
        case 48: baseKey = 122; break;
        case 49: baseKey = 232; break;
        case 50: baseKey = 176; break;
        case 51: baseKey = 65; break;
        case 52: baseKey = 159; break;
        case 53: baseKey = 85; break;
        case 54: baseKey = 100; break;
        case 55: baseKey = 8; break;
        case 56: baseKey = 209; break;
        case 57: baseKey = 142; break;
        case 58: baseKey = 200; break;
        case 59: baseKey = 161; break;
        case 60: baseKey = 121; break;
        case 61: baseKey = 25; break;
        case 62: baseKey = 80; break;
        case 63: baseKey = 124; break;
        case 64: baseKey = 222; break;
        case 65: baseKey = 18; break;
        case 66: baseKey = 198; break;
        case 67: baseKey = 82; break;
        case 68: baseKey = 93; break;
        case 69: baseKey = 84; break;
        case 70: baseKey = 32; break;
        case 71: baseKey = 36; break;
        case 72: baseKey = 71; break;
        case 73: baseKey = 246; break;
        case 74: baseKey = 245; break;
        case 75: baseKey = 41; break;
        case 76: baseKey = 110; break;
        case 77: baseKey = 235; break;
        case 78: baseKey = 201; break;
        case 79: baseKey = 107; break;
        case 80: baseKey = 131; break;
        case 81: baseKey = 171; break;
        case 82: baseKey = 99; break;
        case 83: baseKey = 23; break;
        case 84: baseKey = 248; break;
        case 85: baseKey = 17; break;
        case 86: baseKey = 117; break;
        case 87: baseKey = 197; break;
        case 88: baseKey = 24; break;
        case 89: baseKey = 147; break;
        case 90: baseKey = 96; break;
        case 91: baseKey = 101; break;
        case 92: baseKey = 218; break;
        case 93: baseKey = 9; break;
        case 94: baseKey = 83; break;
        case 95: baseKey = 155; break;
        case 96: baseKey = 205; break;
        case 97: baseKey = 76; break;
        case 98: baseKey = 11; break;
        case 99: baseKey = 247; break;
        case 100: baseKey = 61; break;
        case 101: baseKey = 210; break;
        case 102: baseKey = 167; break;
        case 103: baseKey = 193; break;
        case 104: baseKey = 123; break;
        case 105: baseKey = 244; break;
        case 106: baseKey = 157; break;
        case 107: baseKey = 77; break;
        case 108: baseKey = 118; break;
        case 109: baseKey = 178; break;
        case 110: baseKey = 211; break;
        case 111: baseKey = 242; break;
        case 112: baseKey = 255; break;
        case 113: baseKey = 162; break;
        case 114: baseKey = 163; break;
        case 115: baseKey = 153; break;
        case 116: baseKey = 184; break;
        case 117: baseKey = 97; break;
        case 118: baseKey = 33; break;
        case 119: baseKey = 105; break;
        case 120: baseKey = 186; break;
        case 121: baseKey = 63; break;
        case 122: baseKey = 98; break;
        case 123: baseKey = 22; break;
        case 124: baseKey = 51; break;
        case 125: baseKey = 91; break;
        case 126: baseKey = 30; break;
        case 127: baseKey = 102; break;
        case 128: baseKey = 130; break;
        case 129: baseKey = 194; break;
        case 130: baseKey = 129; break;
        case 131: baseKey = 7; break;
        case 132: baseKey = 158; break;
        case 133: baseKey = 126; break;
        case 134: baseKey = 137; break;
        case 135: baseKey = 79; break;
        case 136: baseKey = 228; break;
        case 137: baseKey = 115; break;
        case 138: baseKey = 20; break;
        case 139: baseKey = 170; break;
        case 140: baseKey = 86; break;
        case 141: baseKey = 16; break;
        case 142: baseKey = 207; break;
        case 143: baseKey = 175; break;
        case 144: baseKey = 114; break;
        case 145: baseKey = 151; break;
        case 146: baseKey = 58; break;
        case 147: baseKey = 169; break;
        case 148: baseKey = 174; break;
        case 149: baseKey = 215; break;
        case 150: baseKey = 109; break;
        case 151: baseKey = 136; break;
        case 152: baseKey = 237; break;
        case 153: baseKey = 21; break;
        case 154: baseKey = 240; break;
        case 155: baseKey = 74; break;
        case 156: baseKey = 183; break;
        case 157: baseKey = 34; break;
        case 158: baseKey = 241; break;
        case 159: baseKey = 119; break;
        case 160: baseKey = 38; break;
        case 161: baseKey = 180; break;
        case 162: baseKey = 108; break;
        case 163: baseKey = 53; break;
        case 164: baseKey = 57; break;
        case 165: baseKey = 195; break;
        case 166: baseKey = 189; break;
        case 167: baseKey = 220; break;
        case 168: baseKey = 204; break;
        case 169: baseKey = 44; break;
        case 170: baseKey = 92; break;
        case 171: baseKey = 1; break;
        case 172: baseKey = 78; break;
        case 173: baseKey = 66; break;
        case 174: baseKey = 140; break;
        case 175: baseKey = 39; break;
        case 176: baseKey = 182; break;
        case 177: baseKey = 191; break;
        case 178: baseKey = 208; break;
        case 179: baseKey = 226; break;
        case 180: baseKey = 181; break;
        case 181: baseKey = 145; break;
        case 182: baseKey = 224; break;
        case 183: baseKey = 13; break;
        case 184: baseKey = 190; break;
        case 185: baseKey = 15; break;
        case 186: baseKey = 52; break;
        case 187: baseKey = 233; break;
        case 188: baseKey = 47; break;
        case 189: baseKey = 26; break;
        case 190: baseKey = 29; break;
        case 191: baseKey = 106; break;
        case 192: baseKey = 45; break;
        case 193: baseKey = 179; break;
        case 194: baseKey = 225; break;
        case 195: baseKey = 10; break;
        case 196: baseKey = 187; break;
        case 197: baseKey = 212; break;
        case 198: baseKey = 116; break;
        case 199: baseKey = 69; break;
        case 200: baseKey = 54; break;
        case 201: baseKey = 243; break;
        case 202: baseKey = 40; break;
        case 203: baseKey = 60; break;
        case 204: baseKey = 103; break;
        case 205: baseKey = 62; break;
        case 206: baseKey = 120; break;
        case 207: baseKey = 251; break;
        case 208: baseKey = 3; break;
        case 209: baseKey = 160; break;
        case 210: baseKey = 214; break;
        case 211: baseKey = 213; break;
        case 212: baseKey = 192; break;
        case 213: baseKey = 202; break;
        case 214: baseKey = 234; break;
        case 215: baseKey = 125; break;
        case 216: baseKey = 6; break;
        case 217: baseKey = 230; break;
        case 218: baseKey = 14; break;
        case 219: baseKey = 199; break;
        case 220: baseKey = 203; break;
        case 221: baseKey = 5; break;
        case 222: baseKey = 188; break;
        case 223: baseKey = 42; break;
        case 224: baseKey = 132; break;
        case 225: baseKey = 156; break;
        case 226: baseKey = 12; break;
        case 227: baseKey = 135; break;
        case 228: baseKey = 133; break;
        case 229: baseKey = 73; break;
        case 230: baseKey = 87; break;
        case 231: baseKey = 253; break;
        case 232: baseKey = 164; break;
        case 233: baseKey = 127; break;
        case 234: baseKey = 90; break;
        case 235: baseKey = 221; break;
        case 236: baseKey = 128; break;
        case 237: baseKey = 55; break;
        case 238: baseKey = 172; break;
        case 239: baseKey = 139; break;
        case 240: baseKey = 56; break;
        case 241: baseKey = 148; break;
        case 242: baseKey = 50; break;
        case 243: baseKey = 196; break;
        case 244: baseKey = 223; break;
        case 245: baseKey = 75; break;
        case 246: baseKey = 239; break;
        case 247: baseKey = 4; break;
        case 248: baseKey = 28; break;
        case 249: baseKey = 72; break;
        case 250: baseKey = 19; break;
        case 251: baseKey = 112; break;
        case 252: baseKey = 144; break;
        case 253: baseKey = 111; break;
        case 254: baseKey = 250; break;
        default: baseKey = 88;
      }
      // Each key is one byte of `salt` minus `baseKey`, wrapped into 0..255. For salt -27652 (low
      // 16 bits 0x93FC) and `baseKey` 31, `keyA` is 252 - 31 = 221 and `keyB` is 147 - 31 = 116.
      int keyA = (salt & 0xff) - baseKey;
      if (keyA < 0) {
        keyA += 256;
      }
      int keyB = ((salt & '\uffff') >>> 8) - baseKey;
      if (keyB < 0) {
        keyB += 256;
      }
      // Even positions use `keyA` and odd positions use `keyB`. After each char, its key is
      // rotated right by 3 within 8 bits and xored with the decoded char, so every char depends on
      // the earlier output of its own stream.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ keyA);
          keyA = ((keyA >>> 3) | (keyA << 5)) ^ chars[i];
          keyA &= 255;
        } else {
          chars[i] = (char) (chars[i] ^ keyB);
          keyB = ((keyB >>> 3) | (keyB << 5)) ^ chars[i];
          keyB &= 255;
        }
      }
      // Caches the result so later calls with the same slot skip the decoding loop and return the
      // identical interned instance.
      DECODED_STRINGS[slot] = new String(chars).intern();
    }
    return DECODED_STRINGS[slot];
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable is thrown as-is. The
    // `RuntimeException` return type lets callers write `throw rethrowUnchecked(t)` so the
    // compiler treats the path as ending.
    throw (T) thrown;
  }

}
