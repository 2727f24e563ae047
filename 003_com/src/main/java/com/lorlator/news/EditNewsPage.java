package com.lorlator.news;

import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.article.Article;
import com.lorlator.appl.article.ArticleType;
import com.lorlator.appl.article.ArticleData;
import com.lorlator.appl.article.DisplayStatus;
import com.lorlator.appl.article.ArticleSummary;
import com.lorlator.appl.article.ArticleScope;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.permission.mapping.PermissionMapper;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.jobs.newsletter.ScheduledItem;
import com.lorlator.dao.appl.article.TargetDao;
import com.lorlator.ui.NewsTargetsHelp;
import com.lorlator.database.QueryExecutor;
import com.lorlator.objects.ObjectType;
import com.lorlator.config.FieldLayout;
import com.lorlator.config.TargetListPanel;
import com.lorlator.config.MappedTargetPanel;
import com.lorlator.config.SessionOptions;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.ListStrings;
import com.lorlator.util.Validate;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.page.AccessRules;
import com.lorlator.util.tracking.ListItem;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.LabelledCheck;
import com.lorlator.view.article.BodyFormatter;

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

/**
	Provides the edit news page.
 */
class EditNewsPage extends BasePage {

	final boolean showHeader;
	final String defaultKey;
	final String selectedKeys;
	final boolean disabled;
	final Connection connection;
	final TransactionContext transactionContext;
	final ContextManager coreContext;
	final UserSession pageContext;
	final EditNews owner;
	final Article article;
	final BodyFormatter bodyRenderer;
	final List typeOneNames;
	final StringBuilder typeOneText;
	final List typeTwoNames;
	final StringBuilder typeTwoText;
	final List typeThreeNames;
	final StringBuilder typeThreeText;
	final List typeFourNames;
	final StringBuilder typeFourText;
	final List typeFiveNames;
	final StringBuilder typeFiveText;
	final List typeSixNames;
	final StringBuilder typeSixText;
	final List typeSevenNames;
	final StringBuilder typeSevenText;
	final List typeEightNames;
	final StringBuilder typeEightText;
	final List typeNineNames;
	final StringBuilder typeNineText;
	final List typeTenNames;
	final StringBuilder typeTenText;
	final List typeElevenNames;
	final StringBuilder typeElevenText;
	final List typeTwelveNames;
	final StringBuilder typeTwelveText;
	final List typeThirteenNames;
	final StringBuilder typeOneDetailText;
	final StringBuilder typeTwoDetailText;
	final StringBuilder typeThreeDetailText;
	final StringBuilder typeFourDetailText;
	final StringBuilder typeFiveDetailText;
	final StringBuilder typeSixDetailText;
	final StringBuilder typeSevenDetailText;
	final StringBuilder typeEightDetailText;
	final StringBuilder typeNineDetailText;
	final StringBuilder typeTenDetailText;
	final StringBuilder managerNames;
	final StringBuilder knowledgeText;
	final StringBuilder urlBuffer;

	EditNewsPage(EditNews owner, boolean showHeader, TransactionContext transactionContext, Article article, UserSession pageContext, BodyFormatter bodyRenderer, String selectedKeys, Connection connection, String defaultKey, List typeOneNames, StringBuilder typeOneText, List typeTwoNames, StringBuilder typeTwoText, List typeThreeNames, StringBuilder typeThreeText, List typeFourNames, StringBuilder typeFourText, List typeFiveNames, StringBuilder typeFiveText, List typeSixNames, StringBuilder typeSixText, List typeSevenNames, StringBuilder typeSevenText, List typeEightNames, StringBuilder typeEightText, List typeNineNames, StringBuilder typeNineText, List typeTenNames, StringBuilder typeTenText, List typeElevenNames, StringBuilder typeElevenText, List typeTwelveNames, StringBuilder typeTwelveText, List typeThirteenNames, StringBuilder typeOneDetailText, StringBuilder typeTwoDetailText, ContextManager coreContext, StringBuilder typeThreeDetailText, StringBuilder typeFourDetailText, StringBuilder typeFiveDetailText, StringBuilder typeSixDetailText, StringBuilder typeSevenDetailText, StringBuilder typeEightDetailText, StringBuilder typeNineDetailText, StringBuilder typeTenDetailText, StringBuilder managerNames, StringBuilder knowledgeText, StringBuilder urlBuffer, boolean disabled) {
		this.owner = owner;
		this.showHeader = showHeader;
		this.transactionContext = transactionContext;
		this.article = article;
		this.pageContext = pageContext;
		this.bodyRenderer = bodyRenderer;
		this.selectedKeys = selectedKeys;
		this.connection = connection;
		this.defaultKey = defaultKey;
		this.typeOneNames = typeOneNames;
		this.typeOneText = typeOneText;
		this.typeTwoNames = typeTwoNames;
		this.typeTwoText = typeTwoText;
		this.typeThreeNames = typeThreeNames;
		this.typeThreeText = typeThreeText;
		this.typeFourNames = typeFourNames;
		this.typeFourText = typeFourText;
		this.typeFiveNames = typeFiveNames;
		this.typeFiveText = typeFiveText;
		this.typeSixNames = typeSixNames;
		this.typeSixText = typeSixText;
		this.typeSevenNames = typeSevenNames;
		this.typeSevenText = typeSevenText;
		this.typeEightNames = typeEightNames;
		this.typeEightText = typeEightText;
		this.typeNineNames = typeNineNames;
		this.typeNineText = typeNineText;
		this.typeTenNames = typeTenNames;
		this.typeTenText = typeTenText;
		this.typeElevenNames = typeElevenNames;
		this.typeElevenText = typeElevenText;
		this.typeTwelveNames = typeTwelveNames;
		this.typeTwelveText = typeTwelveText;
		this.typeThirteenNames = typeThirteenNames;
		this.typeOneDetailText = typeOneDetailText;
		this.typeTwoDetailText = typeTwoDetailText;
		this.coreContext = coreContext;
		this.typeThreeDetailText = typeThreeDetailText;
		this.typeFourDetailText = typeFourDetailText;
		this.typeFiveDetailText = typeFiveDetailText;
		this.typeSixDetailText = typeSixDetailText;
		this.typeSevenDetailText = typeSevenDetailText;
		this.typeEightDetailText = typeEightDetailText;
		this.typeNineDetailText = typeNineDetailText;
		this.typeTenDetailText = typeTenDetailText;
		this.managerNames = managerNames;
		this.knowledgeText = knowledgeText;
		this.urlBuffer = urlBuffer;
		this.disabled = disabled;
	}

	@Override
	protected final void formatHTMLHeader(ViewContext viewContext) {
		super.formatHTMLHeader(viewContext);
		EditNews.callWriteEditorScripts(viewContext, showHeader);
	}

	@Override
	public void appendJavaScriptFileNames(List<String> scripts) {
		scripts.add(decodeString(-23908, -31480));
		scripts.add(decodeString(-23919, -32090));
	}

	@Override
	protected void initScripts(JQuery query, ViewContext viewContext) {
		query.messageBar(viewContext).jMessage(viewContext).ui().justAnotherTooltip().datePicker();
	}

	protected boolean isVisible() {
		return true;
	}

	@Override
	protected String getTitle(ViewContext viewContext) {
		return viewContext.getResourceString(decodeString(-23864, 17588));
	}

	@Override
	protected void formatHeading(ViewContext viewContext) {
		viewContext.getPageBuffer().append(getTitle(viewContext));
	}

	private Div buildPlaceholder() {
		Div content = new Div();
		content.setID(decodeString(-23824, 19372));
		Div message = new Div();
		message.setID(decodeString(-23849, 13404));
		content.addElement(message);
		return content;
	}

	private StringBuilder buildActionLinks(ViewContext viewContext, final boolean disabled) {
		boolean editable = transactionContext.assignment().orNull().isAdministrator()
				|| decodeString(-23910, 6431).equals(article.getArticleData().getArticleId())
				|| "".equals(transactionContext.getUserSession().getPermissionCache().getAccessLevels(transactionContext.getPermittedObjectPool(), ObjectType.NEWS).get(article.getArticleData().getArticleId()));
		StringBuilder buffer = new StringBuilder();
		if(editable) {
			Div linkGroup = new Div();
			linkGroup.setClass(decodeString(-23851, 13718));
			Div links = new Div();
			links.setClass(decodeString(-23920, 10717));
			if(pageContext.getPermissions().grants(Permission.NEWS_MANAGER)) {
				Input reloadButton = FormFields.button("", viewContext.getResourceString(decodeString(-23855, 20622)));
				reloadButton.setOnClick(decodeString(-23816, 3283));
				links.addElement(reloadButton);
			}
			Input saveButton = FormFields.button("", viewContext.getResourceString(decodeString(-23894, 28056)));
			saveButton.setDisabled(disabled);
			saveButton.setOnClick(decodeString(-23839, -12791) + viewContext.getTransactionUrl(decodeString(-23819, 30404)) + decodeString(-23825, 15150) + decodeString(-23846, -14197) + decodeString(-23837, -7345));
			links.addElement(saveButton);
			links.addElement(FormFields.linkButton("", viewContext.getResourceString(decodeString(-23874, 490)), decodeString(-23843, -20347) + viewContext.getTransactionUrl(decodeString(-23860, 17517)) + ""));
			linkGroup.addElement(links);
			buffer.append(linkGroup);
		}
		return buffer;
	}

	@Override
	protected void formatBody(ViewContext viewContext) {
		final StringBuilder buffer = viewContext.getPageBuffer();
		final ResourceBundle bundle = viewContext.getBundle();
		buffer.append(decodeString(-23891, -27236)).append(transactionContext.getBaseUrl()).append("");
		AccessRules.appendListing(viewContext, article.getArticleId(), 0);
		buffer.append(buildPlaceholder());
		buffer.append(decodeString(-23844, 12162));
		bodyRenderer.formatBody(viewContext);
		buffer.append(decodeString(-23933, -30888));
		buffer.append(decodeString(-23899, -25218));
		buffer.append(decodeString(-23848, -4245));
		buffer.append(decodeString(-23917, -18621));
		List counters;
		boolean showInCompanyCenter = false;
		boolean showToDepartments = false;
		boolean targetAudience = false;
		boolean showInKnowledgeCenter = false;
		final ArticleData data = article.getArticleData();
		if(data != null && data.isShowInCompCenter()) {
			showInCompanyCenter = true;
		}
		if(data != null && data.isToDescOrg()) {
			showToDepartments = true;
		}
		if(data != null && data.isMekpTarget()) {
			targetAudience = true;
		}
		boolean typeOneExists = false;
		boolean typeTwoExists = false;
		boolean typeThreeExists = false;
		boolean typeFourExists = false;
		boolean typeFiveExists = false;
		boolean typeSixExists = false;
		boolean typeSevenExists = false;
		boolean typeEightExists = false;
		boolean typeNineExists = false;
		boolean typeTenExists = false;
		boolean typeElevenExists = false;
		boolean typeTwelveExists = false;
		Timestamp createdOn = null;
		Timestamp expiresOn = null;
		if(!Validate.isBlank(selectedKeys)) {
			counters = TargetDao.findTargets(connection, selectedKeys);
		} else {
			counters = TargetDao.findTargets(connection, defaultKey);
		}
		// sort the stored targets by their type
		for(final ArticleSummary record : (List<ArticleSummary>)counters) {
			final ArticleScope articleType = record.getType();
			final String title = record.getTitle();
			switch(articleType) {
				case GENERAL:
					typeOneNames.add(title);
					typeOneExists = true;
					createdOn = record.getDateEntered();
					expiresOn = record.getExpireDate();
					typeOneText.append(title).append("");
					break;
				case COMPANY:
					typeTwoNames.add(title);
					typeTwoExists = true;
					createdOn = record.getDateEntered();
					expiresOn = record.getExpireDate();
					typeTwoText.append(title).append("");
					break;
				case REGION:
					typeThreeNames.add(title);
					typeThreeExists = true;
					createdOn = record.getDateEntered();
					expiresOn = record.getExpireDate();
					typeThreeText.append(title).append("");
					break;
				case DIVISION:
					typeFourNames.add(title);
					typeFourExists = true;
					createdOn = record.getDateEntered();
					expiresOn = record.getExpireDate();
					typeFourText.append(title).append("");
					break;
				case DEPARTMENT:
					typeFiveNames.add(title);
					typeFiveExists = true;
					createdOn = record.getDateEntered();
					expiresOn = record.getExpireDate();
					typeFiveText.append(title).append("");
					break;
				case TEAM:
					typeSixNames.add(title);
					typeSixExists = true;
					createdOn = record.getDateEntered();
					expiresOn = record.getExpireDate();
					typeSixText.append(title).append("");
					break;
				case OFFICE:
					typeSevenNames.add(title);
					typeSevenExists = true;
					createdOn = record.getDateEntered();
					expiresOn = record.getExpireDate();
					typeSevenText.append(title).append("");
					break;
				case SITE:
					typeEightNames.add(title);
					typeEightExists = true;
					createdOn = record.getDateEntered();
					expiresOn = record.getExpireDate();
					typeEightText.append(title).append("");
					break;
				case GROUP:
					typeNineNames.add(title);
					typeNineExists = true;
					createdOn = record.getDateEntered();
					expiresOn = record.getExpireDate();
					typeNineText.append(title).append("");
					break;
				case ROLE:
					typeTenNames.add(title);
					typeTenExists = true;
					createdOn = record.getDateEntered();
					expiresOn = record.getExpireDate();
					typeTenText.append(title).append("");
					break;
				case USER:
					typeElevenNames.add(title);
					typeElevenExists = true;
					typeElevenText.append(title).append("");
					break;
				case COMPUTER:
					typeTwelveNames.add(title);
					typeTwelveExists = true;
					createdOn = record.getDateEntered();
					expiresOn = record.getExpireDate();
					typeTwelveText.append(title).append("");
					break;
				case ALL_USERS:
					createdOn = record.getDateEntered();
					expiresOn = record.getExpireDate();
					break;
				case SPECIAL:
					showInKnowledgeCenter = true;
					createdOn = record.getDateEntered();
					expiresOn = record.getExpireDate();
					break;
				case MAPPED:
					createdOn = record.getDateEntered();
					expiresOn = record.getExpireDate();
					typeThirteenNames.add(title);
					break;
				default:
					break;
			}
		}
		if(typeOneExists) {
			StringBuilder condition = new StringBuilder(decodeString(-23930, -30522));
			condition.append(ListStrings.toInList(typeOneNames));
			condition.append("");
			QueryExecutor.query(decodeString(-23924, 7356), connection, condition.toString(), new TypeOneDetailCallback(this));
			typeOneText.deleteCharAt(typeOneText.length() - 1);
			typeOneDetailText.deleteCharAt(typeOneDetailText.length() - 1);
		}
		if(typeTwoExists) {
			StringBuilder condition = new StringBuilder(decodeString(-23997, -12235));
			condition.append(ListStrings.toInList(typeTwoNames));
			condition.append("");
			QueryExecutor.query(decodeString(-23818, -28243), connection, condition.toString(), new TypeTwoDetailCallback(this));
			typeTwoText.deleteCharAt(typeTwoText.length() - 1);
			typeTwoDetailText.deleteCharAt(typeTwoDetailText.length() - 1);
		}
		if(typeThreeExists && coreContext.getSettings().regionAccess.isEnabled()) {
			if(coreContext.getSettings().regionEditAccess.isEnabled()) {
				EditNews.callAppendDistributionList(connection, decodeString(-23897, -16061), typeThreeText, typeThreeNames, typeThreeDetailText);
			} else if(typeThreeText != null) {
				EditNews.callAppendLines(typeThreeNames, typeThreeDetailText);
				typeThreeText.deleteCharAt(typeThreeText.length() - 1);
			}
		}
		if(typeFourExists && coreContext.getSettings().divisionAccess.isEnabled()) {
			if(coreContext.getSettings().divisionEditAccess.isEnabled()) {
				EditNews.callAppendDistributionList(connection, decodeString(-23835, -7480), typeFourText, typeFourNames, typeFourDetailText);
			} else if(typeFourText != null) {
				EditNews.callAppendLines(typeFourNames, typeFourDetailText);
				typeFourText.deleteCharAt(typeFourText.length() - 1);
			}
		}
		if(typeFiveExists && coreContext.getSettings().departmentAccess.isEnabled()) {
			if(coreContext.getSettings().departmentEditAccess.isEnabled()) {
				EditNews.callAppendDistributionList(connection, decodeString(-23820, 21296), typeFiveText, typeFiveNames, typeFiveDetailText);
			} else if(typeFiveText != null) {
				EditNews.callAppendLines(typeFiveNames, typeFiveDetailText);
				typeFiveText.deleteCharAt(typeFiveText.length() - 1);
			}
		}
		if(typeSixExists && coreContext.getSettings().teamAccess.isEnabled()) {
			if(coreContext.getSettings().teamEditAccess.isEnabled()) {
				EditNews.callAppendDistributionList(connection, decodeString(-23886, 439), typeSixText, typeSixNames, typeSixDetailText);
			} else if(typeSixText != null) {
				EditNews.callAppendLines(typeSixNames, typeSixDetailText);
				typeSixText.deleteCharAt(typeSixText.length() - 1);
			}
		}
		if(typeSevenExists && coreContext.getSettings().officeAccess.isEnabled()) {
			if(coreContext.getSettings().officeEditAccess.isEnabled()) {
				EditNews.callAppendDistributionList(connection, decodeString(-23857, -30804), typeSevenText, typeSevenNames, typeSevenDetailText);
			} else if(typeSevenText != null) {
				EditNews.callAppendLines(typeSevenNames, typeSevenDetailText);
				typeSevenText.deleteCharAt(typeSevenText.length() - 1);
			}
		}
		if(typeEightExists && coreContext.getSettings().siteAccess.isEnabled()) {
			if(coreContext.getSettings().siteEditAccess.isEnabled()) {
				EditNews.callAppendDistributionList(connection, decodeString(-23880, 26774), typeEightText, typeEightNames, typeEightDetailText);
			} else if(typeEightText != null) {
				EditNews.callAppendLines(typeEightNames, typeEightDetailText);
				typeEightText.deleteCharAt(typeEightText.length() - 1);
			}
		}
		if(typeNineExists && coreContext.getSettings().groupAccess.isEnabled()) {
			if(coreContext.getSettings().groupEditAccess.isEnabled()) {
				EditNews.callAppendDistributionList(connection, decodeString(-23809, -14337), typeNineText, typeNineNames, typeNineDetailText);
			} else if(typeNineText != null) {
				EditNews.callAppendLines(typeNineNames, typeNineDetailText);
				typeNineText.deleteCharAt(typeNineText.length() - 1);
			}
		}
		if(typeTenExists && coreContext.getSettings().roleAccess.isEnabled()) {
			if(coreContext.getSettings().roleEditAccess.isEnabled()) {
				EditNews.callAppendDistributionList(connection, decodeString(-23879, 31672), typeTenText, typeTenNames, typeTenDetailText);
			} else if(typeTenText != null) {
				EditNews.callAppendLines(typeTenNames, typeTenDetailText);
				typeTenText.deleteCharAt(typeTenText.length() - 1);
			}
		}
		if(typeTwelveExists) {
			final Map organizations = coreContext.getOrganizationCache().load(connection, typeTwelveNames);
			Organization2.loadDetails(organizations.values(), coreContext, connection);
			for(final Object name0 : typeTwelveNames) {
				final Organization2 organization = (Organization2)organizations.get(name0);
				if(organization != null) {
					managerNames.append(organization.getDisplayName());
					managerNames.append('\n');
				}
			}
		}
		if(typeElevenExists) {
			final List kowledgeManagers = new ArrayList<>();
			StringBuilder condition = new StringBuilder(decodeString(-23997, -12235));
			condition.append(ListStrings.toInList(typeElevenNames));
			condition.append("");
			QueryExecutor.query(decodeString(-23934, -16630), connection, condition.toString(), new KnowledgeDetailCallback(this, kowledgeManagers));
			if(kowledgeManagers.size() > 0) {
				knowledgeText.append(StringUtils.join(kowledgeManagers, '\n'));
			}
		}
		if(typeTwoText.toString().endsWith("")) {
			typeTwoText.deleteCharAt(typeTwoText.length() - 1);
		}
		if(typeElevenText.toString().endsWith("")) {
			typeElevenText.deleteCharAt(typeElevenText.length() - 1);
		}
		buffer.append(FormFields.contextFields(viewContext));
		buffer.append(FormFields.hiddenField(decodeString(-23840, -4147), decodeString(-23888, -13420)));
		buffer.append(FormFields.hiddenField(decodeString(-23831, 18945), defaultKey));
		buffer.append(FormFields.hiddenField(decodeString(-23887, 13681), typeTwelveText.toString()));
		buffer.append(FormFields.hiddenField(decodeString(-23913, -17360), typeTwoText.toString()));
		buffer.append(FormFields.hiddenField(decodeString(-23927, -13624), typeOneText.toString()));
		buffer.append(FormFields.hiddenField(decodeString(-23928, -11337), typeThreeText.toString()));
		buffer.append(FormFields.hiddenField(decodeString(-23845, -13497), typeFourText.toString()));
		buffer.append(FormFields.hiddenField(decodeString(-23838, 15369), typeFiveText.toString()));
		buffer.append(FormFields.hiddenField(decodeString(-23870, 25691), typeSixText.toString()));
		buffer.append(FormFields.hiddenField(decodeString(-23847, -18014), typeSevenText.toString()));
		buffer.append(FormFields.hiddenField(decodeString(-23814, -30010), typeEightText.toString()));
		buffer.append(FormFields.hiddenField(decodeString(-23922, -2017), typeNineText.toString()));
		buffer.append(FormFields.hiddenField(decodeString(-23826, 17291), typeTenText.toString()));
		buffer.append(FormFields.hiddenField(decodeString(-23827, -17309), typeElevenText.toString()));
		Table table = new Table();
		table.setWidth(decodeString(-23890, -8421));
		int id = getClass().getName().hashCode() * 20;
		if(ArticleType.NEWS.getCode().equals(article.getArticleData().getArticleType())) {
			TD typeTd = new TD();
			if(coreContext.getFeatures().has(Permission.CAREER_DEVELOPMENT_CENTER)) {
				LabelledCheck companyCenterChoice = FormFields.radio(decodeString(-23858, -18908), decodeString(-23817, 7426), decodeString(-23834, -17591), !showInCompanyCenter, bundle.getString(decodeString(-23811, -4931)));
				typeTd.addElement(companyCenterChoice.getLabel());
				typeTd.addElement(companyCenterChoice.getControl());
				typeTd.addElement(new BR());
				LabelledCheck typeChoice = FormFields.radio(decodeString(-23904, -19260), decodeString(-23817, 7426), decodeString(-23873, -32699), showInCompanyCenter, bundle.getString(decodeString(-23841, -15334)));
				typeTd.addElement(typeChoice.getLabel());
				typeTd.addElement(typeChoice.getControl());
			} else {
				typeTd.addElement(bundle.getString(decodeString(-23841, -15334)));
			}
			table.addElement(new TR().addElement(new TD(new B(bundle.getString(decodeString(-23862, 14809)) + "")))
									 .addElement(typeTd));
			table.addElement(new TR(new TD(new BR())));
			TD typeTd2 = new TD();
			typeTd2.addElement(FormFields.checkbox(decodeString(-23909, -2264), "", showInKnowledgeCenter, bundle.getString(decodeString(-23915, -21350))).getElement()).addElement(new BR());
			typeTd2.addElement(FormFields.checkbox(decodeString(-23925, 25956), "", targetAudience, bundle.getString(decodeString(-23936, -2908))).getElement()).addElement(new BR());
			if(coreContext.getFeatures().has(Permission.KNOWLEDGE_CENTER)) {
				TargetListPanel knowledgeGroup = new TargetListPanel(id);
				String control = decodeString(-23866, -20725) + id + decodeString(-23813, 22300) + BooleanStrings.cacheBuster();
				knowledgeGroup.setFormName(decodeString(-23876, -24565));
				knowledgeGroup.setIdFieldName(decodeString(-23827, -17309));
				knowledgeGroup.setTextFieldName(decodeString(-23898, 3843));
				knowledgeGroup.setTitle(bundle.getString(decodeString(-23859, -18255)) + " " + bundle.getString(decodeString(-23892, 29555)));
				knowledgeGroup.setCompanyMode(false);
				knowledgeGroup.setAutoClose(false);
				knowledgeGroup.setMultiSelect(true);
				knowledgeGroup.setSelected(typeElevenNames);
				knowledgeGroup.useUserSearch();
				pageContext.addLookup(knowledgeGroup, id);
				urlBuffer.setLength(0);
				urlBuffer.append(transactionContext.getBaseUrl()).append(control);
				A knowledgeCenterLink = new A();
				knowledgeCenterLink.setHref("");
				knowledgeCenterLink.setOnClick(decodeString(-23836, -572) + urlBuffer.toString() + decodeString(-23865, -22680));
				knowledgeCenterLink.setTagText(bundle.getString(decodeString(-23828, -32093)));
				typeTd2.addElement(FormFields.checkbox("", "", !StringUtils.isBlank(knowledgeText.toString()), knowledgeCenterLink.toString()).getElement()).addElement(new BR());
				TextArea knowledgeText = FormFields.textArea(decodeString(-23898, 3843), this.knowledgeText.toString(), 5, 43, "").getInput();
				knowledgeText.setReadOnly(true);
				typeTd2.addElement(knowledgeText);
				id++;
			}
			table.addElement(new TR().addElement(new TD(new B(bundle.getString(decodeString(-23901, 16502)) + "")))
									 .addElement(typeTd2));
			table.addElement(new TR(new TD(new BR())));
		} else if(ArticleType.NEWSLETTER.getCode().equals(article.getArticleData().getArticleType())) {
			buffer.append(new HR().toString());
			buffer.append(EditNews.callBuildNotice(owner, bundle).toString());
			boolean done = DisplayStatus.AUTOMATICALLY_SHOW_UNTIL_EXPIRATION.equals(article.getArticleData().getDisplayStatus());
			Input scheduleButton = FormFields.button(decodeString(-23881, 26934), bundle.getString(decodeString(-23900, 23923)));
			scheduleButton.setOnClick(decodeString(-23853, -25417) + viewContext.getBaseUrl() + decodeString(-23932, 9187) + article.getArticleId() + decodeString(-23842, -28402) + done + decodeString(-23871, -19260) + viewContext.getBaseUrl() + decodeString(-23903, 14486));
			// a running task for this article blocks a new one
			for(ListItem task : coreContext.getJobQueue().getJobs()) {
				if(task instanceof ScheduledItem) {
					ScheduledItem articleTask = (ScheduledItem)task;
					if(articleTask.getArticleId().equals(article.getArticleId()) && articleTask.getEndTime() == null) {
						scheduleButton.setDisabled(true);
					}
				}
			}
			buffer.append(new Div().addElement(scheduleButton).toString());
			buffer.append(new HR().toString());
		} else if(ArticleType.PROMOTION.getCode().equals(article.getArticleData().getArticleType())) {
			buffer.append(FormFields.hiddenField(decodeString(-23817, 7426), decodeString(-23834, -17591)));
		}
		TD tdClass = new TD(bundle.getString(decodeString(-23906, -9012)));
		tdClass.setClass(decodeString(-23893, 29368));
		tdClass.setColSpan(2);
		tdClass.addElement(decodeString(-23929, 8826));
		tdClass.addElement(NewsTargetsHelp.NEWS_TARGETS_HELP.createLink(viewContext.getBaseUrl(), viewContext.getDocumentRoot(), bundle.getString(decodeString(-23856, -17590))));
		table.addElement(new TR(tdClass));
		table.addElement(new TR(new TD(new BR())));
		FieldLayout organizationBuilder = new FieldLayout(id);
		organizationBuilder.setFormName(decodeString(-23876, -24565));
		organizationBuilder.setIdFieldName(decodeString(-23887, 13681));
		organizationBuilder.setTextFieldName(decodeString(-23868, 23569));
		organizationBuilder.setMultiSelect(true);
		organizationBuilder.setSelected(typeTwelveNames);
		pageContext.addLookup(organizationBuilder, id);
		urlBuffer.setLength(0);
		urlBuffer.append(transactionContext.getBaseUrl()).append(decodeString(-23912, 1377) + id + decodeString(-23813, 22300) + BooleanStrings.cacheBuster());
		A organizationLink = new A();
		organizationLink.setHref(decodeString(-23926, 23398));
		organizationLink.setOnClick(decodeString(-23836, -572) + urlBuffer.toString() + decodeString(-23865, -22680));
		organizationLink.setTagText(bundle.getString(decodeString(-23895, -4069)));
		buffer.append(decodeString(-23863, -1068));
		TD typeTd3 = new TD();
		typeTd3.setNoWrap(true);
		typeTd3.addElement(new B(organizationLink));
		typeTd3.addElement(new BR());
		LabelledCheck str = FormFields.radio(decodeString(-23850, -31148), decodeString(-23872, 4596), "", showToDepartments, bundle.getString(decodeString(-23916, -18686)));
		typeTd3.addElement(FormFields.radio(decodeString(-23833, 29597), decodeString(-23872, 4596), "", !showToDepartments, bundle.getString(decodeString(-23829, -9551))).getElement()).addElement(new BR());
		typeTd3.addElement(str.getElement());
		TextArea name = FormFields.textArea(decodeString(-23868, 23569), managerNames.toString(), 5, 43, "").getInput();
		table.addElement(new TR().addElement(typeTd3).addElement(new TD(name)));
		id++;
		Map<String, String> targetAudienceList = PermissionMapper.loadNames(connection, typeThirteenNames);
		MappedTargetPanel controlBuilder = new MappedTargetPanel(id);
		controlBuilder.setMultiSelect(true);
		controlBuilder.setFormName(decodeString(-23876, -24565));
		controlBuilder.setTextFieldName(decodeString(-23889, 24912));
		controlBuilder.setIdFieldName(decodeString(-23896, 16874));
		controlBuilder.setSelected(targetAudienceList);
		pageContext.addLookup(controlBuilder, id);
		A link = new A();
		link.setHref("");
		link.setOnClick(FormFields.lookupScript(decodeString(-23896, 16874), decodeString(-23889, 24912), decodeString(-23876, -24565), decodeString(-23821, 6466) + id + decodeString(-23813, 22300) + BooleanStrings.cacheBuster(), decodeString(-23896, 16874), transactionContext.getBaseUrl(), decodeString(-23854, -29461), true).toString());
		link.setTagText(bundle.getString(decodeString(-23914, -32389)));
		StringBuilder targetsText = new StringBuilder(100);
		for(String targetValue : targetAudienceList.values()) {
			targetsText.append(targetValue).append('\n');
		}
		TextArea targetName = FormFields.textArea(decodeString(-23889, 24912), targetsText.toString(), 4, 43, "").getInput();
		targetName.setReadOnly(true);
		table.addElement(new TR().addElement(new TD(new B(link))).addElement(new TD(targetName).addElement(FormFields.hiddenField(decodeString(-23896, 16874), ListStrings.join(targetAudienceList.keySet())))));
		id++;
		TargetListPanel emailGroup = new TargetListPanel(id);
		String control = decodeString(-23866, -20725) + id + decodeString(-23813, 22300) + BooleanStrings.cacheBuster();
		emailGroup.setFormName(decodeString(-23876, -24565));
		emailGroup.setIdFieldName(decodeString(-23913, -17360));
		emailGroup.setTextFieldName(decodeString(-23832, 8470));
		emailGroup.setCompanyMode(true);
		emailGroup.useCompanySearch();
		emailGroup.setAutoClose(false);
		emailGroup.setMultiSelect(true);
		emailGroup.setSelected(typeTwoNames);
		pageContext.addLookup(emailGroup, id);
		urlBuffer.setLength(0);
		urlBuffer.append(transactionContext.getBaseUrl()).append(control);
		TextArea email = FormFields.textArea(decodeString(-23832, 8470), typeTwoDetailText.toString(), 5, 43, "").getInput();
		A emailLink = new A();
		emailLink.setHref("");
		emailLink.setOnClick(decodeString(-23836, -572) + urlBuffer.toString() + decodeString(-23865, -22680));
		emailLink.setTagText(bundle.getString(decodeString(-23859, -18255)));
		table.addElement(new TR().addElement(new TD(new B(emailLink))).addElement(new TD(email)));
		id++;
		SessionOptions dropdown = new SessionOptions(id);
		dropdown.setFormName(decodeString(-23876, -24565));
		dropdown.setIdFieldName(decodeString(-23927, -13624));
		dropdown.setTextFieldName(decodeString(-23812, -2894));
		dropdown.setMultiSelect(true);
		dropdown.setSelected(typeOneNames);
		dropdown.setStrict(false);
		pageContext.addLookup(dropdown, id);
		urlBuffer.setLength(0);
		urlBuffer.append(transactionContext.getBaseUrl()).append(decodeString(-23877, 17865) + id + decodeString(-23813, 22300) + BooleanStrings.cacheBuster());
		A popupLink = new A();
		popupLink.setHref(decodeString(-23926, 23398));
		popupLink.setOnClick(decodeString(-23836, -572) + urlBuffer.toString() + decodeString(-23865, -22680));
		popupLink.setTagText(bundle.getString(decodeString(-23931, 15648)));
		TextArea distribution = FormFields.textArea(decodeString(-23812, -2894), typeOneDetailText.toString(), 5, 43, "").getInput();
		distribution.setReadOnly(true);
		table.addElement(new TR().addElement(new TD(new B(popupLink))).addElement(new TD(distribution)));
		if(coreContext.getSettings().regionAccess.isEnabled()) {
			TransactionContext context = transactionContext;
			id++;
			EditNews.callAppendAttachmentRow(1, context, table, id, typeThreeNames, typeThreeDetailText, bundle.getString(decodeString(-23918, 26232)), decodeString(-23928, -11337), decodeString(-23884, 15088));
		}
		if(coreContext.getSettings().divisionAccess.isEnabled()) {
			TransactionContext context = transactionContext;
			id++;
			EditNews.callAppendAttachmentRow(2, context, table, id, typeFourNames, typeFourDetailText, bundle.getString(decodeString(-23867, 30567)), decodeString(-23845, -13497), decodeString(-23902, 14544));
		}
		if(coreContext.getSettings().departmentAccess.isEnabled()) {
			TransactionContext context = transactionContext;
			id++;
			EditNews.callAppendAttachmentRow(3, context, table, id, typeFiveNames, typeFiveDetailText, bundle.getString(decodeString(-23883, 14139)), decodeString(-23838, 15369), decodeString(-23875, 17070));
		}
		if(coreContext.getSettings().teamAccess.isEnabled()) {
			TransactionContext context = transactionContext;
			id++;
			EditNews.callAppendAttachmentRow(4, context, table, id, typeSixNames, typeSixDetailText, bundle.getString(decodeString(-23810, 17066)), decodeString(-23870, 25691), decodeString(-23911, 14699));
		}
		if(coreContext.getSettings().officeAccess.isEnabled()) {
			TransactionContext context = transactionContext;
			id++;
			EditNews.callAppendAttachmentRow(5, context, table, id, typeSevenNames, typeSevenDetailText, bundle.getString(decodeString(-23878, -6801)), decodeString(-23847, -18014), decodeString(-23921, -23383));
		}
		if(coreContext.getSettings().siteAccess.isEnabled()) {
			TransactionContext context = transactionContext;
			id++;
			EditNews.callAppendAttachmentRow(6, context, table, id, typeEightNames, typeEightDetailText, bundle.getString(decodeString(-23935, -13033)), decodeString(-23814, -30010), decodeString(-23907, 18291));
		}
		if(coreContext.getSettings().groupAccess.isEnabled()) {
			TransactionContext context = transactionContext;
			id++;
			EditNews.callAppendAttachmentRow(7, context, table, id, typeNineNames, typeNineDetailText, bundle.getString(decodeString(-23869, 10034)), decodeString(-23922, -2017), decodeString(-23923, 21450));
		}
		if(coreContext.getSettings().roleAccess.isEnabled()) {
			TransactionContext context = transactionContext;
			id++;
			EditNews.callAppendAttachmentRow(8, context, table, id, typeTenNames, typeTenDetailText, bundle.getString(decodeString(-23882, -1699)), decodeString(-23826, 17291), decodeString(-23823, -3804));
		}
		table.addElement(new TR().addElement(new TD(new B(bundle.getString(decodeString(-23852, -31911)))))
								 .addElement(new TD(EKPDate.dateSelector(bundle, decodeString(-23885, 26315), 12, createdOn, "", true, coreContext.getLocaleSettings().getDateFormat(), transactionContext.calendarFactory(), true, viewContext.timeZone()))));
		table.addElement(new TR().addElement(new TD(new B(bundle.getString(decodeString(-23822, -20184)))))
								 .addElement(new TD(EKPDate.dateSelector(bundle, decodeString(-23815, 27845), 12, expiresOn, "", true, coreContext.getLocaleSettings().getDateFormat(), transactionContext.calendarFactory(), true, viewContext.timeZone()))));
		buffer.append(table);
		buffer.append(decodeString(-23830, -26373));
		buffer.append(decodeString(-23905, 17812));
		buffer.append(buildActionLinks(viewContext, disabled));
	}

	/**
	 * Decodes the string stored at the given index once and caches it.
	 */
	private static String decodeString(int index, int key) {
		int actualIndex = (index ^ 0xFFFFA2C3) & 0xFFFF;
		if(decodedStrings[actualIndex] == null) {
			char[] buffer = encodedStrings[actualIndex].toCharArray();
			int hashIndex;
			switch (buffer[0] & 0xFF) {
				case  0: hashIndex =  19; break;
				case  1: hashIndex = 211; break;
				case  2: hashIndex =  42; break;
				case  3: hashIndex = 178; break;
				case  4: hashIndex =  56; break;
				case  5: hashIndex = 140; break;
				case  6: hashIndex = 102; break;
				case  7: hashIndex = 190; break;
				case  8: hashIndex =  74; break;
				case  9: hashIndex = 136; break;
				case 10: hashIndex =   4; break;
				case 11: hashIndex =  15; break;
				case 12: hashIndex =  77; break;
				case 13: hashIndex =  47; break;
				case 14: hashIndex =  37; break;
				case 15: hashIndex =  71; break;
				case 16: hashIndex = 243; break;
				case 17: hashIndex = 247; break;
				case 18: hashIndex = 160; break;
				case 19: hashIndex = 164; break;
				case 20: hashIndex =  13; break;
				case 21: hashIndex = 183; break;
				case 22: hashIndex = 113; break;
				case 23: hashIndex =  80; break;
				case 24: hashIndex = 106; break;
				case 25: hashIndex =  35; break;
				case 26: hashIndex =  76; break;
				case 27: hashIndex =  21; break;
				case 28: hashIndex = 255; break;
				case 29: hashIndex = 144; break;
				case 30: hashIndex = 213; break;
				case 31: hashIndex = 179; break;
				case 32: hashIndex = 206; break;
				case 33: hashIndex =  32; break;
				case 34: hashIndex = 182; break;
				case 35: hashIndex = 184; break;
				case 36: hashIndex = 181; break;
				case 37: hashIndex =  82; break;
				case 38: hashIndex = 121; break;
				case 39: hashIndex = 232; break;
				case 40: hashIndex = 152; break;
				case 41: hashIndex =  84; break;
				case 42: hashIndex =  30; break;
				case 43: hashIndex = 228; break;
				case 44: hashIndex = 251; break;
				case 45: hashIndex = 130; break;
				case 46: hashIndex = 114; break;
				case 47: hashIndex =  67; break;
				case 48: hashIndex = 252; break;
				case 49: hashIndex = 187; break;
				case 50: hashIndex = 207; break;
				case 51: hashIndex = 115; break;
				case 52: hashIndex = 150; break;
				case 53: hashIndex =  38; break;
				case 54: hashIndex =  65; break;
				case 55: hashIndex = 117; break;
				case 56: hashIndex =  25; break;
				case 57: hashIndex = 111; break;
				case 58: hashIndex =  44; break;
				case 59: hashIndex =  59; break;
				case 60: hashIndex = 236; break;
				case 61: hashIndex =  52; break;
				case 62: hashIndex = 169; break;
				case 63: hashIndex = 172; break;
				case 64: hashIndex = 235; break;
				case 65: hashIndex =  27; break;
				case 66: hashIndex =  40; break;
				case 67: hashIndex = 192; break;
				case 68: hashIndex =   6; break;
				case 69: hashIndex = 134; break;
				case 70: hashIndex = 119; break;
				case 71: hashIndex = 105; break;
				case 72: hashIndex = 171; break;
				case 73: hashIndex =  96; break;
				case 74: hashIndex =  43; break;
				case 75: hashIndex =  18; break;
				case 76: hashIndex = 156; break;
				case 77: hashIndex =   8; break;
				case 78: hashIndex = 238; break;
				case 79: hashIndex = 195; break;
				case 80: hashIndex =  99; break;
				case 81: hashIndex =  60; break;
				case 82: hashIndex = 100; break;
				case 83: hashIndex = 185; break;
				case 84: hashIndex = 143; break;
				case 85: hashIndex = 222; break;
				case 86: hashIndex = 248; break;
				case 87: hashIndex = 209; break;
				case 88: hashIndex = 227; break;
				case 89: hashIndex =  81; break;
				case 90: hashIndex = 240; break;
				case 91: hashIndex = 132; break;
				case 92: hashIndex = 104; break;
				case 93: hashIndex =  90; break;
				case 94: hashIndex =   9; break;
				case 95: hashIndex = 231; break;
				case 96: hashIndex =  55; break;
				case 97: hashIndex = 230; break;
				case 98: hashIndex = 250; break;
				case 99: hashIndex =  95; break;
				case 100: hashIndex =  75; break;
				case 101: hashIndex = 233; break;
				case 102: hashIndex = 138; break;
				case 103: hashIndex = 253; break;
				case 104: hashIndex = 215; break;
				case 105: hashIndex = 157; break;
				case 106: hashIndex = 175; break;
				case 107: hashIndex =  86; break;
				case 108: hashIndex =   2; break;
				case 109: hashIndex = 133; break;
				case 110: hashIndex =  61; break;
				case 111: hashIndex =  12; break;
				case 112: hashIndex =   7; break;
				case 113: hashIndex =  14; break;
				case 114: hashIndex = 122; break;
				case 115: hashIndex =  53; break;
				case 116: hashIndex = 212; break;
				case 117: hashIndex =  20; break;
				case 118: hashIndex =  46; break;
				case 119: hashIndex =  24; break;
				case 120: hashIndex = 245; break;
				case 121: hashIndex = 201; break;
				case 122: hashIndex = 146; break;
				case 123: hashIndex = 142; break;
				case 124: hashIndex =  33; break;
				case 125: hashIndex = 129; break;
				case 126: hashIndex = 177; break;
				case 127: hashIndex =  16; break;
				case 128: hashIndex = 109; break;
				case 129: hashIndex = 110; break;
				case 130: hashIndex =  94; break;
				case 131: hashIndex = 165; break;
				case 132: hashIndex = 196; break;
				case 133: hashIndex = 101; break;
				case 134: hashIndex = 145; break;
				case 135: hashIndex =   0; break;
				case 136: hashIndex = 137; break;
				case 137: hashIndex =  66; break;
				case 138: hashIndex = 148; break;
				case 139: hashIndex = 188; break;
				case 140: hashIndex = 208; break;
				case 141: hashIndex = 176; break;
				case 142: hashIndex =  41; break;
				case 143: hashIndex =  48; break;
				case 144: hashIndex = 202; break;
				case 145: hashIndex = 131; break;
				case 146: hashIndex = 103; break;
				case 147: hashIndex = 180; break;
				case 148: hashIndex =  49; break;
				case 149: hashIndex = 161; break;
				case 150: hashIndex = 198; break;
				case 151: hashIndex = 159; break;
				case 152: hashIndex = 217; break;
				case 153: hashIndex = 107; break;
				case 154: hashIndex = 194; break;
				case 155: hashIndex = 241; break;
				case 156: hashIndex =  70; break;
				case 157: hashIndex =  92; break;
				case 158: hashIndex = 221; break;
				case 159: hashIndex =  69; break;
				case 160: hashIndex = 153; break;
				case 161: hashIndex = 135; break;
				case 162: hashIndex = 200; break;
				case 163: hashIndex =  28; break;
				case 164: hashIndex = 173; break;
				case 165: hashIndex = 220; break;
				case 166: hashIndex = 123; break;
				case 167: hashIndex = 216; break;
				case 168: hashIndex = 147; break;
				case 169: hashIndex = 218; break;
				case 170: hashIndex = 191; break;
				case 171: hashIndex = 124; break;
				case 172: hashIndex =  87; break;
				case 173: hashIndex = 237; break;
				case 174: hashIndex =  91; break;
				case 175: hashIndex = 239; break;
				case 176: hashIndex = 224; break;
				case 177: hashIndex = 139; break;
				case 178: hashIndex = 154; break;
				case 179: hashIndex = 244; break;
				case 180: hashIndex = 151; break;
				case 181: hashIndex =  11; break;
				case 182: hashIndex = 141; break;
				case 183: hashIndex = 225; break;
				case 184: hashIndex =  36; break;
				case 185: hashIndex = 254; break;
				case 186: hashIndex =  83; break;
				case 187: hashIndex = 168; break;
				case 188: hashIndex = 116; break;
				case 189: hashIndex =  79; break;
				case 190: hashIndex =  93; break;
				case 191: hashIndex =  88; break;
				case 192: hashIndex =  62; break;
				case 193: hashIndex = 234; break;
				case 194: hashIndex = 214; break;
				case 195: hashIndex =  58; break;
				case 196: hashIndex = 226; break;
				case 197: hashIndex =  39; break;
				case 198: hashIndex =  51; break;
				case 199: hashIndex = 97; break;
				case 200: hashIndex = 89; break;
				case 201: hashIndex = 219; break;
				case 202: hashIndex = 166; break;
				case 203: hashIndex = 17; break;
				case 204: hashIndex = 155; break;
				case 205: hashIndex = 203; break;
				case 206: hashIndex = 118; break;
				case 207: hashIndex = 189; break;
				case 208: hashIndex = 31; break;
				case 209: hashIndex = 167; break;
				case 210: hashIndex = 223; break;
				case 211: hashIndex = 5; break;
				case 212: hashIndex = 193; break;
				case 213: hashIndex = 68; break;
				case 214: hashIndex = 72; break;
				case 215: hashIndex = 249; break;
				case 216: hashIndex = 163; break;
				case 217: hashIndex = 127; break;
				case 218: hashIndex = 174; break;
				case 219: hashIndex = 125; break;
				case 220: hashIndex = 120; break;
				case 221: hashIndex = 98; break;
				case 222: hashIndex = 23; break;
				case 223: hashIndex = 162; break;
				case 224: hashIndex = 204; break;
				case 225: hashIndex = 158; break;
				case 226: hashIndex = 170; break;
				case 227: hashIndex = 128; break;
				case 228: hashIndex = 45; break;
				case 229: hashIndex = 242; break;
				case 230: hashIndex = 112; break;
				case 231: hashIndex = 54; break;
				case 232: hashIndex = 78; break;
				case 233: hashIndex = 29; break;
				case 234: hashIndex = 85; break;
				case 235: hashIndex = 1; break;
				case 236: hashIndex = 108; break;
				case 237: hashIndex = 26; break;
				case 238: hashIndex = 73; break;
				case 239: hashIndex = 205; break;
				case 240: hashIndex = 50; break;
				case 241: hashIndex = 10; break;
				case 242: hashIndex = 126; break;
				case 243: hashIndex = 229; break;
				case 244: hashIndex = 63; break;
				case 245: hashIndex = 34; break;
				case 246: hashIndex = 199; break;
				case 247: hashIndex = 22; break;
				case 248: hashIndex = 197; break;
				case 249: hashIndex = 64; break;
				case 250: hashIndex = 149; break;
				case 251: hashIndex = 246; break;
				case 252: hashIndex = 186; break;
				case 253: hashIndex = 3; break;
				case 254: hashIndex = 57; break;
				default: hashIndex = 210; break;
			}
			int leftKey = hashIndex;
			int rightKey = hashIndex;
			leftKey = (key & 0x00FF) - leftKey;
			if (leftKey < 0) leftKey += 256;
			rightKey = ((key & 0xFFFF) >>> 8) - rightKey;
			if (rightKey < 0) rightKey += 256;
			for (int offset = 0; offset < buffer.length; offset++) {
				buffer[offset] = (char) (buffer[offset] ^ ((offset % 2 == 0) ? leftKey : rightKey));
				if (offset % 2 == 0) {
					leftKey = ((leftKey >>> 3) | (leftKey << 5)) & 0x00FF;
					leftKey = (leftKey ^ (int) buffer[offset]) & 0x00FF;
				} else {
					rightKey = ((rightKey >>> 3) | (rightKey << 5)) & 0x00FF;
					rightKey = (rightKey ^ (int) buffer[offset]) & 0x00FF;
				}
			}
			decodedStrings[actualIndex] = new String(buffer).intern();
		}
		return decodedStrings[actualIndex];
	}

	private com.lorlator.util.DateFilter dateFilter;

	void setDateFilter(com.lorlator.util.DateFilter dateFilter) {
		this.dateFilter = dateFilter;
	}

	/** Adds the name of each target of the first kind the query finds to its list, a line each. */
	static final class TypeOneDetailCallback implements com.lorlator.db.RowProcessor {
		private final EditNewsPage page;

		TypeOneDetailCallback(EditNewsPage page) {
			this.page = page;
		}

		@Override
		public void processRow(java.sql.ResultSet rs) throws java.sql.SQLException {
			page.typeOneDetailText.append(rs.getString(1)).append('\n');
		}
	}

	/** Adds the name of each target of the second kind the query finds to its list, a line each. */
	static final class TypeTwoDetailCallback implements com.lorlator.db.RowProcessor {
		private final EditNewsPage page;

		TypeTwoDetailCallback(EditNewsPage page) {
			this.page = page;
		}

		@Override
		public void processRow(java.sql.ResultSet rs) throws java.sql.SQLException {
			page.typeTwoDetailText.append(rs.getString(1)).append('\n');
		}
	}

	/** Collects the name of each knowledge center target the query finds. */
	static final class KnowledgeDetailCallback implements com.lorlator.db.RowProcessor {
		private final EditNewsPage page;
		private final List<String> names;

		KnowledgeDetailCallback(EditNewsPage page, List<String> names) {
			this.page = page;
			this.names = names;
		}

		@Override
		public void processRow(java.sql.ResultSet rs) throws java.sql.SQLException {
			names.add(rs.getString(1));
		}
	}

	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	// unpacks the string table: two blocks of length-prefixed parts, each with its own key
	static {
		String[] stringArray = new String[129];
		int count = 0;
		String encodedString = "";
		int totalLength = "".length();
		char offset = '\u000f';
		int startIndex = -1;
		int key = 186;
		boolean lastBlock = false;
		while (true) {
			startIndex++;
			char[] chars = encodedString.substring(startIndex, startIndex + offset).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0: mask = 4; break;
					case 1: mask = 239; break;
					case 2: mask = 216; break;
					case 3: mask = 164; break;
					case 4: mask = 80; break;
					case 5: mask = 155; break;
					default: mask = 82; break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			stringArray[count++] = new String(chars).intern();
			if ((startIndex += offset) < totalLength) {
				offset = encodedString.charAt(startIndex);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encodedString = "";
			totalLength = "".length();
			offset = '\u0005';
			startIndex = -1;
			key = 122;
			lastBlock = true;
		}
		encodedStrings = stringArray;
		decodedStrings = new String[129];
	}
}
