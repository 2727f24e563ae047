/*
 * Applies a question approval operation named by the request and then redirects, using request
 * parameters for the question id, the operation, notes, a secondary question id, an immediacy
 * flag, a return URL and two category filters. Three operations write directly through
 * QuestionApprovalDao; every other value is mapped to an integer next-release action that goes to
 * QuestionApprovalService.updateStatus, except action 4, which only redirects. Parameter names and
 * query string pieces come from decode, which builds each string on first use from the table
 * filled by the static initializer and then caches it. Unless execute throws, it ends by
 * refreshing the question registry entry for the id.
 */
package com.lorlator.exam.question;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.ad.approval.QuestionApprovalException;
import com.lorlator.appl.ad.approval.QuestionApprovalService;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.dao.appl.question.approval.QuestionApprovalDao;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.view.MessageView;
import lombok.SneakyThrows;

/**
 * Approve, disapprove, or reset approval status.
 */
public final class ApproveQuestion implements Transaction {
	/**
	 * Handles one request; the first operation match wins, and each branch sets the redirect query
	 * string unless an approval failure replaces the response with a message view.
	 */
	@Override
	@SneakyThrows
	public void execute(TransactionContext transactionContext) {
		String id = transactionContext.getStringParameter(decode(6881, -3167));
		// op is dereferenced by equalsIgnoreCase below, so the request must supply it; id and op
		// are the only parameters every branch uses.
		String op = transactionContext.getStringParameter(decode(6880, -26955));

		// Used only when the mapped action is 0, and only when it is non-null.
		String secondaryQuestionId = transactionContext.getStringParameter(decode(6885, 23584));

		String notes = transactionContext.getStringParameter(decode(6908, 8033));

		// Affects only the first mapped operation, turning its action 1 into 3.
		boolean immediately = transactionContext.getYnParameter(decode(6901, 23400));

		// Passed only to updateStatus, so the three direct DAO operations and action 4 ignore it.
		String returnUrl = transactionContext.getStringParameter(decode(6910, -27590));

		String previousDisallowCategory = transactionContext.getStringParameter(decode(6895, -6251));
		String previousAllowCategory = transactionContext.getStringParameter(decode(6894, 28442));
		
		// Collects up to two escaped category parameters so each redirect except action 4's
		// carries the previous category filters.
		StringBuilder previousCategoriesRedirectQueryString = new StringBuilder();
		// The value is form-escaped, so a category "A & B" is appended as "A+%26+B" and cannot
		// split the query string.
		if (!Validate.isBlank(previousDisallowCategory))
			previousCategoriesRedirectQueryString
					.append(decode(6909, 14231))
					.append(UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(previousDisallowCategory)));

		if (!Validate.isBlank(previousAllowCategory))
			previousCategoriesRedirectQueryString
					.append(decode(6900, -23475))
					.append(UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(previousAllowCategory)));

		// Built once from the request and shared by every DAO and service write below.
		ESignatureContext eSignature = ESignatureContext.of(transactionContext);

		// The DAO runs on the transaction's own connection and ID manager, the same connection
		// saveNote uses later.
		QuestionApprovalDao questionApprovalDao =
				new QuestionApprovalDao(transactionContext.getConnection(), transactionContext.getIDManager());

		if (op.equalsIgnoreCase(decode(6884, -32296))) {
			// Records a review with the current assignment's user id and the notes; approval state
			// is changed only by the two branches that follow.
			questionApprovalDao.recordReview(id, transactionContext.assignmentOrNull().getUserId(), notes, eSignature);
			transactionContext.setRedirectQueryString(decode(6891, -11365) + id +
					previousCategoriesRedirectQueryString);
		} else if (op.equalsIgnoreCase(decode(6893, -31719))) {
			// The approve and disapprove branches differ only in the boolean passed to
			// setApproved.
			questionApprovalDao.setApproved(id, true, eSignature);
			transactionContext.setRedirectQueryString(decode(6891, -11365) + id +
					previousCategoriesRedirectQueryString);
		} else if (op.equalsIgnoreCase(decode(6890, 25760))) {
			questionApprovalDao.setApproved(id, false, eSignature);
			transactionContext.setRedirectQueryString(decode(6891, -11365) + id +
					previousCategoriesRedirectQueryString);
		} else {
			// Maps the operation to the action code used for the next release
			int nextReleaseAction;
			// Unmatched operations fall through to action 0, the same code as the operation
			// compared at 76, so they may also trigger the secondary-question note below.
			if (op.equalsIgnoreCase(decode(6906, 20980)))
				nextReleaseAction = immediately ? 3 : 1;
			else if (op.equalsIgnoreCase(decode(6883, 9771)))
				nextReleaseAction = 2;
			else if (op.equalsIgnoreCase(decode(6887, -24971)))
				nextReleaseAction = 3;
			else if (op.equalsIgnoreCase(decode(6904, -8038)))
				nextReleaseAction = 0;
			else if (op.equalsIgnoreCase(decode(6882, -24157)))
				nextReleaseAction = 4;
			else if (op.equalsIgnoreCase(decode(6892, -25685)))
				nextReleaseAction = 5;
			else if (op.equalsIgnoreCase(decode(6886, 21536)))
				nextReleaseAction = 6;
			else
				nextReleaseAction = 0;

			try {
				// Action 4 performs no status update and redirects with a fixed suffix and without
				// the category parameters.
				if (nextReleaseAction == 4) {
					transactionContext.setRedirectQueryString(decode(6891, -11365) + id + decode(6905, -20332));
				} else {
					// Tracks whether the extra redirect fragment for a saved secondary question is
					// added.
					boolean resetNextRelease = false;
					// 0 -> replace with the secondary question when one is given
					if (nextReleaseAction == 0 && secondaryQuestionId != null) {
						// Saved before updateStatus, so the note exists when the status for action
						// 0 is applied.
						QuestionApprovalService.saveNote(transactionContext.getConnection(), id,
								secondaryQuestionId, eSignature);
						resetNextRelease = true;
					}
					// Runs for actions 0, 1, 2, 3, 5 and 6, all of which then share one redirect
					// shape.
					QuestionApprovalService.updateStatus(transactionContext, id, nextReleaseAction, returnUrl);
					transactionContext.setRedirectQueryString(decode(6891, -11365) + id + decode(6888, 2922) +
							(resetNextRelease ? decode(6907, -29418) : "") +
							previousCategoriesRedirectQueryString);
				}
			} catch (QuestionApprovalException e) {
				// On an approval failure the redirect is replaced by a message view with hidden
				// buttons, using the exception text or, when it is blank, a bundle message;
				// execution then still reaches the registry refresh.
				transactionContext.setView(MessageView.of(transactionContext.getBundle().getString(decode(6911, -20496)),
						false).setMessage(
						Validate.isBlank(e.getMessage()) ? transactionContext.getBundle().getString(
								decode(6889, 22129))
								: e.getMessage()).setButtonsVisible(false));
			} catch (MessageException e) {
				// Throwables.propagate rethrows the exception wrapped as unchecked if needed, so
				// this path skips the registry refresh.
				throw Throwables.propagate(e);
			}
		}

		transactionContext.getContextManager().questionRegistry().refresh(id);
	}

	//ENCRYPTED STRING LITERALS

	private static final String[] encodedStrings;
	/**
	 * Cache parallel to encodedStrings, filled slot by slot by decode; a null slot means not yet
	 * decoded.
	 */
	private static final String[] decodedStrings;

	static {
		// Splits each data block into chunks, XORs every char with mask ^ chunkKey(index % 7), and
		// stores the results in order; the first block uses chunk length 4 and mask 236, the
		// second chunk length 8 and mask 110, and the loop stops after the second block.
		String[] strings = new String[26];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 4;
		int position = -1;
		int mask = 236;
		boolean lastBlock = false;
		while (true) {
			position++;
			// position starts one before the chunk because the increment above steps past the
			// length char that precedes every chunk but the first.
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (mask ^ chunkKey(index % 7)));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			// After a chunk, position points at the next length char if the block continues,
			// otherwise the block is finished.
			if ((position += chunkLength) < dataLength) {
				// the next chunk length is stored in front of each chunk
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 8;
			position = -1;
			mask = 110;
			lastBlock = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[26];
	}

	/**
	 * Supplies the per-position XOR value for the initializer; only positions 0 to 6 are requested
	 * because the caller passes index % 7.
	 */
	private static int chunkKey(int position) {
		switch (position) {
			case 0: return 162;
			case 1: return 85;
			case 2: return 190;
			case 3: return 46;
			case 4: return 38;
			case 5: return 212;
			default: return 17;
		}
	}

	/**
	 * Looks up and lazily decodes one string. Slot index = (id ^ 0x1aed) & 0xffff, so id 6893 maps
	 * to slot 0 and 6881 to slot 12; each of the 26 ids used in execute maps to a distinct slot
	 * from 0 to 25.
	 */
	private static String decode(int id, int key) {
		int index = (id ^ 0x1aed) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			// The seed comes from the low byte of the first encoded char, read before that char is
			// itself transformed.
			int seed = seed(chars[0] & 0xff);
			// Each key byte minus the seed is wrapped into 0..255, for example a low byte of 10
			// with seed 75 gives -65 and then 191.
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// The odd-position key comes from the second byte of key; masking with 0xffff first
			// lets negative keys yield a byte in range.
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate rolling keys, so each char's key depends on the
			// earlier decoded chars of the same parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					// The key is rotated right by 3 within one byte, so 0x01 becomes 0x20, then
					// mixed with the just-decoded char and masked to 8 bits.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// Interned and cached so later calls with the same id return the same instance without
			// decoding again.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

	/**
	 * Maps a lead byte to a seed value; callers mask the input with 0xff, so the default case is
	 * reached only for 255.
	 */
	private static int seed(int lead) {
		switch (lead) {
			case 0: return 75;
			case 1: return 104;
			case 2: return 248;
			case 3: return 51;
			case 4: return 137;
			case 5: return 87;
			case 6: return 127;
			case 7: return 5;
			case 8: return 171;
			case 9: return 91;
			case 10: return 208;
			case 11: return 110;
			case 12: return 246;
			case 13: return 9;
			case 14: return 157;
			case 15: return 179;
			case 16: return 147;
			case 17: return 218;
			case 18: return 242;
			case 19: return 126;
			case 20: return 221;
			case 21: return 100;
			case 22: return 0;
			case 23: return 73;
			case 24: return 154;
			case 25: return 116;
			case 26: return 206;
			case 27: return 122;
			case 28: return 199;
			case 29: return 235;
			case 30: return 14;
			case 31: return 162;
			case 32: return 97;
			case 33: return 160;
			case 34: return 214;
			case 35: return 142;
			case 36: return 86;
			case 37: return 145;
			case 38: return 114;
			case 39: return 119;
			case 40: return 120;
			case 41: return 233;
			case 42: return 64;
			case 43: return 4;
			case 44: return 72;
			case 45: return 63;
			case 46: return 54;
			case 47: return 203;
			case 48: return 245;
			case 49: return 42;
			case 50: return 71;
			case 51: return 223;
			case 52: return 69;
			case 53: return 65;
			case 54: return 11;
			case 55: return 78;
			case 56: return 163;
			case 57: return 155;
			case 58: return 24;
			case 59: return 198;
			case 60: return 1;
			case 61: return 80;
			case 62: return 50;
			case 63: return 196;
			case 64: return 118;
			case 65: return 182;
			case 66: return 88;
			case 67: return 32;
			case 68: return 149;
			case 69: return 41;
			case 70: return 77;
			case 71: return 84;
			case 72: return 252;
			case 73: return 187;
			case 74: return 49;
			case 75: return 13;
			case 76: return 94;
			case 77: return 168;
			case 78: return 134;
			case 79: return 81;
			case 80: return 150;
			case 81: return 2;
			case 82: return 255;
			case 83: return 209;
			case 84: return 92;
			case 85: return 138;
			case 86: return 129;
			case 87: return 7;
			case 88: return 48;
			case 89: return 172;
			case 90: return 22;
			case 91: return 188;
			case 92: return 3;
			case 93: return 121;
			case 94: return 33;
			case 95: return 15;
			case 96: return 93;
			case 97: return 58;
			case 98: return 132;
			case 99: return 148;
			case 100: return 101;
			case 101: return 10;
			case 102: return 40;
			case 103: return 36;
			case 104: return 76;
			case 105: return 228;
			case 106: return 213;
			case 107: return 151;
			case 108: return 102;
			case 109: return 74;
			case 110: return 28;
			case 111: return 217;
			case 112: return 251;
			case 113: return 47;
			case 114: return 124;
			case 115: return 192;
			case 116: return 135;
			case 117: return 25;
			case 118: return 141;
			case 119: return 232;
			case 120: return 107;
			case 121: return 253;
			case 122: return 57;
			case 123: return 131;
			case 124: return 185;
			case 125: return 125;
			case 126: return 111;
			case 127: return 34;
			case 128: return 90;
			case 129: return 254;
			case 130: return 195;
			case 131: return 220;
			case 132: return 79;
			case 133: return 62;
			case 134: return 68;
			case 135: return 143;
			case 136: return 164;
			case 137: return 200;
			case 138: return 45;
			case 139: return 234;
			case 140: return 44;
			case 141: return 176;
			case 142: return 123;
			case 143: return 193;
			case 144: return 133;
			case 145: return 109;
			case 146: return 211;
			case 147: return 180;
			case 148: return 96;
			case 149: return 117;
			case 150: return 166;
			case 151: return 212;
			case 152: return 247;
			case 153: return 241;
			case 154: return 146;
			case 155: return 89;
			case 156: return 105;
			case 157: return 26;
			case 158: return 250;
			case 159: return 215;
			case 160: return 21;
			case 161: return 152;
			case 162: return 165;
			case 163: return 12;
			case 164: return 177;
			case 165: return 227;
			case 166: return 243;
			case 167: return 106;
			case 168: return 61;
			case 169: return 67;
			case 170: return 231;
			case 171: return 201;
			case 172: return 95;
			case 173: return 204;
			case 174: return 240;
			case 175: return 30;
			case 176: return 158;
			case 177: return 23;
			case 178: return 197;
			case 179: return 39;
			case 180: return 230;
			case 181: return 29;
			case 182: return 174;
			case 183: return 207;
			case 184: return 113;
			case 185: return 130;
			case 186: return 170;
			case 187: return 66;
			case 188: return 52;
			case 189: return 53;
			case 190: return 6;
			case 191: return 249;
			case 192: return 31;
			case 193: return 144;
			case 194: return 46;
			case 195: return 159;
			case 196: return 43;
			case 197: return 161;
			case 198: return 108;
			case 199: return 70;
			case 200: return 35;
			case 201: return 183;
			case 202: return 210;
			case 203: return 191;
			case 204: return 186;
			case 205: return 27;
			case 206: return 156;
			case 207: return 236;
			case 208: return 226;
			case 209: return 239;
			case 210: return 169;
			case 211: return 140;
			case 212: return 202;
			case 213: return 238;
			case 214: return 112;
			case 215: return 103;
			case 216: return 153;
			case 217: return 229;
			case 218: return 115;
			case 219: return 99;
			case 220: return 178;
			case 221: return 184;
			case 222: return 167;
			case 223: return 18;
			case 224: return 175;
			case 225: return 219;
			case 226: return 59;
			case 227: return 136;
			case 228: return 19;
			case 229: return 222;
			case 230: return 225;
			case 231: return 38;
			case 232: return 224;
			case 233: return 37;
			case 234: return 244;
			case 235: return 190;
			case 236: return 98;
			case 237: return 55;
			case 238: return 205;
			case 239: return 173;
			case 240: return 139;
			case 241: return 56;
			case 242: return 20;
			case 243: return 85;
			case 244: return 194;
			case 245: return 17;
			case 246: return 16;
			case 247: return 237;
			case 248: return 128;
			case 249: return 60;
			case 250: return 181;
			case 251: return 82;
			case 252: return 216;
			case 253: return 8;
			case 254: return 189;
			default: return 83;
		}
	}
}
