package com.lorlator.news.editing;

import com.lorlator.config.FieldLayout;
import com.lorlator.config.MappedTargetPanel;
import com.lorlator.config.SessionOptions;
import com.lorlator.config.TargetListPanel;
import com.lorlator.appl.article.Article;
import com.lorlator.appl.article.ArticleData;
import com.lorlator.appl.article.ArticleScope;
import com.lorlator.appl.article.ArticleSummary;
import com.lorlator.appl.article.ArticleType;
import com.lorlator.appl.article.DisplayStatus;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.permission.mapping.PermissionMapper;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.jobs.newsletter.ScheduledItem;
import com.lorlator.dao.appl.article.TargetDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.JQuery;
import com.lorlator.util.ListStrings;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.tracking.ListItem;
import com.lorlator.util.page.AccessRules;
import com.lorlator.view.article.BodyFormatter;
import com.lorlator.view.form.LabelledCheck;
import com.lorlator.view.ViewContext;
import com.lorlator.view.BasePage;
import com.lorlator.ui.NewsTargetsHelp;
import com.lorlator.database.QueryExecutor;
import com.lorlator.appl.settings.Permission;
import com.lorlator.objects.ObjectType;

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
 * Handles the form page displaying the Article Targets.
 */
class ArticleTargetsPage extends BasePage {

   final EditNews parentEditor;

   final boolean editable;
   final TransactionContext transactionContext;
   final Article article;
   final UserSession pageContext;
   final BodyFormatter bodyFormatter;

   final String selectedId;

   final Connection connection;

   final String articleId;
   final List generalNames;
   final StringBuilder generalNamesText;
   final List companyNames;
   final StringBuilder companyNamesText;
   final List regionNames;
   final StringBuilder regionNamesText;
   final List divisionNames;
   final StringBuilder divisionNamesText;
   final List departmentNames;
   final StringBuilder departmentNamesText;
   final List teamNames;
   final StringBuilder teamNamesText;
   final List officeNames;
   final StringBuilder officeNamesText;
   final List siteNames;
   final StringBuilder siteNamesText;
   final List groupNames;
   final StringBuilder groupNamesText;
   final List roleNames;
   final StringBuilder roleNamesText;
   final List userNames;
   final StringBuilder userNamesText;
   final List orgIds;
   final StringBuilder orgIdsText;
   final List mappedIds;
   final StringBuilder mappedIdsText;
   final StringBuilder companyNamesBuffer;

   final ContextManager applicationContext;

   final StringBuilder generalFlags;

   final StringBuilder companyFlags;

   final StringBuilder regionFlags;

   final StringBuilder divisionFlags;

   final StringBuilder departmentFlags;

   final StringBuilder teamFlags;

   final StringBuilder officeFlags;

   final StringBuilder siteFlags;

   final StringBuilder orgDescriptions;
   final StringBuilder userDescriptions;

   final StringBuilder pageLinkText;

   final boolean disableAll;


   /**
    * Constructor. Stores all the data needed for the page.
    *
    * @param articleTargetsEditor  parentEditor reference for page operations
    * @param editable              passed on when the editor writes the header
    * @param transactionContext    the transaction context
    * @param article               the article being edited
    * @param pageContext           keeps the lookup panels of the page
    * @param bodyFormatter         formats its part of the page body
    * @param selectedId            ID whose targets are loaded instead of the article's, if not blank
    * @param connection            SQL data connection
    * @param articleId             the ID of the article
    * @param generalNames          names of the general
    * @param generalNamesText      text strings of the general names
    * @param companyNames          names of the companyNames
    * @param companyNamesText      text string of the company names
    * @param regionNames           names of the regions
    * @param regionNamesText       text string of the regionNames names
    * @param divisionNames         names of the division
    * @param divisionNamesText     text string of the division names
    * @param departmentNames       names of the department
    * @param departmentNamesText   text string of the department names
    * @param teamNames             names of the team
    * @param teamNamesText         text string of the team names
    * @param officeNames           names of the offices
    * @param officeNamesText       text string of the offices names
    * @param siteNames             names of the site
    * @param siteNamesText         text string of the site names
    * @param groupNames            names of the group
    * @param groupNamesText        text string of the group names
    * @param roleNames             names of the roles
    * @param roleNamesText         text string of the roleName names
    * @param userNames             names of the users
    * @param userNamesText         text string of the users names
    * @param orgIds                ids of the organizations
    * @param orgIdsText            text string of the organization ids
    * @param mappedIds             ids of the mapped targets
    * @param mappedIdsText         text shown in the general targets list
    * @param companyNamesBuffer    text shown in the company targets list
    * @param applicationContext    global context for application stuff.
    * @param generalFlags          text shown in the region targets list
    * @param companyFlags          text shown in the division targets list
    * @param regionFlags           text shown in the department targets list
    * @param divisionFlags         text shown in the team targets list
    * @param departmentFlags       text shown in the office targets list
    * @param teamFlags             text shown in the site targets list
    * @param officeFlags           text shown in the group targets list
    * @param siteFlags             text shown in the role targets list
    * @param orgDescriptions       descriptions of the organizations
    * @param userDescriptions      text string of the user descriptions
    * @param pageLinkText          buffer for the lookup popup links
    * @param disableAll            disables the save button
    */
   ArticleTargetsPage(EditNews articleTargetsEditor, boolean editable, TransactionContext transactionContext, Article article, UserSession pageContext, BodyFormatter bodyFormatter, String selectedId, Connection connection, String articleId, List generalNames, StringBuilder generalNamesText, List companyNames, StringBuilder companyNamesText, List regionNames, StringBuilder regionNamesText, List divisionNames, StringBuilder divisionNamesText, List departmentNames, StringBuilder departmentNamesText, List teamNames, StringBuilder teamNamesText, List officeNames, StringBuilder officeNamesText, List siteNames, StringBuilder siteNamesText, List groupNames, StringBuilder groupNamesText, List roleNames, StringBuilder roleNamesText, List userNames, StringBuilder userNamesText, List orgIds, StringBuilder orgIdsText, List mappedIds, StringBuilder mappedIdsText, StringBuilder companyNamesBuffer, ContextManager applicationContext, StringBuilder generalFlags, StringBuilder companyFlags, StringBuilder regionFlags, StringBuilder divisionFlags, StringBuilder departmentFlags, StringBuilder teamFlags, StringBuilder officeFlags, StringBuilder siteFlags, StringBuilder orgDescriptions, StringBuilder userDescriptions, StringBuilder pageLinkText, boolean disableAll) {

      this.parentEditor = articleTargetsEditor;
      this.editable = editable;
      this.transactionContext = transactionContext;
      this.article = article;
      this.pageContext = pageContext;
      this.bodyFormatter = bodyFormatter;
      this.selectedId = selectedId;
      this.connection = connection;
      this.articleId = articleId;
      this.generalNames = generalNames;
      this.generalNamesText = generalNamesText;
      this.companyNames = companyNames;
      this.companyNamesText = companyNamesText;
      this.regionNames = regionNames;
      this.regionNamesText = regionNamesText;
      this.divisionNames = divisionNames;
      this.divisionNamesText = divisionNamesText;
      this.departmentNames = departmentNames;
      this.departmentNamesText = departmentNamesText;
      this.teamNames = teamNames;
      this.teamNamesText = teamNamesText;
      this.officeNames = officeNames;
      this.officeNamesText = officeNamesText;
      this.siteNames = siteNames;
      this.siteNamesText = siteNamesText;
      this.groupNames = groupNames;
      this.groupNamesText = groupNamesText;
      this.roleNames = roleNames;
      this.roleNamesText = roleNamesText;
      this.userNames = userNames;
      this.userNamesText = userNamesText;
      this.orgIds = orgIds;
      this.orgIdsText = orgIdsText;
      this.mappedIds = mappedIds;
      this.mappedIdsText = mappedIdsText;
      this.companyNamesBuffer = companyNamesBuffer;
      this.applicationContext = applicationContext;
      this.generalFlags = generalFlags;
      this.companyFlags = companyFlags;
      this.regionFlags = regionFlags;
      this.divisionFlags = divisionFlags;
      this.departmentFlags = departmentFlags;
      this.teamFlags = teamFlags;
      this.officeFlags = officeFlags;
      this.siteFlags = siteFlags;
      this.orgDescriptions = orgDescriptions;
      this.userDescriptions = userDescriptions;
      this.pageLinkText = pageLinkText;
      this.disableAll = disableAll;
   }


   /** {@inheritDoc} */
   @Override
   protected final void formatHTMLHeader(ViewContext viewContext) {
      super.formatHTMLHeader(viewContext);
      EditNews.delegateWriteHeader(viewContext, editable);
   }


   /** {@inheritDoc} */
   @Override
   public void appendJavaScriptFileNames(List<String> pageScriptNames) {
      pageScriptNames.add(decodeString(-13825, 14996));
      pageScriptNames.add(decodeString(-13870, 373));
   }


   /** {@inheritDoc} */
   @Override
   protected void initScripts(JQuery jQuery, ViewContext viewContext) {
      jQuery.messageBar(viewContext).jMessage(viewContext).ui().justAnotherTooltip().datePicker();
   }


   /**
    * Creates the action buttons specific to the permissions of the user
    *
    * @param viewContext caching, localization
    * @param disableButtons disables the save button
    * @return the string buffer showing the buttons on the page
    */
   private StringBuilder buildActionButtons(ViewContext viewContext, boolean disableButtons) {

      boolean showButtons = transactionContext.assignment().orNull().isAdministrator() || decodeString(-13866, -28277).equals(article.getArticleData().getArticleId()) || "".equals(transactionContext.getUserSession().getPermissionCache().getAccessLevels(
            transactionContext.getPermittedObjectPool(), ObjectType.NEWS).get(article.getArticleData().getArticleId()));

      StringBuilder tempBuffer = new StringBuilder();

      if (showButtons) {

         // prep
         Div buttonsContainer = new Div();
         buttonsContainer.setClass(decodeString(-13858, -25311));
         Div actionsDiv = new Div();
         actionsDiv.setClass(decodeString(-13916, 32254));

         // add the news manager button
         if (pageContext.getPermissions().grants(Permission.NEWS_MANAGER)) {
            Input newsButton = FormFields.button("", viewContext.getResourceString(decodeString(-13904, 7041)));
            newsButton.setOnClick(decodeString(-13900, 21189));

            actionsDiv.addElement(newsButton);
         }

         // add the submit button
         Input submitButton = FormFields.button("", viewContext.getResourceString(decodeString(-13847, -10748)));
         submitButton.setDisabled(disableButtons);

         submitButton.setOnClick(decodeString(-13894, -9620) + viewContext.getTransactionUrl(decodeString(-13929, 8580)) + decodeString(-13863, 13641) + decodeString(-13911, 1599) + decodeString(-13851, 16158));

         actionsDiv.addElement(submitButton);
         // always add the cancel button
         actionsDiv.addElement(FormFields.linkButton("", viewContext.getResourceString(decodeString(-13849, 3735)), decodeString(-13941, 29452) + viewContext.getTransactionUrl(decodeString(-13868, 8378)) + ""));

         buttonsContainer.addElement(actionsDiv);

         tempBuffer.append(buttonsContainer);
      }
      return tempBuffer;
   }


   /** {@inheritDoc} */
   @Override
   protected void formatBody(ViewContext viewContext) {

      // local variables
      final StringBuilder response = viewContext.getPageBuffer();
      final ResourceBundle bundle = viewContext.getBundle();

      // create the associated links for the article
      response.append(decodeString(-13898, 2319)).append(transactionContext.getBaseUrl()).append("");
      AccessRules.appendListing(viewContext, article.getArticleId(), 0);

      response.append(buildAnchorDiv());

      response.append(decodeString(-13854, 22862));

      bodyFormatter.formatBody(viewContext);

      // append the headers for the tables
      response.append(decodeString(-13952, 27863));
      response.append(decodeString(-13910, -20215));
      response.append(decodeString(-13903, 14912));
      response.append(decodeString(-13926, 26344));

      // data to build the list
      ArticleData articleData = article.getArticleData();
      boolean isShowArticleInCareerCenter = articleData != null && articleData.isShowInCompCenter();
      boolean isHyperlinkInspected = articleData != null && articleData.isToDescOrg();
      boolean isContactSpecial = articleData != null && articleData.isMekpTarget();
      boolean hasSpecialTarget = false;
      boolean hasGeneralTarget = false;
      boolean hasCompanyTarget = false;
      boolean hasOrgTarget = false;
      boolean hasRegionTarget = false;
      boolean hasDivisionTarget = false;
      boolean hasDepartmentTarget = false;
      boolean hasTeamTarget = false;
      boolean hasOfficeTarget = false;
      boolean hasSiteTarget = false;
      boolean hasGroupTarget = false;
      boolean hasRoleTarget = false;
      boolean hasUserTarget = false;
      Timestamp enterDate = null;
      Timestamp expireDate = null;
      List<ArticleSummary> extendedSummaries;
      if (!Validate.isBlank(selectedId)) {
         // use the selectedId if one exists
         extendedSummaries = TargetDao.findTargets(connection, selectedId);
      } else {
         extendedSummaries = TargetDao.findTargets(connection, articleId);
      }
      for (ArticleSummary summary : extendedSummaries) {
         ArticleScope type = summary.getType();
         String id = summary.getTitle();
         switch (type) {
            case GENERAL:
               generalNames.add(id);
               hasGeneralTarget = true;
               enterDate = summary.getDateEntered();
               expireDate = summary.getExpireDate();
               generalNamesText.append(id).append("");
               break;

            case COMPANY:
               companyNames.add(id);
               hasCompanyTarget = true;
               enterDate = summary.getDateEntered();
               expireDate = summary.getExpireDate();
               companyNamesText.append(id).append("");
               break;

            case REGION:
               regionNames.add(id);
               hasRegionTarget = true;
               enterDate = summary.getDateEntered();
               expireDate = summary.getExpireDate();
               regionNamesText.append(id).append("");
               break;

            case DIVISION:
               divisionNames.add(id);
               hasDivisionTarget = true;
               enterDate = summary.getDateEntered();
               expireDate = summary.getExpireDate();
               divisionNamesText.append(id).append("");
               break;

            case DEPARTMENT:
               departmentNames.add(id);
               hasDepartmentTarget = true;
               enterDate = summary.getDateEntered();
               expireDate = summary.getExpireDate();
               departmentNamesText.append(id).append("");
               break;

            case TEAM:
               teamNames.add(id);
               hasTeamTarget = true;
               enterDate = summary.getDateEntered();
               expireDate = summary.getExpireDate();
               teamNamesText.append(id).append("");
               break;

            case OFFICE:
               officeNames.add(id);
               hasOfficeTarget = true;
               enterDate = summary.getDateEntered();
               expireDate = summary.getExpireDate();
               officeNamesText.append(id).append("");
               break;

            case SITE:
               siteNames.add(id);
               hasSiteTarget = true;
               enterDate = summary.getDateEntered();
               expireDate = summary.getExpireDate();
               siteNamesText.append(id).append("");
               break;

            case GROUP:
               groupNames.add(id);
               hasGroupTarget = true;
               enterDate = summary.getDateEntered();
               expireDate = summary.getExpireDate();
               groupNamesText.append(id).append("");
               break;

            case ROLE:
               roleNames.add(id);
               hasRoleTarget = true;
               enterDate = summary.getDateEntered();
               expireDate = summary.getExpireDate();
               roleNamesText.append(id).append("");
               break;

            case USER:
               userNames.add(id);
               hasUserTarget = true;
               userNamesText.append(id).append("");
               break;

            case COMPUTER:
               orgIds.add(id);
               hasOrgTarget = true;
               enterDate = summary.getDateEntered();
               expireDate = summary.getExpireDate();
               orgIdsText.append(id).append("");
               break;

            case ALL_USERS:
               enterDate = summary.getDateEntered();
               expireDate = summary.getExpireDate();
               break;

            case SPECIAL:
               hasSpecialTarget = true;
               enterDate = summary.getDateEntered();
               expireDate = summary.getExpireDate();
               break;

            case MAPPED:
               mappedIds.add(id);
               enterDate = summary.getDateEntered();
               expireDate = summary.getExpireDate();
               break;
         }    // switch
      }    // for each scope Summary
      if (hasGeneralTarget) {
         StringBuilder sqlBuffer = new StringBuilder(decodeString(-13860, -22215));
         sqlBuffer.append(ListStrings.toInList(generalNames));
         sqlBuffer.append("");
         QueryExecutor.query(decodeString(-13939, 20367), connection, sqlBuffer.toString(), new GeneralTargetRowHandler(this));

         generalNamesText.deleteCharAt(generalNamesText.length() - 1);
         mappedIdsText.deleteCharAt(mappedIdsText.length() - 1);

      }
      if (hasCompanyTarget) {
         StringBuilder sqlBuffer = new StringBuilder(decodeString(-13881, -16659));
         sqlBuffer.append(ListStrings.toInList(companyNames));
         sqlBuffer.append("");
         QueryExecutor.query(decodeString(-13933, -9520), connection, sqlBuffer.toString(), new CompanyTargetRowHandler(this));

         companyNamesText.deleteCharAt(companyNamesText.length() - 1);
         companyNamesBuffer.deleteCharAt(companyNamesBuffer.length() - 1);
      }
      if (hasRegionTarget && applicationContext.getSettings().regionAccess.isEnabled()) {
         boolean canEditRegion = applicationContext.getSettings().regionEditAccess.isEnabled();
         if (canEditRegion) {
            EditNews.delegateAppendMessage(connection, decodeString(-13879, 4458), regionNamesText, regionNames, generalFlags);
         } else if (regionNamesText != null) {
            EditNews.delegateAppendLines(regionNames, generalFlags);
            regionNamesText.deleteCharAt(regionNamesText.length() - 1);
         }
      }

      if (hasDivisionTarget && applicationContext.getSettings().divisionAccess.isEnabled()) {
         boolean canEditDivision = applicationContext.getSettings().divisionEditAccess.isEnabled();
         if (canEditDivision) {
            EditNews.delegateAppendMessage(connection, decodeString(-13850, 6400), divisionNamesText, divisionNames, companyFlags);
         } else if (divisionNamesText != null) {
            EditNews.delegateAppendLines(divisionNames, companyFlags);
            divisionNamesText.deleteCharAt(divisionNamesText.length() - 1);
         }
      }
      if (hasDepartmentTarget && applicationContext.getSettings().departmentAccess.isEnabled()) {
         boolean canEditDepartment = applicationContext.getSettings().departmentEditAccess.isEnabled();
         if (canEditDepartment) {
            EditNews.delegateAppendMessage(connection, decodeString(-13891, -21026), departmentNamesText, departmentNames, regionFlags);
         } else if (departmentNamesText != null) {
            EditNews.delegateAppendLines(departmentNames, regionFlags);
            departmentNamesText.deleteCharAt(departmentNamesText.length() - 1);
         }
      }
      if (hasTeamTarget && applicationContext.getSettings().teamAccess.isEnabled()) {
         boolean canEditTeam = applicationContext.getSettings().teamEditAccess.isEnabled();
         if (canEditTeam) {
            EditNews.delegateAppendMessage(connection, decodeString(-13902, -19015), teamNamesText, teamNames, divisionFlags);
         } else if (teamNamesText != null) {
            EditNews.delegateAppendLines(teamNames, divisionFlags);
            teamNamesText.deleteCharAt(teamNamesText.length() - 1);
         }
      }
      if (hasOfficeTarget && applicationContext.getSettings().officeAccess.isEnabled()) {
         boolean canEditOffice = applicationContext.getSettings().officeEditAccess.isEnabled();
         if (canEditOffice) {
            EditNews.delegateAppendMessage(connection, decodeString(-13832, 4778), officeNamesText, officeNames, departmentFlags);
         } else if (officeNamesText != null) {
            EditNews.delegateAppendLines(officeNames, departmentFlags);
            officeNamesText.deleteCharAt(officeNamesText.length() - 1);
         }
      }
      if (hasSiteTarget && applicationContext.getSettings().siteAccess.isEnabled()) {
         boolean canEditSite = applicationContext.getSettings().siteEditAccess.isEnabled();
         if (canEditSite) {
            EditNews.delegateAppendMessage(connection, decodeString(-13914, -22903), siteNamesText, siteNames, teamFlags);
         } else if (siteNamesText != null) {
            EditNews.delegateAppendLines(siteNames, teamFlags);
            siteNamesText.deleteCharAt(siteNamesText.length() - 1);
         }
      }
      if (hasGroupTarget && applicationContext.getSettings().groupAccess.isEnabled()) {
         boolean canEditGroup = applicationContext.getSettings().groupEditAccess.isEnabled();
         if (canEditGroup) {
            EditNews.delegateAppendMessage(connection, decodeString(-13828, 14125), groupNamesText, groupNames, officeFlags);
         } else if (groupNamesText != null) {
            EditNews.delegateAppendLines(groupNames, officeFlags);
            groupNamesText.deleteCharAt(groupNamesText.length() - 1);
         }
      }
      if (hasRoleTarget && applicationContext.getSettings().roleAccess.isEnabled()) {
         boolean canEditRole = applicationContext.getSettings().roleEditAccess.isEnabled();
         if (canEditRole) {
            EditNews.delegateAppendMessage(connection, decodeString(-13872, 22516), roleNamesText, roleNames, siteFlags);
         } else if (roleNamesText != null) {
            EditNews.delegateAppendLines(roleNames, siteFlags);
            roleNamesText.deleteCharAt(roleNamesText.length() - 1);
         }
      }
      if (hasOrgTarget) {
         Map<String, Organization2> descOrganizations = applicationContext.getOrganizationCache().load(connection, orgIds);
         Organization2.loadDetails(descOrganizations.values(), applicationContext, connection);
         for (String orgId : (List<String>) orgIds) {
            Organization2 desc = descOrganizations.get(orgId);
            if (desc != null) {
               orgDescriptions.append(desc.getDisplayName());
               orgDescriptions.append('\n');
            }

         }
      }
      if (hasUserTarget) {
         List<String> userTargets = new ArrayList<>();
         StringBuilder sqlBuffer = new StringBuilder(decodeString(-13881, -16659));
         sqlBuffer.append(ListStrings.toInList(userNames));
         sqlBuffer.append("");
         QueryExecutor.query(decodeString(-13949, 5799), connection, sqlBuffer.toString(), new ConditionCombinator(this, userTargets));

         if (userTargets.size() > 0) {
            userDescriptions.append(StringUtils.join(userTargets, '\n'));
         }
      }
      // drop the trailing separator from the company and user lists
      if (companyNamesText.toString().endsWith("")) {
         companyNamesText.deleteCharAt(companyNamesText.length() - 1);
      }
      if (userNamesText.toString().endsWith("")) {
         userNamesText.deleteCharAt(userNamesText.length() - 1);
      }

      // hidden fields holding the current targets
      response.append(FormFields.contextFields(viewContext));
      response.append(FormFields.hiddenField(decodeString(-13917, 21462), decodeString(-13906, -25719)));
      response.append(FormFields.hiddenField(decodeString(-13830, 12355), articleId));
      response.append(FormFields.hiddenField(decodeString(-13943, -7383), orgIdsText.toString()));
      response.append(FormFields.hiddenField(decodeString(-13934, -14951), companyNamesText.toString()));
      response.append(FormFields.hiddenField(decodeString(-13884, -25324), generalNamesText.toString()));
      response.append(FormFields.hiddenField(decodeString(-13920, -24173), regionNamesText.toString()));
      response.append(FormFields.hiddenField(decodeString(-13907, -15481), divisionNamesText.toString()));
      response.append(FormFields.hiddenField(decodeString(-13886, -15471), departmentNamesText.toString()));
      response.append(FormFields.hiddenField(decodeString(-13882, 2959), teamNamesText.toString()));
      response.append(FormFields.hiddenField(decodeString(-13931, 7072), officeNamesText.toString()));
      response.append(FormFields.hiddenField(decodeString(-13843, -18292), siteNamesText.toString()));
      response.append(FormFields.hiddenField(decodeString(-13896, 21070), groupNamesText.toString()));
      response.append(FormFields.hiddenField(decodeString(-13844, -14272), roleNamesText.toString()));
      response.append(FormFields.hiddenField(decodeString(-13918, -15358), userNamesText.toString()));

      // define tables, rows, cells, forms, etc.
      Table articleTable = new Table();
      // target table body
      articleTable.setWidth(decodeString(-13837, 14927));

      int baseId = getClass().getName().hashCode() * 20;


      if (ArticleType.NEWS.getCode().equals(article.getArticleData().getArticleType())) {
         // career development centre display option
         TD displaySettings = new TD();
         if (applicationContext.getFeatures().has(Permission.CAREER_DEVELOPMENT_CENTER)) {
            LabelledCheck controlCareerYes = FormFields.radio(decodeString(-13940, -28004),
               decodeString(-13839, -29545), decodeString(-13861, -19727), !isShowArticleInCareerCenter,
               bundle.getString(decodeString(-13924, 20334)));
            displaySettings.addElement(controlCareerYes.getInput());
            displaySettings.addElement(controlCareerYes.getLabel());
            displaySettings.addElement(new BR());

            LabelledCheck controlCareerNo = FormFields.radio(decodeString(-13948, -14401),
               decodeString(-13839, -29545),
               decodeString(-13905, -18766), isShowArticleInCareerCenter, bundle.getString(decodeString(-13838, 22024)));
            displaySettings.addElement(controlCareerNo.getInput());
            displaySettings.addElement(controlCareerNo.getLabel());
         } else {
            displaySettings.addElement(
               bundle.getString(decodeString(-13838, 22024)));
         }
         articleTable.addElement(new TR().addElement(new TD(new B(bundle.getString(decodeString(-13922, -27008)) + ""))).addElement(displaySettings));
         // add blank line
         articleTable.addElement(new TR(new TD(new BR())));

         TD contactMethods = new TD();
         contactMethods.addElement(FormFields.checkbox(decodeString(-13942, 31275), "",
            hasSpecialTarget, bundle.getString(decodeString(-13909, 27789))).toElement()).addElement(
            new BR());

         contactMethods.addElement(FormFields.checkbox(decodeString(-13946, -11216), "",
            isContactSpecial, bundle.getString(decodeString(-13890, 12615))).toElement()).addElement(
            new BR());

         if (applicationContext.getFeatures().has(Permission.KNOWLEDGE_CENTER)) {

            // lookup window for the user targets
            TargetListPanel requestCriteria = new TargetListPanel(baseId);

            String pickerLink = decodeString(-13865, -19721) + baseId + decodeString(-13856, 20674) + BooleanStrings.cacheBuster();
            requestCriteria.setFormName(decodeString(-13887, -30775));
            requestCriteria.setIdFieldName(decodeString(-13918, -15358));
            requestCriteria.setTextFieldName(decodeString(-13845, -19670));
            requestCriteria.setTitle(bundle.getString(decodeString(-13867, 30270)) + " " + bundle.getString(decodeString(-13857, -32409)));
            requestCriteria.setCompanyMode(false);
            requestCriteria.setAutoClose(false);
            requestCriteria.setMultiSelect(true);
            requestCriteria.setSelected(userNames);
            requestCriteria.useUserSearch();

            // keeps track of current search
            pageContext.addLookup(requestCriteria, baseId);

            // handle user target link
            pageLinkText.setLength(0);
            pageLinkText.append(transactionContext.getBaseUrl()).append(pickerLink);
            A lookupLink = new A();
            lookupLink.setHref("");
            lookupLink.setOnClick(decodeString(-13938, 10128) + pageLinkText.toString() + decodeString(-13932, 8200));
            lookupLink.setTagText(bundle.getString(decodeString(-13945, -31785)));

            contactMethods.addElement(FormFields.checkbox("", "",
               !StringUtils.isBlank(userDescriptions.toString()), lookupLink.toString()).toElement()).addElement(
               new BR());
            TextArea userRoleList = FormFields.textArea(decodeString(-13845, -19670),
               userDescriptions.toString(), 5, 43, "").getInput();
            userRoleList.setReadOnly(true);
            contactMethods.addElement(userRoleList);

            baseId++;
         }

         articleTable.addElement(
            new TR().addElement(new TD(new B(bundle.getString(decodeString(-13864, 7305)) + ""))).addElement(
               contactMethods)
         );

         // add blank line
         articleTable.addElement(new TR(new TD(new BR())));
      } else if (ArticleType.NEWSLETTER.getCode().equals(article.getArticleData().getArticleType())) {
         // add separator
         response.append((new HR()).toString());
         response.append(EditNews.buildDivFor(parentEditor, bundle).toString());

         boolean pinToTop = DisplayStatus.AUTOMATICALLY_SHOW_UNTIL_EXPIRATION.equals(article.getArticleData().getDisplayStatus());

         // show newsletter button
         Input submitButton = FormFields.button(decodeString(-13947, 7639), bundle.getString(decodeString(-13831, 22214)));
         submitButton.setOnClick(decodeString(-13951, -10215) + viewContext.getBaseUrl() + decodeString(-13871, 31396) + article.getArticleId() + decodeString(-13846, 29817) + pinToTop + decodeString(-13923, -15116) + viewContext.getBaseUrl() + decodeString(-13833, 28340));

         // disable the button while a job for this article has not ended
         for (ListItem item : applicationContext.getJobQueue().getJobs()) {
            if (item instanceof ScheduledItem) {
               ScheduledItem newsletterItem = (ScheduledItem) item;
               if (newsletterItem.getArticleId().equals(article.getArticleId()) && newsletterItem.getEndTime() == null) {
                  submitButton.setDisabled(true);
               }
            }
         }

         Div buttonDiv = new Div();
         buttonDiv.addElement(submitButton);
         response.append(buttonDiv.toString());
         response.append((new HR()).toString());
      } else if (ArticleType.PROMOTION.getCode().equals(article.getArticleData().getArticleType())) {
         response.append(FormFields.hiddenField(decodeString(-13839, -29545), decodeString(-13861, -19727)));
      }

      // explain the form
      TD description = new TD(bundle.getString(decodeString(-13899, -26625)));
      description.setClass(decodeString(-13827, 13350));
      description.setColSpan(2);
      description.addElement(decodeString(-13944, 915));

      // show button and dialog for help
      description.addElement(NewsTargetsHelp.NEWS_TARGETS_HELP.createLink(viewContext.getBaseUrl(),
            viewContext.getDocumentRoot(), bundle.getString(decodeString(-13836, 27784))));

      articleTable.addElement(new TR(description));

      // add blank line
      articleTable.addElement(new TR(new TD(new BR())));

      // lookup window for the organization targets
      FieldLayout computerFinder = new FieldLayout(baseId);

      computerFinder.setFormName(decodeString(-13887, -30775));
      computerFinder.setIdFieldName(decodeString(-13943, -7383));
      computerFinder.setTextFieldName(decodeString(-13862, 22808));
      computerFinder.setMultiSelect(true);
      computerFinder.setSelected(orgIds);

      // keeps track of current search
      pageContext.addLookup(computerFinder, baseId);

      // handle organization target link
      String pickerLink = decodeString(-13912, -16280) + baseId + decodeString(-13856, 20674) + BooleanStrings.cacheBuster();
      pageLinkText.setLength(0);
      pageLinkText.append(transactionContext.getBaseUrl()).append(pickerLink);
      A targetLink = new A();
      targetLink.setHref(decodeString(-13840, 28893));
      targetLink.setOnClick(decodeString(-13938, 10128) + pageLinkText.toString() + decodeString(-13932, 8200));
      targetLink.setTagText(bundle.getString(decodeString(-13853, -13279)));

      response.append(decodeString(-13826, 24827));

      // organization text area
      TD computerControls = new TD();
      computerControls.setNoWrap(true);
      computerControls.addElement(new B(targetLink));

      computerControls.addElement(new BR());

      LabelledCheck controlWebEdit = FormFields.radio(decodeString(-13876, -31409),
         decodeString(-13841, -16281),
         "", isHyperlinkInspected,
         bundle.getString(decodeString(-13927, 5859)));

      // add radio button
      computerControls.addElement(FormFields.radio(decodeString(-13930, -13215),
         decodeString(-13841, -16281),
         "", !isHyperlinkInspected,
         bundle.getString(decodeString(-13936, 3113))).toElement()).addElement(new BR())
         .addElement(controlWebEdit.toElement());

      TextArea computerList = FormFields.textArea(
         decodeString(-13862, 22808), orgDescriptions.toString(), 5, 43,
         "").getInput();
      articleTable.addElement(new TR().addElement(computerControls).addElement(new TD(computerList)));
      baseId++;

      // load the keys and names
      Map<String, String> mappedTargets = PermissionMapper.loadNames(connection, mappedIds);


      // mapped targets row
      MappedTargetPanel mti = new MappedTargetPanel(baseId);

      mti.setMultiSelect(true);
      mti.setFormName(decodeString(-13887, -30775));
      mti.setTextFieldName(decodeString(-13901, -27239));
      mti.setIdFieldName(decodeString(-13921, -13681));
      mti.setSelected(mappedTargets);

      // keeps track of current search
      pageContext.addLookup(mti, baseId);

      // script opening the mapped target lookup
      String specialPicker = FormFields.lookupScript(decodeString(-13921, -13681), decodeString(-13901, -27239), decodeString(-13887, -30775),
         decodeString(-13908, -26290) + baseId + decodeString(-13856, 20674) + BooleanStrings.cacheBuster(),
         decodeString(-13921, -13681),
         transactionContext.getBaseUrl(), decodeString(-13915, -12716), true)
            .toString();
      A specialLink = new A();
      specialLink.setHref("");
      specialLink.setOnClick(specialPicker);
      specialLink.setTagText(bundle.getString(decodeString(-13859, 26463)));

      StringBuilder descriptions = new StringBuilder(100);
      for (String target : mappedTargets.values()) {
         descriptions.append(target).append('\n');
      }
      TextArea specialList = FormFields.textArea(decodeString(-13901, -27239),
         descriptions.toString(), 4, 43, "").getInput();
      specialList.setReadOnly(true);

      // build the controls
      articleTable.addElement(new TR().addElement(new TD(
         new B(specialLink))).addElement(
            new TD(specialList).addElement(FormFields.hiddenField(
               decodeString(-13921, -13681),
               ListStrings.join(mappedTargets.keySet())
            ))
         )
      );

      baseId++;

      // company targets row
      TargetListPanel requestCriteria = new TargetListPanel(baseId);

      String pickerLink2 = decodeString(-13865, -19721) + baseId + decodeString(-13856, 20674) + BooleanStrings.cacheBuster();
      requestCriteria.setFormName(decodeString(-13887, -30775));
      requestCriteria.setIdFieldName(decodeString(-13934, -14951));
      requestCriteria.setTextFieldName(decodeString(-13889, -3));
      requestCriteria.setCompanyMode(true);
      requestCriteria.useCompanySearch();
      requestCriteria.setAutoClose(false);
      requestCriteria.setMultiSelect(true);
      requestCriteria.setSelected(companyNames);

      // keeps track of current search
      pageContext.addLookup(requestCriteria, baseId);

      pageLinkText.setLength(0);
      pageLinkText.append(transactionContext.getBaseUrl()).append(pickerLink2);

      TextArea companies = FormFields.textArea(decodeString(-13889, -3),
         companyNamesBuffer.toString(), 5, 43, "").getInput();

      // handle company target link
      A companyLink = new A();
      companyLink.setHref("");
      companyLink.setOnClick(decodeString(-13938, 10128) + pageLinkText.toString() + decodeString(-13932, 8200));
      companyLink.setTagText(bundle.getString(decodeString(-13867, 30270)));

      // build components
      articleTable.addElement(new TR().addElement(new TD(new B(companyLink))).addElement(new TD(companies)));

      baseId++;

      // general targets row
      SessionOptions generalTarget = new SessionOptions(baseId);

      String generalPicker = decodeString(-13875, 26933) + baseId + decodeString(-13856, 20674) + BooleanStrings.cacheBuster();
      generalTarget.setFormName(decodeString(-13887, -30775));
      generalTarget.setIdFieldName(decodeString(-13884, -25324));
      generalTarget.setTextFieldName(decodeString(-13895, 17553));
      generalTarget.setMultiSelect(true);
      generalTarget.setSelected(generalNames);
      generalTarget.setStrict(false);

      // keeps track of current search
      pageContext.addLookup(generalTarget, baseId);

      // handle general target link
      pageLinkText.setLength(0);
      pageLinkText.append(transactionContext.getBaseUrl()).append(generalPicker);
      A generalAll = new A();
      generalAll.setHref(decodeString(-13840, 28893));
      generalAll.setOnClick(decodeString(-13938, 10128) + pageLinkText.toString() + decodeString(-13932, 8200));
      generalAll.setTagText(bundle.getString(decodeString(-13919, -7252)));

      // build components
      TextArea generals = FormFields.textArea(decodeString(-13895, 17553),
         mappedIdsText.toString(), 5, 43, "").getInput();
      generals.setReadOnly(true);
      articleTable.addElement(new TR().addElement(new TD(new B(generalAll))).addElement(new TD(generals)));

      // one row for each enabled organization level
      if (applicationContext.getSettings().regionAccess.isEnabled()) {
         EditNews.delegateAddRow(1, transactionContext, articleTable, ++baseId, regionNames, generalFlags, bundle.getString(decodeString(-13855, 19615)), decodeString(-13920, -24173), decodeString(-13842, -12715));
      }
      if (applicationContext.getSettings().divisionAccess.isEnabled()) {
         EditNews.delegateAddRow(2, transactionContext, articleTable, ++baseId, divisionNames, companyFlags, bundle.getString(decodeString(-13829, -32527)), decodeString(-13907, -15481), decodeString(-13834, 2754));
      }
      if (applicationContext.getSettings().departmentAccess.isEnabled()) {
         EditNews.delegateAddRow(3, transactionContext, articleTable, ++baseId, departmentNames, regionFlags, bundle.getString(decodeString(-13892, -5172)), decodeString(-13886, -15471), decodeString(-13928, 3502));
      }
      if (applicationContext.getSettings().teamAccess.isEnabled()) {
         EditNews.delegateAddRow(4, transactionContext, articleTable, ++baseId, teamNames, divisionFlags, bundle.getString(decodeString(-13883, 31882)), decodeString(-13882, 2959), decodeString(-13888, -15073));
      }
      if (applicationContext.getSettings().officeAccess.isEnabled()) {
         EditNews.delegateAddRow(5, transactionContext, articleTable, ++baseId, officeNames, departmentFlags, bundle.getString(decodeString(-13897, -27415)), decodeString(-13931, 7072), decodeString(-13848, -1742));
      }
      if (applicationContext.getSettings().siteAccess.isEnabled()) {
         EditNews.delegateAddRow(6, transactionContext, articleTable, ++baseId, siteNames, teamFlags, bundle.getString(decodeString(-13880, -5084)), decodeString(-13843, -18292), decodeString(-13935, -18693));
      }
      if (applicationContext.getSettings().groupAccess.isEnabled()) {
         EditNews.delegateAddRow(7, transactionContext, articleTable, ++baseId, groupNames, officeFlags, bundle.getString(decodeString(-13885, 8074)), decodeString(-13896, 21070), decodeString(-13913, -1617));
      }
      if (applicationContext.getSettings().roleAccess.isEnabled()) {
         EditNews.delegateAddRow(8, transactionContext, articleTable, ++baseId, roleNames, siteFlags, bundle.getString(decodeString(-13937, -11342)), decodeString(-13844, -14272), decodeString(-13877, 19435));
      }

      // add the article start date
      articleTable.addElement(new TR().addElement(new TD(
         new B(bundle.getString(decodeString(-13869, -12420)))))
         .addElement(new TD(
            EKPDate.dateSelector(bundle, decodeString(-13925, 25930), 12, enterDate, "",
               true, applicationContext.getLocaleSettings().getDateFormat(),
               transactionContext.calendarFactory(), true, viewContext.timeZone())
         ))
      );
      // add the article end date
      articleTable.addElement(new TR().addElement(new TD(
         new B(bundle.getString(decodeString(-13878, 48)))))
         .addElement(new TD(
            EKPDate.dateSelector(bundle, decodeString(-13950, 32420), 12, expireDate, "",
               true, applicationContext.getLocaleSettings().getDateFormat(),
               transactionContext.calendarFactory(), true, viewContext.timeZone())
         ))
      );

      // close the major table
      response.append(articleTable);
      response.append(decodeString(-13893, 18287));

      // show save buttons
      response.append(decodeString(-13835, 9826));
      response.append(buildActionButtons(viewContext, disableAll));
   }


   private Div buildAnchorDiv() {
      Div div = new Div();
      div.setID(decodeString(-13852, 21719));
      Div divider = new Div();
      divider.setID(decodeString(-13873, 11195));
      div.addElement(divider);
      return div;
   }


   /** {@inheritDoc} */
   @Override
   protected void formatHeading(ViewContext viewContext) {
      viewContext.getPageBuffer().append(getTitle(viewContext));
   }


   /** {@inheritDoc} */
   @Override
   protected String getTitle(ViewContext viewContext) {
      return viewContext.getResourceString(decodeString(-13874, -28948));
   }


   /** Whether the page takes the full width of the window. */
   protected boolean isFullWidth() {
      return true;
   }

   /** How the page's date fields are entered; null where they are typed. */
   private com.lorlator.util.DateFilter dateFilter;

   void setDateFilter(com.lorlator.util.DateFilter dateFilter) {
      this.dateFilter = dateFilter;
   }

   /** Adds the name of each general target the query finds to the general targets list, a line each. */
   static final class GeneralTargetRowHandler implements com.lorlator.db.RowProcessor {
      private final ArticleTargetsPage page;

      GeneralTargetRowHandler(ArticleTargetsPage page) {
         this.page = page;
      }

      @Override
      public void processRow(java.sql.ResultSet rs) throws java.sql.SQLException {
         page.mappedIdsText.append(rs.getString(1)).append('\n');
      }
   }

   /** Adds the name of each company target the query finds to the company targets list, a line each. */
   static final class CompanyTargetRowHandler implements com.lorlator.db.RowProcessor {
      private final ArticleTargetsPage page;

      CompanyTargetRowHandler(ArticleTargetsPage page) {
         this.page = page;
      }

      @Override
      public void processRow(java.sql.ResultSet rs) throws java.sql.SQLException {
         page.companyNamesBuffer.append(rs.getString(1)).append('\n');
      }
   }

   /** Collects the name of each user target the query finds. */
   static final class ConditionCombinator implements com.lorlator.db.RowProcessor {
      private final ArticleTargetsPage page;
      private final List<String> userTargets;

      ConditionCombinator(ArticleTargetsPage page, List<String> userTargets) {
         this.page = page;
         this.userTargets = userTargets;
      }

      @Override
      public void processRow(java.sql.ResultSet rs) throws java.sql.SQLException {
         userTargets.add(rs.getString(1));
      }
   }

   private static final String[] encodedStrings;
   private static final String[] decodedStrings;


   /**
    * Decodes an entry of the encoded string table and caches the result.
    */
   private static String decodeString(int index, int key) {
      int slot = (index ^ 0xffffc9bb) & 0xffff;
      if (decodedStrings[slot] == null) {
         char[] chars = encodedStrings[slot].toCharArray();
         int seed;
         switch (chars[0] & 0xff) {
            case 0: { seed = 169; break; }
            case 1: { seed = 168; break; }
            case 2: { seed = 32; break; }
            case 3: { seed = 25; break; }
            case 4: { seed = 103; break; }
            case 5: { seed = 99; break; }
            case 6: { seed = 245; break; }
            case 7: { seed = 24; break; }
            case 8: { seed = 56; break; }
            case 9: { seed = 167; break; }
            case 10: { seed = 10; break; }
            case 11: { seed = 49; break; }
            case 12: { seed = 44; break; }
            case 13: { seed = 175; break; }
            case 14: { seed = 16; break; }
            case 15: { seed = 102; break; }
            case 16: { seed = 189; break; }
            case 17: { seed = 69; break; }
            case 18: { seed = 142; break; }
            case 19: { seed = 8; break; }
            case 20: { seed = 121; break; }
            case 21: { seed = 197; break; }
            case 22: { seed = 146; break; }
            case 23: { seed = 158; break; }
            case 24: { seed = 196; break; }
            case 25: { seed = 160; break; }
            case 26: { seed = 208; break; }
            case 27: { seed = 93; break; }
            case 28: { seed = 52; break; }
            case 29: { seed = 120; break; }
            case 30: { seed = 60; break; }
            case 31: { seed = 129; break; }
            case 32: { seed = 70; break; }
            case 33: { seed = 248; break; }
            case 34: { seed = 3; break; }
            case 35: { seed = 225; break; }
            case 36: { seed = 220; break; }
            case 37: { seed = 150; break; }
            case 38: { seed = 47; break; }
            case 39: { seed = 201; break; }
            case 40: { seed = 213; break; }
            case 41: { seed = 182; break; }
            case 42: { seed = 51; break; }
            case 43: { seed = 214; break; }
            case 44: { seed = 170; break; }
            case 45: { seed = 22; break; }
            case 46: { seed = 254; break; }
            case 47: { seed = 128; break; }
            case 48: { seed = 216; break; }
            case 49: { seed = 14; break; }
            case 50: { seed = 143; break; }
            case 51: { seed = 95; break; }
            case 52: { seed = 155; break; }
            case 53: { seed = 236; break; }
            case 54: { seed = 194; break; }
            case 55: { seed = 222; break; }
            case 56: { seed = 11; break; }
            case 57: { seed = 19; break; }
            case 58: { seed = 113; break; }
            case 59: { seed = 82; break; }
            case 60: { seed = 233; break; }
            case 61: { seed = 250; break; }
            case 62: { seed = 73; break; }
            case 63: { seed = 117; break; }
            case 64: { seed = 253; break; }
            case 65: { seed = 226; break; }
            case 66: { seed = 34; break; }
            case 67: { seed = 104; break; }
            case 68: { seed = 115; break; }
            case 69: { seed = 97; break; }
            case 70: { seed = 205; break; }
            case 71: { seed = 1; break; }
            case 72: { seed = 59; break; }
            case 73: { seed = 157; break; }
            case 74: { seed = 144; break; }
            case 75: { seed = 244; break; }
            case 76: { seed = 132; break; }
            case 77: { seed = 88; break; }
            case 78: { seed = 195; break; }
            case 79: { seed = 148; break; }
            case 80: { seed = 118; break; }
            case 81: { seed = 77; break; }
            case 82: { seed = 185; break; }
            case 83: { seed = 127; break; }
            case 84: { seed = 234; break; }
            case 85: { seed = 94; break; }
            case 86: { seed = 5; break; }
            case 87: { seed = 119; break; }
            case 88: { seed = 255; break; }
            case 89: { seed = 172; break; }
            case 90: { seed = 242; break; }
            case 91: { seed = 17; break; }
            case 92: { seed = 219; break; }
            case 93: { seed = 162; break; }
            case 94: { seed = 27; break; }
            case 95: { seed = 174; break; }
            case 96: { seed = 123; break; }
            case 97: { seed = 111; break; }
            case 98: { seed = 171; break; }
            case 99: { seed = 183; break; }
            case 100: { seed = 61; break; }
            case 101: { seed = 246; break; }
            case 102: { seed = 18; break; }
            case 103: { seed = 212; break; }
            case 104: { seed = 251; break; }
            case 105: { seed = 186; break; }
            case 106: { seed = 37; break; }
            case 107: { seed = 4; break; }
            case 108: { seed = 137; break; }
            case 109: { seed = 48; break; }
            case 110: { seed = 76; break; }
            case 111: { seed = 165; break; }
            case 112: { seed = 31; break; }
            case 113: { seed = 249; break; }
            case 114: { seed = 36; break; }
            case 115: { seed = 112; break; }
            case 116: { seed = 109; break; }
            case 117: { seed = 89; break; }
            case 118: { seed = 6; break; }
            case 119: { seed = 29; break; }
            case 120: { seed = 28; break; }
            case 121: { seed = 145; break; }
            case 122: { seed = 153; break; }
            case 123: { seed = 122; break; }
            case 124: { seed = 15; break; }
            case 125: { seed = 139; break; }
            case 126: { seed = 12; break; }
            case 127: { seed = 232; break; }
            case 128: { seed = 204; break; }
            case 129: { seed = 62; break; }
            case 130: { seed = 35; break; }
            case 131: { seed = 187; break; }
            case 132: { seed = 173; break; }
            case 133: { seed = 55; break; }
            case 134: { seed = 79; break; }
            case 135: { seed = 221; break; }
            case 136: { seed = 40; break; }
            case 137: { seed = 2; break; }
            case 138: { seed = 198; break; }
            case 139: { seed = 124; break; }
            case 140: { seed = 58; break; }
            case 141: { seed = 200; break; }
            case 142: { seed = 83; break; }
            case 143: { seed = 131; break; }
            case 144: { seed = 133; break; }
            case 145: { seed = 138; break; }
            case 146: { seed = 151; break; }
            case 147: { seed = 149; break; }
            case 148: { seed = 210; break; }
            case 149: { seed = 7; break; }
            case 150: { seed = 235; break; }
            case 151: { seed = 110; break; }
            case 152: { seed = 239; break; }
            case 153: { seed = 57; break; }
            case 154: { seed = 161; break; }
            case 155: { seed = 228; break; }
            case 156: { seed = 164; break; }
            case 157: { seed = 199; break; }
            case 158: { seed = 203; break; }
            case 159: { seed = 90; break; }
            case 160: { seed = 211; break; }
            case 161: { seed = 63; break; }
            case 162: { seed = 156; break; }
            case 163: { seed = 140; break; }
            case 164: { seed = 238; break; }
            case 165: { seed = 54; break; }
            case 166: { seed = 108; break; }
            case 167: { seed = 33; break; }
            case 168: { seed = 223; break; }
            case 169: { seed = 181; break; }
            case 170: { seed = 42; break; }
            case 171: { seed = 188; break; }
            case 172: { seed = 152; break; }
            case 173: { seed = 141; break; }
            case 174: { seed = 0; break; }
            case 175: { seed = 96; break; }
            case 176: { seed = 107; break; }
            case 177: { seed = 229; break; }
            case 178: { seed = 231; break; }
            case 179: { seed = 45; break; }
            case 180: { seed = 184; break; }
            case 181: { seed = 159; break; }
            case 182: { seed = 84; break; }
            case 183: { seed = 192; break; }
            case 184: { seed = 26; break; }
            case 185: { seed = 154; break; }
            case 186: { seed = 180; break; }
            case 187: { seed = 215; break; }
            case 188: { seed = 39; break; }
            case 189: { seed = 193; break; }
            case 190: { seed = 177; break; }
            case 191: { seed = 20; break; }
            case 192: { seed = 46; break; }
            case 193: { seed = 176; break; }
            case 194: { seed = 65; break; }
            case 195: { seed = 41; break; }
            case 196: { seed = 106; break; }
            case 197: { seed = 64; break; }
            case 198: { seed = 21; break; }
            case 199: { seed = 166; break; }
            case 200: { seed = 98; break; }
            case 201: { seed = 240; break; }
            case 202: { seed = 217; break; }
            case 203: { seed = 78; break; }
            case 204: { seed = 147; break; }
            case 205: { seed = 207; break; }
            case 206: { seed = 50; break; }
            case 207: { seed = 23; break; }
            case 208: { seed = 126; break; }
            case 209: { seed = 136; break; }
            case 210: { seed = 75; break; }
            case 211: { seed = 72; break; }
            case 212: { seed = 86; break; }
            case 213: { seed = 206; break; }
            case 214: { seed = 53; break; }
            case 215: { seed = 71; break; }
            case 216: { seed = 9; break; }
            case 217: { seed = 85; break; }
            case 218: { seed = 68; break; }
            case 219: { seed = 116; break; }
            case 220: { seed = 179; break; }
            case 221: { seed = 80; break; }
            case 222: { seed = 202; break; }
            case 223: { seed = 241; break; }
            case 224: { seed = 163; break; }
            case 225: { seed = 224; break; }
            case 226: { seed = 125; break; }
            case 227: { seed = 38; break; }
            case 228: { seed = 209; break; }
            case 229: { seed = 43; break; }
            case 230: { seed = 191; break; }
            case 231: { seed = 218; break; }
            case 232: { seed = 134; break; }
            case 233: { seed = 178; break; }
            case 234: { seed = 81; break; }
            case 235: { seed = 92; break; }
            case 236: { seed = 227; break; }
            case 237: { seed = 87; break; }
            case 238: { seed = 74; break; }
            case 239: { seed = 101; break; }
            case 240: { seed = 252; break; }
            case 241: { seed = 135; break; }
            case 242: { seed = 13; break; }
            case 243: { seed = 30; break; }
            case 244: { seed = 230; break; }
            case 245: { seed = 247; break; }
            case 246: { seed = 91; break; }
            case 247: { seed = 190; break; }
            case 248: { seed = 237; break; }
            case 249: { seed = 243; break; }
            case 250: { seed = 105; break; }
            case 251: { seed = 66; break; }
            case 252: { seed = 130; break; }
            case 253: { seed = 114; break; }
            case 254: { seed = 100; break; }
            default: { seed = 67; break; }
         }
         int k1 = (key & 0xff) - seed;
         if (k1 < 0) k1 += 256;
         int k2 = ((key & 0xffff) >>> 8) - seed;
         if (k2 < 0) k2 += 256;
         for (int i = 0; i < chars.length; i++) {
            if (i % 2 == 0) {
               chars[i] = (char) (chars[i] ^ k1);
               k1 = (((k1 >>> 3) | (k1 << 5)) ^ chars[i]) & 0xff;
            } else {
               chars[i] = (char) (chars[i] ^ k2);
               k2 = (((k2 >>> 3) | (k2 << 5)) ^ chars[i]) & 0xff;
            }
         }
         decodedStrings[slot] = new String(chars).intern();
      }
      return decodedStrings[slot];
   }

   // fills the encoded string table from two length-prefixed blocks
   static {
      String[] table = new String[128];
      int count = 0;
      String encodedData = "";
      int dataLength = "".length();
      char fragmentLength = '\u0006';
      int fragmentIndex = -1;
      int blockKey = 10;
      boolean lastBlock = false;
      while (true) {
         fragmentIndex++;
         String encodedFragment = encodedData.substring(fragmentIndex, fragmentIndex + fragmentLength);
         char[] chars = encodedFragment.toCharArray();
         int i = 0;
         do {
            int salt;
            switch (i % 7) {
               case 0: { salt = 115; break; }
               case 1: { salt = 181; break; }
               case 2: { salt = 205; break; }
               case 3: { salt = 106; break; }
               case 4: { salt = 33; break; }
               case 5: { salt = 252; break; }
               default: { salt = 207; break; }
            }
            chars[i] = (char) (chars[i] ^ (blockKey ^ salt));
            i++;
         } while (i < chars.length);
         table[count++] = new String(chars).intern();
         fragmentIndex += fragmentLength;
         if (fragmentIndex < dataLength) {
            fragmentLength = encodedData.charAt(fragmentIndex);
            continue;
         }
         if (lastBlock) {
            break;
         }
         // switch to the second block
         encodedData = "";
         dataLength = "".length();
         fragmentLength = '\u000f';
         fragmentIndex = -1;
         blockKey = 2;
         lastBlock = true;
      }
      encodedStrings = table;
      decodedStrings = new String[128];
   }
}
