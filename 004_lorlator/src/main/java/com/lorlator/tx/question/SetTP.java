package com.lorlator.tx.question;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.ar.permissions.PermissionDao;
import com.lorlator.appl.file.FileEntry;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.core.DuplicateIdException;
import com.lorlator.core.InvalidRequestException;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.assignment.AssignmentFlags;
import com.lorlator.dao.appl.pool.QuestionPoolDao;
import com.lorlator.dao.appl.signoff.SequenceCounter;
import com.lorlator.errors.AlreadyExistsException;
import com.lorlator.form.PermissionForm;
import com.lorlator.storage.Locator;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.RequestParams;
import com.lorlator.util.Validate;
import com.lorlator.view.MessageView;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SetTP implements Transaction {
    protected static final String EMPTY_STRING_A = "";
    protected static final String EMPTY_STRING_B = "";
    protected static final String EMPTY_STRING_C = "";
    protected static final int NO_INDEX = -1;

    protected void showListView(TransactionContext trxContext, StringBuilder context) {
        final String view = decryptString(20528, 23687);
        trxContext.setView(MessageView.forName(view));
    }

    protected void showDetailView(TransactionContext trxContext, StringBuilder context) {
        final String view = decryptString(20530, 7664);
        trxContext.setView(MessageView.forName(view));

    }

    protected void showEditView(TransactionContext trxContext, StringBuilder context) {
        final String view = decryptString(20531, 731);
        trxContext.setView(MessageView.forName(view));
    }

    /**
     * Creates a new entry for the given id and grants the given user
     * permission on it as a test pool.
     *
     * @param conn   The connection to use
     * @param q      The id to insert
     * @param userId The user that receives the permission
     * @throws AlreadyExistsException if the id already exists
     */
    private static final void addQuestionToPool(Connection conn, String q,
                                                String userId) throws AlreadyExistsException {
        if (PermissionDao.exists(conn, q))
            throw new AlreadyExistsException();

        // reserve an id for the new entry
        int newId = PermissionDao.nextId(conn);

        PermissionDao.insert(conn, newId, q);

        PermissionManager.grant(conn, PermissionManager.objectKey(
                        ObjectType.TEST_POOL.getCode(),
                newId), ObjectType.TEST_POOL, userId);

    }

    /**
     * Moves the named question to the named pool.
     *
     * @param conn       The connection to use
     * @param question   The question id
     * @param toPool     The target pool
     * @param trxContext The current transaction context
     * @throws AlreadyExistsException if the question cannot be moved because it already exists
     */
    protected static final void moveQuestion(Connection conn,
                                             String question,
                                             String toPool,
                                             TransactionContext trxContext)
            throws AlreadyExistsException, IOException {
        if ((QuestionPoolDao.exists(conn, question)))
            throw new AlreadyExistsException();
        FileEntry entry = AssignmentFlags.find(conn, question);

        Locator repoLocator = Locator.REPOSITORY;

        String repository = repoLocator.resolveDirectory(trxContext.getInfo(), entry.name);
        String fileName = Locator.STYLES.resolveFile(trxContext.getInfo(),
                decryptString(20529, -22602), repository);

        trxContext.getContextManager().getResourceRegistry().register(entry.name, fileName);
        QuestionPoolDao.insert(conn, question, toPool);
    }

    /**
     * Updates the given question.
     *
     * @param conn          The connection to use
     * @param question      Id of the question to update
     * @param fromPool      The name of the pool the question is already in
     * @param newPool       If the question is changing pools, this will be
     *                      non-blank, otherwise it will be the empty string
     * @param trxContext    needed to move the question if its changing pools
     * @throws AlreadyExistsException if the question id is already taken
     * @throws DuplicateIdException   if the old entry is still in use
     * @throws InvalidRequestException if the id is a reserved one
     */
    protected static final void updateQuestion(Connection conn,
                                               String question,
                                               String fromPool,
                                               String newPool,
                                               TransactionContext trxContext)
            throws AlreadyExistsException,
            DuplicateIdException,
            InvalidRequestException,
            IOException {
        String questionToMove = question;

        if (!Validate.isBlank(questionToMove) &&
                QuestionPoolDao.isDuplicate(conn, questionToMove))
            throw new AlreadyExistsException();

        if (Validate.isBlank(newPool)) {
            // If a question is not changing pools, update it now.
            QuestionPoolDao.update(conn, questionToMove, fromPool);
        } else {
            if (Validate.isBlank(questionToMove)) {
                // look the id up from the pool instead
                questionToMove = QuestionPoolDao.findId(conn, fromPool);
            }

            // remove the old.
            removeQuestion(conn, fromPool, false);

            // add the new
            moveQuestion(conn, newPool, questionToMove, trxContext);

            SequenceCounter cntr = new SequenceCounter(conn);
            cntr.reassign(fromPool, newPool);
        }

    }


    /**
     * Removes the given question.
     *
     * @param conn           The connection to use
     * @param questionOrPool The id to remove
     * @param truth          whether to refuse removing an entry that is still in use
     * @throws DuplicateIdException    if the entry is still in use
     * @throws InvalidRequestException if the id is a reserved one
     */
    protected static final void removeQuestion(Connection conn,
                                               String questionOrPool,
                                               boolean truth)
            throws DuplicateIdException, InvalidRequestException {
        if ((decryptString(20529, -22602).equals(questionOrPool))
                || (decryptString(20532, 26933).equals(questionOrPool)))
            throw new InvalidRequestException();

        if (truth && QuestionPoolDao.isInUse(conn, questionOrPool)) {
            throw new DuplicateIdException();
        }
        QuestionPoolDao.delete(conn, questionOrPool);

    }

    /**
     * Performs the action selected by the user
     *
     * @param transactionContext trx
     */
    @Override
    public void execute(TransactionContext transactionContext)
            throws IOException {
        HttpServletRequest request = transactionContext.getRequest();
        UserSession userSession = transactionContext.getUserSession();
        String baseHandle = getViewName();
        StringBuilder thisContext = transactionContext.getPageBuffer();

        int act = RequestParams.getInt(decryptString(20514, -1437), request, 0);

        String encryptedPoolName = RequestParams.getString(decryptString(20514, -1437), request, EMPTY_STRING_A);

        String poolNameTxt = RequestParams.getString(decryptString(20542, -28895), request,
                EMPTY_STRING_B);

        String selectedQuestion = RequestParams.getString(decryptString(20533, 19747), request,
                "").trim();

        String questionId = transactionContext.
                getStringParameterIgnoreCase(decryptString(20538, 2914),
                        EMPTY_STRING_C);

        String oldQuestion = RequestParams.getString(decryptString(20515, 24039), request,
                EMPTY_STRING_A);

        String newQuestion = RequestParams.getString(decryptString(20539, -32036), request,
                EMPTY_STRING_A);

        int errorCode = getOperationType(transactionContext);

        boolean isRequestRemote =
                transactionContext.getBooleanParameter(decryptString(20516, 5290));

        String vError = RequestParams.getString(decryptString(20519, 30116), request, EMPTY_STRING_A);
        String strippedNewQuestionText = chooseNonEmpty(oldQuestion,
                newQuestion);
        if ((5 == errorCode)
                && strippedNewQuestionText.equals(EMPTY_STRING_A)) {
            encryptedPoolName = poolNameTxt;
        }

        StringBuilder baseListViewContext = showBuilder(transactionContext,
                errorCode, isRequestRemote, baseHandle, vError);
        try {
            int issue = resolveErrorCode(act, poolNameTxt, selectedQuestion,
                    errorCode, strippedNewQuestionText, questionId);

            //no error
            if (issue == NO_INDEX) {
                Connection conn = transactionContext.getConnection();
                processAction(transactionContext, userSession, act,
                        encryptedPoolName,
                        poolNameTxt, selectedQuestion, errorCode,
                        strippedNewQuestionText,
                        conn);

                redirectWithQuery(transactionContext, errorCode, isRequestRemote,
                        baseListViewContext);
            } else //error of some sort
            {
                buildResponsePage(transactionContext, userSession, thisContext,
                        errorCode, issue, baseListViewContext);
            }

        } catch (DuplicateIdException existsE) {
            showListView(transactionContext, baseListViewContext);
        } catch (AlreadyExistsException pe) {
            showDetailView(transactionContext, baseListViewContext);
        } catch (InvalidRequestException pole) {
            showEditView(transactionContext, baseListViewContext);
        }
    }

    /**
     * Returns the view to show after the transaction has finished.
     *
     * @return The string name of the view
     */
    protected String getViewName() {
        return decryptString(20536, -10639);
    }

    /**
     * Returns an int representing the type of operation requested by the user.
     *
     * @param transactionContext context
     * @return int representing the operation, "action", or "verb"
     */
    protected int getOperationType(TransactionContext transactionContext) {
        return transactionContext.getIntParameter(decryptString(20517, -28261));
    }

    /**
     * Builds the response page using common transaction logic.
     *
     * @param requestContext        request
     * @param userSession           the current user session
     * @param s                     page buffer to write into
     * @param errorCode             operation type
     * @param whichPage             page to show
     * @param nextHrefQueryContents query string built for this request
     */
    protected void buildResponsePage(TransactionContext requestContext,
                                     UserSession userSession,
                                     StringBuilder s,
                                     int errorCode,
                                     int whichPage,
                                     StringBuilder nextHrefQueryContents) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(decryptString(20517, -28261), String.valueOf(errorCode));
        PermissionForm.buildResponse(s, userSession, whichPage,
                requestContext.getBaseUrl(), decryptString(20536, -10639), parameters, null
                , requestContext.getContextManager(),
                requestContext);
    }

    /**
     * Redirects after handling the processing.
     *
     * @param requestContext        request
     * @param errorCode             action type
     * @param isRequestRemote       whether the request is remote
     * @param nextHrefQueryContents query string built for this request
     */
    protected void redirectWithQuery(TransactionContext requestContext,
                                     int errorCode,
                                     boolean isRequestRemote,
                                     StringBuilder nextHrefQueryContents) {
        if (isRequestRemote) {
            switch (errorCode) {
                case 7: {
                    requestContext.setTopLocationQueryString(
                            decryptString(20535, -19778)
                                    + UrlEscapers.urlFormParameterEscaper().escape(
                                    Strings.nullToEmpty(
                                            nextHrefQueryContents.toString())));
                    break;
                }
                case 6: {
                    requestContext.setRedirectQueryString(
                            nextHrefQueryContents.toString());
                    break;
                }
                default: {
                    throw new IllegalArgumentException(
                            decryptString(20540, -9341) +
                                    errorCode);
                }
            }
        } else {
            requestContext.setRedirectQueryString(
                    nextHrefQueryContents.toString());
        }
    }

    /**
     * Builds the base response URI query string.
     *
     * @param requestContext  context
     * @param errorCode       operation type
     * @param isRequestRemote boolean as to if request is remote
     * @param bHandle         String value for baseHandle (view)
     * @param vError          error code
     * @return sb
     */
    protected StringBuilder showBuilder(TransactionContext requestContext,
                                        int errorCode, boolean isRequestRemote,
                                        String bHandle,
                                        String vError) {
        final String baseListView = bHandle;

        StringBuilder nextHrefQueryContents;
        nextHrefQueryContents = new StringBuilder(decryptString(20537, -17727)).append(baseListView);
        nextHrefQueryContents.append(decryptString(20534, -8712))
                .append(errorCode)
                .append(decryptString(20541, 25565))
                .append(isRequestRemote);

        // the error part is only added when an error was given
        if (!"".equals(vError)) {
            nextHrefQueryContents.append(decryptString(20518, 6703)).append(vError);
        }

        return nextHrefQueryContents;
    }

    /**
     * Performs the work corresponding to the action.
     *
     * @param requestContext         request
     * @param userSession            the current user session
     * @param act                    int representing the requested action
     * @param encryptedPoolName      a String
     * @param poolNameTxt            a String
     * @param selectedQuestion       String
     * @param errorCode              operation type
     * @param strippedNewQuestionTxt String
     * @param conn                   Connection to use
     * @throws AlreadyExistsException  if an entry already exists
     * @throws DuplicateIdException    if an entry is still in use
     * @throws InvalidRequestException if a reserved id is involved
     */
    protected void processAction(TransactionContext requestContext,
                                 UserSession userSession,
                                 int act,
                                 String encryptedPoolName,
                                 String poolNameTxt,
                                 String selectedQuestion,
                                 int errorCode,
                                 String strippedNewQuestionTxt,
                                 Connection conn)
            throws
            AlreadyExistsException,
            DuplicateIdException,
            IOException,
            InvalidRequestException {
        switch (errorCode) {
            case 5: {
                if ("".equals(strippedNewQuestionTxt)) {
                    moveQuestion(conn, encryptedPoolName, selectedQuestion,
                            requestContext);
                } else if ("".equals(strippedNewQuestionTxt)) {
                    updateQuestion(conn, selectedQuestion, encryptedPoolName,
                            poolNameTxt, requestContext);
                } else {
                    removeQuestion(conn, encryptedPoolName, true);
                }
                break;
            }
            case 6: {
                if (strippedNewQuestionTxt.equals("")) {
                    addQuestionToPool(conn, selectedQuestion, userSession.getUserId());
                } else if (strippedNewQuestionTxt.equals("")) {
                    PermissionDao.update(conn, selectedQuestion, act);
                } else if (strippedNewQuestionTxt.equals("")) {
                    PermissionDao.remove(conn, act);
                }
                break;
            }
            default:
                // no action.
        }
    }

    /**
     * Checks whether there are errors, and if so, returns the handle of an error
     * page to display. Returns NO_INDEX if there are no errors.
     *
     * @param act                    the requested action; 0 means nothing was selected
     * @param poolNameTxt            Pool name.
     * @param selectedQuestion       the selected question
     * @param errorCode              operation type
     * @param strippedNewQuestionTxt String
     * @param questionId             the question id
     * @throws InvalidRequestException if nothing was selected
     */
    protected int resolveErrorCode(int act,
                                   String poolNameTxt, String selectedQuestion,
                                   int errorCode, String strippedNewQuestionTxt,
                                   String questionId)
            throws InvalidRequestException {
        int result = NO_INDEX;
        switch (errorCode) {
            case 5:
                if (strippedNewQuestionTxt.equals("")) {
                    return result;
                }
                if (strippedNewQuestionTxt.equals("")) {
                    if (Validate.isBlank(selectedQuestion)) {
                        result = 4;
                    } else if (Validate.isBlank(questionId)) {
                        result = 14;
                    } else if (!Validate.isValidId(poolNameTxt)) {
                        result = 6;
                    }
                    return result;
                }
                if (strippedNewQuestionTxt.equals("")
                        && Validate.isBlank(selectedQuestion)
                        && Validate.isBlank(poolNameTxt)) {
                    result = 4;
                }
                return result;
            case 6:
                if (strippedNewQuestionTxt.equals("")) {
                    // the user submitted without selecting anything
                    if (act == 0) {
                        throw new InvalidRequestException();
                    }
                    return result;
                }
                if (Validate.isBlank(selectedQuestion)) {
                    result = 4;
                }
                return result;
            case 7:
                if (strippedNewQuestionTxt.equals("")) {
                    // the user submitted without selecting anything
                    if (act == 0) {
                        throw new InvalidRequestException();
                    }
                    return result;
                }
                if (Validate.isBlank(selectedQuestion)) {
                    result = 4;
                }
                return result;
            default:
                throw new IllegalArgumentException(decryptString(20543, -403) +
                        errorCode);
        }
    }

    /**
     * Returns the value derived from the given old and new question texts.
     *
     * @param s0 String to use
     * @param s1 String to use
     * @return String to use
     */
    protected String chooseNonEmpty(String s0, String s1) {
        return !s0.equals("") || !s1.equals("") ?
                EMPTY_STRING_C : "";
    }
    private static Exception passThrough(Exception f) {
        return f;
    }

    private static String decryptString(int key1, int key2) {
        int decryptedIndex = (key1 ^ 0x5036) & 0xffff;
        if (DECODED_STRINGS[decryptedIndex] == null) {
            char[] chars = ENCODED_STRINGS[decryptedIndex].toCharArray();
            int b;
            switch (chars[0] & 0xff) {
                case 0:
                    b = 108;
                    break;
                case 1:
                    b = 115;
                    break;
                case 2:
                    b = 217;
                    break;
                case 3:
                    b = 57;
                    break;
                case 4:
                    b = 130;
                    break;
                case 5:
                    b = 195;
                    break;
                case 6:
                    b = 59;
                    break;
                case 7:
                    b = 180;
                    break;
                case 8:
                    b = 136;
                    break;
                case 9:
                    b = 8;
                    break;
                case 10:
                    b = 177;
                    break;
                case 11:
                    b = 24;
                    break;
                case 12:
                    b = 149;
                    break;
                case 13:
                    b = 135;
                    break;
                case 14:
                    b = 170;
                    break;
                case 15:
                    b = 14;
                    break;
                case 16:
                    b = 4;
                    break;
                case 17:
                    b = 209;
                    break;
                case 18:
                    b = 63;
                    break;
                case 19:
                    b = 16;
                    break;
                case 20:
                    b = 23;
                    break;
                case 21:
                    b = 131;
                    break;
                case 22:
                    b = 186;
                    break;
                case 23:
                    b = 212;
                    break;
                case 24:
                    b = 106;
                    break;
                case 25:
                    b = 97;
                    break;
                case 26:
                    b = 78;
                    break;
                case 27:
                    b = 162;
                    break;
                case 28:
                    b = 112;
                    break;
                case 29:
                    b = 138;
                    break;
                case 30:
                    b = 160;
                    break;
                case 31:
                    b = 56;
                    break;
                case 32:
                    b = 89;
                    break;
                case 33:
                    b = 80;
                    break;
                case 34:
                    b = 124;
                    break;
                case 35:
                    b = 252;
                    break;
                case 36:
                    b = 54;
                    break;
                case 37:
                    b = 247;
                    break;
                case 38:
                    b = 20;
                    break;
                case 39:
                    b = 3;
                    break;
                case 40:
                    b = 30;
                    break;
                case 41:
                    b = 194;
                    break;
                case 42:
                    b = 39;
                    break;
                case 43:
                    b = 103;
                    break;
                case 44:
                    b = 191;
                    break;
                case 45:
                    b = 83;
                    break;
                case 46:
                    b = 111;
                    break;
                case 47:
                    b = 144;
                    break;
                case 48:
                    b = 161;
                    break;
                case 49:
                    b = 32;
                    break;
                case 50:
                    b = 60;
                    break;
                case 51:
                    b = 159;
                    break;
                case 52:
                    b = 51;
                    break;
                case 53:
                    b = 28;
                    break;
                case 54:
                    b = 7;
                    break;
                case 55:
                    b = 126;
                    break;
                case 56:
                    b = 105;
                    break;
                case 57:
                    b = 172;
                    break;
                case 58:
                    b = 113;
                    break;
                case 59:
                    b = 9;
                    break;
                case 60:
                    b = 38;
                    break;
                case 61:
                    b = 123;
                    break;
                case 62:
                    b = 133;
                    break;
                case 63:
                    b = 240;
                    break;
                case 64:
                    b = 183;
                    break;
                case 65:
                    b = 178;
                    break;
                case 66:
                    b = 107;
                    break;
                case 67:
                    b = 185;
                    break;
                case 68:
                    b = 179;
                    break;
                case 69:
                    b = 207;
                    break;
                case 70:
                    b = 175;
                    break;
                case 71:
                    b = 101;
                    break;
                case 72:
                    b = 141;
                    break;
                case 73:
                    b = 241;
                    break;
                case 74:
                    b = 93;
                    break;
                case 75:
                    b = 40;
                    break;
                case 76:
                    b = 169;
                    break;
                case 77:
                    b = 244;
                    break;
                case 78:
                    b = 88;
                    break;
                case 79:
                    b = 13;
                    break;
                case 80:
                    b = 157;
                    break;
                case 81:
                    b = 246;
                    break;
                case 82:
                    b = 152;
                    break;
                case 83:
                    b = 41;
                    break;
                case 84:
                    b = 218;
                    break;
                case 85:
                    b = 71;
                    break;
                case 86:
                    b = 202;
                    break;
                case 87:
                    b = 102;
                    break;
                case 88:
                    b = 201;
                    break;
                case 89:
                    b = 58;
                    break;
                case 90:
                    b = 116;
                    break;
                case 91:
                    b = 146;
                    break;
                case 92:
                    b = 34;
                    break;
                case 93:
                    b = 192;
                    break;
                case 94:
                    b = 128;
                    break;
                case 95:
                    b = 254;
                    break;
                case 96:
                    b = 153;
                    break;
                case 97:
                    b = 132;
                    break;
                case 98:
                    b = 176;
                    break;
                case 99:
                    b = 253;
                    break;
                case 100:
                    b = 224;
                    break;
                case 101:
                    b = 35;
                    break;
                case 102:
                    b = 187;
                    break;
                case 103:
                    b = 53;
                    break;
                case 104:
                    b = 154;
                    break;
                case 105:
                    b = 0;
                    break;
                case 106:
                    b = 204;
                    break;
                case 107:
                    b = 81;
                    break;
                case 108:
                    b = 225;
                    break;
                case 109:
                    b = 75;
                    break;
                case 110:
                    b = 49;
                    break;
                case 111:
                    b = 188;
                    break;
                case 112:
                    b = 37;
                    break;
                case 113:
                    b = 167;
                    break;
                case 114:
                    b = 17;
                    break;
                case 115:
                    b = 148;
                    break;
                case 116:
                    b = 231;
                    break;
                case 117:
                    b = 155;
                    break;
                case 118:
                    b = 64;
                    break;
                case 119:
                    b = 255;
                    break;
                case 120:
                    b = 104;
                    break;
                case 121:
                    b = 65;
                    break;
                case 122:
                    b = 22;
                    break;
                case 123:
                    b = 233;
                    break;
                case 124:
                    b = 197;
                    break;
                case 125:
                    b = 236;
                    break;
                case 126:
                    b = 164;
                    break;
                case 127:
                    b = 147;
                    break;
                case 128:
                    b = 163;
                    break;
                case 129:
                    b = 1;
                    break;
                case 130:
                    b = 92;
                    break;
                case 131:
                    b = 11;
                    break;
                case 132:
                    b = 150;
                    break;
                case 133:
                    b = 208;
                    break;
                case 134:
                    b = 96;
                    break;
                case 135:
                    b = 10;
                    break;
                case 136:
                    b = 220;
                    break;
                case 137:
                    b = 110;
                    break;
                case 138:
                    b = 249;
                    break;
                case 139:
                    b = 222;
                    break;
                case 140:
                    b = 86;
                    break;
                case 141:
                    b = 85;
                    break;
                case 142:
                    b = 229;
                    break;
                case 143:
                    b = 52;
                    break;
                case 144:
                    b = 214;
                    break;
                case 145:
                    b = 19;
                    break;
                case 146:
                    b = 181;
                    break;
                case 147:
                    b = 74;
                    break;
                case 148:
                    b = 114;
                    break;
                case 149:
                    b = 61;
                    break;
                case 150:
                    b = 70;
                    break;
                case 151:
                    b = 77;
                    break;
                case 152:
                    b = 21;
                    break;
                case 153:
                    b = 182;
                    break;
                case 154:
                    b = 76;
                    break;
                case 155:
                    b = 174;
                    break;
                case 156:
                    b = 242;
                    break;
                case 157:
                    b = 230;
                    break;
                case 158:
                    b = 109;
                    break;
                case 159:
                    b = 143;
                    break;
                case 160:
                    b = 67;
                    break;
                case 161:
                    b = 140;
                    break;
                case 162:
                    b = 82;
                    break;
                case 163:
                    b = 226;
                    break;
                case 164:
                    b = 228;
                    break;
                case 165:
                    b = 42;
                    break;
                case 166:
                    b = 134;
                    break;
                case 167:
                    b = 232;
                    break;
                case 168:
                    b = 46;
                    break;
                case 169:
                    b = 33;
                    break;
                case 170:
                    b = 250;
                    break;
                case 171:
                    b = 119;
                    break;
                case 172:
                    b = 139;
                    break;
                case 173:
                    b = 87;
                    break;
                case 174:
                    b = 243;
                    break;
                case 175:
                    b = 216;
                    break;
                case 176:
                    b = 184;
                    break;
                case 177:
                    b = 43;
                    break;
                case 178:
                    b = 235;
                    break;
                case 179:
                    b = 142;
                    break;
                case 180:
                    b = 237;
                    break;
                case 181:
                    b = 171;
                    break;
                case 182:
                    b = 18;
                    break;
                case 183:
                    b = 198;
                    break;
                case 184:
                    b = 2;
                    break;
                case 185:
                    b = 251;
                    break;
                case 186:
                    b = 193;
                    break;
                case 187:
                    b = 66;
                    break;
                case 188:
                    b = 47;
                    break;
                case 189:
                    b = 206;
                    break;
                case 190:
                    b = 215;
                    break;
                case 191:
                    b = 166;
                    break;
                case 192:
                    b = 221;
                    break;
                case 193:
                    b = 84;
                    break;
                case 194:
                    b = 31;
                    break;
                case 195:
                    b = 129;
                    break;
                case 196:
                    b = 99;
                    break;
                case 197:
                    b = 12;
                    break;
                case 198:
                    b = 50;
                    break;
                case 199:
                    b = 44;
                    break;
                case 200:
                    b = 238;
                    break;
                case 201:
                    b = 156;
                    break;
                case 202:
                    b = 100;
                    break;
                case 203:
                    b = 234;
                    break;
                case 204:
                    b = 36;
                    break;
                case 205:
                    b = 227;
                    break;
                case 206:
                    b = 205;
                    break;
                case 207:
                    b = 90;
                    break;
                case 208:
                    b = 117;
                    break;
                case 209:
                    b = 25;
                    break;
                case 210:
                    b = 200;
                    break;
                case 211:
                    b = 245;
                    break;
                case 212:
                    b = 189;
                    break;
                case 213:
                    b = 62;
                    break;
                case 214:
                    b = 145;
                    break;
                case 215:
                    b = 98;
                    break;
                case 216:
                    b = 239;
                    break;
                case 217:
                    b = 248;
                    break;
                case 218:
                    b = 73;
                    break;
                case 219:
                    b = 72;
                    break;
                case 220:
                    b = 26;
                    break;
                case 221:
                    b = 219;
                    break;
                case 222:
                    b = 118;
                    break;
                case 223:
                    b = 151;
                    break;
                case 224:
                    b = 15;
                    break;
                case 225:
                    b = 45;
                    break;
                case 226:
                    b = 27;
                    break;
                case 227:
                    b = 127;
                    break;
                case 228:
                    b = 29;
                    break;
                case 229:
                    b = 55;
                    break;
                case 230:
                    b = 68;
                    break;
                case 231:
                    b = 95;
                    break;
                case 232:
                    b = 137;
                    break;
                case 233:
                    b = 69;
                    break;
                case 234:
                    b = 120;
                    break;
                case 235:
                    b = 213;
                    break;
                case 236:
                    b = 125;
                    break;
                case 237:
                    b = 91;
                    break;
                case 238:
                    b = 121;
                    break;
                case 239:
                    b = 210;
                    break;
                case 240:
                    b = 5;
                    break;
                case 241:
                    b = 158;
                    break;
                case 242:
                    b = 48;
                    break;
                case 243:
                    b = 173;
                    break;
                case 244:
                    b = 6;
                    break;
                case 245:
                    b = 196;
                    break;
                case 246:
                    b = 79;
                    break;
                case 247:
                    b = 168;
                    break;
                case 248:
                    b = 190;
                    break;
                case 249:
                    b = 199;
                    break;
                case 250:
                    b = 165;
                    break;
                case 251:
                    b = 223;
                    break;
                case 252:
                    b = 211;
                    break;
                case 253:
                    b = 203;
                    break;
                case 254:
                    b = 94;
                    break;
                default:
                    b = 122;
                    break;
            }
            int key1a = (key2 & 0xff) - b;
            if (key1a < 0) {
                key1a += (1 << 8);
            }

            int key2a = ((key2 & 0xffff) >>> 8) - b;
            if (key2a < 0) {
                key2a += (1 << 8);
            }

            for (int index = 0; index < chars.length; index++) {
                if (index % 2 == 0) {
                    chars[index] ^= key1a;
                    key1a = ((key1a >>> 3 | key1a << 5) ^ chars[index]) & 0xff;
                } else {
                    chars[index] ^= key2a;
                    key2a = ((key2a >>> 3 | key2a << 5) ^ chars[index]) & 0xff;
                }
            }

            DECODED_STRINGS[decryptedIndex] = new String(chars).intern();
        }
        return DECODED_STRINGS[decryptedIndex];
    }

    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    static {
        String[] strings = new String[22];
        int count = 0;
        String encodedString = "";
        int len = "".length();
        char chunkSize = '\u0006';
        int encStringIdx = -1;
        int innerXorKey = 171;
        boolean lastPart = false;
        while (true) {
            encStringIdx++;
            String readChunk = encodedString.substring(encStringIdx, encStringIdx + chunkSize);
            char[] chars = readChunk.toCharArray();
            int idx = 0;
            do {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 217;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (innerXorKey ^ mask));
                idx++;
            } while (idx < chars.length);
            strings[count++] = new String(chars).intern();

            // each following chunk is prefixed with its length
            if ((encStringIdx += chunkSize) < len) {
                chunkSize = encodedString.charAt(encStringIdx);
                continue;
            }
            if (lastPart) {
                break;
            }
            // the second block is decoded with its own key
            encodedString = "";
            len = "".length();
            chunkSize = '\u0002';
            encStringIdx = -1;
            innerXorKey = 13;
            lastPart = true;
        }
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[22];
    }

}
