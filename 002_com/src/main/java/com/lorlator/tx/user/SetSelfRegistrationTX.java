package com.lorlator.tx.user;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.MessageMapException;
import com.lorlator.appl.keyfunctions.EmailMessage;
import com.lorlator.appl.keyfunctions.EmailSender;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.organization.OrganizationAction;
import com.lorlator.appl.user.NameUtil;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserSettings;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.workflow.ApprovalWorkflow;
import com.lorlator.auth.AuditLogger;
import com.lorlator.auth.AuthSessionFactory;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.custom.registration.check.RegistrationCheck;
import com.lorlator.custom.registration.check.RegistrationCheckResult;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.permission.PermissionResolver;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.graph.ParamType;
import com.lorlator.db.Clock2;
import com.lorlator.core.DataException;
import com.lorlator.net.HttpStatus;
import com.lorlator.notification.NotificationSender;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.ResponseHeader;
import com.lorlator.config.app.AppSettings;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.settings.context.registration.RegistrationSettings;
import com.lorlator.transaction.DataAccessTransaction;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.txserver.LicenseTotalUsersLimitException;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.RequestParams;
import com.lorlator.util.SelectFactory;
import com.lorlator.util.Validate;
import com.lorlator.util.date.DateInputType;
import com.lorlator.util.date.FixedDateHolder;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LogManager;
import com.lorlator.validation.UserConflictException;
import com.lorlator.validation.UserValidationException;
import com.lorlator.view.selfreg.OrganizationSelectionView;
import com.lorlator.view.selfreg.RegistrationConfirmView;
import com.lorlator.view.selfreg.RegistrationView;
import com.lorlator.view.selfreg.SelfRegisterPage;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;

public final class SetSelfRegistrationTX implements Transaction {
	@Override
	public final void execute(final TransactionContext context)
			throws DataException {
		if (!context.isPost()) {
			context.setResponse(DefaultHttpResponse.builder(HttpStatus.METHOD_NOT_ALLOWED)
					.addHeader(ResponseHeader.allow(decodeString(14491, 18195)))
					.build(Optional.absent()));
			return;
		}

		final boolean userIsParticipant = context.getYnParameter(decodeString(14479, 730));
		final String loginName = userIsParticipant ? context.getUserSession().getUserId() :
				context.getStringParameter(decodeString(14519, 15840)).toLowerCase().trim();
		final String loginPswd = context.getStringParameter(decodeString(14470, -18222));
		final String userGroup = context.getStringParameter(decodeString(14583, -23824));

		final String password = RequestParams.getString(decodeString(14591, -10953), context.getRequest(), "");
		final String passwordConfirm = RequestParams.getString(decodeString(14478, -10835), context.getRequest(), "");
		final String email = RequestParams.getString(decodeString(14480, 21235), context.getRequest(), "");
		final String alternateEmail = RequestParams.getString(decodeString(14476, 2296), context.getRequest(), "");
		final String secondaryEmail = RequestParams.getString(decodeString(14464, 8922), context.getRequest(), "");
		final String choice = RequestParams.getString(decodeString(14466, -23550), context.getRequest(), "");
		final boolean changeOrganization = RequestParams.getBoolean(decodeString(14486, 21908), (ServletRequest) context.getRequest(), false);
		final String company = context.getStringParameter(decodeString(14580, -15911));
		final int countryId = RequestParams.getInt(decodeString(14567, -31343), context.getRequest(), 0);
		
		final boolean bUserAuthenticated = context.isAuthenticated();

		final ContextManager contextManager = context.getContextManager();

		if (contextManager.getAppSettings().getFeatures().isCustomSelfRegistration()) {
			processRegistration(context,
					choice,
					userIsParticipant, loginName,
					password,
					passwordConfirm,
					email,
					alternateEmail,
					secondaryEmail,
					company,
					countryId,
					bUserAuthenticated,
					loginPswd);
			return;
		}

		if (!Validate.isBlank(choice) && choice.equals(decodeString(14509, -3954)))
		{
			routeToView(context, changeOrganization, loginName, company, countryId, password);
			return;
		}

		if (!Validate.isBlank(userGroup))
		{
			//if there was selected an organization create the user with that organization
			createOrganization(context, userGroup, loginName, company, countryId, password);
			return;
		}

		handleRegistration(context,
				userIsParticipant,
				loginPswd,
				loginName,
				password,
				passwordConfirm,
				email,
				alternateEmail,
				secondaryEmail,
				company,
				countryId,
				bUserAuthenticated);
	}

	private static void processRegistration(
			final TransactionContext context,
			final String choice,
			final boolean userIsParticipant,
			final String loginName,
			final String password,
			final String passwordConfirm,
			final String email,
			final String alternateEmail,
			final String secondaryEmail,
			final String company,
			final int countryId,
			final boolean participantAllowedToRegister,
			final String loginPswd) throws DataException {
		final boolean recheckExistingUser = RequestParams.getBoolean(decodeString(14483, 11380), (ServletRequest) context.getRequest(), false);
		final ContextManager contextManager = context.getContextManager();
		if (recheckExistingUser) {
			final RegistrationCheckResult checkResult = RegistrationCheck.evaluate(context, countryId,
					User.load(contextManager, context.getConnection(), loginName), password);
			if (checkResult.isApplicable()) {
				activateAndNotify(context,
						loginName,
						UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(password)),
						contextManager.getSettings().getRegistrationSettings().isApprovalRequired(),
						company,
						countryId,
						checkResult.isForceLoginStatus(),
						null,
						checkResult.getExtraMessage());
			}
			return;
		}
		final User user = resolveUser(context, choice,
				userIsParticipant,
				loginName,
				password,
				passwordConfirm,
				email,
				alternateEmail,
				secondaryEmail,
				company,
				participantAllowedToRegister,
				contextManager,
				loginPswd);
		if (user != null) {
			user.setStatus(UserStatus.SUSPENDED);
			final RegistrationCheckResult checkResult = RegistrationCheck.evaluate(context, countryId, user, password);
			if (checkResult.isApplicable()) {
				activateAndNotify(context,
						user.getUserId(),
						UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(password)),
						contextManager.getSettings().getRegistrationSettings().isApprovalRequired(),
						company,
						countryId,
						checkResult.isForceLoginStatus(),
						null,
						checkResult.getExtraMessage());
			}
		}
	}

	private static User resolveUser(
			final TransactionContext context,
			final String choice,
			final boolean userIsParticipant,
			final String loginName,
			final String password,
			final String passwordConfirm,
			final String email,
			final String alternateEmail,
			final String secondaryEmail,
			final String company,
			final boolean participantAllowedToRegister,
			final ContextManager contextManager,
			final String loginPswd) {
		final User user = registerUser(context,
				userIsParticipant,
				loginPswd,
				loginName,
				password,
				passwordConfirm,
				email,
				alternateEmail,
				secondaryEmail,
				company,
				participantAllowedToRegister);
		if (Validate.isBlank(choice) || !choice.equals(decodeString(14513, -8301))) {
			return User.load(contextManager, context.getConnection(), loginName);
		}
		return user;
	}

	static void validatePassword(
			final ContextSettings contextSettings,
			final String loginPswd,
			final String loginPswd2,
			final User user,
			final Map<String, ErrorMessage> messages) {
		try {
			if (!loginPswd.equals(loginPswd2)) {
				messages.put(decodeString(14591, -10953), new ErrorMessage(decodeString(14516, 3608)));
			} else if (Validate.isBlank(loginPswd)) {
				messages.put(decodeString(14591, -10953), new ErrorMessage(decodeString(14469, -28699)));
			} else if (loginPswd.length() < contextSettings.getMinPasswordLength()) {
				messages.put(decodeString(14591, -10953), new ErrorMessage(decodeString(14518, -19638), contextSettings.getMinPasswordLength()));
			} else {
				contextSettings.getPasswordPolicy().validate(contextSettings, null, loginPswd, user, true);
			}
		} catch (UserValidationException ve) {
			messages.put(decodeString(14591, -10953), new ErrorMessage(decodeString(14469, -28699)));
		} catch (UserConflictException unme) {
			messages.put(decodeString(14591, -10953), new ErrorMessage(decodeString(14506, 28625)));
		}
	}

	static void validateRequiredFields(
			final Connection connection,
			final AppSettings appSettings,
			final ResourceBundle bundle,
			final User user,
			final RegistrationSettings regSettings)
					throws MessageMapException {
		Map<String, ErrorMessage> messages = Maps.newHashMap();

		if (User.isReservedLoginName(appSettings, user.getLoginName())) {
			messages.put(decodeString(14470, -18222), new ErrorMessage(decodeString(14517, -15010)));
		} else if (regSettings.isEmailUniquenessChecked()) {
			final String userKey = lookupUserKey(connection, user.getEmail(), user.getUserId());

			if (userKey != null) {
				messages.put(decodeString(14480, 21235),
						new ErrorMessage(decodeString(14505, 2343),
								userKey));
			}
		}

		if (Validate.isBlank(user.getFirstName())) {
			messages.put(decodeString(14586, -26033), new ErrorMessage(decodeString(14502, 22572)));
		} else if (! Validate.isValidUserName(user.getFirstName())) {
			messages.put(decodeString(14586, -26033), new ErrorMessage(decodeString(14522, -25867)));
		}

		if (Validate.isBlank(user.getLastName())) {
			messages.put(decodeString(14508, 29579), new ErrorMessage(decodeString(14502, 22572)));
		} else if (! Validate.isValidUserName(user.getLastName())) {
			messages.put(decodeString(14508, 29579), new ErrorMessage(decodeString(14522, -25867)));
		}

		if (regSettings.isEmailRequired() && Validate.isBlank(user.getEmail())) {
			messages.put(decodeString(14480, 21235), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isMiddleNameRequired() && Validate.isBlank(user.getMiddleName())) {
			messages.put(decodeString(14590, -27246), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isJobTitleRequired() && Validate.isBlank(user.getJobTitle())) {
			messages.put(decodeString(14514, -902), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isPhoneRequired() && Validate.isBlank(user.getPhone())) {
			messages.put(decodeString(14565, -25358), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isMobilePhoneRequired() && Validate.isBlank(user.getMobilePhone())) {
			messages.put(decodeString(14524, -12496), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isSecondaryEmailRequired() && Validate.isBlank(user.getSecondaryEmail())) {
			messages.put(decodeString(14464, 8922), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isDepartmentRequired() && Validate.isBlank(user.getDepartment())) {
			messages.put(decodeString(14495, 26338), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isAlternateEmailRequired() && Validate.isBlank(user.getAlternateEmail())) {
			messages.put(decodeString(14476, 2296), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isAddressRequired() && Validate.isBlank(user.getAddress())) {
			messages.put(decodeString(14494, -32139), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isCityRequired() && Validate.isBlank(user.getCity())) {
			messages.put(decodeString(14485, 9632), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isStateRequired() && Validate.isBlank(user.getState())) {
			messages.put(decodeString(14496, -29611), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isCompanyRequired() && Validate.isBlank(user.getCompany())) {
			messages.put(decodeString(14512, 19575), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isSalutationRequired() && Validate.isBlank(user.getSalutation().toString())) {
			messages.put(decodeString(14501, -31922), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isCustomField1Required() && user.getCustomField(1).trim().equals("")) {
			messages.put(decodeString(14504, -3154), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isCustomField2Required() && user.getCustomField(2).trim().equals("")) {
			messages.put(decodeString(14582, -22802), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isCustomField3Required() && user.getCustomField(3).trim().equals("")) {
			messages.put(decodeString(14498, -12141), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isCustomField4Required() && user.getCustomField(4).trim().equals("")) {
			messages.put(decodeString(14499, 5989), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (appSettings.getFeatures().isExtendedOrganizations() && regSettings.isCustomField8Required() && user.getCustomField(8).trim().equals("")) {
			messages.put(decodeString(14576, 21710), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isStartDateRequired() && user.getStartDate() == null) {
			messages.put(decodeString(14523, 16246), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isEndDateRequired() && user.getEndDate() == null) {
			messages.put(decodeString(14475, -5399), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isAgeGroupRequired() && Validate.isBlank(user.getDemographics().getAgeGroup())) {
			messages.put(decodeString(14581, -22014), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isMaritalStatusRequired() && Validate.isBlank(user.getDemographics().getMaritalStatus())) {
			messages.put(decodeString(14492, 27722), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isEducationRequired() && Validate.isBlank(user.getDemographics().getEducation())) {
			messages.put(decodeString(14467, 28512), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isOccupationRequired() && Validate.isBlank(user.getDemographics().getOccupation())) {
			messages.put(decodeString(14525, 25953), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isGenderRequired() && decodeString(14588, 6586).equals(user.getDemographics().getGender())) {
			messages.put(decodeString(14477, -14073), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isIndustryRequired() && Validate.isBlank(user.getDemographics().getIndustry())) {
			messages.put(decodeString(14566, -19555), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isRegionRequired() && Validate.isBlank(user.getDemographics().getRegion())) {
			messages.put(decodeString(14507, -409), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isIncomeRequired() && Validate.isBlank(user.getDemographics().getIncome())) {
			messages.put(decodeString(14484, 27613), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isInterestRequired() && Validate.isBlank(user.getDemographics().getInterest())) {
			messages.put(decodeString(14500, 20235), new ErrorMessage(decodeString(14502, 22572)));
		}

		if (regSettings.isSourceRequired() && Validate.isBlank(user.getDemographics().getSource())) {
			messages.put(decodeString(14503, 16401), new ErrorMessage(decodeString(14502, 22572)));
		}

		final int timeStatus = SetUser.validateDates(user.getStartDate(), EKPDate.toTimestamp(user.getEndDate()), user.getTimeZone());

		if (timeStatus != 0) {
			messages.put(decodeString(14523, 16246), new ErrorMessage(SetUser.getDateErrorKey(timeStatus)));
		}

		if (!messages.isEmpty()) {
			throw new MessageMapException(messages);
		}
	}

	private static User createOrLoadUser(
			final TransactionContext context,
			final ServletRequest request,
			final ContextManager contextManager,
			final Connection connection,
			final boolean userIsParticipant,
			final String loginInput,
			final String organizationId,
			final String userId,
			final String password,
			final CalendarFactory calendarFactory) {
		User user;
		if (userIsParticipant) {
			User existingUser = User.load(contextManager, connection, userId);
			if (existingUser == null) {
				existingUser = contextManager.getUserFactory().create(
						contextManager,
						connection,
						loginInput,
						password,
						false);
			}
			user = existingUser;
			user.setSelfRegistered(true);
		} else if (Validate.isBlank(organizationId)) {
			user = contextManager.getUserFactory().create(
					contextManager,
					connection,
					loginInput,
					password,
					false);
			user.setSelfRegistered(true);
		} else {
			User copiedUser = User.copyFrom(
					connection,
					User.load(contextManager, connection, organizationId),
					loginInput, password, password.isEmpty(), false);
			if (copiedUser == null) {
				copiedUser = contextManager.getUserFactory().create(contextManager, connection, loginInput, password, false);
			}
			user = copiedUser;
			user.setSelfRegistered(true);
		}

		applyRequestParameters(context, request, user, calendarFactory);

		contextManager.getSettings().getRegistrationSettings().applyDefaults(user, Clock2.now());

		return user;
	}

	private static final void applyRequestParameters(final TransactionContext context, final ServletRequest request, final User user, final CalendarFactory calendarFactory) {
		user.setFirstName(RequestParams.getString(decodeString(14586, -26033), request, user.getFirstName()));
		user.setLastName(RequestParams.getString(decodeString(14508, 29579), request, user.getLastName()));
		user.setMiddleName(RequestParams.getString(decodeString(14590, -27246), request, user.getMiddleName()));
		user.setSalutation(NameUtil.parseSalutation(RequestParams.getString(decodeString(14501, -31922), request, user.getSalutation().toString())));
		user.setJobTitle(RequestParams.getString(decodeString(14514, -902), request, user.getJobTitle()));
		user.setEmail(RequestParams.getString(decodeString(14480, 21235), request, user.getEmail()).trim());
		user.setPhone(RequestParams.getString(decodeString(14565, -25358), request, user.getPhone()));
		user.setMobilePhone(RequestParams.getString(decodeString(14524, -12496), request, user.getMobilePhone()));
		user.setSecondaryEmail(RequestParams.getString(decodeString(14464, 8922), request, user.getSecondaryEmail()).trim());
		user.setDepartment(RequestParams.getString(decodeString(14495, 26338), request, user.getDepartment()));
		user.setAlternateEmail(RequestParams.getString(decodeString(14476, 2296), request, user.getAlternateEmail()).trim());
		user.setAddress(RequestParams.getString(decodeString(14494, -32139), request, user.getAddress()));
		user.setCity(RequestParams.getString(decodeString(14485, 9632), request, user.getCity()));
		user.setState(RequestParams.getString(decodeString(14496, -29611), request, user.getState()));
		user.setCompany(RequestParams.getString(decodeString(14512, 19575), request, user.getCompany()));
		user.setCustomField(1, RequestParams.getString(decodeString(14504, -3154), request, user.getCustomField(1)));
		user.setCustomField(2, RequestParams.getString(decodeString(14582, -22802), request, user.getCustomField(2)));
		user.setCustomField(3, RequestParams.getString(decodeString(14498, -12141), request, user.getCustomField(3)));
		user.setCustomField(4, RequestParams.getString(decodeString(14499, 5989), request, user.getCustomField(4)));
		user.setCustomField(8, RequestParams.getString(decodeString(14576, 21710), request, user.getCustomField(8)));
		user.setStartDate(EKPDate.getTimestamp(decodeString(14523, 16246), request, calendarFactory));
		user.setEndDate(DateInputType.FIXED_DATE.parse(new FixedDateHolder(context, decodeString(14475, -5399))));
		user.getDemographics().setAgeGroup(RequestParams.getString(decodeString(14581, -22014), request, user.getDemographics().getAgeGroup()));
		user.getDemographics().setMaritalStatus(RequestParams.getString(decodeString(14492, 27722), request, user.getDemographics().getMaritalStatus()));
		user.getDemographics().setEducation(RequestParams.getString(decodeString(14467, 28512), request, user.getDemographics().getEducation()));
		user.getDemographics().setOccupation(RequestParams.getString(decodeString(14525, 25953), request, user.getDemographics().getOccupation()));
		user.getDemographics().setGender(RequestParams.getString(decodeString(14477, -14073), request, user.getDemographics().getGender()));
		user.getDemographics().setIndustry(RequestParams.getString(decodeString(14566, -19555), request, user.getDemographics().getIndustry()));
		user.getDemographics().setRegion(RequestParams.getString(decodeString(14507, -409), request, user.getDemographics().getRegion()));
		user.getDemographics().setIncome(RequestParams.getString(decodeString(14484, 27613), request, user.getDemographics().getIncome()));
		user.getDemographics().setInterest(RequestParams.getString(decodeString(14500, 20235), request, user.getDemographics().getInterest()));
		user.getDemographics().setSource(RequestParams.getString(decodeString(14503, 16401), request, user.getDemographics().getSource()));
		user.getLocation().setCountryId(RequestParams.getInt(decodeString(14567, -31343), request, user.getLocation().getCountryId()));
		user.setModifiedBy(user.getUserId());
	}

	private final void handleRegistration(
			final TransactionContext context,
			final boolean userIsParticipant,
			final String loginPswd,
			final String loginName,
			final String password,
			final String passwordConfirm,
			final String email,
			final String alternateEmail,
			final String secondaryEmail,
			final String company,
			final int countryId,
			final boolean participantAllowedToRegister) {
		final ContextManager contextManager = context.getContextManager();
		final RegistrationSettings regSettings = contextManager.getSettings().getRegistrationSettings();
		final Connection connection = context.getConnection();
		final MessageBundle messageBundle = context.getBundle();

		final User user = registerUser(context,
				userIsParticipant,
				loginPswd,
				loginName,
				password,
				passwordConfirm,
				email,
				alternateEmail,
				secondaryEmail,
				company,
				participantAllowedToRegister);

		if (user != null) {
			finishRegistration(context, userIsParticipant, user.getUserId(), password, company, countryId, 0);

			if (!ConditionEvaluator.isAssignmentFlow(context) && !regSettings.isConfirmationPageEnabled()) {
				sendAdminNotification(
						connection,
						regSettings,
						messageBundle,
						user,
						contextManager.getNameFormat(),
						contextManager.getNotificationSender());
			}
		}
	}

	private static User registerUser(
			final TransactionContext context,
			final boolean userIsParticipant,
			final String loginInput,
			final String loginName,
			final String password,
			final String passwordConfirm,
			final String email,
			final String alternateEmail,
			final String secondaryEmail,
			final String company,
			final boolean participantAllowedToRegister) {
		final ContextManager contextManager = context.getContextManager();
		final ContextSettings contextSettings = contextManager.getSettings();
		final RegistrationSettings regSettings = contextSettings.getRegistrationSettings();
		final Connection connection = context.getConnection();
		final MessageBundle messageBundle = SelectFactory.getBundle(context);
		User user = createOrLoadUser(context,
				context.getRequest(),
				contextManager,
				connection,
				userIsParticipant,
				loginInput,
				getOrganizationId(context),
				loginName,
				password,
				context.calendarFactory());

		Map<String, ErrorMessage> messages = Maps.newHashMap();

		try {
			validateRequiredFields(connection, contextManager.getAppSettings(), messageBundle, user, regSettings);
		} catch (MessageMapException mme) {
			messages = mme.getMessages();
		}

		user.setStatus(UserStatus.SUSPENDED);

		if (userIsParticipant) {
			if (messages.isEmpty()) {
				user.save(contextManager, connection, true, true);
			}
		} else {
			if (User.exists(connection, loginInput)) {
				messages.put(decodeString(14470, -18222), new ErrorMessage(decodeString(14472, -9803),
						loginInput));
			}

			validatePassword(contextSettings, password, passwordConfirm, user, messages);

			if (!Validate.isBlank(email) && !Validate.isEmail(email)) {
				messages.put(decodeString(14480, 21235), new ErrorMessage(decodeString(14585, 8933)));
			}
			if (!Validate.isBlank(alternateEmail) && !Validate.isEmail(alternateEmail)) {
				messages.put(decodeString(14476, 2296), new ErrorMessage(decodeString(14515, 15642)));
			}
			if (!Validate.isBlank(secondaryEmail) && !Validate.isEmail(secondaryEmail)) {
				messages.put(decodeString(14464, 8922), new ErrorMessage(decodeString(14577, 13997)));
			}

			if (messages.isEmpty()) {
				try {
					user.create(contextManager, connection, contextManager.getLicense(), true);

					LogManager.getLogger().info(decodeString(14497, -18519) + loginName + decodeString(14493, -22805));
				} catch (LicenseTotalUsersLimitException e) {
					messages.put(decodeString(14470, -18222), new ErrorMessage(decodeString(14468, 31285)));
				}
			}
		}

		if (messages.isEmpty()) {
			return user;
		}

		context.setView(new SelfRegisterPage(
				contextSettings,
				SelfRegistrationTX.loadFieldSettings(connection, context.getContextManager().getAppSettings()),
				user,
				messages,
				userIsParticipant,
				contextManager.getLookups().getCountries(),
				messageBundle, company,
				getOrganizationId(context)));

		return null;
	}

	private static void createOrganization(
			final TransactionContext context,
			final String userGroup,
			final String userId,
			final String company,
			final int countryId,
			final String password) {
		final ContextManager contextManager = context.getContextManager();
		final Connection connection = context.getConnection(); 
		List<Organization2> organizations = null;
		if (contextManager.getAppSettings().getFeatures().isExtendedOrganizations()) {
			List<Organization2> matches = Organization2.findByCode(connection, decodeString(14564, -12857));
			Organization2 organization = matches.get(0);
			organizations = organization.getDescendants(
					contextManager,
					connection);
		} else {
			// collect the organizations selected on the form, one parameter per level
			organizations = new ArrayList<>();
			final int levelCount = Integer.parseInt(userGroup);
			for (int level = 0; level < levelCount - 1; level++) {
				Organization2 organization = Organization2.load(
						contextManager,
						connection,
						context.getStringParameter(decodeString(14474, -4332) + (level + 1) + decodeString(14510, 15430)));
				organizations.add(organization);
			}
			
			if (organizations.size() == 1) {
				final Organization2 selected = organizations.get(0);

				if (selected.getCode().equals(decodeString(14527, -30521))) {
					organizations.add(Organization2.loadDefault(connection));
				}
			}
		}

		final OrganizationAction organizationAction = new OrganizationAction(userId);
		organizationAction.setOrganizations(organizations);
		organizationAction.save(connection);
		PermissionResolver.resolve(connection, userId, organizationAction.getOrganization().getId());

		finishRegistration(context, false, userId, password, company, countryId, 1);
	}

	private static void routeToView(
			final TransactionContext context,
			final boolean userIsParticipant,
			final String userId,
			final String company,
			final int countryId,
			final String password) {
		ContextManager contextManager = null;
		RegistrationSettings regSettings = null;
		Connection connection = null;
		if (userIsParticipant) {
			finishRegistration(context, false, userId, password, company, countryId, 2);
			if (ConditionEvaluator.isAssignmentFlow(context)) {
				return;
			}

			contextManager = context.getContextManager();
			regSettings = contextManager.getSettings().getRegistrationSettings();
			connection = context.getConnection();

			sendAdminNotification(
					connection,
					regSettings,
					context.getBundle(),
					User.find(
							contextManager,
							connection,
							userId),
					contextManager.getNameFormat(),
					contextManager.getNotificationSender()
					);
			return;
		}

		if (!userId.equals(context.getUserSession().getUserId())) {
			// only the signed-in user's own account is activated here
			context.setView(DataAccessTransaction.ERROR_VIEW);
			return;
		}
		activateAccount(context, userId);
		context.setRedirectQueryString(decodeString(14482, -11190));
	}

	private static void showUserPage(
			final TransactionContext context,
			final String userId,
			final String password,
			final boolean approvalRequired,
			final String company,
			final int countryId) {
		activateAndNotify(
				context,
				userId,
				password,
				approvalRequired,
				company,
				countryId,
				true,
				decodeString(14520, 5665),
				null);
	}

	private static void activateAndNotify(
			final TransactionContext context,
			final String userId,
			final String password,
			final boolean approvalRequired,
			final String company,
			final int countryId,
			final boolean forceLoginStatus,
			final String userEmailTextKey,
			final String extraMessage) {
		final ContextManager contextManager = context.getContextManager();
		final Connection connection = context.getConnection();
		final RegistrationSettings regSettings = contextManager.getSettings().getRegistrationSettings();

		final User user = User.load(contextManager, connection, userId);

		if (!contextManager.getAppSettings().getFeatures().isCustomSelfRegistration()) {
			user.setStatus(regSettings.isApprovalRequired() ?
					UserStatus.SELF_REGISTRATION_USER_PEND_FOR_APPROVAL :
						UserStatus.ACTIVE);
			user.save(contextManager, connection, true, true);
		}
		
		String templateId = forceLoginStatus ? regSettings.getWelcomeEmail().getTemplateId() : regSettings.getAlternateWelcomeEmail().getTemplateId();
		if (!Validate.isBlank(templateId)) {
			sendWelcomeEmail(context.getConnection(), contextManager, userId, templateId);
		}

		if (user.getStatus() == UserStatus.ACTIVE) {
			templateId = contextManager.getSettings().getActivationEmail().getTemplateId();
			if (!Validate.isBlank(templateId)) {
				sendWelcomeEmail(context.getConnection(), contextManager, userId, templateId);
			}
		}
		if (contextManager.getAppSettings().getFeatures().isCustomSelfRegistration() && !forceLoginStatus) {
			activateAccount(context, userId);
		}

		if (ConditionEvaluator.isAssignmentFlow(context)) {
			context.getContextManager().getAssignmentManager().getAssignment(context.assignmentId().orNull()).resume(context);
		} else {
			contextManager.getStatistics().increment(38);
			context.setView(
					new RegistrationView(context.isAuthenticated() ? decodeString(14473, -29293) : decodeString(14488, 10586),
					context.isAuthenticated() ? null : user.getLoginName(),
							context.isAuthenticated() ? null : password,
									approvalRequired,
									company,
									countryId,
									userEmailTextKey,
									extraMessage));
		}
		if (contextManager.getSettings().getUserTracking().isEnabled()) {
			CourseDao courseDao = new CourseDao(context.getConnection());
			UserSettings userSettings = courseDao.load(userId);
			userSettings.setCreatedDate(Clock2.now());
			userSettings.setModifiedDate(Clock2.now());
			courseDao.update(userSettings);
		}
	}

	// step counts the pages already passed: organization selection (0), confirmation page (1)
	private static final void finishRegistration(
			final TransactionContext context,
			final boolean userIsParticipant,
			final String userId,
			final String password,
			final String company,
			final int countryId,
			final int step) {
		final ContextManager contextManager = context.getContextManager();
		final ContextSettings contextSettings = contextManager.getSettings();
		final RegistrationSettings regSettings = contextSettings.getRegistrationSettings();
		final Connection connection = context.getConnection();
		if (step < 1 && regSettings.isOrganizationSelectionEnabled())
		{
			if (contextManager.getAppSettings().getFeatures().isExtendedOrganizations())
			{
				createOrganization(
						context, null,
						userId,
						company,
						countryId,
						password
						);
				return;
			}
			if (contextManager.getAppSettings().getFeatures().isOrganizationSelection()
					&& ((regSettings.getOrganizationLevels() > 1) ||
							(Organization2.loadRoot(connection).getChildren(contextManager, connection).size() <= 1)))
			{
				finishRegistration(context, userIsParticipant, userId, password, company, countryId, step + 1);
				return;
			}
			final List<Organization2> organizations = SelfRegChangeOrgTX.getOrganizations(
					contextManager,
					connection,
					userIsParticipant ? userId : regSettings.getTemplateUserId()
					);
			final Organization2 defaultOrganization = Organization2.load(contextManager, connection, decodeString(14578, -11244));
			final String defaultName = contextManager.getAppSettings().getFeatures().isOrganizationSelection() ? "" : defaultOrganization.getName();
			context.setView(
					new OrganizationSelectionView(
							userId,
							password,
							Organization2.selector(
									contextManager.getOrganizationCache(),
									connection
									).buildOptions(
											contextManager,
											connection,
											organizations
											),
											organizations,
											defaultName,
											contextSettings,
											company,
											countryId
							)
					);
			return;
		}

		if (step < 2 && contextManager.getSettings().getRegistrationSettings().isConfirmationPageEnabled())
		{
			context.setView(new RegistrationConfirmView(userId, password, company, countryId));
			return;
		}

		//finish the registration
		showUserPage(
				context,
				userId,
				UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(password)),
				regSettings.isApprovalRequired(),
				company,
				countryId
				);
	}

	private static void sendWelcomeEmail(
			final Connection connection,
			final ContextManager contextManager,
			final String userId,
			final String templateId) {
		final EmailMessage emailMessage = new EmailMessage(templateId);
		emailMessage.setUserId(userId);
		final ApprovalWorkflow approvalWorkflow = ApprovalWorkflow.load(contextManager, connection, userId);
		emailMessage.setRecipientAddress(approvalWorkflow.getEmailAddress());
		new EmailSender(emailMessage).send(
				connection,
				contextManager,
				Collections.emptyList(),
				contextManager.getNotificationSender(),
				contextManager.getNameFormat(),
				approvalWorkflow, null);
		LogManager.getLogger().log(LogLevel.INFO, decodeString(14589, -24386) + userId + "" );
	}

	private static final void sendAdminNotification(
			final Connection connection,
			final RegistrationSettings regSettings,
			final ResourceBundle bundle,
			final User user,
			final NameFormat format,
			final NotificationSender notificationSender) {
		if (regSettings.getAdminEmail() == null || regSettings.getAdminEmail().trim().equals(""))
			return;

		String body = bundle.getString(decodeString(14526, -25669)) + "\n"
				+ bundle.getString(decodeString(14471, -21324)) + decodeString(14511, 11452) + format.formatNameAndPid(user.getName()) + "\n"
				+ bundle.getString(decodeString(14481, 2499)) + decodeString(14511, 11452) + user.getDepartment() + "\n"
								+ bundle.getString(decodeString(14579, -27214)) + decodeString(14511, 11452) + user.getCompany() + "\n";
		if (regSettings.isApprovalRequired())
			body = body + bundle.getString(decodeString(14465, -23097));

		notificationSender.send(
				connection,
				regSettings.getAdminEmail(),
				Collections.singletonList(regSettings.getAdminEmail()),
				Collections.emptyList(),
				bundle.getString(decodeString(14487, -30980)),
				body,
				bundle.getLocale());
	}

	private static String lookupUserKey(
			final Connection connection,
			final String emailAddress,
			final String userId) {
		if (!Validate.isBlank(emailAddress)) {
			decodeString(14521, 12600);
			return QueryExecutor.selectString(
					decodeString(14489, 21907),
					connection,
					decodeString(14521, 12600),
					ParamType.STRING,
					new StringParam(emailAddress),
					new StringParam(Validate.isBlank(userId) ? decodeString(14490, 18053) : userId));
		}

		return null;
	}

	private static void activateAccount(final TransactionContext context, final String userKey) {
		final Connection connection = context.getConnection();
		final ContextManager contextManager = context.getContextManager();
		final UserSession userSession = context.getUserSession();

		final AuditLogger auditLogger =
				AuthSessionFactory.create(contextManager.getAuthConfiguration(), userSession
						.getUserId());
		try {
			User user = User.load(contextManager, connection, userKey);
			user.activate(contextManager,
					connection,
					contextManager.getSettings().getRegistrationSettings().getTemplateUserId(),
					contextManager.getSettings().getRegistrationSettings().getAdminEmail(),
					contextManager.getAssignmentManager(),
					auditLogger, ESignatureHelper.forAssignment(context.assignmentId().orNull()), true, true, false, false, Optional.absent());
		} catch (DataException de) {
			LogManager.getLogger().log(LogLevel.INFO, decodeString(14587, -31500), de);
			context.setView(DataAccessTransaction.ERROR_VIEW);
		}
	}
	
	private static final String getOrganizationId(final TransactionContext context) {
		final String value = context.getStringParameter(decodeString(14584, 26865));
		if (!Validate.isBlank(value)) {
			return value;
		}

		return context.getContextManager().getSettings().getRegistrationSettings().getTemplateUserId();
	}

	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	// strings are kept encrypted and decrypted on first use, then cached
	private static String decodeString(int index, int seed) {
		index = (index ^ 0x38B7) & 0xFFFF;

		if (decodedStrings[index] == null) {
			char[] charArray = encodedStrings[index].toCharArray();

			int base;
			switch (charArray[0] & 0xFF) {
			case 0: base = 190; break;
			case 1: base = 103; break;
			case 2: base = 82; break;
			case 3: base = 199; break;
			case 4: base = 26; break;
			case 5: base = 142; break;
			case 6: base = 224; break;
			case 7: base = 211; break;
			case 8: base = 16; break;
			case 9: base = 137; break;
			case 10: base = 131; break;
			case 11: base = 162; break;
			case 12: base = 0; break;
			case 13: base = 118; break;
			case 14: base = 62; break;
			case 15: base = 182; break;
			case 16: base = 6; break;
			case 17: base = 130; break;
			case 18: base = 110; break;
			case 19: base = 108; break;
			case 20: base = 109; break;
			case 21: base = 5; break;
			case 22: base = 70; break;
			case 23: base = 56; break;
			case 24: base = 148; break;
			case 25: base = 37; break;
			case 26: base = 114; break;
			case 27: base = 158; break;
			case 28: base = 208; break;
			case 29: base = 229; break;
			case 30: base = 185; break;
			case 31: base = 34; break;
			case 32: base = 36; break;
			case 33: base = 99; break;
			case 34: base = 27; break;
			case 35: base = 29; break;
			case 36: base = 216; break;
			case 37: base = 105; break;
			case 38: base = 230; break;
			case 39: base = 212; break;
			case 40: base = 12; break;
			case 41: base = 197; break;
			case 42: base = 96; break;
			case 43: base = 4; break;
			case 44: base = 206; break;
			case 45: base = 249; break;
			case 46: base = 73; break;
			case 47: base = 91; break;
			case 48: base = 184; break;
			case 49: base = 50; break;
			case 50: base = 219; break;
			case 51: base = 170; break;
			case 52: base = 238; break;
			case 53: base = 167; break;
			case 54: base = 144; break;
			case 55: base = 3; break;
			case 56: base = 209; break;
			case 57: base = 192; break;
			case 58: base = 243; break;
			case 59: base = 84; break;
			case 60: base = 25; break;
			case 61: base = 150; break;
			case 62: base = 8; break;
			case 63: base = 188; break;
			case 64: base = 75; break;
			case 65: base = 33; break;
			case 66: base = 115; break;
			case 67: base = 74; break;
			case 68: base = 255; break;
			case 69: base = 88; break;
			case 70: base = 79; break;
			case 71: base = 180; break;
			case 72: base = 101; break;
			case 73: base = 68; break;
			case 74: base = 102; break;
			case 75: base = 218; break;
			case 76: base = 194; break;
			case 77: base = 18; break;
			case 78: base = 143; break;
			case 79: base = 32; break;
			case 80: base = 87; break;
			case 81: base = 153; break;
			case 82: base = 49; break;
			case 83: base = 21; break;
			case 84: base = 15; break;
			case 85: base = 252; break;
			case 86: base = 171; break;
			case 87: base = 149; break;
			case 88: base = 112; break;
			case 89: base = 154; break;
			case 90: base = 165; break;
			case 91: base = 10; break;
			case 92: base = 119; break;
			case 93: base = 128; break;
			case 94: base = 215; break;
			case 95: base = 227; break;
			case 96: base = 125; break;
			case 97: base = 60; break;
			case 98: base = 11; break;
			case 99: base = 175; break;
			case 100: base = 138; break;
			case 101: base = 246; break;
			case 102: base = 94; break;
			case 103: base = 193; break;
			case 104: base = 202; break;
			case 105: base = 235; break;
			case 106: base = 92; break;
			case 107: base = 139; break;
			case 108: base = 98; break;
			case 109: base = 234; break;
			case 110: base = 61; break;
			case 111: base = 66; break;
			case 112: base = 104; break;
			case 113: base = 203; break;
			case 114: base = 225; break;
			case 115: base = 58; break;
			case 116: base = 183; break;
			case 117: base = 220; break;
			case 118: base = 156; break;
			case 119: base = 57; break;
			case 120: base = 46; break;
			case 121: base = 40; break;
			case 122: base = 106; break;
			case 123: base = 166; break;
			case 124: base = 95; break;
			case 125: base = 157; break;
			case 126: base = 210; break;
			case 127: base = 17; break;
			case 128: base = 97; break;
			case 129: base = 248; break;
			case 130: base = 80; break;
			case 131: base = 117; break;
			case 132: base = 69; break;
			case 133: base = 201; break;
			case 134: base = 42; break;
			case 135: base = 189; break;
			case 136: base = 147; break;
			case 137: base = 126; break;
			case 138: base = 168; break;
			case 139: base = 22; break;
			case 140: base = 196; break;
			case 141: base = 132; break;
			case 142: base = 145; break;
			case 143: base = 254; break;
			case 144: base = 122; break;
			case 145: base = 1; break;
			case 146: base = 100; break;
			case 147: base = 195; break;
			case 148: base = 81; break;
			case 149: base = 221; break;
			case 150: base = 240; break;
			case 151: base = 30; break;
			case 152: base = 41; break;
			case 153: base = 136; break;
			case 154: base = 133; break;
			case 155: base = 67; break;
			case 156: base = 47; break;
			case 157: base = 59; break;
			case 158: base = 55; break;
			case 159: base = 223; break;
			case 160: base = 232; break;
			case 161: base = 187; break;
			case 162: base = 76; break;
			case 163: base = 39; break;
			case 164: base = 169; break;
			case 165: base = 250; break;
			case 166: base = 172; break;
			case 167: base = 54; break;
			case 168: base = 71; break;
			case 169: base = 129; break;
			case 170: base = 113; break;
			case 171: base = 64; break;
			case 172: base = 45; break;
			case 173: base = 205; break;
			case 174: base = 146; break;
			case 175: base = 13; break;
			case 176: base = 242; break;
			case 177: base = 124; break;
			case 178: base = 19; break;
			case 179: base = 53; break;
			case 180: base = 120; break;
			case 181: base = 93; break;
			case 182: base = 9; break;
			case 183: base = 14; break;
			case 184: base = 51; break;
			case 185: base = 28; break;
			case 186: base = 86; break;
			case 187: base = 214; break;
			case 188: base = 35; break;
			case 189: base = 160; break;
			case 190: base = 63; break;
			case 191: base = 228; break;
			case 192: base = 200; break;
			case 193: base = 78; break;
			case 194: base = 161; break;
			case 195: base = 217; break;
			case 196: base = 174; break;
			case 197: base = 179; break;
			case 198: base = 111; break;
			case 199: base = 191; break;
			case 200: base = 65; break;
			case 201: base = 164; break;
			case 202: base = 52; break;
			case 203: base = 24; break;
			case 204: base = 85; break;
			case 205: base = 90; break;
			case 206: base = 89; break;
			case 207: base = 226; break;
			case 208: base = 7; break;
			case 209: base = 2; break;
			case 210: base = 178; break;
			case 211: base = 31; break;
			case 212: base = 83; break;
			case 213: base = 134; break;
			case 214: base = 116; break;
			case 215: base = 207; break;
			case 216: base = 233; break;
			case 217: base = 222; break;
			case 218: base = 237; break;
			case 219: base = 251; break;
			case 220: base = 72; break;
			case 221: base = 236; break;
			case 222: base = 107; break;
			case 223: base = 23; break;
			case 224: base = 151; break;
			case 225: base = 135; break;
			case 226: base = 141; break;
			case 227: base = 245; break;
			case 228: base = 159; break;
			case 229: base = 155; break;
			case 230: base = 239; break;
			case 231: base = 181; break;
			case 232: base = 163; break;
			case 233: base = 244; break;
			case 234: base = 241; break;
			case 235: base = 44; break;
			case 236: base = 176; break;
			case 237: base = 177; break;
			case 238: base = 127; break;
			case 239: base = 43; break;
			case 240: base = 140; break;
			case 241: base = 247; break;
			case 242: base = 123; break;
			case 243: base = 121; break;
			case 244: base = 38; break;
			case 245: base = 198; break;
			case 246: base = 173; break;
			case 247: base = 186; break;
			case 248: base = 231; break;
			case 249: base = 213; break;
			case 250: base = 20; break;
			case 251: base = 253; break;
			case 252: base = 48; break;
			case 253: base = 204; break;
			case 254: base = 77; break;
			default: base = 152; break;
			}

			int key = (seed & 0xFF) - base;
			if (key < 0) {
				key += 256;
			}
			int key2 = ((seed & 0xFFFF) >>> 8) - base;
			if (key2 < 0) {
				key2 += 256;
			}

			for (int i = 0; i < charArray.length; i++) {
				switch (i % 2) {
				case 0:
					charArray[i] = (char) (charArray[i] ^ key);
					key = ((key >>> 3 | key << 5) ^ charArray[i]) & 0xFF;
					break;
				case 1:
					charArray[i] = (char) (charArray[i] ^ key2);
					key2 = ((key2 >>> 3 | key2 << 5) ^ charArray[i]) & 0xFF;
					break;
				}
			}

			decodedStrings[index] = new String(charArray).intern();
		}

		return decodedStrings[index];
	}

	static {
		String[] strings = new String[84];
		int index = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 50;
		boolean lastBlock = false;
		// two blocks of length-prefixed chunks, each block decrypted with its own key
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0: mask = 13; break;
				case 1: mask = 226; break;
				case 2: mask = 2; break;
				case 3: mask = 161; break;
				case 4: mask = 102; break;
				case 5: mask = 22; break;
				default: mask = 48; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			strings[index++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			data = "";
			dataLength = "".length();
			chunkLength = '\n';
			position = -1;
			key = 225;
		}

		encodedStrings = strings;
		decodedStrings = new String[84];
	}
}
