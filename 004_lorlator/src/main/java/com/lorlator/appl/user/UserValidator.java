package com.lorlator.appl.user;

import com.lorlator.appl.query.AccessFilter;
import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.terms.AcceptedTermsDao;
import com.lorlator.dao.appraisal.NumberSequencer;
import com.lorlator.message.DataException;
import com.lorlator.message.MessageKey;
import com.lorlator.util.JdbcUtils;

import java.sql.Connection;
import java.util.List;

/**
 * Validates user data during user create/update operations. Each
 * validation method throws a {@link DataException} with a specific
 * message key when the operation would violate a business rule
 * (e.g. the user still has assignment records, the user is a
 * super appraiser or report owner, or the user is a system account).
 *
 * <p>This class is stateless; every method is a static entry point.</p>
 *
 */
public final class UserValidator {

    private UserValidator() {
        // Utility class - no instances.
    }

    /**
     * Run every applicable validation rule for a user change. Each
     * rule is short-circuited by the first failure to throw the
     * appropriate {@link DataException}.
     *
     * @param contextManager     active context
     * @param connection         active database connection
     * @param user               username being changed
     * @param originalKey        name used for the accepted-terms lookup
     * @param profileUser        registration profile user
     * @param adminUser          registration administrator account name
     * @param accessFilter       source of the system user and approver names
     * @param isNewUser          skips the assignment record check when {@code true}
     * @throws DataException if any rule is violated
     */
    public static final void validateUserChange(
            ContextManager contextManager,
            Connection connection,
            String user,
            String originalKey,
            String profileUser,
            String adminUser,
            AccessFilter accessFilter,
            boolean isNewUser)
            throws DataException {

        checkAssignmentRecords(connection, user, originalKey, contextManager, isNewUser);
        checkUserDependencies(contextManager, connection, user);

        if (user.equals(profileUser)) {
            throw new DataException(MessageKey.USER_EDITOR_REG_PROFILE_USER, user);
        }
        if ((user.equals(adminUser)) && (!user.equals(""))) {
            throw new DataException(MessageKey.USER_EDITOR_REG_ADMIN, user);
        }
        checkSystemUsers(connection, user, accessFilter);
    }

    // Encoded statement used by the assignment record check; decoded once at class load.
    private static final String recordCheckKey;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean decodeNext = length <= 1;
        String decoded;
        while (true) {
            if (decodeNext) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 138;
                        break;
                    case 1:
                        mask = 132;
                        break;
                    case 2:
                        mask = 166;
                        break;
                    case 3:
                        mask = 197;
                        break;
                    case 4:
                        mask = 176;
                        break;
                    case 5:
                        mask = 203;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (18 ^ mask));
                index++;
            }
            if (length <= index) {
                decoded = new String(chars).intern();
                break;
            }
            decodeNext = true;
        }
        recordCheckKey = decoded;
    }

    /**
     * Verify that the user has no records when the accepted-terms
     * lookup returns more than one entry.
     */
    public static final void checkAssignmentRecords(
            Connection connection,
            String userName,
            String originalName,
            ContextManager contextManager,
            boolean isNewUser)
            throws DataException {

        if ((!contextManager.getSettings().isAssignmentRecordCheckEnabled()) || (isNewUser)) {
            return;
        }
        AcceptedTermsDao acceptedTermsDao = new AcceptedTermsDao(connection);
        List assignmentKeys =
                acceptedTermsDao.findByUser(originalName, contextManager);
        if (assignmentKeys.size() > 1) {
            try {
                JdbcUtils.executeUpdate(
                        connection, recordCheckKey, userName);
            } catch (DataException exception) {
                throw new DataException(
                        MessageKey.USER_EDITOR_ASSIGNMENT_HAS_RECORDS, userName);
            }
        }
    }

    /**
     * Verify that no other objects (super appraiser, report
     * owner) reference this user.
     */
    public static void checkUserDependencies(
            ContextManager contextManager,
            Connection connection,
            String userName)
            throws DataException {
        NumberSequencer numberSequencer =
                new NumberSequencer(
                        connection, contextManager.getDomain());
        if (numberSequencer.isSuperAppraiser(userName)) {
            throw new DataException(MessageKey.USER_EDITOR_SUPER_APPRAISER, userName);
        }
        if (ReportWizardDAO.isReportOwner(connection, userName)) {
            throw new DataException(MessageKey.USER_EDITOR_REPORT_OWNER, userName);
        }
    }

    /**
     * Verify that the user name does not collide with a configured
     * system account.
     */
    private static final void checkSystemUsers(
            Connection connection,
            String userName,
            AccessFilter accessFilter)
            throws DataException {

        String systemUserName = accessFilter.getSystemUserName();
        if (userName.equalsIgnoreCase(systemUserName)) {
            throw new DataException(MessageKey.USER_EDITOR_SYSTEM_USER, userName);
        }
        String systemApproverUserName = accessFilter.getSystemApproverName();
        if (userName.equalsIgnoreCase(systemApproverUserName)) {
            throw new DataException(
                    MessageKey.USER_EDITOR_SYSTEM_APPROVER, userName);
        }
    }
}
