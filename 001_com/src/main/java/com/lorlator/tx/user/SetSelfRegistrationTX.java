package com.lorlator.tx.user;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.net.UrlEscapers;
import com.lorlator.exception.ValidationException;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.notification.EmailSender;
import com.lorlator.appl.notification.WorkflowSettings;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.organization.OrgDefinition;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.Gender;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.UserAttributes;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.custom.registration.hook.CustomLoader;
import com.lorlator.custom.registration.hook.CustomResult;
import com.lorlator.dao.appl.user.UserAttributesDao;
import com.lorlator.dao.organization.PersistenceHelper;
import com.lorlator.errors.DeleteException;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.persistence.DataAccess;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.mail.LogContext;
import com.lorlator.net.HttpStatus;
import com.lorlator.password.DuplicateException;
import com.lorlator.password.FieldException;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.ResponseHeader;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.settings.site.policy.AccessPolicy;
import com.lorlator.transaction.DataAccessTransaction;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.txserver.LicenseTotalUsersLimitException;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.ContextBundleUtil;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.RequestParams;
import com.lorlator.util.Validate;
import com.lorlator.util.date.DateFormatType;
import com.lorlator.util.date.FixedDateRule;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.selfreg.MessageView;
import com.lorlator.view.selfreg.OrgSelectionView;
import com.lorlator.view.selfreg.OrgSkipView;
import com.lorlator.view.selfreg.SelfRegistrationPage;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;

public final class SetSelfRegistrationTX
  implements Transaction {

  private static final String[] STRINGS;
  private static final String[] STRING_CACHE;

  /* Unpacks the encoded string constants. */
  static {
    String[] strings = new String[84];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char segmentLength = '\n';
    int pos = -1;
    int key = 213;
    boolean secondPass = false;

    while (true) {
      pos++;
      String segment = data.substring(pos, pos + segmentLength);
      char[] chars = segment.toCharArray();
      int index = 0;

      do {
        int mask;
        switch (index % 7) {
          case 0: mask = 48; break;
          case 1: mask = 69; break;
          case 2: mask = 163; break;
          case 3: mask = 232; break;
          case 4: mask = 22; break;
          case 5: mask = 4; break;
          default: mask = 92; break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);

      strings[count++] = new String(chars).intern();

      if ((pos += segmentLength) < dataLength) {
        segmentLength = data.charAt(pos);
        continue;
      }

      if (secondPass) {
        break;
      }

      data = "";
      dataLength = data.length();
      segmentLength = '\u0006';
      pos = -1;
      key = 211;
      secondPass = true;
    }

    STRINGS = strings;
    STRING_CACHE = new String[84];
  }

  @Override
  public final void execute(TransactionContext txContext) throws DeleteException {
    if (!txContext.isPost()) {
      txContext.setResponse(
          DefaultHttpResponse.builder(HttpStatus.METHOD_NOT_ALLOWED)
            .addHeader(ResponseHeader.allow(decode(11388, -9051)))
            .build(Optional.absent()));

      return;
    }

    final boolean useExistingUser =
      txContext.getYnParameter(decode(11391, 706));
    final String username;

    if (useExistingUser) {
      username = txContext.getUserSession().getUserId();
    }
    else {
      username = txContext.getStringParameter(
          decode(11280, -16111)).toLowerCase().trim();
    }

    String loginName = txContext.getStringParameter(
        decode(11374, 8693));

    String selectedOrgCount = txContext.getStringParameter(decode(11355, 23710));

    String password = RequestParams.getString(decode(11381, 25184),
        txContext.getRequest(), "");

    String passwordConfirm = RequestParams.getString(decode(11382, -17601),
        txContext.getRequest(), "");

    String email = RequestParams.getString(decode(11267, 20959),
        txContext.getRequest(), "");

    String secondEmail = RequestParams
        .getString(decode(11348, 20936), txContext.getRequest(), "");

    String thirdEmail = RequestParams.getString(decode(11352, -3274),
        txContext.getRequest(), "");

    String registrationMode = RequestParams.getString(decode(11282, 6715),
        txContext.getRequest(), "");


    boolean selfColumn = RequestParams.getBoolean(
        decode(11346, -21961),
        txContext.getRequest(), false);

    String previousUserName = txContext.getStringParameter(decode(11329, -18325));

    int orgCount =
      RequestParams.getInt(decode(11344, 29917),
          txContext.getRequest(), 0);


    final boolean loggedIn =
      txContext.isAuthenticated();

    if (txContext
      .getContextManager()
      .getContextLinks()
      .getFeatures().isCustomRegistration()) {

      selfRegister(txContext, registrationMode, useExistingUser, username, password, passwordConfirm, email, secondEmail, thirdEmail, previousUserName, orgCount, loggedIn, loginName);

      return;
    }

    if (!Validate.isBlank(registrationMode)) {
      if (registrationMode.equals(decode(11334, 31652))) {
        selfRegisterExternalUser(txContext, selfColumn, username,
            previousUserName, orgCount, password);

        return;
      }
    }


    if (Validate.isBlank(selectedOrgCount)) {
      setUserData(txContext, useExistingUser, loginName, username,
          password, passwordConfirm, email, secondEmail, thirdEmail,
          previousUserName, orgCount, loggedIn);

      return;
    }

    /* If you get this far, then setting org. */
    setOrg(txContext, selectedOrgCount, username, previousUserName,
        orgCount, password);
  }

  private static void selfRegister(TransactionContext txContext,
      String registrationMode, boolean useExistingUser, String username,
      String password, String passwordConfirm, String email,
      String secondEmail, String thirdEmail, String previousUserName,
      int orgCount, boolean loggedIn, String loginName)
      throws DeleteException {

    boolean sendPass = RequestParams.getBoolean(decode(11383, 27645),
        txContext.getRequest(), false);

    ContextManager ctxtMgr =
      txContext.getContextManager();

    if (sendPass) {
      CustomResult result =
        CustomLoader.run(txContext,
            orgCount,
            UserAssignment.load(ctxtMgr,
                txContext.getConnection(), username),
            password);

      if (result.isCompleted()) {
        finishRegistration(txContext,
            username,
            UrlEscapers.urlFormParameterEscaper().escape(
              Strings.nullToEmpty(password)),
            ctxtMgr.getSettings().getAccessPolicy()
              .isApprovalRequired(),
            previousUserName,
            orgCount,
            result.isDefaultFlow(),
            null,
            result.getMessageKey());
      }

      return;
    }

    UserAssignment user = resolveRegisteredUser(txContext, registrationMode,
        useExistingUser, username, password,
        passwordConfirm, email, secondEmail,
        thirdEmail, previousUserName, loggedIn,
        ctxtMgr, loginName);

    if (user != null) {
      user.setStatus(UserStatus.SUSPENDED);

      CustomResult result = CustomLoader.run(
          txContext, orgCount, user, password);

      if (result.isCompleted()) {
        finishRegistration(
            txContext,
            user.getUserId(),
            UrlEscapers.urlFormParameterEscaper().escape(
              Strings.nullToEmpty(password)),
            ctxtMgr
              .getSettings()
              .getAccessPolicy()
              .isApprovalRequired(),
            previousUserName,
            orgCount,
            result.isDefaultFlow(),
            null,
            result.getMessageKey());
      }
    }
  }

  private static UserAssignment resolveRegisteredUser(TransactionContext txContext,
      String registrationMode, boolean useExistingUser, String username,
      String password, String passwordConfirm, String email,
      String secondEmail, String thirdEmail, String previousUserName,
      boolean loggedIn, ContextManager ctxtMgr, String loginName) {

    UserAssignment user = registerUser(txContext, useExistingUser, loginName,
        username, password, passwordConfirm, email, secondEmail,
        thirdEmail, previousUserName, loggedIn);

    return !Validate.isBlank(registrationMode)
        && registrationMode.equals(decode(11358, 5673))
        ? user
        : UserAssignment.load(ctxtMgr, txContext.getConnection(), username);
  }

  static void validatePassword(ContextSettings settings,
      String newPassword,
      String passwordConfirm,
      UserAssignment tempUser,
      Map<String, ErrorMessage> formErrs) {
    if (!newPassword.equals(passwordConfirm)) {
      /* User failed to enter matching passwords on form. */
      formErrs.put(decode(11381, 25184),
          new ErrorMessage(decode(11373, -13096)));
    } else if (Validate.isBlank(newPassword)) {
      /* The new user has not entered a password. */
      formErrs.put(decode(11381, 25184),
          new ErrorMessage(decode(11336, -5555)));
    } else if (newPassword.length() < settings.getMinimumPasswordLength()) {
      /* The new password is too short */
      formErrs.put(decode(11381, 25184),
          new ErrorMessage(
            decode(11333, 5103),
            settings.getMinimumPasswordLength()));
    } else {
      try {
        settings.getPasswordValidator().validate(settings, null, newPassword, tempUser,
            true);
      } catch (FieldException e) {
        /* The new password fails validation */
        formErrs.put(decode(11381, 25184),
            new ErrorMessage(decode(11336, -5555)));
      } catch (DuplicateException e) {
        /* The new password fails validation */
        formErrs.put(decode(11381, 25184),
            new ErrorMessage(decode(11335, -31827)));
      }
    }
  }

  static void validateUserFields(Connection conn,
      ContextSettings ctxtLinks,
      ResourceBundle bundle, UserAssignment tempU,
      AccessPolicy policy)
      throws ValidationException {

    Map<String, ErrorMessage> formErrs = Maps.newHashMap();

    if (UserAssignment
      .isLoginNameRejected(ctxtLinks,
          tempU.getLoginName())) {
      formErrs.put(decode(11374, 8693),
          new ErrorMessage(decode(11371, 8358)));
    } else if (policy
      .isEmailUnique()) {
      /* The email must not belong to another user */
      String pidMsg = lookupUserId(conn, tempU.getEmail(),
          tempU.getUserId());

      if (pidMsg != null) {
        formErrs.put(decode(11267, 20959),
            new ErrorMessage(decode(11349, -15560), pidMsg));
      }
    }

    if (Validate.isBlank(tempU.getFirstName())) {
      formErrs.put(decode(11279, 19691),
          new ErrorMessage(decode(11283, 10573)));
    } else if (!Validate.isValidUserName(tempU.getFirstName())) {
      formErrs.put(decode(11279, 19691),
          new ErrorMessage(decode(11276, 22169)));
    }

    if (Validate.isBlank(tempU.getLastName())) {
      formErrs.put(decode(11389, -31520),
          new ErrorMessage(decode(11283, 10573)));
    } else if (!Validate.isValidUserName(tempU.getLastName())) {
      formErrs.put(decode(11389, -31520),
          new ErrorMessage(decode(11276, 22169)));
    }

    if (policy
      .isEmailRequired()) {
      if (Validate.isBlank(tempU.getEmail())) {
        formErrs.put(decode(11267, 20959),
            new ErrorMessage(decode(11283, 10573)));
      }
    }

    if (policy
      .isMiddleNameRequired()) {
      if (Validate.isBlank(tempU.getMiddleName())) {
        formErrs.put(decode(11281, -1125),
            new ErrorMessage(decode(11283, 10573)));
      }
    }

    if (policy
      .isNicknameRequired()) {
      if (Validate.isBlank(tempU.getNickname())) {
        formErrs.put(decode(11272, -21572),
            new ErrorMessage(decode(11283, 10573)));
      }
    }

    if (policy
      .isOrganizationNameRequired()) {
      if (Validate.isBlank(tempU.getOrganizationName())) {
        formErrs.put(decode(11328, -7506),
            new ErrorMessage(decode(11283, 10573)));
      }
    }

    if (policy
      .isSuiteRequired()) {
      if (Validate.isBlank(tempU.getSuite())) {
        formErrs.put(decode(11340, -17342),
            new ErrorMessage(decode(11283, 10573)));
      }
    }

    if (policy
      .isAlternateEmailRequired()) {
      if (Validate.isBlank(tempU.getAlternateEmail())) {
        formErrs.put(decode(11352, -3274),
            new ErrorMessage(decode(11283, 10573)));
      }
    }

    if (policy
      .isWorkAddressRequired()) {
      if (Validate.isBlank(tempU.getWorkAddress())) {
        formErrs.put(decode(11390, -27871),
            new ErrorMessage(decode(11283, 10573)));
      }
    }

    if (policy
      .isSecondaryEmailRequired()) {
      if (Validate.isBlank(tempU.getSecondaryEmail())) {
        formErrs.put(decode(11348, 20936),
            new ErrorMessage(decode(11283, 10573)));
      }
    }

    if (policy
      .isZipRequired()) {
      if (Validate.isBlank(tempU.getZip())) {
        formErrs.put(decode(11359, 30478),
            new ErrorMessage(decode(11283, 10573)));
      }
    }

    if (policy
      .isSupervisorRequired()) {
      if (Validate.isBlank(tempU.getSupervisor())) {
        formErrs.put(decode(11350, -28922),
            new ErrorMessage(decode(11283, 10573)));
      }
    }

    if (policy
      .isCompanySuiteRequired()) {
      if (Validate.isBlank(tempU.getCompanySuite())) {
        formErrs.put(decode(11274, -7208),
            new ErrorMessage(decode(11283, 10573)));
      }
    }

    if (policy
      .isFaxRequired()) {
      if (Validate.isBlank(tempU.getFax())) {
        formErrs.put(decode(11343, -20503),
            new ErrorMessage(decode(11283, 10573)));
      }
    }

    if (policy
      .isGenderRequired()) {
      if (Validate.isBlank(tempU.getGender().toString())) {
        formErrs.put(decode(11367, -159),
            new ErrorMessage(decode(11283, 10573)));
      }
    }

    if (policy
      .isFreeForm1Required()) {
      if (tempU.getFreeForm(1).trim().equals(""))
        formErrs.put(decode(11384, 5602),
            new ErrorMessage(decode(11283, 10573)));
    }

    if (policy
      .isFreeForm2Required()) {
      if (tempU.getFreeForm(2).trim().equals(""))
        formErrs.put(decode(11376, -2668),
            new ErrorMessage(decode(11283, 10573)));
    }

    if (policy
      .isFreeForm3Required()) {
      if (tempU.getFreeForm(3).trim().equals(""))
        formErrs.put(decode(11345, 10261),
            new ErrorMessage(decode(11283, 10573)));
    }

    if (policy
      .isFreeForm4Required()) {
      if (tempU.getFreeForm(4).trim().equals(""))
        formErrs.put(decode(11331, -16573),
            new ErrorMessage(decode(11283, 10573)));
    }

    if (ctxtLinks
      .getFeatures()
      .isFixedOrganization()) {
      if (
        policy
          .isFreeForm8Required()) {
        if (tempU.getFreeForm(8).trim().equals(""))
          formErrs.put(decode(11354, 9930),
              new ErrorMessage(decode(11283, 10573)));
      }
    }

    if (policy
      .isPrivilegesUntilRequired()) {
      if (tempU.getPrivilegesUntil() == null)
        formErrs.put(decode(11380, 6376),
            new ErrorMessage(decode(11283, 10573)));
    }

    if (policy
      .isExpiryDateRequired()) {
      if (tempU.getExpiryDate() == null)
        formErrs.put(decode(11278, -29402),
            new ErrorMessage(decode(11283, 10573)));
    }

    if (policy
      .isFreeForm11Required()) {
      if (Validate.isBlank(tempU.getProfileFields().getFreeForm11()))
        formErrs.put(decode(11275, 28135),
            new ErrorMessage(decode(11283, 10573)));
    }

    if (policy
      .isFreeForm12Required()) {
      if (Validate.isBlank(tempU.getProfileFields().getFreeForm12()))
        formErrs.put(decode(11330, 3161),
            new ErrorMessage(decode(11283, 10573)));
    }

    if (policy
      .isFreeForm13Required()) {
      if (Validate.isBlank(tempU.getProfileFields().getFreeForm13()))
        formErrs.put(decode(11361, 11688),
            new ErrorMessage(decode(11283, 10573)));
    }

    if (policy
      .isFreeForm14Required()) {
      if (Validate.isBlank(tempU.getProfileFields().getFreeForm14()))
        formErrs.put(decode(11385, -23842),
            new ErrorMessage(decode(11283, 10573)));
    }

    if (policy
        .isFreeForm16Required()) {
      if (decode(11372, -23971)
          .equals(tempU.getProfileFields().getFreeForm16()))
        formErrs.put(decode(11264, -7123),
            new ErrorMessage(decode(11283, 10573)));
    }

    if (policy
      .isFreeForm17Required()) {
      if (Validate.isBlank(tempU.getProfileFields().getFreeForm17()))
        formErrs.put(decode(11342, -12860),
            new ErrorMessage(decode(11283, 10573)));
    }

    if (policy
      .isFreeForm20Required()) {
      if (Validate.isBlank(tempU.getProfileFields().getFreeForm20()))
        formErrs.put(decode(11370, -17344),
            new ErrorMessage(decode(11283, 10573)));
    }

    if (policy
      .isFreeForm21Required()) {
      if (Validate.isBlank(tempU.getProfileFields().getFreeForm21()))
        formErrs.put(decode(11347, -29026),
            new ErrorMessage(decode(11283, 10573)));
    }

    if (policy
      .isFreeForm22Required()) {
      if (Validate.isBlank(tempU.getProfileFields().getFreeForm22()))
        formErrs.put(decode(11338, 9268),
            new ErrorMessage(decode(11283, 10573)));
    }

    if (policy
      .isFreeForm23Required()) {
      if (Validate.isBlank(tempU.getProfileFields().getFreeForm23()))
        formErrs.put(decode(11353, -2131),
            new ErrorMessage(decode(11283, 10573)));
    }

    /* Verify the user's date settings */
    int dateResult = SetUser.checkDates(tempU.getPrivilegesUntil(), EKPDate
        .toTimestamp(tempU.getExpiryDate()), tempU.getTimeZone());

    if (dateResult != 0) {
      formErrs.put(decode(11380, 6376),
          new ErrorMessage(SetUser.getDateErrorKey(dateResult)));
    }

    if (!formErrs.isEmpty()) {
      throw new ValidationException(formErrs);
    }
  }

  /**
   * This method loads the existing user when one is to be reused, or
   * creates a new UserAssignment object, either from the requested
   * template or from scratch.
   */
  private static UserAssignment loadOrCreateUser(
      TransactionContext txContext, ServletRequest request,
      ContextManager ctxtMgr, Connection conn, boolean useExisting,
      String loginName, String requestedOrganization,
      String username, String password,
      CalendarFactory calendarFactory) {

    UserAssignment tempU;

    if (useExisting) {
      tempU = UserAssignment
        .load(ctxtMgr, conn, username);

      if (tempU == null) {
        tempU = ctxtMgr.getUserFactory()
          .createUser(ctxtMgr, conn, loginName,
              password, false);
      }

      tempU.setSelfRegistration(true);
      bindRequestToUser(txContext, request, tempU,
          calendarFactory);
      ctxtMgr.getSettings()
        .getAccessPolicy()
        .stampRegistration(tempU, Clock.now());
      return tempU;
    }

    if (Validate.isBlank(requestedOrganization)) {
      tempU = ctxtMgr.getUserFactory()
        .createUser(ctxtMgr, conn, loginName,
            password, false);

      tempU.setSelfRegistration(true);
      bindRequestToUser(txContext, request, tempU, calendarFactory);
      ctxtMgr.getSettings()
        .getAccessPolicy()
        .stampRegistration(tempU, Clock.now());
      return tempU;
    }

    UserAssignment template = UserAssignment
        .load(ctxtMgr, conn,
            requestedOrganization);

    tempU = UserAssignment.createFromTemplate(
        conn,
        template,
        loginName,
        password,
        password.isEmpty(),
        false);

    if (tempU == null) {
      tempU = ctxtMgr.getUserFactory()
        .createUser(ctxtMgr, conn, loginName,
            password, false);
    }

    tempU.setSelfRegistration(true);
    bindRequestToUser(txContext, request, tempU, calendarFactory);
    ctxtMgr.getSettings()
      .getAccessPolicy()
      .stampRegistration(tempU, Clock.now());

    return tempU;
  }

  private static final void bindRequestToUser(
    TransactionContext context, ServletRequest request,
      UserAssignment tempU, CalendarFactory calendarFactory) {

    /* Write form values to tempU Object */
    tempU.setFirstName(RequestParams.getString(decode(11279, 19691),
        request, tempU.getFirstName()));

    tempU.setLastName(
      RequestParams.getString(decode(11389, -31520),
        request, tempU.getLastName()));

    tempU.setMiddleName(RequestParams.getString(decode(11281, -1125),
        request, tempU.getMiddleName()));

    tempU.setGender(Gender.parse(RequestParams.getString(
        decode(11367, -159),
        request, tempU.getGender().toString())));

    tempU.setNickname(RequestParams.getString(decode(11272, -21572),
        request, tempU.getNickname()));

    tempU.setEmail(RequestParams.getString(decode(11267, 20959),
        request, tempU.getEmail()).trim());

    tempU.setOrganizationName(RequestParams.getString(decode(11328, -7506),
        request, tempU.getOrganizationName()));

    tempU.setSuite(RequestParams.getString(decode(11340, -17342),
        request, tempU.getSuite()));

    tempU.setAlternateEmail(RequestParams.getString(decode(11352, -3274),
        request, tempU.getAlternateEmail()).trim());

    tempU.setWorkAddress(RequestParams.getString(decode(11390, -27871),
        request, tempU.getWorkAddress()));

    tempU.setSecondaryEmail(RequestParams.getString(decode(11348, 20936),
        request, tempU.getSecondaryEmail()).trim());

    tempU.setZip(RequestParams.getString(decode(11359, 30478),
        request, tempU.getZip()));

    tempU.setSupervisor(RequestParams.getString(decode(11350, -28922),
        request, tempU.getSupervisor()));

    tempU.setCompanySuite(RequestParams.getString(decode(11274, -7208),
        request, tempU.getCompanySuite()));

    tempU.setFax(RequestParams.getString(decode(11343, -20503),
        request, tempU.getFax()));

    tempU.setFreeForm(
        1,
        RequestParams.getString(decode(11384, 5602),
          request,
          tempU.getFreeForm(1)));
    tempU.setFreeForm(
        2,
        RequestParams.getString(decode(11376, -2668),
          request,
          tempU.getFreeForm(2)));
    tempU.setFreeForm(
        3,
        RequestParams.getString(decode(11345, 10261),
          request,
          tempU.getFreeForm(3)));
    tempU.setFreeForm(
        4,
        RequestParams.getString(decode(11331, -16573),
          request,
          tempU.getFreeForm(4)));
    tempU.setFreeForm(
        8,
        RequestParams.getString(decode(11354, 9930),
          request,
          tempU.getFreeForm(8)));

    tempU.setPrivilegesUntil(EKPDate.getTimestamp(
        decode(11380, 6376), request, calendarFactory));

    tempU.setExpiryDate(
        DateFormatType.FIXED_DATE.parse(
            new FixedDateRule(context, decode(11278, -29402))));

    tempU.getProfileFields().setFreeForm11(
        RequestParams.getString(decode(11275, 28135),
          request,
          tempU.getProfileFields().getFreeForm11()));
    tempU.getProfileFields().setFreeForm12(
        RequestParams.getString(decode(11330, 3161),
          request,
          tempU.getProfileFields().getFreeForm12()));
    tempU.getProfileFields().setFreeForm13(
        RequestParams.getString(decode(11361, 11688),
          request,
          tempU.getProfileFields().getFreeForm13()));
    tempU.getProfileFields().setFreeForm14(
        RequestParams.getString(decode(11385, -23842),
          request,
          tempU.getProfileFields().getFreeForm14()));
    tempU.getProfileFields().setFreeForm16(
        RequestParams.getString(decode(11264, -7123),
          request,
          tempU.getProfileFields().getFreeForm16()));
    tempU.getProfileFields().setFreeForm17(
        RequestParams.getString(decode(11342, -12860),
          request,
          tempU.getProfileFields().getFreeForm17()));
    tempU.getProfileFields().setFreeForm20(
        RequestParams.getString(decode(11370, -17344),
          request,
          tempU.getProfileFields().getFreeForm20()));
    tempU.getProfileFields().setFreeForm21(
        RequestParams.getString(decode(11347, -29026),
          request,
          tempU.getProfileFields().getFreeForm21()));
    tempU.getProfileFields().setFreeForm22(
        RequestParams.getString(decode(11338, 9268),
          request,
          tempU.getProfileFields().getFreeForm22()));
    tempU.getProfileFields().setFreeForm23(
        RequestParams.getString(decode(11353, -2131),
          request,
          tempU.getProfileFields().getFreeForm23()));

    tempU.getRegistrationInfo()
      .setOrganizationCount(
          RequestParams.getInt(decode(11344, 29917),
            request,
            tempU.getRegistrationInfo()
              .getOrganizationCount()));
    tempU.setRequestedBy(tempU.getUserId());
  }

  private final void setUserData(TransactionContext txContext,
    boolean useExistingUser, String loginName, String username,
    String password, String passwordConfirm, String email,
    String secondEmail, String thirdEmail, String previousUserName,
      int orgCount, boolean loggedIn) {

    ContextManager ctxtMgr =
      txContext.getContextManager();

    AccessPolicy policy =
      ctxtMgr.getSettings()
        .getAccessPolicy();

    Connection conn =
      txContext.getConnection();

    MessageBundle bundle =
      txContext.getBundle();

    UserAssignment tempU = registerUser(txContext, useExistingUser,
        loginName, username, password,
        passwordConfirm, email, secondEmail,
        thirdEmail, previousUserName, loggedIn);

    if (tempU != null) {
      selectOrganization(txContext, useExistingUser, tempU.getUserId(),
          password, previousUserName, orgCount, 0);

      if (!TransactionGuard.isAssignmentContext(txContext))
        if (!policy
          .isConfirmationStepEnabled()) {
        sendUserNotification(conn, policy, bundle, tempU,
            ctxtMgr.getNameFormat(),
            ctxtMgr.getMailer());
      }

    }

  }

  private static UserAssignment registerUser(TransactionContext txContext,
      boolean useExistingUser, String loginName, String username,
      String password, String passwordConfirm, String email,
      String secondEmail, String thirdEmail, String previousUserName,
      boolean loggedIn) {

    ContextManager ctxtMgr =
        txContext.getContextManager();

    ContextSettings settings = ctxtMgr.getSettings();
    AccessPolicy policy = settings.getAccessPolicy();
    Connection conn = txContext.getConnection();

    MessageBundle bundle =
        ContextBundleUtil.getBundle(txContext);

    UserAssignment tempU = loadOrCreateUser(txContext, txContext.getRequest(),
        ctxtMgr, conn,
        useExistingUser, loginName,
        getRequestedOrganization(txContext),
        username, password,
        txContext.calendarFactory());

    Map formErrs = Maps.newHashMap();

    try {
      validateUserFields(conn, ctxtMgr
          .getContextLinks(), bundle,
          tempU, policy);
    } catch (ValidationException ve) {
      formErrs = ve.getErrors();
    }

    // Set user status to SUSPEND until the registration completes
    tempU.setStatus(UserStatus.SUSPENDED);

    if (useExistingUser) {
      if (formErrs.isEmpty()) {
        tempU.save(ctxtMgr, conn, true, true);
      }
    } else {
      /* If a login name was entered, check to see */
      /* if it is already taken. */
      if (UserAssignment.exists(conn, loginName)) {
        formErrs
          .put(decode(11374, 8693),
              new ErrorMessage(
                decode(11277, -9670),
                loginName));
      }

      // Validate the password entered
      validatePassword(settings, password,
          passwordConfirm, tempU,
          formErrs);

      if (!Validate.isBlank(email)) {
        if (!Validate.isEmail(email))
          formErrs.put(decode(11267, 20959), new ErrorMessage(
              decode(11363, 25316)));
      }

      if (!Validate.isBlank(secondEmail)) {
        if (!Validate.isEmail(secondEmail))
          formErrs
            .put(decode(11348, 20936),
                new ErrorMessage(
                    decode(11356, 32254)));
      }

      if (!Validate.isBlank(thirdEmail)) {
        if (!Validate.isEmail(thirdEmail))
          formErrs
            .put(decode(11352, -3274),
                new ErrorMessage(
                    decode(11271, 26500)));
      }

      if (formErrs.isEmpty()) {
        // No errors, so try to add the user.
        try {
          tempU.save(ctxtMgr, conn, ctxtMgr.isAuditEnabled(),
              true);

          AbstractLogger.getLogger()
              .info(decode(11337, -18527)
                  + username
                  + decode(11377, -1790));
        } catch (LicenseTotalUsersLimitException licens) {
          formErrs.put(decode(11374, 8693),
              new ErrorMessage(
                decode(11266, -24334)));
        }
      }
    }

    if (formErrs.isEmpty()) {
      return tempU;
    }
    // A problem occurred. So add the erroneous fields to the
    // request and return a form.
    txContext.setView(new SelfRegistrationPage(settings, SelfRegistrationTX.loadOrganizations(
        conn, txContext.getContextManager().getContextLinks()),
        tempU, formErrs, useExistingUser,
        ctxtMgr.getSiteSettings().getPageOptions(), bundle,
        previousUserName, getRequestedOrganization(txContext)));
    return null;
  }

  private static void setOrg(TransactionContext txContext,
      String selectedOrgCount, String username,
      String previousUserName, int orgCount,
      String password) {

    ContextManager ctxtMgr =
      txContext.getContextManager();

    List orgKeys;

    Connection conn =
      txContext.getConnection();

    if (!ctxtMgr
      .getContextLinks()
      .getFeatures().isFixedOrganization()) {
      orgKeys = new ArrayList();

      for (int i = 0, count = Integer
          .parseInt(selectedOrgCount); i < count - 1; i++) {
        orgKeys.add(Organization2.load(ctxtMgr,
            conn, txContext
            .getStringParameter(decode(11265, -17586) + (i + 1)
                + decode(11375, -3078))));
      }

      if (orgKeys.size() == 1) {
        if (((Organization2) orgKeys
          .get(0))
          .getId()
          .equals(decode(11379, -13646)))
          orgKeys.add(Organization2
            .getDefault(conn));
      }
    } else {
      Organization2 org = Organization2.load(ctxtMgr,
          conn, decode(11268, -15174));

      orgKeys = org.getChildren(ctxtMgr, conn);
    }

    OrgDefinition orgDefinition =
      new OrgDefinition(username);
    orgDefinition.setOrganizations(orgKeys);

    orgDefinition.save(conn);

    PersistenceHelper.updatePrimaryOrganization(conn, username,
        orgDefinition.getPrimaryOrganization()
          .getId());

    selectOrganization(txContext, false, username,
        password, previousUserName, orgCount, 1);
  }

  private static void selfRegisterExternalUser(TransactionContext txContext,
      boolean selfColumn, String lconx,
      String previousUserName, int orgCount,
      String password) {

    if (selfColumn) {
      selectOrganization(txContext, false, lconx, password,
          previousUserName, orgCount, 2);

      if (TransactionGuard.isAssignmentContext(txContext))
        return;

      ContextManager ctxtMgr =
        txContext.getContextManager();

      AccessPolicy policy =
        ctxtMgr.getSettings()
          .getAccessPolicy();

      Connection conn =
        txContext.getConnection();

      sendUserNotification(conn, policy, txContext
        .getBundle(), UserAssignment
          .load(ctxtMgr, conn,
              lconx),
        ctxtMgr.getNameFormat(),
        ctxtMgr.getMailer());

      return;
    }

    if (!lconx.equals(txContext.getUserSession().getUserId())) {
      // only the signed-in user's own account is activated here
      txContext.setView(DataAccessTransaction.ERROR_VIEW);
      return;
    }

    activateUser(txContext, lconx);

    txContext.setRedirectQueryString(decode(11273, 27328));
  }

  private static void completeRegistration(TransactionContext txContext,
    String lconx, String password,
    boolean approvalRequired, String previousUserName, int orgCount) {
    finishRegistration(txContext, lconx, password, approvalRequired,
        previousUserName, orgCount, true, decode(11366, -32704), null);
  }

  private static void finishRegistration(TransactionContext txContext,
    String lconx, String password,
    boolean approvalRequired, String previousUserName, int orgCount,
    boolean defaultFlow, String titleMessage, String messageKey) {

    ContextManager ctxtMgr =
      txContext.getContextManager();

    Connection conn =
      txContext.getConnection();

    AccessPolicy policy =
      ctxtMgr.getSettings()
        .getAccessPolicy();

    UserAssignment tempU = UserAssignment
        .load(ctxtMgr,
            conn, lconx);

    if (!ctxtMgr
      .getContextLinks()
      .getFeatures().isCustomRegistration()) {
      tempU.setStatus(
          policy.isApprovalRequired()
            ? UserStatus.SELF_REGISTRATION_USER_PEND_FOR_APPROVAL
            : UserStatus.ACTIVE);

      tempU.save(
          ctxtMgr,
          conn, true, true);
    }

    String emailTemplate = defaultFlow ? policy
      .getDefaultWelcomeTemplate().getTemplateId()
        : policy.getCustomWelcomeTemplate()
          .getTemplateId();

    if (!Validate.isBlank(emailTemplate)) {
      sendWelcomeMessage(txContext
        .getConnection(), ctxtMgr, lconx, emailTemplate);
    }

    if (tempU.getStatus() == UserStatus.ACTIVE) {
      emailTemplate = ctxtMgr
        .getSettings()
        .getActivationTemplate()
        .getTemplateId();

      if (!Validate.isBlank(emailTemplate)) {
        sendWelcomeMessage(txContext
          .getConnection(), ctxtMgr, lconx, emailTemplate);
      }
    }

    if (ctxtMgr
      .getContextLinks()
      .getFeatures().isCustomRegistration()) {
      if (!defaultFlow) {
        activateUser(txContext, lconx);
      }
    }

    if (TransactionGuard.isAssignmentContext(txContext)) {
      txContext
        .getContextManager()
        .getAssignmentManager()
        .getAssignment(
          txContext
            .assignmentId().orNull())
        .resume(txContext);
    } else {
      ctxtMgr
        .getStatistics().record(38);

      txContext.setView(new MessageView(txContext
          .isAuthenticated() ? decode(11364, 13889)
        : decode(11369, 22563),
          txContext.isAuthenticated() ? null : tempU
            .getLoginName(),
          txContext
            .isAuthenticated() ? null
        : password,
          approvalRequired,
          previousUserName,
          orgCount,
          titleMessage,
          messageKey));
    }

    if (ctxtMgr
      .getSettings()
      .getUserAttributeSettings()
      .isEnabled()) {
      // Refresh the timestamps of this user's attributes.
      UserAttributesDao attrDao =
        new UserAttributesDao(txContext
          .getConnection());
      UserAttributes db =
        attrDao.find(lconx);
      db.setCreatedAt(Clock.now());
      db.setModifiedAt(Clock.now());
      attrDao.update(db);
    }
  }

  private static final void selectOrganization(
      TransactionContext txContext, boolean useExistingUser,
      String lconx, String password,
      String previousUserName, int orgCount,
      int attempts) {

    ContextManager ctxtMgr =
      txContext.getContextManager();

    ContextSettings settings =
      ctxtMgr.getSettings();

    AccessPolicy policy =
      settings.getAccessPolicy();

    Connection conn =
      txContext.getConnection();

    if (
      attempts < 1
        && policy
          .isOrganizationSelectionEnabled()) {

      if (ctxtMgr
        .getContextLinks()
        .getFeatures().isFixedOrganization()) {

        setOrg(txContext, null, lconx, previousUserName,
            orgCount, password);

        return;
      }

      if (ctxtMgr
        .getContextLinks()
        .getFeatures().isFlatOrganization()
        && (policy
          .getOrganizationSelectionLimit() > 1 || Organization2
          .getRootOrganization(conn)
          .getChildren(ctxtMgr,
              conn).size() <= 1)) {

        selectOrganization(txContext, useExistingUser, lconx,
            password, previousUserName, orgCount,
            attempts + 1);

        return;
      }

      List orgkeys =
        SelfRegChangeOrgTX
        .getOrganizationKeys(ctxtMgr,
            conn,
            useExistingUser ? lconx
                : policy
                  .getTemplateUserId());

      Organization2 bif =
        Organization2
          .load(ctxtMgr, conn,
              decode(11365, 5358));

      String rootorgkey =
        ctxtMgr
          .getContextLinks()
          .getFeatures().isFlatOrganization()
            ? ""
                : bif
                  .getPath();

      List allowedOrgs = new ArrayList(ctxtMgr
            .getOrganizationCache()
          .load(conn,
              orgkeys).values());

      txContext
        .setView(new OrgSelectionView(
            lconx,
            password,
            allowedOrgs,
            orgkeys,
            rootorgkey,
            settings,
            previousUserName,
            orgCount));

      return;
    }

    if (attempts < 2
      && ctxtMgr
        .getSettings()
        .getAccessPolicy()
        .isConfirmationStepEnabled()) {

      txContext
        .setView(new OrgSkipView(
            lconx,
            password,
            previousUserName, orgCount));

      return;
    }

    completeRegistration(
        txContext,
        lconx,
        UrlEscapers.urlFormParameterEscaper().escape(
          Strings.nullToEmpty(password)),
        policy.isApprovalRequired(),
        previousUserName,
        orgCount);
  }

  private static void sendWelcomeMessage(Connection conn,
      ContextManager ctxtMgr, String userId,
      String messageTemplateId) {
    WorkflowSettings msgTemp =
      new WorkflowSettings(messageTemplateId);

    msgTemp.setUserId(userId);

    AccessChecker evaluator = AccessChecker.forUser(
        ctxtMgr, conn, User.load(ctxtMgr, conn, userId));

    msgTemp.setEmail(evaluator.getUser() == null ? null : evaluator.getUser().getEmail());

    EmailSender emailSender =
      new EmailSender(msgTemp);

    emailSender.send(conn, ctxtMgr,
        Collections.emptyList(),
        ctxtMgr.getSettings().getMailConfig(),
        ctxtMgr.getBundle(),
        evaluator,
        null);

    AbstractLogger.getLogger()
      .log(LogLevel.INFO,
          decode(11269, -16314)
              + userId + "");
  }

  private static final void sendUserNotification(Connection conn,
      AccessPolicy info, ResourceBundle bundle,
      UserAssignment user, NameFormat nameFormat,
      LogContext dbConstraints) {
    /* Send message to the administrator */
    String messageBody;

    if ((info.getAdminEmail() == null
        || info.getAdminEmail().trim()
          .equals("")))
      return;
    else {
      messageBody =
        bundle.getString(decode(11270, 13366))
            + "\n"
            + bundle.getString(decode(11360, 24444))
            + decode(11351, -29114)
            + nameFormat
              .formatNameAndPid(user
                .getPersonName())
            + "\n"
            + bundle.getString(decode(11341, 3390))
            + decode(11351, -29114)
            + user.getWorkAddress()
            + "\n"
            + bundle
              .getString(decode(11378, 22238))
            + decode(11351, -29114)
            + user.getFax()
            + "\n";

      if (info.isApprovalRequired())
        messageBody +=
          bundle.getString(decode(11357, 30504));
    }

    dbConstraints.send(
        conn,
        info.getAdminEmail(),
        Collections.singletonList(info
          .getAdminEmail()),
        Collections.emptyList(),
        bundle.getString(decode(11332, 2882)),
        messageBody,
        bundle.getLocale());
  }

  /**
   * Looks up the user holding the given value; returns null when the
   * value is blank.
   */
  private static String lookupUserId(Connection conn,
    String pid, String defaultValue) {
    String useridFound =
      null;

    if (
      !Validate.isBlank(pid)) {
      String lookupBy = decode(11339, 30681);

      useridFound =
        QueryExecutor.selectString(
            decode(11387, -5753),
            conn,
            lookupBy,
            LookupMode.STRING,
            new StringParam(pid),
            new StringParam(
                Validate.isBlank(defaultValue) ? decode(11362, -24711)
                  : defaultValue));
    }

    return useridFound;
  }

  /**
   * Activates the user.
   */
  private static void activateUser(
      TransactionContext txContext, String userId) {
    Connection conn = txContext.getConnection();
    ContextManager ctxtMgr = txContext
        .getContextManager();
    UserSession session =
      txContext.getUserSession();

    // Lock object for the session's user
    DataAccess connLock =
      DataAccessFactory.getHandler(ctxtMgr.getAuditSink(),
          session.getUserId());
    try {
      UserAssignment
        .load(ctxtMgr,
            conn, userId)
        .activate(ctxtMgr, conn,
            ctxtMgr.getSettings()
              .getAccessPolicy()
              .getTemplateUserId(),
            ctxtMgr.getSettings()
              .getAccessPolicy()
              .getAdminEmail(),
            ctxtMgr
              .getAssignmentManager(), connLock,
            ESignatureHelper
              .forUser(
                txContext
                  .assignmentId()
                  .orNull()),
            true, true, false, false,
            Optional.absent());
    } catch (DeleteException de) {
      AbstractLogger.getLogger()
        .log(LogLevel.INFO,
            decode(11368, 1333),
            de);
      txContext
        .setView(DataAccessTransaction.ERROR_VIEW);
    }
  }

  private static final String getRequestedOrganization(
    TransactionContext domain) {

    String selectedOrgName = domain
        .getStringParameter(decode(11386, 15909));

    if (!Validate.isBlank(selectedOrgName))
      return selectedOrgName;

    return domain.getContextManager()
        .getSettings()
        .getAccessPolicy()
        .getTemplateUserId();
  }

  /* Decodes a string constant; decoded values are cached. */
  private static String decode(int id, int salt) {
    int index = (id ^ 0x2c40) & 0xffff;

    if (STRING_CACHE[index] == null) {
      char[] chars = STRINGS[index].toCharArray();
      int seed;

      switch (chars[0] & 0xff) {
        case 0: seed = 2; break;
        case 1: seed = 242; break;
        case 2: seed = 42; break;
        case 3: seed = 201; break;
        case 4: seed = 223; break;
        case 5: seed = 219; break;
        case 6: seed = 18; break;
        case 7: seed = 3; break;
        case 8: seed = 163; break;
        case 9: seed = 37; break;
        case 10: seed = 208; break;
        case 11: seed = 77; break;
        case 12: seed = 188; break;
        case 13: seed = 224; break;
        case 14: seed = 29; break;
        case 15: seed = 169; break;
        case 16: seed = 60; break;
        case 17: seed = 73; break;
        case 18: seed = 93; break;
        case 19: seed = 113; break;
        case 20: seed = 109; break;
        case 21: seed = 167; break;
        case 22: seed = 65; break;
        case 23: seed = 11; break;
        case 24: seed = 233; break;
        case 25: seed = 175; break;
        case 26: seed = 145; break;
        case 27: seed = 179; break;
        case 28: seed = 112; break;
        case 29: seed = 221; break;
        case 30: seed = 106; break;
        case 31: seed = 225; break;
        case 32: seed = 91; break;
        case 33: seed = 251; break;
        case 34: seed = 218; break;
        case 35: seed = 189; break;
        case 36: seed = 108; break;
        case 37: seed = 101; break;
        case 38: seed = 124; break;
        case 39: seed = 99; break;
        case 40: seed = 206; break;
        case 41: seed = 214; break;
        case 42: seed = 0; break;
        case 43: seed = 174; break;
        case 44: seed = 240; break;
        case 45: seed = 243; break;
        case 46: seed = 31; break;
        case 47: seed = 250; break;
        case 48: seed = 190; break;
        case 49: seed = 34; break;
        case 50: seed = 161; break;
        case 51: seed = 255; break;
        case 52: seed = 57; break;
        case 53: seed = 104; break;
        case 54: seed = 176; break;
        case 55: seed = 5; break;
        case 56: seed = 248; break;
        case 57: seed = 203; break;
        case 58: seed = 147; break;
        case 59: seed = 142; break;
        case 60: seed = 13; break;
        case 61: seed = 235; break;
        case 62: seed = 170; break;
        case 63: seed = 50; break;
        case 64: seed = 20; break;
        case 65: seed = 138; break;
        case 66: seed = 237; break;
        case 67: seed = 153; break;
        case 68: seed = 40; break;
        case 69: seed = 254; break;
        case 70: seed = 164; break;
        case 71: seed = 75; break;
        case 72: seed = 191; break;
        case 73: seed = 194; break;
        case 74: seed = 215; break;
        case 75: seed = 139; break;
        case 76: seed = 76; break;
        case 77: seed = 157; break;
        case 78: seed = 146; break;
        case 79: seed = 171; break;
        case 80: seed = 198; break;
        case 81: seed = 122; break;
        case 82: seed = 249; break;
        case 83: seed = 36; break;
        case 84: seed = 239; break;
        case 85: seed = 158; break;
        case 86: seed = 246; break;
        case 87: seed = 58; break;
        case 88: seed = 247; break;
        case 89: seed = 92; break;
        case 90: seed = 111; break;
        case 91: seed = 132; break;
        case 92: seed = 173; break;
        case 93: seed = 200; break;
        case 94: seed = 135; break;
        case 95: seed = 202; break;
        case 96: seed = 220; break;
        case 97: seed = 87; break;
        case 98: seed = 231; break;
        case 99: seed = 68; break;
        case 100: seed = 55; break;
        case 101: seed = 67; break;
        case 102: seed = 222; break;
        case 103: seed = 82; break;
        case 104: seed = 83; break;
        case 105: seed = 1; break;
        case 106: seed = 15; break;
        case 107: seed = 59; break;
        case 108: seed = 182; break;
        case 109: seed = 71; break;
        case 110: seed = 156; break;
        case 111: seed = 30; break;
        case 112: seed = 129; break;
        case 113: seed = 9; break;
        case 114: seed = 38; break;
        case 115: seed = 86; break;
        case 116: seed = 78; break;
        case 117: seed = 252; break;
        case 118: seed = 98; break;
        case 119: seed = 149; break;
        case 120: seed = 26; break;
        case 121: seed = 66; break;
        case 122: seed = 137; break;
        case 123: seed = 41; break;
        case 124: seed = 35; break;
        case 125: seed = 185; break;
        case 126: seed = 168; break;
        case 127: seed = 165; break;
        case 128: seed = 56; break;
        case 129: seed = 209; break;
        case 130: seed = 229; break;
        case 131: seed = 12; break;
        case 132: seed = 151; break;
        case 133: seed = 80; break;
        case 134: seed = 207; break;
        case 135: seed = 245; break;
        case 136: seed = 74; break;
        case 137: seed = 28; break;
        case 138: seed = 102; break;
        case 139: seed = 148; break;
        case 140: seed = 241; break;
        case 141: seed = 64; break;
        case 142: seed = 160; break;
        case 143: seed = 19; break;
        case 144: seed = 193; break;
        case 145: seed = 125; break;
        case 146: seed = 166; break;
        case 147: seed = 115; break;
        case 148: seed = 131; break;
        case 149: seed = 216; break;
        case 150: seed = 45; break;
        case 151: seed = 226; break;
        case 152: seed = 204; break;
        case 153: seed = 120; break;
        case 154: seed = 228; break;
        case 155: seed = 70; break;
        case 156: seed = 211; break;
        case 157: seed = 53; break;
        case 158: seed = 253; break;
        case 159: seed = 187; break;
        case 160: seed = 48; break;
        case 161: seed = 116; break;
        case 162: seed = 8; break;
        case 163: seed = 114; break;
        case 164: seed = 46; break;
        case 165: seed = 72; break;
        case 166: seed = 16; break;
        case 167: seed = 17; break;
        case 168: seed = 96; break;
        case 169: seed = 25; break;
        case 170: seed = 88; break;
        case 171: seed = 140; break;
        case 172: seed = 152; break;
        case 173: seed = 118; break;
        case 174: seed = 178; break;
        case 175: seed = 32; break;
        case 176: seed = 232; break;
        case 177: seed = 126; break;
        case 178: seed = 97; break;
        case 179: seed = 117; break;
        case 180: seed = 47; break;
        case 181: seed = 234; break;
        case 182: seed = 100; break;
        case 183: seed = 103; break;
        case 184: seed = 81; break;
        case 185: seed = 236; break;
        case 186: seed = 227; break;
        case 187: seed = 10; break;
        case 188: seed = 95; break;
        case 189: seed = 43; break;
        case 190: seed = 177; break;
        case 191: seed = 212; break;
        case 192: seed = 154; break;
        case 193: seed = 54; break;
        case 194: seed = 79; break;
        case 195: seed = 127; break;
        case 196: seed = 22; break;
        case 197: seed = 128; break;
        case 198: seed = 107; break;
        case 199: seed = 27; break;
        case 200: seed = 184; break;
        case 201: seed = 110; break;
        case 202: seed = 90; break;
        case 203: seed = 134; break;
        case 204: seed = 23; break;
        case 205: seed = 89; break;
        case 206: seed = 123; break;
        case 207: seed = 130; break;
        case 208: seed = 4; break;
        case 209: seed = 197; break;
        case 210: seed = 217; break;
        case 211: seed = 143; break;
        case 212: seed = 150; break;
        case 213: seed = 63; break;
        case 214: seed = 24; break;
        case 215: seed = 186; break;
        case 216: seed = 7; break;
        case 217: seed = 159; break;
        case 218: seed = 121; break;
        case 219: seed = 94; break;
        case 220: seed = 183; break;
        case 221: seed = 69; break;
        case 222: seed = 199; break;
        case 223: seed = 213; break;
        case 224: seed = 105; break;
        case 225: seed = 61; break;
        case 226: seed = 180; break;
        case 227: seed = 141; break;
        case 228: seed = 33; break;
        case 229: seed = 210; break;
        case 230: seed = 44; break;
        case 231: seed = 119; break;
        case 232: seed = 62; break;
        case 233: seed = 238; break;
        case 234: seed = 192; break;
        case 235: seed = 49; break;
        case 236: seed = 195; break;
        case 237: seed = 136; break;
        case 238: seed = 181; break;
        case 239: seed = 196; break;
        case 240: seed = 162; break;
        case 241: seed = 155; break;
        case 242: seed = 144; break;
        case 243: seed = 21; break;
        case 244: seed = 14; break;
        case 245: seed = 133; break;
        case 246: seed = 6; break;
        case 247: seed = 85; break;
        case 248: seed = 205; break;
        case 249: seed = 84; break;
        case 250: seed = 244; break;
        case 251: seed = 172; break;
        case 252: seed = 39; break;
        case 253: seed = 230; break;
        case 254: seed = 51; break;
        default: seed = 52; break;
      }

      int evenKey = (salt & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }

      int oddKey = ((salt & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }

      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }

      STRING_CACHE[index] = new String(chars).intern();
    }

    return STRING_CACHE[index];
  }

}
