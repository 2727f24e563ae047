/*
 * Builds the edit view for a news article. execute either passes the request to an attribute
 * mapper and stops, or loads or creates the article, checks news-category permission, fills
 * defaults, works out the test and scoring flags and the language bundles, then hands a
 * BodyFormatter and many empty name, id and permission buffers to an ArticleTargetsPage that
 * becomes the view. The static helpers here are reached by that page through the package-level
 * delegate methods near the end. Every literal goes through decodeString, which reads the table
 * the static initializer fills and caches each result, so that initializer must finish before any
 * other code here runs.
 */
package com.lorlator.news.editing;

import com.lorlator.config.SessionOptions;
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
import com.lorlator.objects.ObjectType;
import com.lorlator.database.QueryExecutor;
import com.lorlator.exception.AccessException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.SqlUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.DateFilter;
import com.lorlator.util.catalog.CatalogItemUpdate;
import com.lorlator.view.bundle.BundleMapper;
import com.lorlator.view.article.BodyFormatter;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.LabelledTextArea;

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

/**
 * Keeps no instance fields, so one instance can serve every request; the instance itself is passed
 * to TaskSource and ArticleTargetsPage, which can call back through buildDivFor.
 */
public final class EditNews implements Transaction
{
	static final String copyFromParam;
	/**
	 * Read in execute as the id of the article whose data is copied into a new newsletter; an
	 * empty value means no source article.
	 */
	static final String copyArticleIdParam;
	/**
	 * Assigned in the static block like the other two parameter names; package-visible so the page
	 * classes can read it.
	 */
	static final String sourceParam;

    /**
     * Holds one entry per slot, 58 in all, filled once by the static block; decodeString picks an
     * entry by the slot it derives from its id argument.
     */
    private static final String[] encodedStrings;
    /**
     * Same length as encodedStrings; a slot stays null until decodeString first decodes it, and
     * afterwards it holds the result, which is returned on every later call.
     */
    private static final String[] decodedStrings;

	/**
	 * Splits the packed text into segments, XOR-decodes each and stores it in the next slot. Each
	 * segment is preceded by one char whose value is the segment's length, so lengths and text are
	 * interleaved in one string.
	 */
	static
	{
		// count is the next free slot; the two packed passes together must yield exactly as many
		// segments as this array holds.
		String[] strings = new String[58];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The length is kept as a char because later lengths are read straight from the packed
		// text with charAt; substring widens it to int.
		char segmentLength = ':';
		// Starts at -1 because each pass first increments position, which also steps over the
		// length char that precedes every later segment.
		int position = -1;
		int key = 169;
		// Two packed strings are processed in turn, the second with its own first length and key;
		// this flag makes the loop stop after the second one runs out.
		boolean secondPart = false;
		while (true) {
			position++;
			String segment = packed.substring(position, position + segmentLength);
			char[] chars = segment.toCharArray();
			// Each char index picks one of seven masks in a repeating cycle, combined with the
			// current key.
			int i = 0;
			// decode the segment in place
			do {
				int mask;
				// Example: index 8 gives 8 % 7 = 1, so mask 178; index 14 gives 0, so mask 128
				// again.
				switch (i % 7) {
					case 0:
						mask = 128;
						break;
					case 1:
						mask = 178;
						break;
					case 2:
						mask = 246;
						break;
					case 3:
						mask = 205;
						break;
					case 4:
						mask = 46;
						break;
					case 5:
						mask = 255;
						break;
					default:
						mask = 156;
						break;
				}
				// XOR with key ^ mask; with key 169 and index 0 the value used is 169 ^ 128 = 41.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			// Interned so that equal decoded values share one String instance.
			strings[count++] = new String(chars).intern();
			// Moves to the char right after the segment, which holds the next segment's length if
			// text remains.
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			// Reached when the current packed string is used up: the first time it switches to the
			// second string, the second time it ends the loop.
			if (secondPart) {
				break;
			}
			// Resets the cursor and key for the second string; position goes back to -1 for the
			// same reason as at the start.
			packed = "";
			packedLength = packed.length();
			segmentLength = '\u0014';
			position = -1;
			key = 247;
			secondPart = true;
		}
		// The arrays must be published before the three decodeString calls below, since
		// decodeString reads both.
		encodedStrings = strings;
		decodedStrings = new String[58];
		sourceParam = decodeString(7900, 6046);
		copyArticleIdParam = decodeString(7932, -19302);
		copyFromParam = decodeString(7890, 25642);
	}

	/**
	 * Writes the editor's header block into the page buffer between HtmlBuffer.begin and end:
	 * fixed lines, then two blocks that each add one fragment per enabled header setting, then an
	 * optional message built from a resource string. The same eight settings are tested in the
	 * same order in both blocks, so enabling one setting adds one fragment to each block.
	 */
	private static void writeHeader(ViewContext viewContext, boolean showFckEditorMessage) 
	{
		StringBuilder pageBuffer = viewContext.getPageBuffer();
		ContextManager contextManager = viewContext.getContextManager();

        HtmlBuffer.begin(pageBuffer);
        pageBuffer.append(decodeString(7889, 8612)).append("\n");
        pageBuffer.append(decodeString(7902, -7018)).append("\n");
        pageBuffer.append(decodeString(7892, -25325)).append("\n");
        pageBuffer.append(decodeString(7925, -27881)).append("\n");
        pageBuffer.append(decodeString(7905, 22869)).append("\n");
        pageBuffer.append(decodeString(7935, -27279)).append("\n");
        pageBuffer.append(decodeString(7906, 27699)).append("\n");
        pageBuffer.append(decodeString(7883, 19521)).append("\n");
		// Settings are read again for each test, so both blocks reflect the settings as they are
		// at call time.
		if (contextManager.getSettings().firstHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7909, 25243));
		}
		if (contextManager.getSettings().secondHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7887, -7559));
		}
		if (contextManager.getSettings().thirdHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7930, -22831));
		}
		if (contextManager.getSettings().fourthHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7893, 16136));
		}
		if (contextManager.getSettings().fifthHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7912, -24101));
		}
		if (contextManager.getSettings().sixthHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7872, 17611));
		}
		if (contextManager.getSettings().seventhHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7879, 6336));
		}
		if (contextManager.getSettings().eighthHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7916, 24438));
		}
	    pageBuffer.append(decodeString(7878, 1206)).append("\n");
	    pageBuffer.append(decodeString(7911, -9900));
	    pageBuffer.append(decodeString(7907, 22720)).append("\n");
	    pageBuffer.append(decodeString(7882, -9552));
	    pageBuffer.append(decodeString(7877, -5584));
	    pageBuffer.append(decodeString(7880, -528));
		// Second pass over the same eight settings, each adding a different fragment from the
		// first pass.
		if (contextManager.getSettings().firstHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7899, 24542));
		}
		if (contextManager.getSettings().secondHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7910, -998));
		}
		if (contextManager.getSettings().thirdHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7873, -7447));
		}
		if (contextManager.getSettings().fourthHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7931, 29712));
		}
		if (contextManager.getSettings().fifthHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7885, -24283));
		}
		if (contextManager.getSettings().sixthHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7884, 2561));
		}
		if (contextManager.getSettings().seventhHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7914, -9079));
		}
		if (contextManager.getSettings().eighthHeaderOption.isEnabled())
		{
		    pageBuffer.append(decodeString(7903, 14528));
		}
	    pageBuffer.append(decodeString(7878, 1206)).append("\n");
	    pageBuffer.append("").append("\n");
	    pageBuffer.append(decodeString(7933, 25883));
	    pageBuffer.append(decodeString(7917, 20312));

	    // The flag comes from execute, where it is true when the organization's option list lacks
	    // one particular entry.
	    if (showFckEditorMessage) {
	    	// The resource text is passed through escapeEcmaScript because it is embedded between
	    	// two literal fragments, so quotes or backslashes in a translation are escaped before
	    	// they reach the output.
	    	pageBuffer.append(decodeString(7908, -29432) + 
	    			StringEscapeUtils.escapeEcmaScript(viewContext.getResourceString(decodeString(7876, -24836))) + 
	    			decodeString(7875, -12267));
	    }
	    pageBuffer.append(decodeString(7915, -30348));
	    pageBuffer.append(decodeString(7901, -25247));
	    HtmlBuffer.end(pageBuffer);
	}
	
    @Override
    public final void execute(TransactionContext context) throws SQLException {
        NewsEditContext newsContext = new NewsEditContext(context);
        DynamicAttributeMapper attributeMapper = newsContext.getAttributeMapper();

        // When the context yields a mapper, it does all the work and no article is loaded, no
        // permission checked and no view set by this method.
        if (attributeMapper != null) {
            attributeMapper.apply(newsContext);
            return;
        } 

        UserSession userSession = context.getUserSession();
        ContextManager contextManager = context.getContextManager();

        StringBuilder messageText = new StringBuilder(100);

        // assignment().orNull() lets the option lookup run with a null assignment when the context
        // has none.
        boolean showFckEditorMessage = !Organization2.getOptions(contextManager, context.getConnection(), context.assignment().orNull()).contains(decodeString(7897, -32396));

        // These lists and buffers all start empty and are only handed to the page; this method
        // never fills or reads them.
        List<String> allTileNames = new ArrayList<String>();
		List<String> allSpotNames = new ArrayList<String>();
		List<String> allTickerNames = new ArrayList<String>();
		List<String> allMenuNames = new ArrayList<String>();
		List<String> allExternalNames = new ArrayList<String>();
		List<String> allForumNames = new ArrayList<String>();
		List<String> allCourseNames = new ArrayList<String>();
		List<String> allCourseAdNames = new ArrayList<String>();
		List<String> allAwards1Names = new ArrayList<String>();
		List<String> allAwards2Names = new ArrayList<String>();
		List<String> allTmpNames1 = new ArrayList<String>();
		List<String> allTmpNames2 = new ArrayList<String>();
		List<String> allLabelNames = new ArrayList<String>();

		// The article id is read with a decoded default, so a missing parameter still yields a
		// string.
		String articleId = context.getStringParameter(decodeString(7913, -19470), decodeString(7886, -32321));
		StringBuilder allTileIds = new StringBuilder(100);
        StringBuilder allSpotIds = new StringBuilder(100);
        StringBuilder allTickerIds = new StringBuilder(100);
        StringBuilder allMenuIds = new StringBuilder(100);
        StringBuilder allExternalIds = new StringBuilder(100);
        StringBuilder allCourseIds = new StringBuilder(100);
        StringBuilder allCourseAdIds = new StringBuilder(100);
        StringBuilder allForumIds = new StringBuilder(100);
        StringBuilder allTmpIds1 = new StringBuilder(100);
        StringBuilder allTmpIds2 = new StringBuilder(100);
        StringBuilder allAwards1Ids = new StringBuilder(100);
        StringBuilder allAwards2Ids = new StringBuilder(100);
        StringBuilder allLabelIds = new StringBuilder(100);
        StringBuilder permittedCats = new StringBuilder(100);
        StringBuilder permittedTileTargetGroups = new StringBuilder(100);
        StringBuilder permittedSpotTargetGroups = new StringBuilder(100);
        StringBuilder permittedMenuTargetGroups = new StringBuilder(100);
        StringBuilder permittedExtLinkTargetGroups = new StringBuilder(100);
        StringBuilder permittedCrsNotifTargetGroups = new StringBuilder(100);
        StringBuilder permittedCrsAdTargetGroups = new StringBuilder(100);
        StringBuilder permittedForumTargetGroups = new StringBuilder(100);
        StringBuilder permittedAwardNamesTargetGroups = new StringBuilder(100);
        StringBuilder permittedAwardTargetGroups = new StringBuilder(100);
        StringBuilder permittedLabelTargetGroups = new StringBuilder(100);

        Connection connection = context.getConnection();
        // One DateFilter instance, or null when the setting is off, is given to both the formatter
        // and the page so they filter alike.
        DateFilter dateFilter = contextManager.getSettings().getDateFilterSetting().isEnabled() ? new DateFilter() : null;

		// Any non-empty value of the copy parameter means a new article is being made rather than
		// an existing one edited.
		boolean edittingCopy = !"".equals(context.getStringParameter(decodeString(7890, 25642), ""));
		String newsletterId = context.getStringParameter(copyArticleIdParam, "");
        String sType = context.getStringParameter(decodeString(7934, 10437), "");
        Article article = null;
        // Edit path: the article must exist, else AccessException; its language map is loaded and
        // a CatalogItemUpdate with its id, title and NEWS type is stored in the session under a
        // decoded key.
        if (!edittingCopy)
        {
	        article = contextManager.getApplication().getArticleManager().findArticle(connection, articleId);
	        if (article == null)
	        {
	        	throw new AccessException();
	        }
	        article.getArticleData().loadLangMap(connection, contextManager.getAccessContext());
			CatalogItemUpdate m = new CatalogItemUpdate(decodeString(7888, 32589));
			m.setKey(articleId);
			m.setName(article.getArticleData().getTitle());
			m.setType(ObjectType.NEWS);
			context.getUserSession().putUpdate(decodeString(7888, 32589), m);
        }
        else
        {
        	// Copy path: a new Article that reuses the requested id; its data and type come from
        	// the source article or from the type parameter below.
        	article = new Article();
            article.setArticleId(articleId);
            // With a source id, the source's data is copied, typed as a newsletter and set not to
            // show automatically; a missing source throws AccessException.
            if (!Validate.isBlank(newsletterId))
            {
                Article newsletter = contextManager.getApplication().getArticleManager().findArticle(connection, newsletterId);
                if (newsletter == null)
                {
                	throw new AccessException();
                }
                article.setArticleData(newsletter.getArticleData().newCopy());
                article.getArticleData().setArticleType(ArticleType.NEWSLETTER.getCode());
                article.getArticleData().setDisplayStatus(DisplayStatus.DO_NOT_AUTOMATICALLY_SHOW);
            }
            else if (ArticleType.NEWSLETTER.getCode().equals(sType))
            {
                article.getArticleData().setArticleType(ArticleType.NEWSLETTER.getCode());
            }
            else if (contextManager.getSystem().getFeatures().isPromotionEnabled() && ArticleType.PROMOTION.getCode().equals(sType))
            {
            	article.getArticleData().setArticleType(ArticleType.PROMOTION.getCode());
            } else {
            	article.getArticleData().setArticleType(ArticleType.NEWS.getCode());
            }
        }

        // Verify that the user has access to the article's category; for a new article not copied from another, access to any category is enough
        List newsCatList = new NewsCategoryDao(connection).findAll();
		// Filters all news categories down to those this user may access, keyed by each label's
		// number.
		List allAccessibleCats = newsContext.getPermissionFilter().filter(newsCatList, NumberedLabel.numberFunction, ObjectType.NEWS_CATEGORY);
		// With no categories at all, the check is skipped and anyone reaching this point may edit.
		if (!newsCatList.isEmpty()) // If no news categories are defined, no need to check permissions
		{
	        // A copy with no source article only needs at least one accessible category; every
	        // other case needs permission on the article's own category id. Example: copying from
	        // a newsletter in category 7 requires permission on 7, since the copied data carries
	        // that id.
	        if (edittingCopy && Validate.isBlank(newsletterId) ? !allAccessibleCats.isEmpty() : context.getPermittedObjectPool().isPermitted(ObjectType.NEWS_CATEGORY, String.valueOf(article.getArticleData().getNewsCatId())))
			{
				// User permitted to edit news article
			}
			else
			{
				// Reports the user, the category object type and the article's category id.
				throw new PermissionDeniedException(context.getUserSession().getUserId(), ObjectType.NEWS_CATEGORY.getCode(), String.valueOf(article.getArticleData().getNewsCatId()));
			}
		}
		
		// A blank sender is filled with the current user, so new articles and copies always show
		// an author.
		if (Validate.isBlank(article.getArticleData().getFromUserId()))
		{
			article.getArticleData().setFromUserId(context.getUserSession().getUserId());
		}
		
		// Must be updated to some default
		if (article.getArticleData().getExpireDate() == null)
		{
			// 1000L*60*60*24*30 = 2,592,000,000 ms; the long literals matter because this exceeds
			// the int maximum of 2,147,483,647.
			article.getArticleData().setExpireDate(new Timestamp(System.currentTimeMillis() + 1000L*60L*60L*24L*30L)); // +30 days
		}
		 
        ScoreManager scoreMgr = new ScoreManager(connection);
        TaskSource taskSource = new TaskSource(this);
        
		// Determine which test options are available
        if (Validate.isBlank(article.getArticleData().getTestId()))
        {
        	// With no test attached, scoring is offered only when at least one calculator exists.
        	taskSource.setScoringEnabled(scoreMgr.countCalculators() > 0);
        }
        else
        {
        	taskSource.setScoringEnabled(true);
        	
        	// A null type means the test id points at nothing: the id is cleared and scoring is
        	// re-decided as if no test were attached.
        	ExamType testType = scoreMgr.getTestType(article.getArticleData().getTestId());
        	if (testType == null)
        	{
        		// The attached test no longer exists
        		if (!edittingCopy)
        		{
        			taskSource.setTestMissing(true);
        		}
        		article.getArticleData().setTestId("");
            	taskSource.setScoringEnabled(scoreMgr.countCalculators() > 0);
        	}
        	else if (testType != ExamType.SURVEY)
        	{
        		taskSource.setTestLocked(true);
        	}
        	else if (article.getArticleData().isPoll() && !scoreMgr.isPollTest(article.getArticleData().getTestId()))
        	{
        		taskSource.setTestLocked(true);
        	}
        }

        // With promotions enabled, a promotion by parameter or by stored type clears all three
        // flags, overriding every result above.
        if (contextManager.getSystem().getFeatures().isPromotionEnabled() && (ArticleType.PROMOTION.getCode().equals(sType) || ArticleType.PROMOTION.getCode().equals(article.getArticleData().getArticleType())))
        {
        	// Always disabled for promotions
        	taskSource.setScoringEnabled(false);
        	taskSource.setTestMissing(false);
        	taskSource.setTestLocked(false);
        }
        
        // Get all available language bundles
        Collection allLangBundles = 
        	BundleMapper.merge(new CatalogQuery(connection).getBundles(context.getPermittedObjectPool(), true), article.getArticleData().getLanguageBundles());
		allLangBundles.add(CatalogQuery.getBundle(article.getArticleData().getPrimaryBundleLocale()));

        // The flags are passed as boolean values, so they must be final before this call; later
        // changes to taskSource do not reach the formatter.
        BodyFormatter bodyFormatter = new BodyFormatter(article, edittingCopy, taskSource.isScoringEnabled(), taskSource.isTestMissing(), taskSource.isTestLocked(), allAccessibleCats, allLangBundles);

        // Apply date filter
        bodyFormatter.setDateFilter(dateFilter);
        
        // The arguments are positional and this list interleaves name lists with id and permission
        // buffers, so any change must follow the constructor's parameter order, not the pairing
        // seen here.
        ArticleTargetsPage page = new ArticleTargetsPage(
        		this, showFckEditorMessage, context, article, userSession, bodyFormatter, newsletterId, connection, articleId,
				allMenuNames, permittedCrsNotifTargetGroups,
				allTickerNames, permittedMenuTargetGroups,
				allExternalNames, allTileIds,
				allForumNames, allTickerIds,
				allCourseNames, allExternalIds,
				allCourseAdNames, allCourseAdIds,
				allAwards1Names, allTmpIds1,
				allAwards2Names, allAwards1Ids,
				allTmpNames1, allLabelIds,
				allTmpNames2, permittedTileTargetGroups,
				allLabelNames, permittedForumTargetGroups,
				allTileNames, permittedAwardTargetGroups,
				allSpotNames, permittedCrsAdTargetGroups, permittedExtLinkTargetGroups,
				contextManager,
				allSpotIds,
				allMenuIds,
				allCourseIds,
				allForumIds,
				allTmpIds2,
				allAwards2Ids,
				permittedCats,
				permittedSpotTargetGroups,
				permittedLabelTargetGroups,
				permittedAwardNamesTargetGroups,
				messageText,
				edittingCopy);

        page.setDateFilter(dateFilter);
        
        context.setView(page);
    }
    
    /**
     * Instance method reached through buildDivFor. The div's id and style are fixed literals; its
     * title and paragraph text come from the bundle, and getString throws MissingResourceException
     * when a key is absent.
     */
    private Div buildMessageDiv(ResourceBundle resourceBundle) {
    	Div messageDiv = new Div();
    	messageDiv.setID(decodeString(7891, 10413));
    	messageDiv.setStyle(decodeString(7918, 21028));
    	messageDiv.setTitle(resourceBundle.getString(decodeString(7929, -14848)));
    	messageDiv.addElement(new P(resourceBundle.getString(decodeString(7928, 11024))));
    	
    	return messageDiv;
	}
    
    /**
     * Appends an SQL IN list of attrValueIds to the given query prefix, runs it with a
     * ResultAppender that writes into allPermittedCourseIds, then drops the final character of
     * both buffers. The names buffer is only trimmed here, so the caller must have filled it; if
     * either buffer is empty at that point, deleteCharAt(-1) throws
     * StringIndexOutOfBoundsException.
     */
    private static final void appendMessage(Connection connection, String message, StringBuilder allPermittedCourseNames, List<String> attrValueIds, StringBuilder allPermittedCourseIds) {
        StringBuilder query = new StringBuilder(200);
        query.append(message);
        query.append(SqlUtil.toInList(attrValueIds));
        query.append("");

        // The decoded first argument labels the query for QueryExecutor; the results go only to
        // the ids buffer.
        QueryExecutor.execute(decodeString(7924, 7801), connection, query.toString(), new ResultAppender(allPermittedCourseIds));
		
		// drop the last character of both lists
		allPermittedCourseNames.deleteCharAt(allPermittedCourseNames.length()-1);					
		allPermittedCourseIds.deleteCharAt(allPermittedCourseIds.length()-1);			
	}
    
    /**
     * Adds one table row: a bold link that opens a multi-select chooser, and a read-only text area
     * showing the ids chosen so far. The chooser's settings are stored in the session under the
     * numeric id, and the link's click handler is built from the base URL plus a view key made
     * from that id.
     */
    private final static void addRow(int labelItemType, TransactionContext context, Table valueTable, int id, List<String> selectedTargetGroupIds, StringBuilder allItemIds, String resourceString, String attributeName, String rawElementName) {
    	SessionOptions attributeValueInfo = new SessionOptions(id);
        // The key is literal + id + literal + BooleanStrings.value(), so two rows with different
        // ids get different keys.
        String viewKey = new StringBuilder(100)
        		.append(decodeString(7894, -5565)).append(id).append(decodeString(7896, 6512)).append(BooleanStrings.value()).toString();

		attributeValueInfo.setSource(decodeString(7904, 8993));
		attributeValueInfo.setAttributeName(attributeName);
		attributeValueInfo.setElementName(rawElementName);
		attributeValueInfo.setItemType(labelItemType);
		attributeValueInfo.setMultiSelect(true);
		attributeValueInfo.setSelectedIds(selectedTargetGroupIds);
		// Stored before the link is built, so the entry the link refers to already exists when the
		// page is shown; a second row with the same id would replace it.
		context.getUserSession().putView(attributeValueInfo, id);
		
		StringBuilder sb = new StringBuilder(100);
		sb.append(context.getBaseUrl()).append(viewKey);	
    		
    	A aItem = new A();

        aItem.setHref(decodeString(7919, 3686));
        aItem.setOnClick(decodeString(7895, -11022) + sb.toString() + decodeString(7898, -21774));
        aItem.setTagText(resourceString);
        	
        // The text area shows a snapshot of allItemIds at call time, 5 rows by 43 columns, so the
        // buffer must be filled before this call.
        LabelledTextArea allItemsHtmlFactory = FormFields.textArea(rawElementName, allItemIds.toString(), 5, 43, resourceString);
        TextArea allItemsTextArea = allItemsHtmlFactory.getInput();
        allItemsTextArea.setReadOnly(true);
        		
        valueTable.addElement(
    			new TR().addElement(
    					new TD(new B(aItem))
    				)
    				.addElement(
    						new TD(allItemsTextArea)
    				)
    		);
	}
    
    /**
     * A null list is a no-op. Every element, the last included, is followed by a newline: ["a",
     * "b"] gives "a\nb\n".
     */
    private static final void appendLines(List<String> strList, StringBuilder allStrsSB) {
		if (strList == null) {
			return;
		}
		
		for (Iterator<String> rowsIterator = strList.iterator(); rowsIterator.hasNext();) {
			allStrsSB.append(rowsIterator.next()).append('\n');
		}
	}

    // the page of the article targets draws with these
    static void delegateWriteHeader(ViewContext viewContext, boolean showFckEditorMessage) {
        writeHeader(viewContext, showFckEditorMessage);
    }

    /**
     * Pass-through to appendMessage with the same empty-buffer precondition.
     */
    static void delegateAppendMessage(Connection connection, String message, StringBuilder allPermittedCourseNames, List<String> attrValueIds, StringBuilder allPermittedCourseIds) {
        appendMessage(connection, message, allPermittedCourseNames, attrValueIds, allPermittedCourseIds);
    }

    /**
     * Pass-through to appendLines.
     */
    static void delegateAppendLines(List<String> strList, StringBuilder allStrsSB) {
        appendLines(strList, allStrsSB);
    }

    /**
     * Pass-through to addRow; arguments keep the same order.
     */
    static void delegateAddRow(int labelItemType, TransactionContext context, Table valueTable, int id, List<String> selectedTargetGroupIds, StringBuilder allItemIds, String resourceString, String attributeName, String rawElementName) {
        addRow(labelItemType, context, valueTable, id, selectedTargetGroupIds, allItemIds, resourceString, attributeName, rawElementName);
    }

    /**
     * Needs an EditNews instance because buildMessageDiv is not static.
     */
    static Div buildDivFor(EditNews editor, ResourceBundle resourceBundle) {
        return editor.buildMessageDiv(resourceBundle);
    }

    /**
     * Maps id to a slot, decodes that table entry once and caches it. Example: 0x1ecd is 7885, so
     * id 7885 gives slot 0 and id 7889 gives 7889 ^ 7885 = 28. The key argument is used only on
     * the first call for a slot; later calls return the cached value whatever key they pass.
     */
    private static String decodeString(int id, int key) {
        int slot = (id ^ 0x1ecd) & 0xFFFF;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int salt = 0;
            // The low byte of the first stored char picks the salt from this 256-way table; case
            // 238 leaves it at 0, and only 255 reaches the default.
            switch (chars[0] & 0xff) {
                case 0:
                    salt ^= 0x11;
                    break;
                case 1:
                    salt ^= 0xe4;
                    break;
                case 2:
                    salt ^= 0x28;
                    break;
                case 3:
                    salt ^= 0xb6;
                    break;
                case 4:
                    salt ^= 0x83;
                    break;
                case 5:
                    salt ^= 0x84;
                    break;
                case 6:
                    salt ^= 0x76;
                    break;
                case 7:
                    salt ^= 0x10;
                    break;
                case 8:
                    salt ^= 0x4a;
                    break;
                case 9:
                    salt ^= 0xbe;
                    break;
                case 10:
                    salt ^= 0x35;
                    break;
                case 11:
                    salt ^= 0x25;
                    break;
                case 12:
                    salt ^= 0xa9;
                    break;
                case 13:
                    salt ^= 0x44;
                    break;
                case 14:
                    salt ^= 0xb4;
                    break;
                case 15:
                    salt ^= 0x04;
                    break;
                case 16:
                    salt ^= 0x0b;
                    break;
                case 17:
                    salt ^= 0x5a;
                    break;
                case 18:
                    salt ^= 0xf3;
                    break;
                case 19:
                    salt ^= 0x48;
                    break;
                case 20:
                    salt ^= 0xfc;
                    break;
                case 21:
                    salt ^= 0xe3;
                    break;
                case 22:
                    salt ^= 0x27;
                    break;
                case 23:
                    salt ^= 0xb1;
                    break;
                case 24:
                    salt ^= 0xe7;
                    break;
                case 25:
                    salt ^= 0x9c;
                    break;
                case 26:
                    salt ^= 0xec;
                    break;
                case 27:
                    salt ^= 0x85;
                    break;
                case 28:
                    salt ^= 0x22;
                    break;
                case 29:
                    salt ^= 0xda;
                    break;
                case 30:
                    salt ^= 0x6e;
                    break;
                case 31:
                    salt ^= 0x8d;
                    break;
                case 32:
                    salt ^= 0xdd;
                    break;
                case 33:
                    salt ^= 0x36;
                    break;
                case 34:
                    salt ^= 0xc9;
                    break;
                case 35:
                    salt ^= 0xed;
                    break;
                case 36:
                    salt ^= 0x0d;
                    break;
                case 37:
                    salt ^= 0x82;
                    break;
                case 38:
                    salt ^= 0x19;
                    break;
                case 39:
                    salt ^= 0x2e;
                    break;
                case 40:
                    salt ^= 0x97;
                    break;
                case 41:
                    salt ^= 0xc6;
                    break;
                case 42:
                    salt ^= 0x41;
                    break;
                case 43:
                    salt ^= 0x2c;
                    break;
                case 44:
                    salt ^= 0x59;
                    break;
                case 45:
                    salt ^= 0x91;
                    break;
                case 46:
                    salt ^= 0xa6;
                    break;
                case 47:
                    salt ^= 0xc5;
                    break;
                case 48:
                    salt ^= 0xd6;
                    break;
                case 49:
                    salt ^= 0x64;
                    break;
                case 50:
                    salt ^= 0xf4;
                    break;
                case 51:
                    salt ^= 0x3c;
                    break;
                case 52:
                    salt ^= 0x5e;
                    break;
                case 53:
                    salt ^= 0x74;
                    break;
                case 54:
                    salt ^= 0xe9;
                    break;
                case 55:
                    salt ^= 0x63;
                    break;
                case 56:
                    salt ^= 0xf0;
                    break;
                case 57:
                    salt ^= 0xb0;
                    break;
                case 58:
                    salt ^= 0x1c;
                    break;
                case 59:
                    salt ^= 0x4c;
                    break;
                case 60:
                    salt ^= 0x94;
                    break;
                case 61:
                    salt ^= 0xa4;
                    break;
                case 62:
                    salt ^= 0x62;
                    break;
                case 63:
                    salt ^= 0x02;
                    break;
                case 64:
                    salt ^= 0x89;
                    break;
                case 65:
                    salt ^= 0x6a;
                    break;
                case 66:
                    salt ^= 0x9b;
                    break;
                case 67:
                    salt ^= 0x13;
                    break;
                case 68:
                    salt ^= 0xa7;
                    break;
                case 69:
                    salt ^= 0x3d;
                    break;
                case 70:
                    salt ^= 0xe0;
                    break;
                case 71:
                    salt ^= 0xfa;
                    break;
                case 72:
                    salt ^= 0xb7;
                    break;
                case 73:
                    salt ^= 0xfd;
                    break;
                case 74:
                    salt ^= 0xf2;
                    break;
                case 75:
                    salt ^= 0xaf;
                    break;
                case 76:
                    salt ^= 0xfb;
                    break;
                case 77:
                    salt ^= 0x1e;
                    break;
                case 78:
                    salt ^= 0x15;
                    break;
                case 79:
                    salt ^= 0xaa;
                    break;
                case 80:
                    salt ^= 0x6f;
                    break;
                case 81:
                    salt ^= 0x66;
                    break;
                case 82:
                    salt ^= 0xa2;
                    break;
                case 83:
                    salt ^= 0x3b;
                    break;
                case 84:
                    salt ^= 0x99;
                    break;
                case 85:
                    salt ^= 0x37;
                    break;
                case 86:
                    salt ^= 0xdf;
                    break;
                case 87:
                    salt ^= 0xc7;
                    break;
                case 88:
                    salt ^= 0xba;
                    break;
                case 89:
                    salt ^= 0x56;
                    break;
                case 90:
                    salt ^= 0x87;
                    break;
                case 91:
                    salt ^= 0x6b;
                    break;
                case 92:
                    salt ^= 0x54;
                    break;
                case 93:
                    salt ^= 0x8c;
                    break;
                case 94:
                    salt ^= 0x42;
                    break;
                case 95:
                    salt ^= 0x93;
                    break;
                case 96:
                    salt ^= 0xea;
                    break;
                case 97:
                    salt ^= 0x3a;
                    break;
                case 98:
                    salt ^= 0x5b;
                    break;
                case 99:
                    salt ^= 0xcd;
                    break;
                case 100:
                    salt ^= 0x58;
                    break;
                case 101:
                    salt ^= 0x34;
                    break;
                case 102:
                    salt ^= 0xac;
                    break;
                case 103:
                    salt ^= 0x4d;
                    break;
                case 104:
                    salt ^= 0x1d;
                    break;
                case 105:
                    salt ^= 0x51;
                    break;
                case 106:
                    salt ^= 0x0a;
                    break;
                case 107:
                    salt ^= 0xa3;
                    break;
                case 108:
                    salt ^= 0x0e;
                    break;
                case 109:
                    salt ^= 0xc0;
                    break;
                case 110:
                    salt ^= 0x60;
                    break;
                case 111:
                    salt ^= 0x14;
                    break;
                case 112:
                    salt ^= 0x01;
                    break;
                case 113:
                    salt ^= 0x92;
                    break;
                case 114:
                    salt ^= 0xf1;
                    break;
                case 115:
                    salt ^= 0x16;
                    break;
                case 116:
                    salt ^= 0x31;
                    break;
                case 117:
                    salt ^= 0xce;
                    break;
                case 118:
                    salt ^= 0x2b;
                    break;
                case 119:
                    salt ^= 0xff;
                    break;
                case 120:
                    salt ^= 0x68;
                    break;
                case 121:
                    salt ^= 0x73;
                    break;
                case 122:
                    salt ^= 0x09;
                    break;
                case 123:
                    salt ^= 0xad;
                    break;
                case 124:
                    salt ^= 0x8a;
                    break;
                case 125:
                    salt ^= 0x79;
                    break;
                case 126:
                    salt ^= 0x98;
                    break;
                case 127:
                    salt ^= 0xbb;
                    break;
                case 128:
                    salt ^= 0xe6;
                    break;
                case 129:
                    salt ^= 0x32;
                    break;
                case 130:
                    salt ^= 0xa1;
                    break;
                case 131:
                    salt ^= 0x9a;
                    break;
                case 132:
                    salt ^= 0xc2;
                    break;
                case 133:
                    salt ^= 0x08;
                    break;
                case 134:
                    salt ^= 0x2f;
                    break;
                case 135:
                    salt ^= 0x49;
                    break;
                case 136:
                    salt ^= 0xbf;
                    break;
                case 137:
                    salt ^= 0x96;
                    break;
                case 138:
                    salt ^= 0x8b;
                    break;
                case 139:
                    salt ^= 0xe2;
                    break;
                case 140:
                    salt ^= 0x8e;
                    break;
                case 141:
                    salt ^= 0xf5;
                    break;
                case 142:
                    salt ^= 0x90;
                    break;
                case 143:
                    salt ^= 0x1b;
                    break;
                case 144:
                    salt ^= 0xa5;
                    break;
                case 145:
                    salt ^= 0x7c;
                    break;
                case 146:
                    salt ^= 0xc4;
                    break;
                case 147:
                    salt ^= 0x06;
                    break;
                case 148:
                    salt ^= 0x3f;
                    break;
                case 149:
                    salt ^= 0x4b;
                    break;
                case 150:
                    salt ^= 0xd2;
                    break;
                case 151:
                    salt ^= 0xbd;
                    break;
                case 152:
                    salt ^= 0x50;
                    break;
                case 153:
                    salt ^= 0x65;
                    break;
                case 154:
                    salt ^= 0xee;
                    break;
                case 155:
                    salt ^= 0x86;
                    break;
                case 156:
                    salt ^= 0x7f;
                    break;
                case 157:
                    salt ^= 0xd1;
                    break;
                case 158:
                    salt ^= 0xc3;
                    break;
                case 159:
                    salt ^= 0xef;
                    break;
                case 160:
                    salt ^= 0x40;
                    break;
                case 161:
                    salt ^= 0x69;
                    break;
                case 162:
                    salt ^= 0x38;
                    break;
                case 163:
                    salt ^= 0x39;
                    break;
                case 164:
                    salt ^= 0x8f;
                    break;
                case 165:
                    salt ^= 0xf9;
                    break;
                case 166:
                    salt ^= 0x4f;
                    break;
                case 167:
                    salt ^= 0x23;
                    break;
                case 168:
                    salt ^= 0x53;
                    break;
                case 169:
                    salt ^= 0x05;
                    break;
                case 170:
                    salt ^= 0x3e;
                    break;
                case 171:
                    salt ^= 0xfe;
                    break;
                case 172:
                    salt ^= 0x5c;
                    break;
                case 173:
                    salt ^= 0xb8;
                    break;
                case 174:
                    salt ^= 0x7b;
                    break;
                case 175:
                    salt ^= 0x61;
                    break;
                case 176:
                    salt ^= 0x46;
                    break;
                case 177:
                    salt ^= 0x24;
                    break;
                case 178:
                    salt ^= 0x7a;
                    break;
                case 179:
                    salt ^= 0xdb;
                    break;
                case 180:
                    salt ^= 0xa8;
                    break;
                case 181:
                    salt ^= 0xf7;
                    break;
                case 182:
                    salt ^= 0x71;
                    break;
                case 183:
                    salt ^= 0x47;
                    break;
                case 184:
                    salt ^= 0x57;
                    break;
                case 185:
                    salt ^= 0x0f;
                    break;
                case 186:
                    salt ^= 0xe8;
                    break;
                case 187:
                    salt ^= 0x75;
                    break;
                case 188:
                    salt ^= 0x2d;
                    break;
                case 189:
                    salt ^= 0x4e;
                    break;
                case 190:
                    salt ^= 0xca;
                    break;
                case 191:
                    salt ^= 0x1f;
                    break;
                case 192:
                    salt ^= 0xcf;
                    break;
                case 193:
                    salt ^= 0x9d;
                    break;
                case 194:
                    salt ^= 0xde;
                    break;
                case 195:
                    salt ^= 0xd3;
                    break;
                case 196:
                    salt ^= 0xeb;
                    break;
                case 197:
                    salt ^= 0x67;
                    break;
                case 198:
                    salt ^= 0x26;
                    break;
                case 199:
                    salt ^= 0xa0;
                    break;
                case 200:
                    salt ^= 0x21;
                    break;
                case 201:
                    salt ^= 0x0c;
                    break;
                case 202:
                    salt ^= 0xb2;
                    break;
                case 203:
                    salt ^= 0xab;
                    break;
                case 204:
                    salt ^= 0x9f;
                    break;
                case 205:
                    salt ^= 0x2a;
                    break;
                case 206:
                    salt ^= 0xb5;
                    break;
                case 207:
                    salt ^= 0x30;
                    break;
                case 208:
                    salt ^= 0xb3;
                    break;
                case 209:
                    salt ^= 0xd8;
                    break;
                case 210:
                    salt ^= 0x5d;
                    break;
                case 211:
                    salt ^= 0x12;
                    break;
                case 212:
                    salt ^= 0x17;
                    break;
                case 213:
                    salt ^= 0x33;
                    break;
                case 214:
                    salt ^= 0xc1;
                    break;
                case 215:
                    salt ^= 0xd0;
                    break;
                case 216:
                    salt ^= 0x70;
                    break;
                case 217:
                    salt ^= 0x88;
                    break;
                case 218:
                    salt ^= 0x81;
                    break;
                case 219:
                    salt ^= 0xf6;
                    break;
                case 220:
                    salt ^= 0x20;
                    break;
                case 221:
                    salt ^= 0xd7;
                    break;
                case 222:
                    salt ^= 0xe5;
                    break;
                case 223:
                    salt ^= 0x72;
                    break;
                case 224:
                    salt ^= 0xbc;
                    break;
                case 225:
                    salt ^= 0x55;
                    break;
                case 226:
                    salt ^= 0xcb;
                    break;
                case 227:
                    salt ^= 0xb9;
                    break;
                case 228:
                    salt ^= 0xe1;
                    break;
                case 229:
                    salt ^= 0xd9;
                    break;
                case 230:
                    salt ^= 0x77;
                    break;
                case 231:
                    salt ^= 0xd4;
                    break;
                case 232:
                    salt ^= 0x18;
                    break;
                case 233:
                    salt ^= 0x78;
                    break;
                case 234:
                    salt ^= 0x07;
                    break;
                case 235:
                    salt ^= 0x03;
                    break;
                case 236:
                    salt ^= 0x29;
                    break;
                case 237:
                    salt ^= 0xf8;
                    break;
                case 238:
                    break;
                case 239:
                    salt ^= 0x95;
                    break;
                case 240:
                    salt ^= 0xd5;
                    break;
                case 241:
                    salt ^= 0x5f;
                    break;
                case 242:
                    salt ^= 0xc8;
                    break;
                case 243:
                    salt ^= 0x52;
                    break;
                case 244:
                    salt ^= 0xae;
                    break;
                case 245:
                    salt ^= 0x43;
                    break;
                case 246:
                    salt ^= 0xdc;
                    break;
                case 247:
                    salt ^= 0x7d;
                    break;
                case 248:
                    salt ^= 0x80;
                    break;
                case 249:
                    salt ^= 0x6d;
                    break;
                case 250:
                    salt ^= 0x7e;
                    break;
                case 251:
                    salt ^= 0x6c;
                    break;
                case 252:
                    salt ^= 0x9e;
                    break;
                case 253:
                    salt ^= 0x45;
                    break;
                case 254:
                    salt ^= 0x1a;
                    break;
                default:
                    salt ^= 0xcc;
                    break;
            }

            // Low byte of key minus salt, wrapped into 0..255. Example: key 8612 is 0x21A4, so the
            // low byte is 164; with salt 17 this gives 147.
            int evenKey = (key & 0xff) - salt;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Second byte of key minus salt. For 8612 that byte is 33, so 33 - 17 = 16; a negative
            // key such as -7018 becomes 58518 = 0xE496 after the mask, giving byte 228.
            int oddKey = ((key & 0xffff) >>> 8) - salt;
            if (oddKey < 0) {
                oddKey += 256;
            }

            // Even and odd positions use separate keys. After each char its key is rotated right
            // by 3 within 8 bits and XORed with the decoded char, so every char depends on the one
            // two places before it and decoding must run front to back.
            for (int i = 0; i < chars.length; i++) {
                switch (i % 2) {
                    case 0: {
                        char decoded0 = chars[i];
                        chars[i] = (char) (decoded0 ^ evenKey);
                        // Rotation example: 147 = 10010011 becomes 01110010 = 114.
                        evenKey = (evenKey >>> 3 | evenKey << 5) & 0xff;
                        evenKey ^= ((int)chars[i]) & 0xff;
                    } break;
                    case 1: {
                        char decoded1 = chars[i];
                        chars[i] = (char) (decoded1 ^ oddKey);
                        oddKey = (oddKey >>> 3 | oddKey << 5) & 0xff;
                        oddKey ^= ((int)chars[i]) & 0xff;
                    } break;
                }
            }

            // Interned and cached, so later calls for this slot skip decoding and return the same
            // instance.
            decodedStrings[slot] = new String(chars).intern();
        }

        return decodedStrings[slot];
    }
}
