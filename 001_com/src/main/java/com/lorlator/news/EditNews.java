package com.lorlator.news;

import com.lorlator.appl.R.Article;
import com.lorlator.appl.article.ArticleConstants;
import com.lorlator.appl.article.ArticleType;
import com.lorlator.appl.article.DisplayStatus;
import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.language.LanguageHelper;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.assessment.impl.AssessmentDao;
import com.lorlator.dao.appl.review.ReviewHelper;
import com.lorlator.error.AppException;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.objects.ObjectType;
import com.lorlator.picker.ItemRequest;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.PageWriter;
import com.lorlator.util.Preview;
import com.lorlator.util.StringLists;
import com.lorlator.util.UrlSuffix;
import com.lorlator.util.Validate;
import com.lorlator.util.link.StoreLink;
import com.lorlator.view.ViewContext;
import com.lorlator.view.language.LanguageSelects;
import com.lorlator.view.report.ReportFlags;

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
 * Transaction that prepares the news article editing page.
 */
public final class EditNews implements Transaction {
	static final String COPY_PARAM;
	static final String COPY_SOURCE_PARAM;
	static final String VIEW_PARAM;
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	// Builds the encoded string table used by decrypt(int, int).
	static {
		String[] decoded = new String[58];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0004';
		int position = -1;
		outer: while (true) {
			int key = 191;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int phase = -1;
			while (true) {
				int currentPhase = phase;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] target = chars;
				int currentKey = key;
				int checkDone;
				if (charCount <= 1) {
					checkDone = 0;
				} else {
					checkDone = 1;
				}
				while (true) {
					if (checkDone != 0) {
						if (limit <= index) {
							String value = new String(target).intern();
							switch (currentPhase) {
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < dataLength) {
										chunkLength = data.charAt(position);
										break;
									}
									encodedStrings = decoded;
									decodedStrings = new String[58];
									VIEW_PARAM = decrypt(25951, -5204);
									COPY_SOURCE_PARAM = decrypt(25976, 18644);
									COPY_PARAM = decrypt(25926, -16217);
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < dataLength) {
										chunkLength = data.charAt(position);
										continue outer;
									}
									data = "";
									dataLength = ""
											.length();
									chunkLength = '\u0015';
									position = -1;
									break;
							}
							key = 152;
							position++;
							chunk = data.substring(position, position + chunkLength);
							phase = 0;
							break;
						}
						checkDone = 0;
						continue;
					}
					int xorKey = currentKey;
					char[] buffer = target;
					int at = index;
					while (true) {
						char original = buffer[at];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 46;
								break;
							case 1:
								mask = 41;
								break;
							case 2:
								mask = 94;
								break;
							case 3:
								mask = 73;
								break;
							case 4:
								mask = 35;
								break;
							case 5:
								mask = 166;
								break;
							default:
								mask = 50;
								break;
						}
						buffer[at] = (char) (original ^ (xorKey ^ mask));
						index++;
						if (currentKey != 0) {
							checkDone = 1;
							break;
						}
						xorKey = currentKey;
						buffer = target;
						at = currentKey;
					}
				}
			}
		}
	}

	private static void writePageScripts(ViewContext page, boolean withMessage) {
		StringBuilder pageBuffer = page.getPageBuffer();
		ContextManager contextManager = page.getContextManager();
		PageWriter.open(pageBuffer);
		pageBuffer.append(decrypt(25925, -31025)).append("\n");
		pageBuffer.append(decrypt(25970, -30880)).append("\n");
		pageBuffer.append(decrypt(25934, -4334)).append("\n");
		pageBuffer.append(decrypt(25930, 7288)).append("\n");
		pageBuffer.append(decrypt(25923, -15243)).append("\n");
		pageBuffer.append(decrypt(25949, -30074)).append("\n");
		pageBuffer.append(decrypt(25965, -11825)).append("\n");
		pageBuffer.append(decrypt(25937, 18641)).append("\n");
		if (contextManager.getSettings().headerScript1.isEnabled()) {
			pageBuffer.append(decrypt(25980, -27654));
		}
		if (contextManager.getSettings().headerScript2.isEnabled()) {
			pageBuffer.append(decrypt(25966, -17488));
		}
		if (contextManager.getSettings().headerScript3.isEnabled()) {
			pageBuffer.append(decrypt(25940, 27756));
		}
		if (contextManager.getSettings().headerScript4.isEnabled()) {
			pageBuffer.append(decrypt(25932, -28439));
		}
		if (contextManager.getSettings().headerScript5.isEnabled()) {
			pageBuffer.append(decrypt(25931, 13220));
		}
		if (contextManager.getSettings().headerScript6.isEnabled()) {
			pageBuffer.append(decrypt(25978, 12924));
		}
		if (contextManager.getSettings().headerScript7.isEnabled()) {
			pageBuffer.append(decrypt(25943, -18947));
		}
		if (contextManager.getSettings().headerScript8.isEnabled()) {
			pageBuffer.append(decrypt(25967, 18310));
		}
		pageBuffer.append(decrypt(25948, 2649)).append("\n");
		pageBuffer.append(decrypt(25979, 27177));
		pageBuffer.append(decrypt(25945, -4560)).append("\n");
		pageBuffer.append(decrypt(25921, -31216));
		pageBuffer.append(decrypt(25944, 16493));
		pageBuffer.append(decrypt(25981, -20092));
		if (contextManager.getSettings().headerScript1.isEnabled()) {
			pageBuffer.append(decrypt(25942, 25865));
		}
		if (contextManager.getSettings().headerScript2.isEnabled()) {
			pageBuffer.append(decrypt(25958, 10985));
		}
		if (contextManager.getSettings().headerScript3.isEnabled()) {
			pageBuffer.append(decrypt(25971, -16456));
		}
		if (contextManager.getSettings().headerScript4.isEnabled()) {
			pageBuffer.append(decrypt(25982, -20371));
		}
		if (contextManager.getSettings().headerScript5.isEnabled()) {
			pageBuffer.append(decrypt(25927, -1541));
		}
		if (contextManager.getSettings().headerScript6.isEnabled()) {
			pageBuffer.append(decrypt(25973, 6115));
		}
		if (contextManager.getSettings().headerScript7.isEnabled()) {
			pageBuffer.append(decrypt(25922, 17831));
		}
		if (contextManager.getSettings().headerScript8.isEnabled()) {
			pageBuffer.append(decrypt(25950, -5799));
		}
		pageBuffer.append(decrypt(25948, 2649)).append("\n");
		pageBuffer.append("").append("\n");
		pageBuffer.append(decrypt(25972, 23640));
		pageBuffer.append(decrypt(25983, -12816));
		if (withMessage) {
			pageBuffer.append(decrypt(25975, 27757)
					+ StringEscapeUtils.escapeEcmaScript(page.getResourceString(decrypt(25959, 11895)))
					+ decrypt(25924, -10917));
		}
		pageBuffer.append(decrypt(25941, 30009));
		pageBuffer.append(decrypt(25974, -11971));
		PageWriter.close(pageBuffer);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void execute(final TransactionContext context) throws SQLException {
		EditNewsRequest request = new EditNewsRequest(context);
		EditNewsAction action = request.getAction();
		if (action != null) {
			action.perform(request);
			return;
		}

		UserSession userSession = context.getUserSession();
		ContextManager manager = context.getContextManager();
		StringBuilder outputBuffer = new StringBuilder(100);

		boolean limitedAccess = !Organization2.getAccessKeys(manager, context.getConnection(),
				(UserAssignment) context.assignment().orNull()).contains(decrypt(25963, 24479));

		List<String> filmCategories = new ArrayList<>();
		List<String> screeningCategories = new ArrayList<>();
		List<String> promotionCategories = new ArrayList<>();
		List<String> promotionCategoriesx = new ArrayList<>();
		List<String> newCategories1 = new ArrayList<>();
		List<String> newCategories2 = new ArrayList<>();
		List<String> newCategories3 = new ArrayList<>();
		List<String> newCategories4 = new ArrayList<>();
		List<String> newCategories5 = new ArrayList<>();
		List<String> newCategories6 = new ArrayList<>();
		List<String> newCategories7 = new ArrayList<>();
		List<String> newCategories8 = new ArrayList<>();
		List<String> newCategories9 = new ArrayList<>();

		String articleId = context.getStringParameter(decrypt(25947, 24052), decrypt(25961, 1212));

		StringBuilder screeningList = new StringBuilder(100);
		StringBuilder promotionList = new StringBuilder(100);
		StringBuilder promotionListx = new StringBuilder(100);
		StringBuilder screeningListr = new StringBuilder(100);
		StringBuilder promotionListr = new StringBuilder(100);
		StringBuilder promotionListxr = new StringBuilder(100);
		StringBuilder screeningHashes = new StringBuilder(100);
		StringBuilder screeningTitles = new StringBuilder(100);
		StringBuilder promotionHashes = new StringBuilder(100);
		StringBuilder promotionTitles = new StringBuilder(100);
		StringBuilder promotionHashesx = new StringBuilder(100);
		StringBuilder promotionTitlesx = new StringBuilder(100);
		StringBuilder newCategories1List = new StringBuilder(100);
		StringBuilder newCategories2List = new StringBuilder(100);
		StringBuilder newCategories3List = new StringBuilder(100);
		StringBuilder newCategories4List = new StringBuilder(100);
		StringBuilder newCategories5List = new StringBuilder(100);
		StringBuilder newCategories6List = new StringBuilder(100);
		StringBuilder newCategories7List = new StringBuilder(100);
		StringBuilder newCategories8List = new StringBuilder(100);
		StringBuilder newCategories9List = new StringBuilder(100);
		StringBuilder filmHashes = new StringBuilder(100);
		StringBuilder filmTitles = new StringBuilder(100);
		StringBuilder actionList = new StringBuilder(100);

		Connection connection = context.getConnection();

		boolean previewAssignedItem = manager.getSettings().getPreviewAssignedItem().isEnabled();
		Preview preview = previewAssignedItem ? new Preview() : null;

		boolean copyArticle = !"".equals(context.getStringParameter(decrypt(25926, -16217), ""));
		String copyFromArticleId = context.getStringParameter(decrypt(25976, 18644), "");
		String articleType = context.getStringParameter(decrypt(25977, 3226), "");

		Article use;
		if (!copyArticle) {
			use = manager.getDataAccess().getArticles().getArticle(connection, articleId);
			if (use == null) {
				throw new AppException();
			}
			use.getArticleData().loadLangMap(connection, manager.getDataAccess());

			StoreLink ls = new StoreLink(decrypt(25964, -6119));
			ls.setId(articleId);
			ls.setTitle(use.getArticleData().getTitle());
			ls.setObjectType(ObjectType.NEWS);
			context.getUserSession().putStoreLink(decrypt(25964, -6119), ls);
		}
		else {
			use = new Article();
			use.setArticleId(articleId);

			if (!Validate.isBlank(copyFromArticleId)) {
				Article source = manager.getDataAccess().getArticles().getArticle(connection, copyFromArticleId);
				if (source == null) {
					throw new AppException();
				}
				use.setArticleData(source.getArticleData().newCopy());
				use.getArticleData().setArticleType(ArticleType.NEWSLETTER.code());
				use.getArticleData().setDisplayStatus(DisplayStatus.DO_NOT_AUTOMATICALLY_SHOW);
			}
			else if (ArticleType.NEWSLETTER.code().equals(articleType)) {
				use.getArticleData().setArticleType(ArticleType.NEWSLETTER.code());
			}
			else if (manager.getSystemExtension().getModules().hasMods()
					&& ArticleType.PROMOTION.code().equals(articleType)) {
				use.getArticleData().setArticleType(ArticleType.PROMOTION.code());
			}
			else {
				use.getArticleData().setArticleType(ArticleType.NEWS.code());
			}
		}

		List<String> reviewerIds = new ReviewHelper(connection).getIds();
		List<String> categories = request.getCategoryFilter().filter(reviewerIds,
				ArticleConstants.CATEGORY_FILTER, ObjectType.NEWS_CATEGORY);

		if (!reviewerIds.isEmpty()) {
			boolean permitted;
			if (copyArticle && Validate.isBlank(copyFromArticleId)) {
				// a new article not copied from another needs at least one category the user may use
				permitted = !categories.isEmpty();
			}
			else {
				permitted = context.getPermittedObjectPool().isPermitted(ObjectType.NEWS_CATEGORY,
						String.valueOf(use.getArticleData().getNewsCatId()));
			}
			if (!permitted) {
				throw new PermissionDeniedException((String) context.getUserSession().getUserId().orNull(),
						ObjectType.NEWS_CATEGORY.getCode(), String.valueOf(use.getArticleData().getNewsCatId()));
			}
		}

		if (Validate.isBlank(use.getArticleData().getFromUserId())) {
			use.getArticleData().setFromUserId((String) context.getUserSession().getUserId().orNull());
		}

		// default expiry is 30 days from now
		if (use.getArticleData().getExpireDate() == null) {
			use.getArticleData().setExpireDate(new Timestamp(System.currentTimeMillis() + (30L * 24 * 3600 * 1000)));
		}

		AssessmentDao assessmentDao = new AssessmentDao(connection);
		TestControls controls = new TestControls(this);

		if (Validate.isBlank(use.getArticleData().getTestId())) {
			TestControls.setTestsAvailable(controls, assessmentDao.count() > 0);
		}
		else {
			TestControls.setTestsAvailable(controls, true);
			AssessmentType type = assessmentDao.getType(use.getArticleData().getTestId());
			if (type == null) {
				// the assigned test no longer exists, so it is cleared
				if (!copyArticle) {
					TestControls.setTestMissing(controls, true);
				}
				use.getArticleData().setTestId("");
				TestControls.setTestsAvailable(controls, assessmentDao.count() > 0);
			}
			else if (type != AssessmentType.SURVEY) {
				TestControls.setTestLocked(controls, true);
			}
			else if (use.getArticleData().isPoll()
					&& !assessmentDao.hasResponses(use.getArticleData().getTestId())) {
				TestControls.setTestLocked(controls, true);
			}
		}

		// promotions never show the test controls
		boolean promotion = manager.getSystemExtension().getModules().hasMods() &&
			(ArticleType.PROMOTION.code().equals(articleType)
				|| ArticleType.PROMOTION.code().equals(use.getArticleData().getArticleType()));

		if (promotion) {
			TestControls.setTestsAvailable(controls, false);
			TestControls.setTestMissing(controls, false);
			TestControls.setTestLocked(controls, false);
		}

		Collection languages = LanguageSelects.select(
				new LanguageHelper(connection).getPermittedLanguages(context.getPermittedObjectPool(), true),
				use.getArticleData().getLanguageBundles());
		languages.add(LanguageHelper.toLanguage(use.getArticleData().getPrimaryBundleLocale()));

		ReportFlags testReportFlags = new ReportFlags(use, copyArticle, TestControls.testsAvailable(controls),
			TestControls.testMissing(controls), TestControls.testLocked(controls), categories, languages);
		testReportFlags.setPreview(preview);

		EditNewsView view = new EditNewsView(this, limitedAccess, context, use, userSession, testReportFlags,
				copyFromArticleId, connection, articleId,
				promotionCategoriesx, filmTitles, promotionCategories, newCategories5List, newCategories1,
				screeningList, newCategories2, promotionListx, newCategories3, promotionListr, newCategories4,
				screeningHashes, newCategories5, promotionHashes, newCategories6, promotionHashesx, newCategories7,
				newCategories1List, newCategories8, newCategories3List, newCategories9, newCategories9List,
				filmCategories, actionList, screeningCategories, filmHashes, newCategories6List, manager,
				promotionList, screeningListr, promotionListxr, screeningTitles, promotionTitles, promotionTitlesx,
				newCategories2List, newCategories4List, newCategories8List, newCategories7List, outputBuffer,
				copyArticle);
		view.setPreview(preview);
		context.setView(view);
	}

	private Div createTitleDiv(ResourceBundle resources) {
		Div div = new Div();
		div.setID(decrypt(25938, -32159));
		div.setStyle(decrypt(25962, -3362));
		div.setTitle(resources.getString(decrypt(25928, -28616)));
		div.addElement(new P(resources.getString(decrypt(25920, 1600))));
		return div;
	}

	private static final void loadSelections(Connection connection, String query, StringBuilder text,
			List<String> list, StringBuilder results) {
		StringBuilder sql = new StringBuilder(200);
		sql.append(query);
		sql.append(StringLists.toSqlList(list));
		sql.append("");
		QueryExecutor.query(decrypt(25935, 1203), connection, sql.toString(), new RowAppender(results));
		text.deleteCharAt(text.length() - 1);
		results.deleteCharAt(results.length() - 1);
	}

	private static final void addPickerRow(int type, TransactionContext context, Table table, int requestId,
			List<String> selected, StringBuilder text, String label, String source, String fieldName) {
		ItemRequest itemRequest = new ItemRequest(requestId);
		String path = decrypt(25929, 28122) + requestId + decrypt(25968, -30180) + UrlSuffix.create();
		itemRequest.setTitle(decrypt(25946, -17875));
		itemRequest.setSource(source);
		itemRequest.setFieldName(fieldName);
		itemRequest.setType(type);
		itemRequest.setMultiple(true);
		itemRequest.setSelected(selected);
		context.getUserSession().putItemRequest(itemRequest, requestId);
		StringBuilder url = new StringBuilder(100);
		url.append(context.getBaseUrl()).append(path);
		A link = new A();
		link.setHref(decrypt(25933, -974));
		link.setOnClick(decrypt(25960, -10850) + url.toString() + decrypt(25969, -30391));
		link.setTagText(label);
		TextArea area = HtmlUtil.textArea(fieldName, text.toString(), 5, 43, label).build();
		area.setReadOnly(true);
		table.addElement(new TR().addElement(new TD(new B(link))).addElement(new TD(area)));
	}

	private static final void appendLines(List<String> list, StringBuilder builder) {
		if (list != null) {
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				builder.append((String) iterator.next()).append('\n');
			}
		}
	}

	static void callWritePageScripts(ViewContext page, boolean withMessage) {
		writePageScripts(page, withMessage);
	}

	static void callLoadSelections(Connection connection, String query, StringBuilder text, List list,
			StringBuilder results) {
		loadSelections(connection, query, text, list, results);
	}

	static void callAppendLines(List list, StringBuilder builder) {
		appendLines(list, builder);
	}

	static Div callCreateTitleDiv(EditNews news, ResourceBundle resources) {
		return news.createTitleDiv(resources);
	}

	static void callAddPickerRow(int type, TransactionContext context, Table table, int requestId, List selected,
			StringBuilder text, String label, String source, String fieldName) {
		addPickerRow(type, context, table, requestId, selected, text, label, source, fieldName);
	}

	// Looks up and caches an entry of the encoded string table.
	private static String decrypt(int id, int key) {
		int index = (id ^ 0x655f) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int seed;
			switch (chars[0] & 0xff) {
				case 0:
					seed = 155;
					break;
				case 1:
					seed = 185;
					break;
				case 2:
					seed = 22;
					break;
				case 3:
					seed = 168;
					break;
				case 4:
					seed = 43;
					break;
				case 5:
					seed = 38;
					break;
				case 6:
					seed = 31;
					break;
				case 7:
					seed = 115;
					break;
				case 8:
					seed = 145;
					break;
				case 9:
					seed = 199;
					break;
				case 10:
					seed = 203;
					break;
				case 11:
					seed = 17;
					break;
				case 12:
					seed = 182;
					break;
				case 13:
					seed = 149;
					break;
				case 14:
					seed = 143;
					break;
				case 15:
					seed = 253;
					break;
				case 16:
					seed = 65;
					break;
				case 17:
					seed = 69;
					break;
				case 18:
					seed = 103;
					break;
				case 19:
					seed = 245;
					break;
				case 20:
					seed = 57;
					break;
				case 21:
					seed = 176;
					break;
				case 22:
					seed = 58;
					break;
				case 23:
					seed = 110;
					break;
				case 24:
					seed = 101;
					break;
				case 25:
					seed = 50;
					break;
				case 26:
					seed = 44;
					break;
				case 27:
					seed = 16;
					break;
				case 28:
					seed = 67;
					break;
				case 29:
					seed = 213;
					break;
				case 30:
					seed = 160;
					break;
				case 31:
					seed = 150;
					break;
				case 32:
					seed = 56;
					break;
				case 33:
					seed = 105;
					break;
				case 34:
					seed = 87;
					break;
				case 35:
					seed = 174;
					break;
				case 36:
					seed = 191;
					break;
				case 37:
					seed = 197;
					break;
				case 38:
					seed = 230;
					break;
				case 39:
					seed = 226;
					break;
				case 40:
					seed = 111;
					break;
				case 41:
					seed = 236;
					break;
				case 42:
					seed = 39;
					break;
				case 43:
					seed = 151;
					break;
				case 44:
					seed = 121;
					break;
				case 45:
					seed = 49;
					break;
				case 46:
					seed = 250;
					break;
				case 47:
					seed = 0;
					break;
				case 48:
					seed = 89;
					break;
				case 49:
					seed = 90;
					break;
				case 50:
					seed = 79;
					break;
				case 51:
					seed = 35;
					break;
				case 52:
					seed = 233;
					break;
				case 53:
					seed = 88;
					break;
				case 54:
					seed = 125;
					break;
				case 55:
					seed = 37;
					break;
				case 56:
					seed = 130;
					break;
				case 57:
					seed = 63;
					break;
				case 58:
					seed = 141;
					break;
				case 59:
					seed = 255;
					break;
				case 60:
					seed = 83;
					break;
				case 61:
					seed = 133;
					break;
				case 62:
					seed = 210;
					break;
				case 63:
					seed = 196;
					break;
				case 64:
					seed = 19;
					break;
				case 65:
					seed = 225;
					break;
				case 66:
					seed = 97;
					break;
				case 67:
					seed = 99;
					break;
				case 68:
					seed = 32;
					break;
				case 69:
					seed = 188;
					break;
				case 70:
					seed = 181;
					break;
				case 71:
					seed = 249;
					break;
				case 72:
					seed = 193;
					break;
				case 73:
					seed = 126;
					break;
				case 74:
					seed = 229;
					break;
				case 75:
					seed = 177;
					break;
				case 76:
					seed = 239;
					break;
				case 77:
					seed = 234;
					break;
				case 78:
					seed = 140;
					break;
				case 79:
					seed = 192;
					break;
				case 80:
					seed = 114;
					break;
				case 81:
					seed = 117;
					break;
				case 82:
					seed = 2;
					break;
				case 83:
					seed = 189;
					break;
				case 84:
					seed = 59;
					break;
				case 85:
					seed = 81;
					break;
				case 86:
					seed = 8;
					break;
				case 87:
					seed = 146;
					break;
				case 88:
					seed = 158;
					break;
				case 89:
					seed = 5;
					break;
				case 90:
					seed = 209;
					break;
				case 91:
					seed = 241;
					break;
				case 92:
					seed = 205;
					break;
				case 93:
					seed = 15;
					break;
				case 94:
					seed = 102;
					break;
				case 95:
					seed = 10;
					break;
				case 96:
					seed = 96;
					break;
				case 97:
					seed = 131;
					break;
				case 98:
					seed = 118;
					break;
				case 99:
					seed = 119;
					break;
				case 100:
					seed = 208;
					break;
				case 101:
					seed = 135;
					break;
				case 102:
					seed = 27;
					break;
				case 103:
					seed = 20;
					break;
				case 104:
					seed = 18;
					break;
				case 105:
					seed = 30;
					break;
				case 106:
					seed = 85;
					break;
				case 107:
					seed = 29;
					break;
				case 108:
					seed = 254;
					break;
				case 109:
					seed = 51;
					break;
				case 110:
					seed = 216;
					break;
				case 111:
					seed = 172;
					break;
				case 112:
					seed = 186;
					break;
				case 113:
					seed = 106;
					break;
				case 114:
					seed = 80;
					break;
				case 115:
					seed = 53;
					break;
				case 116:
					seed = 244;
					break;
				case 117:
					seed = 100;
					break;
				case 118:
					seed = 7;
					break;
				case 119:
					seed = 195;
					break;
				case 120:
					seed = 24;
					break;
				case 121:
					seed = 170;
					break;
				case 122:
					seed = 180;
					break;
				case 123:
					seed = 94;
					break;
				case 124:
					seed = 1;
					break;
				case 125:
					seed = 42;
					break;
				case 126:
					seed = 120;
					break;
				case 127:
					seed = 165;
					break;
				case 128:
					seed = 72;
					break;
				case 129:
					seed = 48;
					break;
				case 130:
					seed = 228;
					break;
				case 131:
					seed = 14;
					break;
				case 132:
					seed = 153;
					break;
				case 133:
					seed = 60;
					break;
				case 134:
					seed = 68;
					break;
				case 135:
					seed = 238;
					break;
				case 136:
					seed = 190;
					break;
				case 137:
					seed = 240;
					break;
				case 138:
					seed = 206;
					break;
				case 139:
					seed = 109;
					break;
				case 140:
					seed = 64;
					break;
				case 141:
					seed = 156;
					break;
				case 142:
					seed = 82;
					break;
				case 143:
					seed = 77;
					break;
				case 144:
					seed = 112;
					break;
				case 145:
					seed = 86;
					break;
				case 146:
					seed = 25;
					break;
				case 147:
					seed = 144;
					break;
				case 148:
					seed = 71;
					break;
				case 149:
					seed = 164;
					break;
				case 150:
					seed = 183;
					break;
				case 151:
					seed = 61;
					break;
				case 152:
					seed = 98;
					break;
				case 153:
					seed = 9;
					break;
				case 154:
					seed = 215;
					break;
				case 155:
					seed = 219;
					break;
				case 156:
					seed = 202;
					break;
				case 157:
					seed = 13;
					break;
				case 158:
					seed = 113;
					break;
				case 159:
					seed = 163;
					break;
				case 160:
					seed = 34;
					break;
				case 161:
					seed = 242;
					break;
				case 162:
					seed = 152;
					break;
				case 163:
					seed = 179;
					break;
				case 164:
					seed = 161;
					break;
				case 165:
					seed = 73;
					break;
				case 166:
					seed = 138;
					break;
				case 167:
					seed = 211;
					break;
				case 168:
					seed = 21;
					break;
				case 169:
					seed = 201;
					break;
				case 170:
					seed = 116;
					break;
				case 171:
					seed = 227;
					break;
				case 172:
					seed = 173;
					break;
				case 173:
					seed = 92;
					break;
				case 174:
					seed = 231;
					break;
				case 175:
					seed = 55;
					break;
				case 176:
					seed = 3;
					break;
				case 177:
					seed = 129;
					break;
				case 178:
					seed = 123;
					break;
				case 179:
					seed = 104;
					break;
				case 180:
					seed = 251;
					break;
				case 181:
					seed = 75;
					break;
				case 182:
					seed = 223;
					break;
				case 183:
					seed = 93;
					break;
				case 184:
					seed = 194;
					break;
				case 185:
					seed = 84;
					break;
				case 186:
					seed = 212;
					break;
				case 187:
					seed = 169;
					break;
				case 188:
					seed = 76;
					break;
				case 189:
					seed = 175;
					break;
				case 190:
					seed = 54;
					break;
				case 191:
					seed = 134;
					break;
				case 192:
					seed = 70;
					break;
				case 193:
					seed = 78;
					break;
				case 194:
					seed = 139;
					break;
				case 195:
					seed = 235;
					break;
				case 196:
					seed = 184;
					break;
				case 197:
					seed = 157;
					break;
				case 198:
					seed = 23;
					break;
				case 199:
					seed = 36;
					break;
				case 200:
					seed = 136;
					break;
				case 201:
					seed = 4;
					break;
				case 202:
					seed = 12;
					break;
				case 203:
					seed = 167;
					break;
				case 204:
					seed = 204;
					break;
				case 205:
					seed = 178;
					break;
				case 206:
					seed = 40;
					break;
				case 207:
					seed = 232;
					break;
				case 208:
					seed = 66;
					break;
				case 209:
					seed = 142;
					break;
				case 210:
					seed = 162;
					break;
				case 211:
					seed = 26;
					break;
				case 212:
					seed = 11;
					break;
				case 213:
					seed = 218;
					break;
				case 214:
					seed = 217;
					break;
				case 215:
					seed = 252;
					break;
				case 216:
					seed = 132;
					break;
				case 217:
					seed = 148;
					break;
				case 218:
					seed = 127;
					break;
				case 219:
					seed = 91;
					break;
				case 220:
					seed = 154;
					break;
				case 221:
					seed = 128;
					break;
				case 222:
					seed = 74;
					break;
				case 223:
					seed = 62;
					break;
				case 224:
					seed = 166;
					break;
				case 225:
					seed = 47;
					break;
				case 226:
					seed = 171;
					break;
				case 227:
					seed = 159;
					break;
				case 228:
					seed = 247;
					break;
				case 229:
					seed = 46;
					break;
				case 230:
					seed = 108;
					break;
				case 231:
					seed = 147;
					break;
				case 232:
					seed = 214;
					break;
				case 233:
					seed = 237;
					break;
				case 234:
					seed = 107;
					break;
				case 235:
					seed = 243;
					break;
				case 236:
					seed = 248;
					break;
				case 237:
					seed = 220;
					break;
				case 238:
					seed = 221;
					break;
				case 239:
					seed = 33;
					break;
				case 240:
					seed = 45;
					break;
				case 241:
					seed = 137;
					break;
				case 242:
					seed = 222;
					break;
				case 243:
					seed = 122;
					break;
				case 244:
					seed = 187;
					break;
				case 245:
					seed = 207;
					break;
				case 246:
					seed = 95;
					break;
				case 247:
					seed = 246;
					break;
				case 248:
					seed = 41;
					break;
				case 249:
					seed = 224;
					break;
				case 250:
					seed = 124;
					break;
				case 251:
					seed = 198;
					break;
				case 252:
					seed = 52;
					break;
				case 253:
					seed = 200;
					break;
				case 254:
					seed = 6;
					break;
				default:
					seed = 28;
					break;
			}
			int start = seed;
			int low = (key & 0xff) - start;
			if (low < 0) {
				low += 256;
			}
			int high = ((key & 0xffff) >>> 8) - start;
			if (high < 0) {
				high += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				int parity = i % 2;
				int at = i;
				char original = chars[at];
				if (parity == 0) {
					chars[at] = (char) (original ^ low);
					low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
				} else {
					chars[at] = (char) (original ^ high);
					high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
				}
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

}
