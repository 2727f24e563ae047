/*
 * Processes one HTTP request that enrolls, registers or creates a test pool for a DI number, in a
 * mode (5, 6 or 7) read from a request parameter. execute reads the parameters, builds a redirect
 * query string, and asks resolveStatus whether the input may be applied. If it may, execute calls
 * applyAction and sets a redirect; otherwise it shows the form again with an error code.
 * applyAction calls the static helpers, which read and write enrollment, repository,
 * pool-sequencing and permission records over the context's connection; their checked exceptions
 * become error views in execute. Every parameter name, message and fixed path segment comes from
 * decodeString, which decodes entries of tables unpacked once in the static initializer.
 */
package com.lorlator.tx.question;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.access.AccessTarget;
import com.lorlator.appl.assessment.pool.SequencingControl;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.content.ContentLocation;
import com.lorlator.core.DuplicateException;
import com.lorlator.core.InvalidStateException;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.enrollment.EnrollmentDao;
import com.lorlator.dao.appl.enrollment.score.ScoreUpdater;
import com.lorlator.dao.appl.repository.RepositoryDao;
import com.lorlator.form.FormBuilder;
import com.lorlator.objects.ObjectType;
import com.lorlator.service.ServiceException2;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.RequestParams;
import com.lorlator.util.Validate;
import com.lorlator.view.error.ErrorView;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/************************************************************************************
 * <P>
 * Transaction Processor responsible for Setting the Current Test Pool.
 ************************************************************************************/

public class SetTP implements Transaction {

	/**
	 * Used as defaults for absent request parameters and as the value that picked results and the
	 * poll log are compared against.
	 */
	protected static final String EMPTY_A = "";
	protected static final String EMPTY_B = "";
	protected static final String EMPTY_C = "";
	protected static final int NO_INDEX = -1;

	public SetTP() {
	}

	/**
	 * Replaces the response view with an error view built from one stored message; execute calls
	 * this when a DuplicateException escapes.
	 */
	protected void showDuplicateError(TransactionContext context, StringBuilder queryStr) {
		context.setView(ErrorView.create(decodeString(26502, -7601)));
	}

	/**
	 * Error view for a ServiceException2 raised by any helper, such as an existing pool or
	 * enrollment.
	 */
	protected void showServiceError(TransactionContext context, StringBuilder queryStr) {
		context.setView(ErrorView.create(decodeString(26508, -26732)));
	}

	/**
	 * Error view for an InvalidStateException from register or resolveStatus.
	 */
	protected void showInvalidStateError(TransactionContext context, StringBuilder queryStr) {
		context.setView(ErrorView
				.create(decodeString(26518, -18677)));
	}

	/**
	 * Fails if a pool already exists for the DI number. Otherwise it takes the next pool id, maps
	 * that id to the DI number, and then copies the folder's permissions onto the new pool's
	 * permission target. The mapping must exist before the permissions are attached to the pool
	 * id.
	 */
	private static final void createTestPool(Connection conn, String diNumber,
			String folderId) throws ServiceException2 {
		if (SequencingControl.hasPool(conn, diNumber)) {
			throw new ServiceException2();
		}

		/* obtain next poolId */
		int poolId = SequencingControl.nextPoolId(conn);

		// add mapping entry
		SequencingControl.addMapping(conn, poolId, diNumber);

		// echo permissions
		PermissionManager.inheritPermissions(conn,
				PermissionManager.targetId(ObjectType.TEST_POOL.code(), poolId),
				ObjectType.TEST_POOL, folderId);
	}

	/*
	 * Moves the repository content of the DI into its styles location and
	 * creates the enrollment record for the folder.
	 */

	protected static final void enroll(Connection conn, String diNumber,
			String folderId, TransactionContext context)
			throws ServiceException2, IOException {

		// An already enrolled DI number is rejected before any file is moved.
		if (EnrollmentDao.isEnrolled(conn, diNumber)) {
			throw new ServiceException2();
		}

		// The repository entry's path serves both to compute its repository location and as the
		// source of the move below.
		AccessTarget repository = RepositoryDao.find(conn, diNumber);
		String distLocRee = ContentLocation.REPOSITORY
				.location(context.getInfo(), repository.path);

		// The target is a child of the styles area, named with the same fixed value that register
		// refuses as a DI number, under the repository location just computed.
		String stylesLocRec = ContentLocation.STYLES
				.childLocation(context.getInfo(), decodeString(26499, -17919),
						distLocRee);

		// move the repository content to the styles location
		context.getContextManager().getFileManager().move(repository.path, stylesLocRec);

		// create enrollment record
		EnrollmentDao.create(conn, diNumber, folderId);
	}

	/*
	 * Without a TP number the folder is unlinked; otherwise the folder is
	 * registered again and the TP number is enrolled under the DI.
	 */

	protected static final void reassignTestPool(Connection conn, String diNumber,
			String folderId, String tpNumber, TransactionContext context)
			throws ServiceException2, DuplicateException,
			InvalidStateException, IOException {
		// A blank DI number means the folder's own enrollment decides which DI number is used
		// later.
		boolean nullTemplate = Validate.isBlank(diNumber);

		/*
		 * validate that the diNumber is not in the middle of being created
		 */
		if (!nullTemplate
				&& EnrollmentDao.isPending(conn, diNumber)) {
			// Only a non-blank DI number is checked for a pending enrollment; a blank one skips
			// straight to the TP number test.
			throw new ServiceException2();
		}

		/*
		 * if there is no TP Number assigned to the folder, break the
		 * association in the Enrollment Records
		 */
		if (Validate.isBlank(tpNumber)) {
			// Without a TP number nothing is enrolled or scored; the unlink is the whole effect,
			// even when the DI number is blank.
			EnrollmentDao.unlink(conn, diNumber, folderId);
			return;
		}

		String diNumberToDelete = diNumber;
		if (nullTemplate) {
			// Falls back to the DI number recorded for the folder when the caller gave none.
			diNumberToDelete = EnrollmentDao.findByFolder(conn, folderId);
		}

		// readOnly is false here, so only the two fixed values are refused and no duplicate check
		// runs.
		register(conn, folderId, false);

		// The TP number is passed as the DI argument of enroll and the resolved DI number as its
		// folder argument, so the move and enrollment checks apply to the TP number.
		enroll(conn, tpNumber, diNumberToDelete, context);

		// Scores are updated last, only after registration and enrollment have succeeded without
		// throwing.
		new ScoreUpdater(conn).update(folderId, tpNumber);
	}

	/**
	 * Rejects two fixed values with InvalidStateException before any lookup. When readOnly is
	 * true, a DI number already on the system raises DuplicateException; otherwise the record is
	 * written without that check.
	 */
	protected static final void register(Connection conn, String diNumber,
			boolean readOnly) throws DuplicateException, InvalidStateException {
		/* two fixed values are never accepted */
		if (decodeString(26499, -17919)
				.equals(diNumber)
				|| decodeString(26504, 18062)
						.equals(diNumber)) {
			throw new InvalidStateException();
		}

		if (readOnly) {
			/* check if DI number on system already */
			if (EnrollmentDao.exists(conn, diNumber)) {
				throw new DuplicateException();
			}
		}

		// Reached only after both checks pass, so a refused value never gets a record.
		EnrollmentDao.record(conn, diNumber);
	}

	@Override
	public void execute(TransactionContext context) throws IOException {
		// Parameter names below are decoded on each request; decodeString caches them after the
		// first call.
		HttpServletRequest request = context.getRequest();
		UserSession clientData = context.getUserSession();
		String pageName = getPageName();
		StringBuilder pageBuf = context.getPageBuffer();

		String targetInternal = decodeString(26501,
				27206);
		String diNumberInternal = decodeString(26514,
				22580);
		String tpNumberInternal = decodeString(26496,
				-30678);
		String updateDepositoryLogInternal = decodeString(26497,
				-18736);
		String tpNumberDefaultInternal = decodeString(26519,
				28177);
		String tpFolderInternal = decodeString(26511,
				-28695);
		String tpPollLogInternal = decodeString(26506,
				-26025);

		// The mode uses the same parameter name that redirectToForm writes back, so a redisplayed
		// form posts the same mode again.
		int currentPage = readMode(context);

		// readOnly later selects the duplicate check in register and the redirect style in
		// setRedirect.
		boolean readOnly = context
				.getBooleanParameter(decodeString(26515, 4924));

		// extract parameters from request
		int targetIndex = RequestParams.getInt(targetInternal, request, 0);
		String targetId = RequestParams.getString(targetInternal, request,
				EMPTY_A);
		String diNumber = RequestParams.getString(diNumberInternal, request,
				EMPTY_B);
		// Trimming makes a whitespace-only TP number count as blank in resolveStatus.
		String tpNumber = RequestParams.getString(tpNumberInternal, request,
				EMPTY_C).trim();
		// Read through the context, with a case-insensitive name lookup rather than through
		// RequestParams.
		String updateDepositoryLog = context
				.getStringParameterIgnoreCase(updateDepositoryLogInternal, EMPTY_C);

		String tpNumberDefault = RequestParams.getString(
				tpNumberDefaultInternal, request, EMPTY_B);
		String tpFolder = RequestParams.getString(tpFolderInternal, request,
				EMPTY_A);
		String tpPollLog = RequestParams.getString(tpPollLogInternal, request,
				EMPTY_A);
		String pickedTP = pick(tpNumberDefault, tpFolder);

		// In mode 5 with an empty picked value, the DI number becomes the target that applyAction
		// enrolls.
		if (currentPage == 5 && pickedTP.equals(EMPTY_A)) {
			targetId = diNumber;
		}

		// -1 means accepted; resolveStatus returns either -1 or a form error code.
		int errorCode = -1;
		// Built before the try so the redirect path has it whatever resolveStatus decides.
		StringBuilder queryStr = buildQueryString(context,
				currentPage, readOnly, pageName, tpPollLog);
		try {
			errorCode = resolveStatus(targetIndex, diNumber,
					tpNumber, currentPage, pickedTP,
					updateDepositoryLog);
			// Only an accepted request touches the database; the connection is not fetched
			// otherwise.
			if (errorCode == -1) {

				Connection conn = context.getConnection();
				applyAction(context, clientData, targetIndex,
						targetId, diNumber, tpNumber,
						currentPage, pickedTP, conn);
				setRedirect(context, currentPage, readOnly,
						queryStr);
				// Returning here keeps the form from also being rendered after a redirect has been
				// set.
				return;
			}

			// An error code other than -1 renders the form page into the page buffer instead of
			// redirecting.
			redirectToForm(context, clientData, pageBuf,
					currentPage, errorCode, queryStr);

		} catch (DuplicateException e) {
			// IOException and the IllegalArgumentException thrown for an unknown mode are not
			// caught here and leave execute.
			showDuplicateError(context, queryStr);
		} catch (ServiceException2 e) {
			showServiceError(context, queryStr);
		} catch (InvalidStateException _ex) {
			showInvalidStateError(context, queryStr);
		}
	}

	/**
	 * The same stored value is passed as the form name in redirectToForm, so the form and the
	 * redirect name one page.
	 */
	protected String getPageName() {
		return decodeString(26509,
				-31086);
	}

	/**
	 * Returns the mode that resolveStatus, applyAction and setRedirect all switch on.
	 */
	protected int readMode(TransactionContext context) {
		return context.getIntParameter(decodeString(26510, -23133));
	}

	protected void redirectToForm(TransactionContext context,
			UserSession clientData, StringBuilder pageBuf, int currentPage,
			int errorCode, StringBuilder queryStr) {

		// Only the mode is carried back to the form; the other request values are not added to the
		// map.
		Map<String, String> parms = new HashMap<String, String>();
		parms.put(
				decodeString(26510,
						-23133), String.valueOf(currentPage));

		FormBuilder.buildResponse(pageBuf, clientData, errorCode,
				context.getBaseUrl(), decodeString(26509, -31086), parms, null,
				context.getContextManager(), context);

	}

	/**
	 * With readOnly false, every mode gets a plain redirect query string. With readOnly true, mode
	 * 6 redirects the same way, mode 7 sets a top-level location, and any other mode throws.
	 */
	protected void setRedirect(TransactionContext context, int currentPage,
			boolean readOnly, StringBuilder queryStr) {
		if (readOnly) {
			switch (currentPage) {
			case 6:
				context.setRedirectQueryString(queryStr
						.toString());
				break;
			case 7:
				// The query string is form-escaped and appended to a fixed prefix, so its
				// separators travel as one parameter value.
				context.setTopLocationQueryString(decodeString(
						26513, -29705)
						+ UrlEscapers.urlFormParameterEscaper()
								.escape(Strings.nullToEmpty(queryStr.toString())));
				break;
			default:
				// The message ends with the offending mode, for example a fixed text followed by
				// 5.
				throw new IllegalArgumentException(decodeString(26505,
						-14709)
						+ currentPage);
			}
		} else {
			context.setRedirectQueryString(queryStr.toString());
		}
	}

	/**
	 * Joins a fixed prefix, the page name, the mode and the readOnly flag with fixed separators;
	 * for mode 6 and readOnly true, the last two values appear as 6 and true. The poll log is
	 * added only when it is not empty.
	 */
	protected StringBuilder buildQueryString(TransactionContext context,
			int currentPage, boolean readOnly, String pageName, String tpPollLog) {
		StringBuilder queryStr = new StringBuilder(
				decodeString(26507,
						13325)).append(pageName)
				.append(decodeString(26498, 3431)).append(currentPage)
				.append(decodeString(26512, 11034)).append(readOnly);
		if (!EMPTY_A.equals(tpPollLog)) {
			queryStr.append(decodeString(26503, -31062))
					.append(tpPollLog);
		}
		return queryStr;
	}

	protected void applyAction(TransactionContext context,
			UserSession clientData, int targetIndex, String targetId,
			String diNumber, String tpNumber, int currentPage,
			String pickedTP, Connection conn) throws ServiceException2,
			DuplicateException, IOException, InvalidStateException {
		// Every branch returns; mode 7 and any other mode fall to the default and change nothing,
		// leaving only the redirect.
		switch (currentPage) {
		case 5:
			if (EMPTY_A.equals(pickedTP)) {
				// Enrolls the target as the DI number, with the TP number in the folder position.
				enroll(conn, targetId, tpNumber, context);
				return;
			}

			if (EMPTY_A.equals(pickedTP)) {
				reassignTestPool(conn, tpNumber, targetId, diNumber, context);
				return;
			}

			// Registration with readOnly true, so an existing DI number raises DuplicateException.
			register(conn, targetId, true);
			return;

		case 6:
			if (pickedTP.equals(EMPTY_A)) {
				// The TP number becomes the DI number of a new pool, with permissions taken from
				// the session's current folder.
				createTestPool(conn, tpNumber, clientData.getFolderId());
				return;
			}

			if (pickedTP.equals(EMPTY_A)) {
				SequencingControl.linkPool(conn, tpNumber, targetIndex);
				return;
			}

			if (pickedTP.equals(EMPTY_A)) {
				SequencingControl.clearPool(conn, targetIndex);
			}
			return;

		default:
			return;
		}
	}

	/*
	 * Returns -1 when the request may be applied; any other value is the
	 * error code the form is shown again with.
	 */
	protected int resolveStatus(int targetIndex, String diNumber,
			String tpNumber, int currentPage, String pickedTP,
			String updateDepositoryLog) throws InvalidStateException {
		// Error codes returned are 4 when a needed TP or DI number is blank, 14 when the
		// depository log is blank, and 6 when the DI number is not a valid id.
		int errorCode = -1;
		switch (currentPage) {
		case 5:
			if (pickedTP.equals(EMPTY_A)) {
				return errorCode;
			}

			if (pickedTP.equals(EMPTY_A)) {
				if (Validate.isBlank(tpNumber)) {
					return 4;
				}
				if (Validate.isBlank(updateDepositoryLog)) {
					return 14;
				}
				if (Validate.isValidId(diNumber)) {
					return errorCode;
				}
				return 6;
			}

			if (!pickedTP.equals(EMPTY_A)) {
				return errorCode;
			}
			if (!Validate.isBlank(tpNumber)) {
				return errorCode;
			}
			if (!Validate.isBlank(diNumber)) {
				return errorCode;
			}
			return 4;

		case 6:
			// In mode 6, an empty picked value with targetIndex 0 throws InvalidStateException;
			// any other index is accepted.
			if (pickedTP.equals(EMPTY_A)) {
				if (targetIndex != 0) {
					return errorCode;
				}
				throw new InvalidStateException();
			}

			// With a picked value, mode 6 needs a non-blank TP number, else code 4.
			if (!Validate.isBlank(tpNumber)) {
				return errorCode;
			}
			return 4;

		case 7:
			// Mode 7 applies the same index rule as mode 6, checked in the opposite order.
			if (pickedTP.equals(EMPTY_A)) {
				if (targetIndex == 0) {
					throw new InvalidStateException();
				}
				return errorCode;
			}

			if (Validate.isBlank(tpNumber)) {
				return 4;
			}
			return errorCode;

		default:
			// Any mode other than 5, 6 or 7 throws here, before applyAction or setRedirect can
			// run.
			throw new IllegalArgumentException(decodeString(26500,
					-19032)
					+ currentPage);
		}
	}

	protected String pick(String tpNumberDefault, String tpFolder) {
		if (!tpNumberDefault.equals(EMPTY_A)) {
			return "";
		}
		if (tpFolder.equals(EMPTY_B)) {
			return "";
		}
		return "";
	}

	/**
	 * One entry per string slot, filled by the static initializer and never changed afterwards.
	 */
	private static final String[] encodedStrings;

	/**
	 * Lazy cache parallel to encodedStrings; a null slot means that entry has not been decoded
	 * yet.
	 */
	private static final String[] decodedStrings;

	// unpacks the two length-prefixed string tables, each with its own seed
	static {
		// Room for 22 entries across both tables; count runs on from the first table into the
		// second.
		String[] unpacked = new String[22];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// The first segment's length is fixed; each later length is read from the character that
		// follows the previous segment.
		int segmentLength = 5;
		// Starts at -1 because the loop increments before reading, which also steps past each
		// length character.
		int position = -1;
		int seed = 38;
		boolean secondTable = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				// The mask cycles with period 7 and is XORed with the table's seed; for example,
				// position 0 with seed 38 uses 38 ^ 214 = 240.
				switch (j % 7) {
				case 0:
					mask = 214;
					break;
				case 1:
					mask = 181;
					break;
				case 2:
					mask = 191;
					break;
				case 3:
					mask = 224;
					break;
				case 4:
					mask = 191;
					break;
				case 5:
					mask = 206;
					break;
				default:
					mask = 132;
					break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ mask));
				j++;
			} while (j < chars.length);
			// Interning makes equal unpacked strings share one instance.
			unpacked[count++] = new String(chars).intern();
			// position now points at the length character of the next segment, if one remains.
			if ((position += segmentLength) < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			// The second table ends the loop; the first instead falls through to switch tables.
			if (secondTable) {
				break;
			}
			// The second table resets the position and uses its own first length (6) and seed
			// (98).
			packed = "";
			packedLength = "".length();
			segmentLength = 6;
			position = -1;
			seed = 98;
			secondTable = true;
		}
		encodedStrings = unpacked;
		decodedStrings = new String[22];
	}

	private static String decodeString(int id, int key) {
		// Maps an id to a slot by XOR with 0x6783; for example, 26499 gives slot 0 and 26505 gives
		// slot 10, so valid ids land in 0 to 21.
		int index = (id ^ 0x6783) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int i = 0;
			// The low byte of the entry's first character picks a per-entry starting value from a
			// fixed 256-way table.
			switch (chars[0] & 0xff) {
			case 0:
				i = 81; // 'Q'
				break;

			case 1:
				i = 184; // '\270'
				break;

			case 2:
				i = 246; // '\366'
				break;

			case 3:
				i = 137; // '\211'
				break;

			case 4:
				i = 139; // '\213'
				break;

			case 5:
				i = 57; // '9'
				break;

			case 6:
				i = 226; // 'â'
				break;

			case 7:
				i = 54; // '6'
				break;

			case 8:
				i = 186; // 'º'
				break;

			case 9:
				i = 237; // 'í'
				break;

			case 10:
				i = 35; // '#'
				break;

			case 11:
				i = 211; // 'Ó'
				break;

			case 12:
				i = 94; // '^'
				break;

			case 13:
				i = 71; // 'G'
				break;

			case 14:
				i = 32; // ' '
				break;

			case 15:
				i = 45; // '-'
				break;

			case 16:
				i = 44; // ','
				break;

			case 17:
				i = 181; // 'µ'
				break;

			case 18:
				i = 78; // 'N'
				break;

			case 19:
				i = 21; // '\025'
				break;

			case 20:
				i = 220; // 'Ü'
				break;

			case 21:
				i = 19; // '\023'
				break;

			case 22:
				i = 162; // '¢'
				break;

			case 23:
				i = 117; // 'u'
				break;

			case 24:
				i = 196; // 'Ä'
				break;

			case 25:
				i = 27; // '\033'
				break;

			case 26:
				i = 16; // '\020'
				break;

			case 27:
				i = 82; // 'R'
				break;

			case 28:
				i = 74; // 'J'
				break;

			case 29:
				i = 130; // '\202'
				break;

			case 30:
				i = 163; // '£'
				break;

			case 31:
				i = 136; // '\210'
				break;

			case 32:
				i = 141; // '\215'
				break;

			case 33:
				i = 170; // 'ª'
				break;

			case 34:
				i = 215; // '×'
				break;

			case 35:
				i = 40; // '('
				break;

			case 36:
				i = 227; // 'ã'
				break;

			case 37:
				i = 201; // 'É'
				break;

			case 38:
				i = 178; // '²'
				break;

			case 39:
				i = 177; // '±'
				break;

			case 40:
				i = 188; // '¼'
				break;

			case 41:
				i = 109; // 'm'
				break;

			case 42:
				i = 92; // '\\'
				break;

			case 43:
				i = 91; // '['
				break;

			case 44:
				i = 38; // '&'
				break;

			case 45:
				i = 61; // '='
				break;

			case 46:
				i = 134; // '\206'
				break;

			case 47:
				i = 231; // 'ç'
				break;

			case 48:
				i = 102; // 'f'
				break;

			case 49:
				i = 87; // 'W'
				break;

			case 50:
				i = 145; // '\221'
				break;

			case 51:
				i = 244; // 'ô'
				break;

			case 52:
				i = 195; // 'Ã'
				break;

			case 53:
				i = 84; // 'T'
				break;

			case 54:
				i = 107; // 'k'
				break;

			case 55:
				i = 68; // 'D'
				break;

			case 56:
				i = 73; // 'I'
				break;

			case 57:
				i = 114; // 'r'
				break;

			case 58:
				i = 255; // 'ÿ'
				break;

			case 59:
				i = 158; // '\236'
				break;

			case 60:
				i = 34; // '"'
				break;

			case 61:
				i = 112; // 'p'
				break;

			case 62:
				i = 79; // 'O'
				break;

			case 63:
				i = 70; // 'F'
				break;

			case 64:
				i = 254; // 'þ'
				break;

			case 65:
				i = 47; // '/'
				break;

			case 66:
				i = 185; // '¹'
				break;

			case 67:
				i = 213; // 'Õ'
				break;

			case 68:
				i = 121; // 'y'
				break;

			case 69:
				i = 2;
				break;

			case 70:
				i = 77; // 'M'
				break;

			case 71:
				i = 233; // 'é'
				break;

			case 72:
				i = 194; // 'Â'
				break;

			case 73:
				i = 76; // 'L'
				break;

			case 74:
				i = 217; // 'Ù'
				break;

			case 75:
				i = 225; // 'á'
				break;

			case 76:
				i = 60; // '<'
				break;

			case 77:
				i = 192; // 'À'
				break;

			case 78:
				i = 239; // 'ï'
				break;

			case 79:
				i = 1;
				break;

			case 80:
				i = 52; // '4'
				break;

			case 81:
				i = 183; // '·'
				break;

			case 82:
				i = 202; // 'Ê'
				break;

			case 83:
				i = 86; // 'V'
				break;

			case 84:
				i = 138; // '\212'
				break;

			case 85:
				i = 53; // '5'
				break;

			case 86:
				i = 248; // 'ø'
				break;

			case 87:
				i = 223; // 'ß'
				break;

			case 88:
				i = 14;
				break;

			case 89:
				i = 111; // 'o'
				break;

			case 90:
				i = 129; // '\201'
				break;

			case 91:
				i = 234; // 'ê'
				break;

			case 92:
				i = 174; // '®'
				break;

			case 93:
				i = 17;
				break;

			case 94:
				i = 144; // '\220'
				break;

			case 95:
				i = 97; // 'a'
				break;

			case 96:
				i = 212; // 'Ô'
				break;

			case 97:
				i = 39; // '\''
				break;

			case 98:
				i = 205; // 'Í'
				break;

			case 99:
				i = 218; // 'Ú'
				break;

			case 100:
				i = 250; // 'ú'
				break;

			case 101:
				i = 172; // '¬'
				break;

			case 102:
				i = 89; // 'Y'
				break;

			case 103:
				i = 75; // 'K'
				break;

			case 104:
				i = 59; // ';'
				break;

			case 105:
				i = 131; // '\203'
				break;

			case 106:
				i = 149; // '\225'
				break;

			case 107:
				i = 4;
				break;

			case 108:
				i = 206; // 'Î'
				break;

			case 109:
				i = 123; // '{'
				break;

			case 110:
				i = 140; // '\214'
				break;

			case 111:
				i = 62; // '>'
				break;

			case 112:
				i = 182; // '¶'
				break;

			case 113:
				i = 198; // 'Æ'
				break;

			case 114:
				i = 51; // '3'
				break;

			case 115:
				i = 143; // '\217'
				break;

			case 116:
				i = 193; // 'Á'
				break;

			case 117:
				i = 37; // '%'
				break;

			case 118:
				i = 243; // 'ó'
				break;

			case 119:
				i = 153; // '\231'
				break;

			case 120:
				i = 98; // 'b'
				break;

			case 121:
				i = 80; // 'P'
				break;

			case 122:
				i = 168; // '¨'
				break;

			case 123:
				i = 222; // 'Þ'
				break;

			case 124:
				i = 187; // '»'
				break;

			case 125:
				i = 104; // 'h'
				break;

			case 126:
				i = 5;
				break;

			case 127:
				i = 203; // 'Ë'
				break;

			case 128:
				i = 116; // 't'
				break;

			case 129:
				i = 167; // '§'
				break;

			case 130:
				i = 110; // 'n'
				break;

			case 131:
				i = 0;
				break;

			case 132:
				i = 125; // '}'
				break;

			case 133:
				i = 23;
				break;

			case 134:
				i = 146; // '\222'
				break;

			case 135:
				i = 72; // 'H'
				break;

			case 136:
				i = 99; // 'c'
				break;

			case 137:
				i = 165; // '¥'
				break;

			case 138:
				i = 171; // '«'
				break;

			case 139:
				i = 160;
				break;

			case 140:
				i = 151; // '\227'
				break;

			case 141:
				i = 147; // '\223'
				break;

			case 142:
				i = 252; // 'ü'
				break;

			case 143:
				i = 228; // 'ä'
				break;

			case 144:
				i = 175; // '¯'
				break;

			case 145:
				i = 106; // 'j'
				break;

			case 146:
				i = 8;
				break;

			case 147:
				i = 249; // 'ù'
				break;

			case 148:
				i = 132; // '\204'
				break;

			case 149:
				i = 169; // '©'
				break;

			case 150:
				i = 42; // '*'
				break;

			case 151:
				i = 230; // 'æ'
				break;

			case 152:
				i = 31;
				break;

			case 153:
				i = 20;
				break;

			case 154:
				i = 43; // '+'
				break;

			case 155:
				i = 88; // 'X'
				break;

			case 156:
				i = 150; // '\226'
				break;

			case 157:
				i = 49; // '1'
				break;

			case 158:
				i = 207; // 'Ï'
				break;

			case 159:
				i = 95; // '_'
				break;

			case 160:
				i = 156; // '\234'
				break;

			case 161:
				i = 179; // '³'
				break;

			case 162:
				i = 6;
				break;

			case 163:
				i = 33; // '!'
				break;

			case 164:
				i = 242; // 'ò'
				break;

			case 165:
				i = 26;
				break;

			case 166:
				i = 128; // '\200'
				break;

			case 167:
				i = 66; // 'B'
				break;

			case 168:
				i = 90; // 'Z'
				break;

			case 169:
				i = 3;
				break;

			case 170:
				i = 64; // '@'
				break;

			case 171:
				i = 133; // '\205'
				break;

			case 172:
				i = 41; // ')'
				break;

			case 173:
				i = 119; // 'w'
				break;

			case 174:
				i = 93; // ']'
				break;

			case 175:
				i = 67; // 'C'
				break;

			case 176:
				i = 9;
				break;

			case 177:
				i = 232; // 'è'
				break;

			case 178:
				i = 224; // 'à'
				break;

			case 179:
				i = 204; // 'Ì'
				break;

			case 180:
				i = 108; // 'l'
				break;

			case 181:
				i = 219; // 'Û'
				break;

			case 182:
				i = 46; // '.'
				break;

			case 183:
				i = 200; // 'È'
				break;

			case 184:
				i = 122; // 'z'
				break;

			case 185:
				i = 28;
				break;

			case 186:
				i = 148; // '\224'
				break;

			case 187:
				i = 229; // 'å'
				break;

			case 188:
				i = 238; // 'î'
				break;

			case 189:
				i = 30;
				break;

			case 190:
				i = 18;
				break;

			case 191:
				i = 36; // '$'
				break;

			case 192:
				i = 11;
				break;

			case 193:
				i = 120; // 'x'
				break;

			case 194:
				i = 154; // '\232'
				break;

			case 195:
				i = 12;
				break;

			case 196:
				i = 118; // 'v'
				break;

			case 197:
				i = 161; // '¡'
				break;

			case 198:
				i = 235; // 'ë'
				break;

			case 199:
				i = 209; // 'Ñ'
				break;

			case 200:
				i = 15;
				break;

			case 201:
				i = 65; // 'A'
				break;

			case 202:
				i = 166; // '¦'
				break;

			case 203:
				i = 48; // '0'
				break;

			case 204:
				i = 63; // '?'
				break;

			case 205:
				i = 25;
				break;

			case 206:
				i = 191; // '¿'
				break;

			case 207:
				i = 208; // 'Ð'
				break;

			case 208:
				i = 83; // 'S'
				break;

			case 209:
				i = 173;
				break;

			case 210:
				i = 221; // 'Ý'
				break;

			case 211:
				i = 199; // 'Ç'
				break;

			case 212:
				i = 7;
				break;

			case 213:
				i = 190; // '¾'
				break;

			case 214:
				i = 113; // 'q'
				break;

			case 215:
				i = 253; // 'ý'
				break;

			case 216:
				i = 126; // '~'
				break;

			case 217:
				i = 197; // 'Å'
				break;

			case 218:
				i = 85; // 'U'
				break;

			case 219:
				i = 29;
				break;

			case 220:
				i = 55; // '7'
				break;

			case 221:
				i = 127;
				break;

			case 222:
				i = 241; // 'ñ'
				break;

			case 223:
				i = 159; // '\237'
				break;

			case 224:
				i = 236; // 'ì'
				break;

			case 225:
				i = 189; // '½'
				break;

			case 226:
				i = 214; // 'Ö'
				break;

			case 227:
				i = 115; // 's'
				break;

			case 228:
				i = 10;
				break;

			case 229:
				i = 105; // 'i'
				break;

			case 230:
				i = 96; // '`'
				break;

			case 231:
				i = 100; // 'd'
				break;

			case 232:
				i = 142; // '\216'
				break;

			case 233:
				i = 152; // '\230'
				break;

			case 234:
				i = 124; // '|'
				break;

			case 235:
				i = 135; // '\207'
				break;

			case 236:
				i = 13;
				break;

			case 237:
				i = 22;
				break;

			case 238:
				i = 216; // 'Ø'
				break;

			case 239:
				i = 103; // 'g'
				break;

			case 240:
				i = 245; // 'õ'
				break;

			case 241:
				i = 176; // '°'
				break;

			case 242:
				i = 58; // ':'
				break;

			case 243:
				i = 101; // 'e'
				break;

			case 244:
				i = 155; // '\233'
				break;

			case 245:
				i = 240; // 'ð'
				break;

			case 246:
				i = 50; // '2'
				break;

			case 247:
				i = 69; // 'E'
				break;

			case 248:
				i = 247; // '÷'
				break;

			case 249:
				i = 210; // 'Ò'
				break;

			case 250:
				i = 24;
				break;

			case 251:
				i = 251; // 'û'
				break;

			case 252:
				i = 157; // '\235'
				break;

			case 253:
				i = 180; // '´'
				break;

			case 254:
				i = 164; // '¤'
				break;

			// The only byte value without its own case is 255, which lands here.
			default:
				i = 56; // '8'
				break;
			}
			int charKey = i;
			// Each starting key byte is the low or high byte of the 16-bit key minus that value,
			// kept within 0 to 255.
			int xorK1 = ((key & 0xff) - charKey) & 0xff;
			int xorK2 = (((key & 0xffff) >>> 8) - charKey) & 0xff;
			// Even and odd positions use separate key bytes. After each character, its key byte is
			// rotated right by 3 within 8 bits and XORed with the decoded character, so every
			// later key depends on the text decoded so far.
			for (int pos = 0; pos < chars.length; pos++) {
				if (pos % 2 == 0) {
					chars[pos] ^= xorK1;
					xorK1 = (xorK1 >>> 3 | xorK1 << 5) & 0xff;
					xorK1 = (chars[pos] & 0xff ^ xorK1) & 0xff;
				} else {
					chars[pos] ^= xorK2;
					xorK2 = (xorK2 >>> 3 | xorK2 << 5) & 0xff;
					xorK2 = (chars[pos] & 0xff ^ xorK2) & 0xff;
				}
			}

			// Cached, so each slot is decoded at most once unless two threads race on the same
			// empty slot.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

}
