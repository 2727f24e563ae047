package com.lorlator.tx.user;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.net.UrlEscapers;
import com.lorlator.adapters.password.CustomPasswordAlgorithm;
import com.lorlator.exception.ValidationException;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.display2.NotificationContext;
import com.lorlator.appl.notification.NotificationSender;
import com.lorlator.appl.organization.Organization;
import com.lorlator.appl.organization.OrganizationBuilder;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.appl.user.AccountState;
import com.lorlator.appl.user.GenderCode;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.user.UserContext;
import com.lorlator.config.user.registration.RegistrationRules;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.custom.registration.navigation.PageNavigation;
import com.lorlator.custom.registration.navigation.PageNavigationResult;
import com.lorlator.dao.appl.account.UserAccountDao;
import com.lorlator.dao.organization.OrganizationDao;
import com.lorlator.core.DataException;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.graph.Clock;
import com.lorlator.graph.ParamType;
import com.lorlator.mail.EmailSender;
import com.lorlator.net.HttpStatus;
import com.lorlator.logging.Roster;
import com.lorlator.roster.RosterFactory;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.ResponseHeader;
import com.lorlator.transaction.DataAccessTransaction;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.txserver.LicenseTotalUsersLimitException;
import com.lorlator.util.BundleLookup;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.RequestParams;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.util.value.ContextValueProvider;
import com.lorlator.util.value.DefaultValueType;
import com.lorlator.validation.FieldException;
import com.lorlator.validation.LengthException;
import com.lorlator.view.MessageView;
import com.lorlator.view.organization.OrganizationSelectionPage;
import com.lorlator.view.organization.PointsRule;
import com.lorlator.view.organization.RegistrationStepPage;
import com.lorlator.view.organization.SelfRegPage;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles the submitted self-registration form: validates the entered details,
 * creates the user account and leads the user through the remaining registration steps.
 */
public final class SetSelfRegistrationTX implements Transaction
{
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    // Unpacks the encoded string table used by decryptString.
    static
    {
        String[] strings = new String[85];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0010';
        int position = -1;
        int key = 149;
        boolean secondPart = false;

        while (true)
        {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;

            do
            {
                int mask;
                switch (index % 7)
                {
                    case 0: mask = 223; break;
                    case 1: mask = 138; break;
                    case 2: mask = 171; break;
                    case 3: mask = 86; break;
                    case 4: mask = 65; break;
                    case 5: mask = 235; break;
                    default: mask = 100; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);

            strings[count++] = new String(chars).intern();

            if ((position += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }

            if (secondPart)
            {
                break;
            }

            secondPart = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0007';
            position = -1;
            key = 112;
        }

        encryptedStrings = strings;
        decryptedStrings = new String[85];
    }

    /**
     * Performs the transaction.
     *
     * @param context Transaction context
     * @exception DataException Database error
     */
    @Override
    public final void execute(TransactionContext context) throws DataException
    {
        if (!context.isPost())
        {
            context.setResponse(DefaultHttpResponse.builder(
                    HttpStatus.METHOD_NOT_ALLOWED).addHeader(
                    ResponseHeader.allow(decryptString(536, 938))).build(
                    Optional.absent()));
            return;
        }

        RegistrationRules registration = UserContext.getInstance().getRegistrationRules();

        if (!registration.isSelfRegistrationEnabled())
        {
            context.setView(MessageView.create(decryptString(537, 17890), false).build());

            return;
        }

        boolean register = context.getYnParameter(decryptString(617, -2076));
        String loginName;

        if (register)
        {
            loginName = context.getUserSession().getUserId();
        }
        else
        {
            loginName = context.getStringParameter(decryptString(564, -11815)).toLowerCase().trim();
        }

        String accountId = context.getStringParameter(decryptString(518, 11356));
        String registrationOrgID = context.getStringParameter(decryptString(573, -10511));

        String password = RequestParams.getString(decryptString(627, 25082), context.getRequest(), "");
        String confirmPassword = RequestParams.getString(decryptString(626, 27823), context.getRequest(), "");
        String email = RequestParams.getString(decryptString(550, 18361), context.getRequest(), "");
        String secondaryEmail = RequestParams.getString(decryptString(570, 17511), context.getRequest(), "");
        String alternateEmail = RequestParams.getString(decryptString(526, 14287), context.getRequest(), "");
        String action = RequestParams.getString(decryptString(519, 14779), context.getRequest(), "");
        boolean registrationApproved = RequestParams.getBoolean(decryptString(621, -26379), context.getRequest(), false);
        String approverId = context.getStringParameter(decryptString(622, -10004));
        int tenantId = RequestParams.getInt(decryptString(527, -18936), context.getRequest(), 0);
        boolean authenticated = context.isAuthenticated();

        if (context.getContextManager().getAppSettings().getFeatures().isApprovalWorkflowEnabled())
        {
            processPluginRegistration(
                context, action, register, loginName, password, confirmPassword, email, secondaryEmail,
                alternateEmail, approverId, tenantId, authenticated, accountId);
        }
        else if (!Validate.isBlank(action) && action.equals(decryptString(565, 929)))
        {
            handleApproval(context, registrationApproved, loginName, approverId, tenantId, password);
        }
        else if (Validate.isBlank(registrationOrgID))
        {
            handleRegistration(
                context, register, accountId, loginName, password, confirmPassword, email, secondaryEmail,
                alternateEmail, approverId, tenantId, authenticated);
        }
        else
        {
            // Organizations were chosen on the organization selection step.
            saveOrganizations(context, registrationOrgID, loginName, approverId, tenantId, password);
        }
    }

    private static void processPluginRegistration(
        TransactionContext context, String action, boolean register, String loginName, String password,
        String confirmPassword, String email, String secondaryEmail, String alternateEmail, String approverId,
        int tenantId, boolean authenticated, String accountId) throws DataException
    {
        boolean approved = RequestParams.getBoolean(decryptString(538, -6911), context
            .getRequest(), false);
        ContextManager contextManager = context.getContextManager();

        if (approved)
        {
            PageNavigationResult lResult = PageNavigation.resolve(context, tenantId,
                User.load(contextManager, context.getConnection(), loginName), password);

            if (lResult.isHandled())
            {
                finishRegistration(
                    context, loginName, UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(password)),
                    contextManager.getUserContext().getRegistrationRules().isApprovalRequired(), approverId, tenantId,
                    lResult.usesDefaultNotification(), null, lResult.getPrompt());
            }

            return;
        }

        User user = resolveUser(
            context, action, register, loginName, password, confirmPassword, email, secondaryEmail, alternateEmail,
            approverId, authenticated, contextManager, accountId);

        if (user != null)
        {
            user.setAccountState(AccountState.SUSPENDED);

            PageNavigationResult lResult = PageNavigation.resolve(context, tenantId, user, password);

            if (lResult.isHandled())
            {
                finishRegistration(
                    context, user.getId(), UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(password)),
                    contextManager.getUserContext().getRegistrationRules().isApprovalRequired(), approverId, tenantId,
                    lResult.usesDefaultNotification(), null, lResult.getPrompt());
            }
        }
    }

    private static User resolveUser(
        TransactionContext context, String action, boolean register, String loginName, String password,
        String confirmPassword, String email, String secondaryEmail, String alternateEmail, String approverId,
        boolean authenticated, ContextManager contextManager, String accountId)
    {
        User user = createUser(
            context, register, accountId, loginName, password, confirmPassword, email, secondaryEmail,
            alternateEmail, approverId, authenticated);

        return !Validate.isBlank(action) && action.equals(decryptString(546, 30611)) ? user
            : User.load(contextManager, context.getConnection(), loginName);
    }

    private final void handleRegistration(
        TransactionContext context, boolean register, String accountId, String loginName, String password,
        String confirmPassword, String email, String secondaryEmail, String alternateEmail, String approverId,
        int tenantId, boolean authenticated)
    {
        ContextManager contextManager = context.getContextManager();
        RegistrationRules rules = contextManager.getUserContext().getRegistrationRules();
        Connection connection = context.getConnection();
        MessageBundle bundle = context.getBundle();
        User user = createUser(
            context, register, accountId, loginName, CustomPasswordAlgorithm.decryptSensitiveField(password),
            CustomPasswordAlgorithm.decryptSensitiveField(confirmPassword), email, secondaryEmail, alternateEmail,
            approverId, authenticated);

        if (user != null)
        {
            showRegistrationStep(context, register, user.getId(), password, approverId, tenantId, 0);

            if (!MessageRouter.isRouted(context) && !rules.isAdditionalStepEnabled())
            {
                sendAdminNotification(connection, rules, bundle, user, contextManager.getNameFormat(),
                    contextManager.getEmailSender());
            }
        }
    }

    private static User createUser(
        TransactionContext context, boolean continueRegistration, String accountId, String loginName,
        String password, String confirmPassword, String email, String secondaryEmail, String alternateEmail,
        String approverId, boolean authenticated)
    {
        ContextManager contextManager = context.getContextManager();
        UserContext userContext = contextManager.getUserContext();
        RegistrationRules rules = userContext.getRegistrationRules();
        Connection connection = context.getConnection();
        MessageBundle bundle = BundleLookup.getBundle(context);
        User user = createOrLoadUser(
            context, context.getRequest(), contextManager, connection, continueRegistration, accountId,
            getTemplateUserId(context), loginName, password, context.calendarFactory());
        Map<String, ErrorMessage> errors = Maps.newHashMap();

        try
        {
            validateRequiredFields(connection, contextManager.getAppSettings(), bundle, user, rules);
        }
        catch (ValidationException e)
        {
            errors = e.getErrors();
        }

        user.setAccountState(AccountState.SUSPENDED);

        if (continueRegistration)
        {
            if (errors.isEmpty())
            {
                user.save(contextManager, connection, true, true);
            }
        }
        else
        {
            if (User.exists(connection, accountId))
            {
                errors.put(decryptString(518, 11356), new ErrorMessage(decryptString(630, -7580), accountId));
            }

            validatePassword(userContext, password, confirmPassword, user, errors);

            if (!Validate.isBlank(email) && !Validate.isEmail(email))
            {
                errors.put(decryptString(550, 18361), new ErrorMessage(decryptString(613, 25504)));
            }

            if (!Validate.isBlank(secondaryEmail) && !Validate.isEmail(secondaryEmail))
            {
                errors.put(decryptString(570, 17511), new ErrorMessage(decryptString(522, 1323)));
            }

            if (!Validate.isBlank(alternateEmail) && !Validate.isEmail(alternateEmail))
            {
                errors.put(decryptString(526, 14287), new ErrorMessage(decryptString(525, 7370)));
            }

            if (errors.isEmpty())
            {
                try
                {
                    user.save(contextManager, connection, contextManager.isAuditEnabled(), true);
                    LoggerFactory.getLogger().info(decryptString(623, 12929) + loginName + decryptString(540, 10646));
                }
                catch (LicenseTotalUsersLimitException e)
                {
                    errors.put(decryptString(518, 11356), new ErrorMessage(decryptString(572, 28701)));
                }
            }
        }

        if (errors.isEmpty())
        {
            return user;
        }

        // Show the form again together with the errors found.
        SelfRegPage registrationPage = new SelfRegPage(
            userContext, SelfRegistrationTX.getRegistrationOptions(connection, context
            .getContextManager().getAppSettings()), user, errors, continueRegistration, contextManager
            .getSiteConfiguration().getOptions(), bundle, approverId, getTemplateUserId(context));
        context.setView(registrationPage);
        return null;
    }

    private static User createOrLoadUser(
        TransactionContext context, ServletRequest request, ContextManager contextManager, Connection connection,
        boolean continueRegistration, String accountId, String templateUserId, String loginName, String password,
        CalendarFactory calendarFactory)
    {
        User user;

        if (continueRegistration)
        {
            User existing = User.load(contextManager, connection, loginName);

            if (existing == null)
            {
                user = contextManager.getUserFactory().create(contextManager, connection, accountId, password, false);
            }
            else
            {
                user = existing;
            }
        }
        else if (Validate.isBlank(templateUserId))
        {
            user = contextManager.getUserFactory().create(contextManager, connection, accountId, password, false);
        }
        else
        {
            // Start from a copy of the template user.
            User copy = User.copyOf(
                connection, User.load(contextManager, connection, templateUserId),
                accountId, password, StringUtils.isBlank(password), false);

            if (copy == null)
            {
                user = contextManager.getUserFactory().create(contextManager, connection, accountId, password, false);
            }
            else
            {
                user = copy;
            }
        }

        user.setSelfRegistered(true);

        applyRequestFields(context, request, user, calendarFactory);

        contextManager.getUserContext().getRegistrationRules().prepare(user, Clock.now());

        return user;
    }

    private static final void applyRequestFields(
        TransactionContext context, ServletRequest request, User user,
        CalendarFactory calendarFactory)
    {
        user.setFirstName(RequestParams.getString(decryptString(608, -13242), request, user.getFirstName()));
        user.setLastName(RequestParams.getString(decryptString(609, 3145), request, user.getLastName()));
        user.setMiddleName(RequestParams.getString(decryptString(533, 15882), request, user.getMiddleName()));
        user.setGender(GenderCode.parse(RequestParams.getString(decryptString(535, 31176), request, user.getGender()
            .toString())));
        user.setTitle(RequestParams.getString(decryptString(523, 8829), request, user.getTitle()));
        user.setEmail(RequestParams.getString(decryptString(550, 18361), request, user.getEmail()).trim());
        user.setPhone(RequestParams.getString(decryptString(569, -18059), request, user.getPhone()));
        user.setMobilePhone(RequestParams.getString(decryptString(557, 28641), request, user.getMobilePhone()));
        user.setAlternateEmail(RequestParams.getString(decryptString(526, 14287), request, user.getAlternateEmail()).trim());
        user.setDepartment(RequestParams.getString(decryptString(616, -13682), request, user.getDepartment()));
        user.setSecondaryEmail(RequestParams.getString(decryptString(570, 17511), request, user.getSecondaryEmail()).trim());
        user.setJobTitle(RequestParams.getString(decryptString(541, 29988), request, user.getJobTitle()));
        user.setCountry(RequestParams.getString(decryptString(554, 21052), request, user.getCountry()));
        user.setCity(RequestParams.getString(decryptString(530, 25791), request, user.getCity()));
        user.setAddress(RequestParams.getString(decryptString(612, 27097), request, user.getAddress()));
        user.setCustomField(1, RequestParams.getString(decryptString(625, -17298), request, user.getCustomField(1)));
        user.setCustomField(2, RequestParams.getString(decryptString(515, -2351), request, user.getCustomField(2)));
        user.setCustomField(3, RequestParams.getString(decryptString(545, -5829), request, user.getCustomField(3)));
        user.setCustomField(4, RequestParams.getString(decryptString(560, -9849), request, user.getCustomField(4)));
        user.setCustomField(8, RequestParams.getString(decryptString(548, -31179), request, user.getCustomField(8)));
        user.setDateOfBirth(EKPDate.getTimestamp(decryptString(539, -12551), request, calendarFactory));
        user.setHireDate(DefaultValueType.FIXED_DATE.resolve(
            new ContextValueProvider(context, decryptString(551, -29015))));
        user.getCompanyDetails().setCompanyName(RequestParams.getString(decryptString(555, 2991), request, user.getCompanyDetails().getCompanyName()));
        user.getCompanyDetails().setDivision(RequestParams.getString(decryptString(524, 4871), request, user.getCompanyDetails().getDivision()));
        user.getCompanyDetails().setSection(RequestParams.getString(decryptString(549, -19108), request, user.getCompanyDetails().getSection()));
        user.getCompanyDetails().setCostCenter(RequestParams.getString(decryptString(619, 12222), request, user.getCompanyDetails().getCostCenter()));
        user.getCompanyDetails().setRegion(RequestParams.getString(decryptString(618, -8689), request, user.getCompanyDetails().getRegion()));
        user.getCompanyDetails().setLocation(RequestParams.getString(decryptString(534, 21648), request, user.getCompanyDetails().getLocation()));
        user.getCompanyDetails().setJobCode(RequestParams.getString(decryptString(532, -19611), request, user.getCompanyDetails().getJobCode()));
        user.getCompanyDetails().setSupervisor(RequestParams.getString(decryptString(567, 32429), request, user.getCompanyDetails().getSupervisor()));
        user.getCompanyDetails().setEmployeeNumber(RequestParams.getString(decryptString(559, 19651), request, user.getCompanyDetails().getEmployeeNumber()));
        user.getCompanyDetails().setGrade(RequestParams.getString(decryptString(517, -29067), request, user.getCompanyDetails().getGrade()));
        user.getProfile().setTenantId(RequestParams.getInt(decryptString(527, -18936), request, user.getProfile().getTenantId()));
        user.setCreatedBy(user.getId());
    }

    private static void saveOrganizations(
        TransactionContext context, String registrationOrgCount, String accountId,
        String approverId, int tenantId, String password)
    {
        ContextManager contextManager = context.getContextManager();
        Connection connection = context.getConnection();
        List organizations;

        if (contextManager.getAppSettings().getFeatures().isDefaultOrganizationEnabled())
        {
            organizations = ((Organization) Organization.findByCode(connection, decryptString(614, 27309)).get(0))
                .getPath(contextManager, connection);
        }
        else
        {
            organizations = new ArrayList<>();
            int numberOfOrgLevels = Integer.parseInt(registrationOrgCount);

            int i = 0;

            while (i < numberOfOrgLevels - 1)
            {
                organizations.add(Organization.load(contextManager, connection,
                    context.getStringParameter(decryptString(562, -20583) + (i + 1) + decryptString(575, -22840))));

                i++;
            }

            if ((organizations.size() == 1)
                && (((Organization) organizations.get(0)).getCode().equals(decryptString(561, 2107))))
            {
                organizations.add(Organization.getUnassigned(connection));
            }
        }

        OrganizationBuilder orgBuilder = new OrganizationBuilder(accountId);
        orgBuilder.setOrganizations(organizations);
        orgBuilder.save(connection);

        OrganizationDao.assign(connection, accountId, orgBuilder.getResult().getId());

        showRegistrationStep(context, false, accountId, password, approverId, tenantId, 1);
    }

    private static void handleApproval(
        TransactionContext context, boolean registrationApproved, String accountId,
        String approverId, int tenantId, String password)
    {
        if (registrationApproved)
        {
            showRegistrationStep(context, false, accountId, password, approverId, tenantId, 2);

            if (MessageRouter.isRouted(context))
            {
                return;
            }

            ContextManager contextManager = context.getContextManager();
            RegistrationRules rules = contextManager.getUserContext().getRegistrationRules();
            Connection connection = context.getConnection();

            sendAdminNotification(
                connection, rules, context.getBundle(),
                User.find(contextManager, connection, accountId),
                contextManager.getNameFormat(), contextManager.getEmailSender());

            return;
        }

        if (!accountId.equals(context.getUserSession().getUserId()))
        {
            // only the signed-in user's own account is activated here
            context.setView(DataAccessTransaction.ERROR_VIEW);

            return;
        }

        completeUserSetup(context, accountId);

        context.setRedirectQueryString(decryptString(615, 26332));
    }

    private static void completeRegistration(
        TransactionContext context, String accountId, String password, boolean approvalRequired,
        String approverId, int tenantId)
    {
        finishRegistration(
            context, accountId, password, approvalRequired, approverId, tenantId,
            true, decryptString(611, 12264), null);
    }

    private static void finishRegistration(
        TransactionContext context, String accountId, String password, boolean approvalRequired, String approverId,
        int tenantId, boolean defaultNotification, String messageKey,
        String registrationPrompt)
    {
        ContextManager contextManager = context.getContextManager();
        Connection connection = context.getConnection();
        RegistrationRules rules = contextManager.getUserContext().getRegistrationRules();
        User user = User.load(contextManager, connection, accountId);

        if (!contextManager.getAppSettings().getFeatures().isApprovalWorkflowEnabled())
        {
            user.setAccountState(rules.isApprovalRequired() ? AccountState.SELF_REGISTRATION_USER_PEND_FOR_APPROVAL
                : AccountState.ACTIVE);
            user.save(contextManager, connection, true, true);
        }

        String notificationTemplate = defaultNotification ? rules.getApprovalNotification().getTemplate()
                : rules.getRegistrationNotification().getTemplate();

        if (!Validate.isBlank(notificationTemplate))
        {
            sendNotificationEmail(context.getConnection(), contextManager, accountId, notificationTemplate);
        }

        if (user.getAccountState() == AccountState.ACTIVE)
        {
            String activationTemplate = contextManager.getUserContext().getActivationNotification().getTemplate();

            if (!Validate.isBlank(activationTemplate))
            {
                sendNotificationEmail(context.getConnection(), contextManager, accountId,
                    activationTemplate);
            }
        }

        if (contextManager.getAppSettings().getFeatures().isApprovalWorkflowEnabled()
         && !defaultNotification)
        {
            completeUserSetup(context, accountId);
        }

        if (MessageRouter.isRouted(context))
        {
            context.getContextManager().getWorkflowEngine().getWorkflow((String) context.assignmentId().orNull())
                .resume(context);
        }
        else
        {
            contextManager.getPointsManager().recordEvent(38);

            PointsRule view = new PointsRule(
                context.isAuthenticated() ? decryptString(512, -31858) : decryptString(558, 1064),
                        context.isAuthenticated() ? null : user.getLoginName(),
                        context.isAuthenticated() ? null : password, approvalRequired,
                        approverId, tenantId, messageKey, registrationPrompt);

            context.setView(view);
        }

        if (contextManager.getUserContext().getAccountTracking().isEnabled())
        {
            UserAccountDao dao = new UserAccountDao(context.getConnection());

            UserAccount acct = dao.load(accountId);

            acct.setLastLogin(Clock.now());
            acct.setLastActivity(Clock.now());

            dao.update(acct);
        }
    }

    /**
     * Shows the next registration step; the stage tells which steps have already been passed.
     */
    private static final void showRegistrationStep(
        TransactionContext context, boolean register, String accountId, String password,
        String approverId, int tenantId, int stage)
    {
        ContextManager contextManager = context.getContextManager();
        UserContext userContext = contextManager.getUserContext();
        RegistrationRules rules = userContext.getRegistrationRules();
        Connection connection = context.getConnection();

        if (stage < 1 && rules.isOrganizationSelectionEnabled())
        {
            if (contextManager.getAppSettings().getFeatures().isDefaultOrganizationEnabled())
            {
                saveOrganizations(context, null, accountId, approverId, tenantId, password);

                return;
            }

            if (contextManager.getAppSettings().getFeatures().isSimpleRegistration()
                && (rules.getOrganizationLevelCount() > 1
                    || Organization.getRoot(connection).getChildren(contextManager, connection).size() <= 1))
            {
                showRegistrationStep(context, register, accountId, password, approverId, tenantId, stage + 1);

                return;
            }

            List parentOrgs = SelfRegChangeOrgTX.getOrganizations(contextManager, connection,
                register ? accountId : rules.getTemplateUserId());
            Organization registrationOrg = Organization.load(contextManager, connection, decryptString(556, 23590));
            String registrationOrgName = contextManager.getAppSettings().getFeatures().isSimpleRegistration() ? ""
                : registrationOrg.getName();

            OrganizationSelectionPage view = new OrganizationSelectionPage(
                accountId, password, Organization.getHierarchy(
                    contextManager.getOrganizationSettings(), connection).toOptions(contextManager, connection, parentOrgs),
                parentOrgs, registrationOrgName, userContext, approverId,
                tenantId);

            context.setView(view);

            return;
        }

        if (stage < 2 && contextManager.getUserContext().getRegistrationRules().isAdditionalStepEnabled())
        {
            RegistrationStepPage view = new RegistrationStepPage(
                accountId, password, approverId, tenantId);

            context.setView(view);

            return;
        }

        completeRegistration(
            context, accountId, UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(password)),
            rules.isApprovalRequired(), approverId, tenantId);
    }

    static void validatePassword(
        UserContext userContext, String password, String confirmPassword, User user,
        Map<String, ErrorMessage> errors)
    {
        if (StringUtils.isBlank(password))
        {
            errors.put(decryptString(627, 25082), new ErrorMessage(decryptString(624, -4932)));
            return;
        }

        if (!password.equals(confirmPassword))
        {
            errors.put(decryptString(627, 25082), new ErrorMessage(decryptString(516, 24511)));
            return;
        }

        if (password.length() < userContext.getMinimumPasswordLength())
        {
            errors.put(decryptString(627, 25082), new ErrorMessage(
                decryptString(610, 14963), Integer.valueOf(userContext.getMinimumPasswordLength())));
            return;
        }

        try
        {
            userContext.getPasswordPolicy().validate(userContext, null, password, user, true);
        }
        catch (FieldException e)
        {
            errors.put(decryptString(627, 25082), new ErrorMessage(decryptString(624, -4932)));
        }
        catch (LengthException e)
        {
            errors.put(decryptString(627, 25082), new ErrorMessage(decryptString(529, -11171)));
        }
    }

    static void validateRequiredFields(
        Connection connection, AppSettings settings, ResourceBundle bundle, User user,
        RegistrationRules registration) throws ValidationException
    {
        Map<String, ErrorMessage> errors = Maps.newHashMap();

        if (User.isLoginReserved(settings, user.getLoginName()))
        {
            errors.put(decryptString(518, 11356), new ErrorMessage(decryptString(553, 10574)));
        }
        else if (registration.isUniqueEmailRequired())
        {
            String existingUserID = lookupUserId(connection, user.getEmail(), user.getId());

            if (existingUserID != null)
            {
                errors.put(decryptString(550, 18361), new ErrorMessage(decryptString(544, 8798), existingUserID));
            }
        }

        if (Validate.isBlank(user.getFirstName()))
        {
            errors.put(decryptString(608, -13242), new ErrorMessage(decryptString(571, -30540)));
        }
        else if (!Validate.isValidUserName(user.getFirstName()))
        {
            errors.put(decryptString(608, -13242), new ErrorMessage(decryptString(520, -24418)));
        }

        if (Validate.isBlank(user.getLastName()))
        {
            errors.put(decryptString(609, 3145), new ErrorMessage(decryptString(571, -30540)));
        }
        else if (!Validate.isValidUserName(user.getLastName()))
        {
            errors.put(decryptString(609, 3145), new ErrorMessage(decryptString(520, -24418)));
        }

        if (registration.isEmailRequired())
        {
            if (Validate.isBlank(user.getEmail()))
            {
                errors.put(decryptString(550, 18361), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isMiddleNameRequired())
        {
            if (Validate.isBlank(user.getMiddleName()))
            {
                errors.put(decryptString(533, 15882), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isTitleRequired())
        {
            if (Validate.isBlank(user.getTitle()))
            {
                errors.put(decryptString(523, 8829), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isPhoneRequired())
        {
            if (Validate.isBlank(user.getPhone()))
            {
                errors.put(decryptString(569, -18059), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isMobilePhoneRequired())
        {
            if (Validate.isBlank(user.getMobilePhone()))
            {
                errors.put(decryptString(557, 28641), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isAlternateEmailRequired())
        {
            if (Validate.isBlank(user.getAlternateEmail()))
            {
                errors.put(decryptString(526, 14287), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isDepartmentRequired())
        {
            if (Validate.isBlank(user.getDepartment()))
            {
                errors.put(decryptString(616, -13682), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isSecondaryEmailRequired())
        {
            if (Validate.isBlank(user.getSecondaryEmail()))
            {
                errors.put(decryptString(570, 17511), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isJobTitleRequired())
        {
            if (Validate.isBlank(user.getJobTitle()))
            {
                errors.put(decryptString(541, 29988), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isCountryRequired())
        {
            if (Validate.isBlank(user.getCountry()))
            {
                errors.put(decryptString(554, 21052), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isCityRequired())
        {
            if (Validate.isBlank(user.getCity()))
            {
                errors.put(decryptString(530, 25791), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isAddressRequired())
        {
            if (Validate.isBlank(user.getAddress()))
            {
                errors.put(decryptString(612, 27097), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isGenderRequired())
        {
            if (Validate.isBlank(user.getGender().toString()))
            {
                errors.put(decryptString(535, 31176), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isCustomField1Required())
        {
            if (user.getCustomField(1).trim()
                .equals(""))
            {
                errors.put(decryptString(625, -17298), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isCustomField2Required())
        {
            if (user.getCustomField(2).trim()
                .equals(""))
            {
                errors.put(decryptString(515, -2351), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isCustomField3Required())
        {
            if (user.getCustomField(3).trim()
                .equals(""))
            {
                errors.put(decryptString(545, -5829), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isCustomField4Required())
        {
            if (user.getCustomField(4).trim()
                .equals(""))
            {
                errors.put(decryptString(560, -9849), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (settings.getFeatures().isDefaultOrganizationEnabled())
        {
            if (registration.isCustomField8Required())
            {
                if (user.getCustomField(8).trim()
                    .equals(""))
                {
                    errors.put(decryptString(548, -31179), new ErrorMessage(decryptString(571, -30540)));
                }
            }
        }

        if (registration.isDateOfBirthRequired())
        {
            if (user.getDateOfBirth() == null)
            {
                errors.put(decryptString(539, -12551), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isHireDateRequired())
        {
            if (user.getHireDate() == null)
            {
                errors.put(decryptString(551, -29015), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isCompanyNameRequired())
        {
            if (Validate.isBlank(user.getCompanyDetails().getCompanyName()))
            {
                errors.put(decryptString(555, 2991), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isDivisionRequired())
        {
            if (Validate.isBlank(user.getCompanyDetails().getDivision()))
            {
                errors.put(decryptString(524, 4871), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isSectionRequired())
        {
            if (Validate.isBlank(user.getCompanyDetails().getSection()))
            {
                errors.put(decryptString(549, -19108), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isCostCenterRequired())
        {
            if (Validate.isBlank(user.getCompanyDetails().getCostCenter()))
            {
                errors.put(decryptString(619, 12222), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isRegionRequired())
        {
            if (decryptString(620, -2155).equals(user.getCompanyDetails().getRegion()))
            {
                errors.put(decryptString(618, -8689), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isLocationRequired())
        {
            if (Validate.isBlank(user.getCompanyDetails().getLocation()))
            {
                errors.put(decryptString(534, 21648), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isJobCodeRequired())
        {
            if (Validate.isBlank(user.getCompanyDetails().getJobCode()))
            {
                errors.put(decryptString(532, -19611), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isSupervisorRequired())
        {
            if (Validate.isBlank(user.getCompanyDetails().getSupervisor()))
            {
                errors.put(decryptString(567, 32429), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isEmployeeNumberRequired())
        {
            if (Validate.isBlank(user.getCompanyDetails().getEmployeeNumber()))
            {
                errors.put(decryptString(559, 19651), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        if (registration.isGradeRequired())
        {
            if (Validate.isBlank(user.getCompanyDetails().getGrade()))
            {
                errors.put(decryptString(517, -29067), new ErrorMessage(decryptString(571, -30540)));
            }
        }

        int errorID = SetUser.validateDates(user.getDateOfBirth(), EKPDate.toTimestamp(user.getHireDate()), user
            .getRegistrationDate());

        // A non-zero result names the date error.
        if (errorID != 0)
        {
            errors.put(decryptString(539, -12551), new ErrorMessage(SetUser.getDateErrorKey(errorID)));
        }

        if (!errors.isEmpty())
        {
            throw new ValidationException(errors);
        }
    }

    private static void completeUserSetup(TransactionContext context, String accountId)
    {
        Connection c = context.getConnection();
        ContextManager contextManager = context.getContextManager();
        UserSession session = context.getUserSession();

        Roster diary = RosterFactory.create(
            contextManager.getInstanceId(),
            session.getUserId());

        try
        {
            User.load(
                contextManager, c,
                accountId).applyDefaults(
                    contextManager, c,
                    contextManager.getUserContext().getRegistrationRules().getTemplateUserId(),
                    contextManager.getUserContext().getRegistrationRules().getAdministratorEmail(),
                    contextManager.getWorkflowEngine(), diary,
                    ESignatureContext.forAssignment(
                        (String) context.assignmentId().orNull()), true,
                    true, false, false, Optional.absent());
        }
        catch (DataException e)
        {
            LoggerFactory.getLogger().log(LogLevel.INFO, decryptString(574, -28014), e);

            context.setView(DataAccessTransaction.ERROR_VIEW);
        }
    }

    private static final String getTemplateUserId(TransactionContext context)
    {
        String parameter = context.getStringParameter(decryptString(547, -16788));

        if (!Validate.isBlank(parameter))
        {
            return parameter;
        }

        return context.getContextManager().getUserContext().getRegistrationRules().getTemplateUserId();
    }

    private static void sendNotificationEmail(
        Connection connection, ContextManager contextManager, String userId,
        String template)
    {
        NotificationContext notification = new NotificationContext(template);

        notification.setUserId(userId);

        AccessFilter filter = AccessFilter.load(contextManager, connection, userId);

        notification.setGreeting(filter.getDisplayName());

        NotificationSender notificationSender = new NotificationSender(notification);
        notificationSender.send(connection, contextManager, Collections.emptyList(),
            contextManager.getEmailSender(),
            contextManager.getNameFormat(), filter, null);

        LoggerFactory.getLogger().log(LogLevel.INFO, decryptString(514, 6992)
            + userId + "");
    }

    private static final void sendAdminNotification(
        Connection connection, RegistrationRules rules, ResourceBundle bundle,
        User user, NameFormat nameFormat, EmailSender mailer)
    {
        String recipient = rules.getAdministratorEmail();

        if ((recipient != null) && !recipient.trim().equals(""))
        {
            StringBuffer message = new StringBuffer();

            message.append(bundle.getString(decryptString(531, -6115))).append('\n');
            message.append(bundle.getString(decryptString(542, -6254))).append(decryptString(552, 19542))
                .append(nameFormat.formatNameAndPid(user.getName())).append('\n');
            message.append(bundle.getString(decryptString(521, -3792))).append(decryptString(552, 19542))
                .append(user.getDepartment()).append('\n');
            message.append(bundle.getString(decryptString(513, -28981))).append(decryptString(552, 19542))
                .append(user.getAddress()).append('\n');

            if (rules.isApprovalRequired())
            {
                message.append(bundle.getString(decryptString(568, 28099)));
            }

            mailer.send(connection, recipient,
                Collections.singletonList(recipient), Collections.emptyList(),
                bundle.getString(decryptString(563, 31595)),
                message.toString(), bundle.getLocale());
        }
    }

    /**
     * Returns the id of another user already registered with the given e-mail address, or null.
     */
    private static String lookupUserId(
        Connection connection, String email, String userId)
    {
        if (!Validate.isBlank(email))
        {
            String column = decryptString(528, -22846);

            return QueryRunner.queryForString(
                decryptString(543, -24838), connection, column, ParamType.STRING,
                new StringParameter(email), new StringParameter(
                    Validate.isBlank(userId) ? decryptString(566, 29807) : userId));
        }
        else
        {
            return null;
        }
    }

    private static String decryptString(int index, int seed)
    {
        int idx = (index ^ 546) & 0xffff;

        if (decryptedStrings[idx] != null)
        {
            return decryptedStrings[idx];
        }

        char[] charArray = encryptedStrings[idx].toCharArray();

        int first = ((int) charArray[0]) & 0xFF;
        int offset;

        switch (first)
        {
            case 0: offset = 149; break;
            case 1: offset = 117; break;
            case 2: offset = 29; break;
            case 3: offset = 24; break;
            case 4: offset = 124; break;
            case 5: offset = 230; break;
            case 6: offset = 174; break;
            case 7: offset = 213; break;
            case 8: offset = 82; break;
            case 9: offset = 147; break;
            case 10: offset = 57; break;
            case 11: offset = 13; break;
            case 12: offset = 162; break;
            case 13: offset = 249; break;
            case 14: offset = 14; break;
            case 15: offset = 8; break;
            case 16: offset = 101; break;
            case 17: offset = 209; break;
            case 18: offset = 1; break;
            case 19: offset = 224; break;
            case 20: offset = 255; break;
            case 21: offset = 23; break;
            case 22: offset = 238; break;
            case 23: offset = 91; break;
            case 24: offset = 7; break;
            case 25: offset = 107; break;
            case 26: offset = 246; break;
            case 27: offset = 3; break;
            case 28: offset = 216; break;
            case 29: offset = 75; break;
            case 30: offset = 220; break;
            case 31: offset = 41; break;
            case 32: offset = 80; break;
            case 33: offset = 156; break;
            case 34: offset = 134; break;
            case 35: offset = 185; break;
            case 36: offset = 210; break;
            case 37: offset = 112; break;
            case 38: offset = 99; break;
            case 39: offset = 245; break;
            case 40: offset = 49; break;
            case 41: offset = 217; break;
            case 42: offset = 145; break;
            case 43: offset = 161; break;
            case 44: offset = 56; break;
            case 45: offset = 171; break;
            case 46: offset = 105; break;
            case 47: offset = 227; break;
            case 48: offset = 108; break;
            case 49: offset = 17; break;
            case 50: offset = 68; break;
            case 51: offset = 66; break;
            case 52: offset = 205; break;
            case 53: offset = 204; break;
            case 54: offset = 229; break;
            case 55: offset = 244; break;
            case 56: offset = 247; break;
            case 57: offset = 78; break;
            case 58: offset = 67; break;
            case 59: offset = 63; break;
            case 60: offset = 131; break;
            case 61: offset = 48; break;
            case 62: offset = 140; break;
            case 63: offset = 187; break;
            case 64: offset = 153; break;
            case 65: offset = 166; break;
            case 66: offset = 233; break;
            case 67: offset = 87; break;
            case 68: offset = 114; break;
            case 69: offset = 206; break;
            case 70: offset = 242; break;
            case 71: offset = 236; break;
            case 72: offset = 60; break;
            case 73: offset = 26; break;
            case 74: offset = 194; break;
            case 75: offset = 146; break;
            case 76: offset = 254; break;
            case 77: offset = 6; break;
            case 78: offset = 59; break;
            case 79: offset = 79; break;
            case 80: offset = 50; break;
            case 81: offset = 84; break;
            case 82: offset = 54; break;
            case 83: offset = 207; break;
            case 84: offset = 223; break;
            case 85: offset = 208; break;
            case 86: offset = 73; break;
            case 87: offset = 71; break;
            case 88: offset = 160; break;
            case 89: offset = 135; break;
            case 90: offset = 110; break;
            case 91: offset = 11; break;
            case 92: offset = 44; break;
            case 93: offset = 177; break;
            case 94: offset = 182; break;
            case 95: offset = 89; break;
            case 96: offset = 241; break;
            case 97: offset = 111; break;
            case 98: offset = 197; break;
            case 99: offset = 2; break;
            case 100: offset = 92; break;
            case 101: offset = 53; break;
            case 102: offset = 219; break;
            case 103: offset = 191; break;
            case 104: offset = 234; break;
            case 105: offset = 72; break;
            case 106: offset = 12; break;
            case 107: offset = 42; break;
            case 108: offset = 212; break;
            case 109: offset = 163; break;
            case 110: offset = 76; break;
            case 111: offset = 137; break;
            case 112: offset = 151; break;
            case 113: offset = 150; break;
            case 114: offset = 126; break;
            case 115: offset = 46; break;
            case 116: offset = 152; break;
            case 117: offset = 128; break;
            case 118: offset = 218; break;
            case 119: offset = 196; break;
            case 120: offset = 240; break;
            case 121: offset = 77; break;
            case 122: offset = 228; break;
            case 123: offset = 97; break;
            case 124: offset = 173; break;
            case 125: offset = 106; break;
            case 126: offset = 172; break;
            case 127: offset = 127; break;
            case 128: offset = 121; break;
            case 129: offset = 39; break;
            case 130: offset = 158; break;
            case 131: offset = 4; break;
            case 132: offset = 86; break;
            case 133: offset = 36; break;
            case 134: offset = 157; break;
            case 135: offset = 237; break;
            case 136: offset = 221; break;
            case 137: offset = 32; break;
            case 138: offset = 130; break;
            case 139: offset = 167; break;
            case 140: offset = 235; break;
            case 141: offset = 52; break;
            case 142: offset = 203; break;
            case 143: offset = 35; break;
            case 144: offset = 47; break;
            case 145: offset = 201; break;
            case 146: offset = 25; break;
            case 147: offset = 139; break;
            case 148: offset = 37; break;
            case 149: offset = 141; break;
            case 150: offset = 120; break;
            case 151: offset = 142; break;
            case 152: offset = 231; break;
            case 153: offset = 175; break;
            case 154: offset = 118; break;
            case 155: offset = 169; break;
            case 156: offset = 9; break;
            case 157: offset = 28; break;
            case 158: offset = 202; break;
            case 159: offset = 38; break;
            case 160: offset = 239; break;
            case 161: offset = 136; break;
            case 162: offset = 164; break;
            case 163: offset = 222; break;
            case 164: offset = 165; break;
            case 165: offset = 232; break;
            case 166: offset = 176; break;
            case 167: offset = 116; break;
            case 168: offset = 64; break;
            case 169: offset = 43; break;
            case 170: offset = 155; break;
            case 171: offset = 113; break;
            case 172: offset = 122; break;
            case 173: offset = 215; break;
            case 174: offset = 125; break;
            case 175: offset = 83; break;
            case 176: offset = 98; break;
            case 177: offset = 243; break;
            case 178: offset = 19; break;
            case 179: offset = 214; break;
            case 180: offset = 30; break;
            case 181: offset = 70; break;
            case 182: offset = 96; break;
            case 183: offset = 198; break;
            case 184: offset = 40; break;
            case 185: offset = 90; break;
            case 186: offset = 102; break;
            case 187: offset = 33; break;
            case 188: offset = 129; break;
            case 189: offset = 61; break;
            case 190: offset = 253; break;
            case 191: offset = 159; break;
            case 192: offset = 179; break;
            case 193: offset = 69; break;
            case 194: offset = 55; break;
            case 195: offset = 192; break;
            case 196: offset = 132; break;
            case 197: offset = 34; break;
            case 198: offset = 74; break;
            case 199: offset = 133; break;
            case 200: offset = 226; break;
            case 201: offset = 193; break;
            case 202: offset = 104; break;
            case 203: offset = 16; break;
            case 204: offset = 143; break;
            case 205: offset = 186; break;
            case 206: offset = 154; break;
            case 207: offset = 93; break;
            case 208: offset = 103; break;
            case 209: offset = 31; break;
            case 210: offset = 250; break;
            case 211: offset = 21; break;
            case 212: offset = 181; break;
            case 213: offset = 18; break;
            case 214: offset = 251; break;
            case 215: offset = 15; break;
            case 216: offset = 20; break;
            case 217: offset = 183; break;
            case 218: offset = 170; break;
            case 219: offset = 115; break;
            case 220: offset = 184; break;
            case 221: offset = 188; break;
            case 222: offset = 100; break;
            case 223: offset = 65; break;
            case 224: offset = 190; break;
            case 225: offset = 119; break;
            case 226: offset = 10; break;
            case 227: offset = 178; break;
            case 228: offset = 51; break;
            case 229: offset = 27; break;
            case 230: offset = 199; break;
            case 231: offset = 180; break;
            case 232: offset = 225; break;
            case 233: offset = 85; break;
            case 234: offset = 81; break;
            case 235: offset = 200; break;
            case 236: offset = 0; break;
            case 237: offset = 148; break;
            case 238: offset = 88; break;
            case 239: offset = 252; break;
            case 240: offset = 95; break;
            case 241: offset = 62; break;
            case 242: offset = 45; break;
            case 243: offset = 138; break;
            case 244: offset = 5; break;
            case 245: offset = 94; break;
            case 246: offset = 144; break;
            case 247: offset = 168; break;
            case 248: offset = 123; break;
            case 249: offset = 248; break;
            case 250: offset = 22; break;
            case 251: offset = 58; break;
            case 252: offset = 109; break;
            case 253: offset = 211; break;
            case 254: offset = 195; break;
            default: offset = 189; break;
        }

        int key1 = (seed & 0xFF) - offset;
        if (key1 < 0)
        {
            key1 += 256;
        }

        int key2 = ((seed & 0xFFFF) >>> 8) - offset;
        if (key2 < 0)
        {
            key2 += 256;
        }

        for (int i = 0; i < charArray.length; i++)
        {
            if (i % 2 == 0)
            {
                charArray[i] = (char) (charArray[i] ^ key1);
                key1 = ((key1 >>> 3 | key1 << 5) ^ charArray[i]) & 0xFF;
            }
            else
            {
                charArray[i] = (char) (charArray[i] ^ key2);
                key2 = ((key2 >>> 3 | key2 << 5) ^ charArray[i]) & 0xFF;
            }
        }

        decryptedStrings[idx] = new String(charArray).intern();
        return decryptedStrings[idx];
    }
}
