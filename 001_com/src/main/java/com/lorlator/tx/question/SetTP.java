/*
 * Handles one request that creates, renames, deletes or relinks question templates and test pools,
 * chosen by a pool-type parameter and a resolved sequence id. execute reads the request
 * parameters, builds a return query string and runs validateAction. When that returns NOT_FOUND,
 * execute takes the context's connection, applies the change through processAction and redirects;
 * otherwise writeResponse re-renders the form with the error code. NotFoundException,
 * DuplicateException and TableUtils thrown along the way each become their own error view.
 * Parameter names, URL pieces and messages come from decodeString, which decrypts entries of a
 * table unpacked once by the static initializer and caches each result.
 */
package com.lorlator.tx.question;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.assessment.pool.AssessmentPoolDao;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.repository.RepositoryItem;
import com.lorlator.core.NotFoundException;
import com.lorlator.core.TableUtils;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.repository.RepositoryLookupDao;
import com.lorlator.dao.appl.template.QuestionTemplateDao;
import com.lorlator.dao.appl.template.link.TemplateLinkDao;
import com.lorlator.exception.DuplicateException;
import com.lorlator.objects.ObjectType;
import com.lorlator.selector.FormBuilder;
import com.lorlator.storage.PathResolver;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.RequestParams;
import com.lorlator.util.Validate;
import com.lorlator.view.ErrorView;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The protected hooks let a subclass change the form name, the source of the pool type, the error
 * views and the per-type steps, while execute keeps the order of validate, act, then redirect or
 * render.
 */
public class SetTP implements Transaction {

	/**
	 * Sentinels compared with equals against seqId, request defaults and responseId. Branches test
	 * them in the order A, B, C, so the first one that matches decides the path.
	 */
	protected static final String BLANK_A = "" ;
	protected static final String BLANK_B = "" ;
	protected static final String BLANK_C = "" ;

	/**
	 * Returned by validateAction when no check failed; execute treats it as "no error" and goes on
	 * to change data.
	 */
	protected static final int NOT_FOUND = -1 ;
	
	/**
	 * Holds the 22 packed entries produced by the static initializer; decodeString reads them by
	 * index.
	 */
	private static final String[] ENCODED_STRINGS ;
	/**
	 * Lazy cache with one slot per packed entry; a slot stays null until decodeString first asks
	 * for that index.
	 */
	private static final String[] DECODED_STRINGS ;
	
	static {
		// Unpacks the string table from two packed parts; each chunk after the first is preceded by its length
		String[] strings = new String[22] ;
		// Counts the entries written so far, one per chunk; the array has room for 22.
		int count = 0 ;
		String encoded = "" ;
		int length = encoded.length() ;
		// The first chunk of each part has a fixed length; each later chunk length is read from
		// the character that precedes the chunk.
		int chunkLength = 20 ;
		int position = -1 ;
		int key = 43 ;
		boolean secondPart = false ;
		while (true) {
			// Because position starts at -1, the pre-increment makes the first chunk start at 0;
			// for later chunks it steps past the length character.
			char[] chars = encoded.substring(++position, position + chunkLength).toCharArray() ;
			int j = 0 ;
			do {
				int mask ;
				// The XOR mask cycles with period 7 across a chunk and is combined with the key of
				// the current part.
				switch (j % 7) {
				case 0 :
					mask = 176 ;
					break ;
				case 1 :
					mask = 48 ;
					break ;
				case 2 :
					mask = 116 ;
					break ;
				case 3 :
					mask = 215 ;
					break ;
				case 4 :
					mask = 150 ;
					break ;
				case 5 :
					mask = 33 ;
					break ;
				default :
					mask = 218 ;
					break ;
				}
				chars[j] = (char)(chars[j] ^ (key ^ mask)) ;
				j++ ;
			} while (j < chars.length) ;
			strings[count++] = new String(chars).intern() ;
			// Moves to the character after the chunk; if that is still inside the packed text, it
			// holds the next chunk's length.
			if ((position += chunkLength) < length) {
				chunkLength = encoded.charAt(position) ;
				continue ;
			}
			// Both parts are done, so the loop ends. Otherwise the second part is loaded below
			// with its own first-chunk length and key.
			if (secondPart) {
				break ;
			}
			secondPart = true ;
			encoded = "" ;
			length = encoded.length() ;
			chunkLength = 5 ;
			position = -1 ;
			key = 38 ;
		}
		ENCODED_STRINGS = strings ;
		DECODED_STRINGS = new String[22] ;
	}

	/**
	 * Each of the three error views replaces the page with an ErrorView whose message comes from a
	 * different table entry; execute picks one by exception type.
	 */
	protected void showNotFoundView(TransactionContext transactionContext, StringBuilder sb) {
		transactionContext.setView(ErrorView.create(decodeString(-16179, -21632))) ;
	}

	protected void showDuplicateView(TransactionContext transactionContext, StringBuilder sb) {
		transactionContext.setView(ErrorView.create(decodeString(-16162, 18519))) ;
	}

	protected void showInvalidView(TransactionContext transactionContext, StringBuilder sb) {
		transactionContext.setView(ErrorView.create(decodeString(-16190, -4378))) ;
	}
	
	/**
	 * Adds a pool row and grants it a permission. The id is drawn from AssessmentPoolDao.nextId
	 * rather than passed in, and the permission target pairs the TEST_POOL type code with that new
	 * id.
	 */
	private static final void createPoolEntry(Connection connection, String sourcePoolId, String companyId) throws DuplicateException {
		int newPoolId = 0 ;
		// Rejects the request before any write if a pool already exists for the source id.
		if (AssessmentPoolDao.exists(connection, sourcePoolId)) {
			throw new DuplicateException();
		}
		newPoolId = AssessmentPoolDao.nextId(connection) ;
		AssessmentPoolDao.insert(connection, newPoolId, sourcePoolId) ;
		final String target = PermissionChecker.buildTarget(ObjectType.TEST_POOL.getCode(), newPoolId) ;
		// processAction passes the session user's id here as companyId, so the grant goes to that
		// user's id.
		PermissionChecker.addPermission(connection, target, ObjectType.TEST_POOL, companyId) ;
	}

	/**
	 * Points a template at a new repository item and switches the owner's active style to a fixed
	 * style file inside that owner's repository folder.
	 */
	protected static final void updateRepository(Connection connection, String newSeqId, String oldSeqId, TransactionContext transactionContext) 
			throws DuplicateException, IOException{
		// A sequence id that is already assigned to a template causes a DuplicateException before
		// anything is looked up or changed.
		if (QuestionTemplateDao.isRepositoryAssigned(connection, newSeqId)) {
			throw new DuplicateException();
		}
		RepositoryItem repositoryItem = RepositoryLookupDao.find(connection, newSeqId) ;
		// The repository folder is derived from the item's owner, and the style path is then built
		// inside it, so both depend on the lookup.
		String repositoryPath = PathResolver.REPOSITORY.getPath(transactionContext.getInfo(), repositoryItem.owner) ;
		String activeStyle = PathResolver.STYLES.getFilePath(transactionContext.getInfo(), 
			decodeString(-16164, -3624), repositoryPath) ;
		transactionContext.getContextManager().getStyleManager().setStyle(repositoryItem.owner, activeStyle) ;
		// Runs only after the style has been set; a failure in the style steps means the template
		// row is not updated.
		QuestionTemplateDao.updateRepository(connection, newSeqId, oldSeqId) ;
	}
	
	/**
	 * processAction calls this as (companyId, newChoiceId, assessmentId), so oldId, companyId and
	 * newId receive those values in that order.
	 */
	protected static final void updateQuestion(Connection connection, String oldId, String companyId, String newId, TransactionContext trContext) 
			throws DuplicateException, NotFoundException, TableUtils, IOException {
		String poolContext = null ;
		// A non-blank oldId must not already exist as a template; a blank oldId skips this check.
		if ((!Validate.isBlank(oldId)) && (QuestionTemplateDao.exists(connection, oldId))) {
			throw new DuplicateException();
		}
		// With no newId, only the plain template update runs and no pool, repository or link work
		// happens.
		if (Validate.isBlank(newId)) {
			QuestionTemplateDao.update(connection, oldId, companyId) ;
			return;
		}
		// When no oldId was given, the existing template id is looked up from companyId and used
		// as the old side of the repository update.
		if (Validate.isBlank(oldId)) {
			poolContext = QuestionTemplateDao.findId(connection, companyId) ;
		}
		else {
			poolContext = oldId ;
		}
		// Deletes the template keyed by companyId without the in-use check, then reassigns the
		// repository and links companyId to newId, in that order.
		removePool(connection, companyId, false) ;
		updateRepository(connection, newId, poolContext, trContext) ;
		TemplateLinkDao tmDao = new TemplateLinkDao(connection) ;
		tmDao.link(companyId, newId) ;
	}
	
	/**
	 * Deletes a template row unless its id is one of two reserved entries, or, when validateTasks
	 * is set, unless the template is still in use.
	 */
	protected static final void removePool(Connection connection, String sTemplateId, boolean validateTasks) throws NotFoundException, TableUtils {
		// The first reserved id is the same table entry used as the style file name in
		// updateRepository. Both reserved ids raise TableUtils, which execute shows as the invalid
		// view.
		if (decodeString(-16164, -3624).equals(sTemplateId)) {
			throw new TableUtils() ;
		}
		if (decodeString(-16163, 19639).equals(sTemplateId)) {
			throw new TableUtils() ;
		}
		// Only the removal branch of processAction passes true; updateQuestion passes false and so
		// deletes even a template that is in use.
		if (validateTasks) {
			if (QuestionTemplateDao.isInUse(connection, sTemplateId)) {
				throw new NotFoundException() ;
			}
		}
		QuestionTemplateDao.delete(connection, sTemplateId) ;
	}
	
	/**
	 * Entry point for the transaction. The connection is obtained only after validation passes, so
	 * a failed check never touches the database. An IllegalArgumentException from validateAction
	 * or redirectWithQuery is not caught here.
	 */
	@Override
	public void execute(TransactionContext transactionContext) throws IOException {
		final HttpServletRequest request = transactionContext.getRequest() ;
		UserSession userSession = transactionContext.getUserSession() ;
		String questionForm = getTemplateName();
		StringBuilder wr = transactionContext.getPageBuffer() ;
		// actionType and newChoiceId read the same request parameter, once parsed as an int that
		// defaults to 0 and once as a string.
		final int actionType = RequestParams.getInt(decodeString(-16192, 67), request, 0) ;
		String newChoiceId = RequestParams.getString(decodeString(-16192, 67), request, BLANK_A) ;
		final String assessmentId = RequestParams.getString(decodeString(-16167, 11860), request, BLANK_A) ;
		// companyId is trimmed, so whitespace-only input counts as blank in the later
		// Validate.isBlank checks.
		final String companyId = RequestParams.getString(decodeString(-16177, 23919), request, BLANK_B).trim() ;
		// Unlike the other parameters, this one is read through the context with a
		// case-insensitive name.
		final String hierarchyQueryText = transactionContext.getStringParameterIgnoreCase(decodeString(-16191, -23200), BLANK_C) ;
		final String newTemplateName = RequestParams.getString(decodeString(-16186, 26204), request, BLANK_A) ;
		final String promptId = RequestParams.getString(decodeString(-16178, -28991), request, BLANK_B) ;
		final int questionPoolType = getPoolIdParam(transactionContext) ;
		final boolean overwriteExisting = transactionContext.getBooleanParameter(decodeString(-16183, 3263)) ;
		final String responseId = RequestParams.getString(decodeString(-16182, -12031), request, BLANK_B) ;
		// resolveSuffix gets the template name and prompt id; its result selects the branch in
		// validateAction and processAction.
		final String seqId = resolveSuffix(newTemplateName, promptId);
		// For pool type 5 on the BLANK_A path, the assessment id replaces the choice id that
		// updateRepository will receive.
		if (questionPoolType == 5 && seqId.equals(BLANK_A)) {
			newChoiceId = assessmentId;
		}
		// Built before validation, so the same query string serves both the redirect and the error
		// views.
		StringBuilder destinationUrl = buildQueryString(transactionContext, questionPoolType, overwriteExisting, questionForm, responseId) ;
		try {
			int errorCode = validateAction(actionType, assessmentId, companyId, questionPoolType, seqId, hierarchyQueryText) ;
			if (errorCode == NOT_FOUND) {
				final Connection connection = transactionContext.getConnection() ;
				processAction(transactionContext, userSession, actionType, newChoiceId, assessmentId, companyId, questionPoolType, seqId, connection) ;
				redirectWithQuery(transactionContext, questionPoolType, overwriteExisting, destinationUrl) ;
			}
			else {
				// A non-negative error code means nothing is changed; the form is rendered again
				// with that code.
				writeResponse(transactionContext, userSession, wr, questionPoolType, errorCode, destinationUrl) ;
			}
		}
		catch (NotFoundException e) {
			// Each domain exception maps to its own view; destinationUrl is passed along for the
			// view methods.
			showNotFoundView(transactionContext, destinationUrl) ;
		}
		catch (DuplicateException e) {
			showDuplicateView(transactionContext, destinationUrl) ;
		}
		catch (TableUtils e) {
			showInvalidView(transactionContext, destinationUrl) ;
		}
	}

	/**
	 * Subclasses can override this to change the form name placed in the return URL; writeResponse
	 * reads the same table entry directly and does not call this method.
	 */
	protected String getTemplateName() {
		return decodeString(-16189, 29497) ;
	}

	/**
	 * Reads the pool type as an int; validateAction accepts only 5, 6 and 7.
	 */
	protected int getPoolIdParam(TransactionContext transactionContext) {
		return transactionContext.getIntParameter(decodeString(-16188, -12898)) ;
	}
	
	protected void writeResponse(TransactionContext transactionContext, UserSession userSession, StringBuilder wr, int questionPoolType, int errorCode, 
			StringBuilder destinationUrl) {
		Map<String,String> hiddenFieldValues = new HashMap<String,String>();
		// Uses the same parameter name that getPoolIdParam reads, so the re-rendered form posts
		// the pool type back on the next submit.
		hiddenFieldValues.put(decodeString(-16188, -12898), String.valueOf(questionPoolType));
		FormBuilder.buildResponse(wr, userSession, errorCode, transactionContext.getBaseUrl(),
		decodeString(-16189, 29497), hiddenFieldValues, null, transactionContext.getContextManager(), transactionContext) ;
	}

	/**
	 * Chooses how the browser goes back after a successful change.
	 */
	protected void redirectWithQuery(TransactionContext transactionContext, int questionPoolType, boolean overwriteExisting, StringBuilder destinationUrl) {
		// Without overwrite, every pool type gets a plain redirect. With overwrite, type 6 gets
		// the same redirect, type 7 a top-level location, and any other type, type 5 included, an
		// IllegalArgumentException.
		if (overwriteExisting) {
			switch (questionPoolType) {
			case 6:
				transactionContext.setRedirectQueryString(destinationUrl.toString()) ;
				break ;
			case 7:
				// The query is form-escaped before it is added after a fixed prefix, so characters
				// such as '&' and '=' stay inside one parameter value; spaces become '+'.
				transactionContext.setTopLocationQueryString(decodeString(-16161, -2922)
						+ UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(destinationUrl.toString()))) ;
				break ;
			default:
				throw new IllegalArgumentException(decodeString(-16184, 12246) + questionPoolType) ;
			}
		}
		else {
			transactionContext.setRedirectQueryString(destinationUrl.toString()) ;
		}
	}

	/**
	 * Builds the return query by appending the form name, the pool type and the overwrite flag
	 * after fixed labels. For type 6 without overwrite it ends with the label for the type, then
	 * 6, then the overwrite label, then false.
	 */
	protected StringBuilder buildQueryString(TransactionContext transactionContext, int questionPoolType, boolean overwriteExisting, String sq, String pName) {
		StringBuilder destinationUrl = new StringBuilder(decodeString(-16180, 29087)) ;
		destinationUrl.append(sq) ;
		destinationUrl.append(decodeString(-16181, -22328)).append(questionPoolType) ;
		destinationUrl.append(decodeString(-16185, -855)).append(overwriteExisting) ;
		// The responseId part is added only when pName differs from BLANK_B.
		if (!BLANK_B.equals(pName)) {
			destinationUrl.append(decodeString(-16168, 29115)).append(pName) ;
		}
		return destinationUrl;
	}

	/**
	 * Applies the change chosen by pool type and seqId. Type 7 passes validation but does nothing
	 * here, so it only redirects.
	 */
	protected void processAction(TransactionContext transactionContext, UserSession userSession, int actionType, String newChoiceId,
		String assessmentId, String companyId, int questionPoolType, String seqId,
			Connection connection) throws DuplicateException, NotFoundException, IOException, TableUtils {
		switch (questionPoolType) {
		case 5:
			// Type 5 on the BLANK_A path reassigns a repository, with companyId as the old
			// sequence id.
			if (BLANK_A.equals(seqId)) {
				updateRepository(connection, newChoiceId, companyId, transactionContext) ;
			}
			else if (BLANK_B.equals(seqId)) {
				// The argument order maps companyId to oldId, newChoiceId to companyId and
				// assessmentId to newId in updateQuestion.
				updateQuestion(connection, companyId, newChoiceId, assessmentId, transactionContext) ;
			}
			else {
				// Any other seqId removes the template named by newChoiceId, with the in-use check
				// turned on.
				removePool(connection, newChoiceId, true) ;
			}
			break ;
		case 6:
			if (seqId.equals(BLANK_A)) {
				// Type 6 creates, renames or deletes a pool; rename and delete are keyed by the
				// int actionType, not by a string id.
				createPoolEntry(connection, companyId, userSession.getUserId()) ;
			}
			else if (seqId.equals(BLANK_B)) {
				AssessmentPoolDao.rename(connection, companyId, actionType) ;
			}
			else if (seqId.equals(BLANK_C)) {
				AssessmentPoolDao.delete(connection, actionType) ;
			}
			break ;
		default:
			break ;
		}
	}

	/**
	 * Returns NOT_FOUND when the input may proceed, or a numeric error code for the form. It
	 * throws TableUtils for a zero actionType on the BLANK_A path of types 6 and 7, and
	 * IllegalArgumentException for an unknown pool type.
	 */
	protected int validateAction(int actionType, String assessmentId, String companyId, int questionPoolType, String seqId,
			String hierarchyQueryText) throws TableUtils {
		int errorCode = NOT_FOUND ;
		switch (questionPoolType) {
		case 5:
			// Type 5 on the BLANK_A path is accepted with no checks at all.
			if (seqId.equals(BLANK_A)) {
				return errorCode ;
			}
			if (seqId.equals(BLANK_B)) {
				// Checks run in order and the first failure sets the code: a blank companyId gives
				// 4 even if the hierarchy text and assessment id are also bad; otherwise blank
				// hierarchy text gives 14, then an invalid assessment id gives 6.
				if (Validate.isBlank(companyId)) {
					errorCode = 4 ;
				}
				else if (Validate.isBlank(hierarchyQueryText)) {
					errorCode = 14 ;
				}
				else if (!Validate.isValidId(assessmentId)) {
					errorCode = 6 ;
				}
			}
			else if (seqId.equals(BLANK_C)) {
				// Fails with 4 only when both ids are blank; either one alone is enough.
				if (Validate.isBlank(companyId) && Validate.isBlank(assessmentId)) {
					errorCode = 4 ;
				}
			}
			break ;
		case 6:
			if (seqId.equals(BLANK_A)) {
				// actionType is 0 when the parameter is missing or unparsable, so creation needs
				// an explicit non-zero value.
				if (actionType == 0) {
					throw new TableUtils() ;
				}
			}
			else if (Validate.isBlank(companyId)) {
				errorCode = 4 ;
			}
			break ;
		// Same rules as type 6.
		case 7:
			if (seqId.equals(BLANK_A)) {
				if (actionType == 0) {
					throw new TableUtils() ;
				}
			}
			else if (Validate.isBlank(companyId)) {
				errorCode = 4 ;
			}
			break ;
		default:
			throw new IllegalArgumentException(decodeString(-16187, 17189) + questionPoolType) ;
		}
		return errorCode ;
	}
	
	/**
	 * Starts from BLANK_B and, in the nested case, assigns BLANK_B again, so every path returns
	 * BLANK_B.
	 */
	protected String resolveSuffix(String assessmentId, String seqId) {
		String suffix = BLANK_B ;
		if (assessmentId.equals(BLANK_B)) {
			if (seqId.equals(BLANK_B)) {
				suffix = BLANK_B ;
			}
		}
		return suffix ;
	}
	
	// Decrypts and caches the table entry selected by the first argument, keyed by the second
	private static String decodeString(int index0, int index1) {
		// The low 16 bits of index0, XORed with 0xC0CD, give the slot. For example, -16179 has low
		// bits 0xC0CD, which yields slot 0.
		int num = (index0 ^ 0xFFFFC0CD) & 0xFFFF ;
		// The first call for a slot decodes a copy of the packed chars; later calls return the
		// cached string.
		if (DECODED_STRINGS[num] == null) {
			char[] strChars = ENCODED_STRINGS[num].toCharArray() ;
			// The first packed char's low byte selects an offset from a 256-entry table; 0x84
			// applies to the byte value 255, the one value with no case.
			int val0 = 0x84 ;
			switch (strChars[0] & 0xFF) {
			case 0:
				val0 = 197 ;
				break ;
			case 1:
				val0 = 87 ;
				break ;
			case 2:
				val0 = 212 ;
				break ;
			case 3:
				val0 = 0 ;
				break ;
			case 4:
				val0 = 235 ;
				break ;
			case 5:
				val0 = 217 ;
				break ;
			case 6:
				val0 = 32 ;
				break ;
			case 7:
				val0 = 10 ;
				break ;
			case 8:
				val0 = 64 ;
				break ;
			case 9:
				val0 = 209 ;
				break ;
			case 10:
				val0 = 20 ;
				break ;
			case 11:
				val0 = 101 ;
				break ;
			case 12:
				val0 = 228 ;
				break ;
			case 13:
				val0 = 90 ;
				break ;
			case 14:
				val0 = 222 ;
				break ;
			case 15:
				val0 = 75 ;
				break ;
			case 16:
				val0 = 207 ;
				break ;
			case 17:
				val0 = 74 ;
				break ;
			case 18:
				val0 = 107 ;
				break ;
			case 19:
				val0 = 46 ;
				break ;
			case 20:
				val0 = 186 ;
				break ;
			case 21:
				val0 = 45 ;
				break ;
			case 22:
				val0 = 68 ;
				break ;
			case 23:
				val0 = 229 ;
				break ;
			case 24:
				val0 = 82 ;
				break ;
			case 25:
				val0 = 127 ;
				break ;
			case 26:
				val0 = 73 ;
				break ;
			case 27:
				val0 = 85 ;
				break ;
			case 28:
				val0 = 141 ;
				break ;
			case 29:
				val0 = 234 ;
				break ;
			case 30:
				val0 = 251 ;
				break ;
			case 31:
				val0 = 187 ;
				break ;
			case 32:
				val0 = 136 ;
				break ;
			case 33:
				val0 = 37 ;
				break ;
			case 34:
				val0 = 93 ;
				break ;
			case 35:
				val0 = 54 ;
				break ;
			case 36:
				val0 = 26 ;
				break ;
			case 37:
				val0 = 221 ;
				break ;
			case 38:
				val0 = 83 ;
				break ;
			case 39:
				val0 = 78 ;
				break ;
			case 40:
				val0 = 164 ;
				break ;
			case 41:
				val0 = 194 ;
				break ;
			case 42:
				val0 = 98 ;
				break ;
			case 43:
				val0 = 218 ;
				break ;
			case 44:
				val0 = 188 ;
				break ;
			case 45:
				val0 = 92 ;
				break ;
			case 46:
				val0 = 125 ;
				break ;
			case 47:
				val0 = 148 ;
				break ;
			case 48:
				val0 = 161 ;
				break ;
			case 49:
				val0 = 232 ;
				break ;
			case 50:
				val0 = 52 ;
				break ;
			case 51:
				val0 = 56 ;
				break ;
			case 52:
				val0 = 9 ;
				break ;
			case 53:
				val0 = 103 ;
				break ;
			case 54:
				val0 = 31 ;
				break ;
			case 55:
				val0 = 128 ;
				break ;
			case 56:
				val0 = 210 ;
				break ;
			case 57:
				val0 = 214 ;
				break ;
			case 58:
				val0 = 208 ;
				break ;
			case 59:
				val0 = 80 ;
				break ;
			case 60:
				val0 = 245 ;
				break ;
			case 61:
				val0 = 49 ;
				break ;
			case 62:
				val0 = 106 ;
				break ;
			case 63:
				val0 = 191 ;
				break ;
			case 64:
				val0 = 146 ;
				break ;
			case 65:
				val0 = 11 ;
				break ;
			case 66:
				val0 = 38 ;
				break ;
			case 67:
				val0 = 126 ;
				break ;
			case 68:
				val0 = 147 ;
				break ;
			case 69:
				val0 = 175 ;
				break ;
			case 70:
				val0 = 247 ;
				break ;
			case 71:
				val0 = 144 ;
				break ;
			case 72:
				val0 = 158 ;
				break ;
			case 73:
				val0 = 47 ;
				break ;
			case 74:
				val0 = 216 ;
				break ;
			case 75:
				val0 = 58 ;
				break ;
			case 76:
				val0 = 57 ;
				break ;
			case 77:
				val0 = 244 ;
				break ;
			case 78:
				val0 = 230 ;
				break ;
			case 79:
				val0 = 185 ;
				break ;
			case 80:
				val0 = 140 ;
				break ;
			case 81:
				val0 = 201 ;
				break ;
			case 82:
				val0 = 156 ;
				break ;
			case 83:
				val0 = 35 ;
				break ;
			case 84:
				val0 = 153 ;
				break ;
			case 85:
				val0 = 183 ;
				break ;
			case 86:
				val0 = 12 ;
				break ;
			case 87:
				val0 = 15 ;
				break ;
			case 88:
				val0 = 139 ;
				break ;
			case 89:
				val0 = 172 ;
				break ;
			case 90:
				val0 = 250 ;
				break ;
			case 91:
				val0 = 109 ;
				break ;
			case 92:
				val0 = 130 ;
				break ;
			case 93:
				val0 = 3 ;
				break ;
			case 94:
				val0 = 253 ;
				break ;
			case 95:
				val0 = 48 ;
				break ;
			case 96:
				val0 = 226 ;
				break ;
			case 97:
				val0 = 70 ;
				break ;
			case 98:
				val0 = 76 ;
				break ;
			case 99:
				val0 = 143 ;
				break ;
			case 100:
				val0 = 17 ;
				break ;
			case 101:
				val0 = 50 ;
				break ;
			case 102:
				val0 = 67 ;
				break ;
			case 103:
				val0 = 178 ;
				break ;
			case 104:
				val0 = 16 ;
				break ;
			case 105:
				val0 = 108 ;
				break ;
			case 106:
				val0 = 102 ;
				break ;
			case 107:
				val0 = 27 ;
				break ;
			case 108:
				val0 = 100 ;
				break ;
			case 109:
				val0 = 6 ;
				break ;
			case 110:
				val0 = 238 ;
				break ;
			case 111:
				val0 = 112 ;
				break ;
			case 112:
				val0 = 65 ;
				break ;
			case 113:
				val0 = 13 ;
				break ;
			case 114:
				val0 = 160 ;
				break ;
			case 115:
				val0 = 254 ;
				break ;
			case 116:
				val0 = 240 ;
				break ;
			case 117:
				val0 = 71 ;
				break ;
			case 118:
				val0 = 1 ;
				break ;
			case 119:
				val0 = 81 ;
				break ;
			case 120:
				val0 = 239 ;
				break ;
			case 121:
				val0 = 77 ;
				break ;
			case 122:
				val0 = 121 ;
				break ;
			case 123:
				val0 = 255 ;
				break ;
			case 124:
				val0 = 170 ;
				break ;
			case 125:
				val0 = 39 ;
				break ;
			case 126:
				val0 = 89 ;
				break ;
			case 127:
				val0 = 154 ;
				break ;
			case 128:
				val0 = 173 ;
				break ;
			case 129:
				val0 = 131 ;
				break ;
			case 130:
				val0 = 190 ;
				break ;
			case 131:
				val0 = 151 ;
				break ;
			case 132:
				val0 = 95 ;
				break ;
			case 133:
				val0 = 8 ;
				break ;
			case 134:
				val0 = 219 ;
				break ;
			case 135:
				val0 = 198 ;
				break ;
			case 136:
				val0 = 114 ;
				break ;
			case 137:
				val0 = 129 ;
				break ;
			case 138:
				val0 = 152 ;
				break ;
			case 139:
				val0 = 43 ;
				break ;
			case 140:
				val0 = 157 ;
				break ;
			case 141:
				val0 = 179 ;
				break ;
			case 142:
				val0 = 150 ;
				break ;
			case 143:
				val0 = 223 ;
				break ;
			case 144:
				val0 = 4 ;
				break ;
			case 145:
				val0 = 135 ;
				break ;
			case 146:
				val0 = 34 ;
				break ;
			case 147:
				val0 = 169 ;
				break ;
			case 148:
				val0 = 174 ;
				break ;
			case 149:
				val0 = 115 ;
				break ;
			case 150:
				val0 = 248 ;
				break ;
			case 151:
				val0 = 51 ;
				break ;
			case 152:
				val0 = 24 ;
				break ;
			case 153:
				val0 = 224 ;
				break ;
			case 154:
				val0 = 227 ;
				break ;
			case 155:
				val0 = 36 ;
				break ;
			case 156:
				val0 = 159 ;
				break ;
			case 157:
				val0 = 192 ;
				break ;
			case 158:
				val0 = 233 ;
				break ;
			case 159:
				val0 = 60 ;
				break ;
			case 160:
				val0 = 237 ;
				break ;
			case 161:
				val0 = 7 ;
				break ;
			case 162:
				val0 = 104 ;
				break ;
			case 163:
				val0 = 119 ;
				break ;
			case 164:
				val0 = 242 ;
				break ;
			case 165:
				val0 = 204 ;
				break ;
			case 166:
				val0 = 206 ;
				break ;
			case 167:
				val0 = 193 ;
				break ;
			case 168:
				val0 = 66 ;
				break ;
			case 169:
				val0 = 199 ;
				break ;
			case 170:
				val0 = 122 ;
				break ;
			case 171:
				val0 = 180 ;
				break ;
			case 172:
				val0 = 61 ;
				break ;
			case 173:
				val0 = 2 ;
				break ;
			case 174:
				val0 = 72 ;
				break ;
			case 175:
				val0 = 123 ;
				break ;
			case 176:
				val0 = 196 ;
				break ;
			case 177:
				val0 = 97 ;
				break ;
			case 178:
				val0 = 99 ;
				break ;
			case 179:
				val0 = 55 ;
				break ;
			case 180:
				val0 = 42 ;
				break ;
			case 181:
				val0 = 18 ;
				break ;
			case 182:
				val0 = 79 ;
				break ;
			case 183:
				val0 = 138 ;
				break ;
			case 184:
				val0 = 176 ;
				break ;
			case 185:
				val0 = 249 ;
				break ;
			case 186:
				val0 = 200 ;
				break ;
			case 187:
				val0 = 203 ;
				break ;
			case 188:
				val0 = 69 ;
				break ;
			case 189:
				val0 = 53 ;
				break ;
			case 190:
				val0 = 118 ;
				break ;
			case 191:
				val0 = 149 ;
				break ;
			case 192:
				val0 = 163 ;
				break ;
			case 193:
				val0 = 63 ;
				break ;
			case 194:
				val0 = 243 ;
				break ;
			case 195:
				val0 = 167 ;
				break ;
			case 196:
				val0 = 111 ;
				break ;
			case 197:
				val0 = 44 ;
				break ;
			case 198:
				val0 = 14 ;
				break ;
			case 199:
				val0 = 91 ;
				break ;
			case 200:
				val0 = 166 ;
				break ;
			case 201:
				val0 = 105 ;
				break ;
			case 202:
				val0 = 220 ;
				break ;
			case 203:
				val0 = 22 ;
				break ;
			case 204:
				val0 = 110 ;
				break ;
			case 205:
				val0 = 252 ;
				break ;
			case 206:
				val0 = 211 ;
				break ;
			case 207:
				val0 = 41 ;
				break ;
			case 208:
				val0 = 181 ;
				break ;
			case 209:
				val0 = 182 ;
				break ;
			case 210:
				val0 = 168 ;
				break ;
			case 211:
				val0 = 165 ;
				break ;
			case 212:
				val0 = 145 ;
				break ;
			case 213:
				val0 = 231 ;
				break ;
			case 214:
				val0 = 177 ;
				break ;
			case 215:
				val0 = 225 ;
				break ;
			case 216:
				val0 = 133 ;
				break ;
			case 217:
				val0 = 84 ;
				break ;
			case 218:
				val0 = 184 ;
				break ;
			case 219:
				val0 = 40 ;
				break ;
			case 220:
				val0 = 236 ;
				break ;
			case 221:
				val0 = 59 ;
				break ;
			case 222:
				val0 = 94 ;
				break ;
			case 223:
				val0 = 23 ;
				break ;
			case 224:
				val0 = 162 ;
				break ;
			case 225:
				val0 = 202 ;
				break ;
			case 226:
				val0 = 113 ;
				break ;
			case 227:
				val0 = 213 ;
				break ;
			case 228:
				val0 = 116 ;
				break ;
			case 229:
				val0 = 189 ;
				break ;
			case 230:
				val0 = 195 ;
				break ;
			case 231:
				val0 = 5 ;
				break ;
			case 232:
				val0 = 241 ;
				break ;
			case 233:
				val0 = 62 ;
				break ;
			case 234:
				val0 = 120 ;
				break ;
			case 235:
				val0 = 117 ;
				break ;
			case 236:
				val0 = 25 ;
				break ;
			case 237:
				val0 = 30 ;
				break ;
			case 238:
				val0 = 21 ;
				break ;
			case 239:
				val0 = 29 ;
				break ;
			case 240:
				val0 = 134 ;
				break ;
			case 241:
				val0 = 96 ;
				break ;
			case 242:
				val0 = 33 ;
				break ;
			case 243:
				val0 = 171 ;
				break ;
			case 244:
				val0 = 246 ;
				break ;
			case 245:
				val0 = 28 ;
				break ;
			case 246:
				val0 = 19 ;
				break ;
			case 247:
				val0 = 142 ;
				break ;
			case 248:
				val0 = 205 ;
				break ;
			case 249:
				val0 = 86 ;
				break ;
			case 250:
				val0 = 155 ;
				break ;
			case 251:
				val0 = 215 ;
				break ;
			case 252:
				val0 = 137 ;
				break ;
			case 253:
				val0 = 124 ;
				break ;
			case 254:
				val0 = 88 ;
				break ;
			}
			final int val1 = val0 ;
			// The low and high bytes of index1, each minus the offset modulo 256, seed two running
			// keys. For example, a low byte of 67 with an offset of 100 gives m = 67 - 100 + 256 =
			// 223.
			int m = (index1 & 0xFF) - val1 ;
			if (m < 0) {
				m += 256 ;
			}
			int n = ((index1 & 0xFFFF) >>> 8) - val1 ;
			if (n < 0) {
				n += 256 ;
			}
			int k = 0 ;
			// Even positions use key m and odd positions key n. After each char is XORed, its key
			// becomes the decoded char XOR the key rotated right by 3 within 8 bits, so each
			// output depends on all earlier ones.
			for (int j = strChars.length ; k < j ; ++k) {
				if (k % 2 == 0) {
					strChars[k] = (char)(strChars[k] ^ m) ;
					m = ((strChars[k] ^ (m >>> 3 | m << 5)) & 0xFF) ;
				}
				else {
					strChars[k] = (char)(strChars[k] ^ n) ;
					n = ((strChars[k] ^ (n >>> 3 | n << 5)) & 0xFF) ;
				}
			}
			// Interning lets callers compare the result by identity with other equal constant
			// strings.
			DECODED_STRINGS[num] = new String(strChars).intern() ;
		}
		return DECODED_STRINGS[num] ;
	}
}
