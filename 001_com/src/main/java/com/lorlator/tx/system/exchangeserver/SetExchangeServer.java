/*
 * Validates a submitted Exchange server form and then stores a new entry, rebuilds or updates an
 * existing one, or shows a view with error messages. execute reads the request parameters,
 * collects validation messages in a list, and only when that list is empty builds an
 * ExchangeServerEntry of the OAuth or basic kind to match the submitted type. It then persists the
 * entry through ExchangeServerDao unless its URL collides with another entry, redirecting on
 * success. Every other outcome goes through showView, which passes the view key and the error list
 * to an ExchangeServerView. Parameter names, view keys and messages all come from decodeString,
 * which reads a table unpacked once in the static initializer and caches each decoded entry.
 */
package com.lorlator.tx.system.exchangeserver;

import com.lorlator.adapters.password.CustomPasswordAlgorithm;
import com.lorlator.appl.exchange.ExchangeAuthMode;
import com.lorlator.appl.exchange.ExchangeServerEntry;
import com.lorlator.appl.exchange.BasicExchangeServer;
import com.lorlator.appl.exchange.OAuthExchangeServer;
import com.lorlator.dao.exchange.ExchangeServerDao;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;

import java.util.ArrayList;
import java.util.List;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Has no instance fields, so all per-request data lives in locals of execute. The string tables
 * and guard are static and shared by every instance.
 */
public class SetExchangeServer implements Transaction {

	/**
	 * These are assigned in the static block only after the string table exists.
	 * ERROR_SERVER_NOT_FOUND resolves the same entry that execute adds when an edit targets an
	 * unknown server id.
	 */
	public static final String ERROR_SERVER_TYPE;
	public static final String ERROR_SERVER_NAME;
	public static final String ERROR_SERVER_ADDRESS;
	public static final String ERROR_SERVER_LABEL;
	public static final String ERROR_SERVER_NOT_FOUND;

	@Override
	public final void execute( TransactionContext context) {
		// A disabled Exchange configuration aborts with an exception before any parameter is read
		// or the database is touched.
		if (!context.getContextManager().getSystemManager().getExchangeConfig().isEnabled()) throw new IllegalStateException(decodeString(-29097, 10600));

		// An empty list after validation is the only condition that lets execute build and save an
		// entry.
		List<String> errors = new ArrayList<String>();

		// One DAO on the transaction's connection serves the duplicate checks, the lookups and the
		// final write.
		ExchangeServerDao dao = new ExchangeServerDao( context.getConnection());
		// The default view key stays in place unless the save step replaces it or redirects.
		String view = decodeString(-29102, 21767);
		String serverId = context.getStringParameter(decodeString(-29100, 22020));
		String serverUrl = context.getStringParameter(decodeString(-29118, 32704));
		String serverType = context.getStringParameter(decodeString(-29090, -1028));
		String adminEmail = context.getStringParameter(decodeString(-29107, 20054));
		String adminPw = context.getStringParameter(decodeString(-29084, -25790));
		String adminCpw = context.getStringParameter(decodeString(-29094, 27607));
		String exchangeVersion = context.getStringParameter(decodeString(-29104, 6306));
		// shared chooses a new entry under a fresh id and takes precedence over editMode when the
		// entry is chosen. editMode skips all field checks.
		boolean shared = context.getYnParameter(decodeString(-29110, 6165));
		boolean editMode = context.getYnParameter(decodeString(-29113, -28151));
		
		// Exact, case-sensitive match against the enum constant's name. Any other type value,
		// including null, is handled as a basic server.
		boolean oauth = ExchangeAuthMode.ExchangeOnline_OAuth2.name().equals(serverType);
		String clientId = context.getStringParameter(decodeString(-29083, -30314));
		String tenantId = context.getStringParameter(decodeString(-29101, -16804));
		String clientSecret = context.getStringParameter(decodeString(-29096, -6483));

		// In edit mode none of the field checks below run, and the only possible error is a
		// serverId that the DAO reports as missing.
		if (!editMode) {
			// The duplicate check wraps the submitted id and URL in a throwaway
			// BasicExchangeServer. Because isDuplicateServer skips the entry with the same id,
			// resubmitting an existing entry's own URL is not a duplicate.
			if (Validate.isBlank( serverUrl)) errors.add(decodeString(-29117, -31736));
			else if (isDuplicateServer(dao.listServers(null), BasicExchangeServer.builder().id(serverId).url(serverUrl).build()))
				errors.add(decodeString(-29093, -26956));

			// A blank address and a malformed one add the same message, so the user sees one entry
			// either way.
			if (Validate.isBlank( adminEmail)) errors.add(decodeString(-29119, 7003));
			else if (!Validate.isEmail( adminEmail)) errors.add(decodeString(-29119, 7003));

			// Non-OAuth types must equal an ExchangeVersion constant name apart from letter case.
			// OAuth skips that check because its name is not a version.
			if (Validate.isBlank( serverType)) errors.add(decodeString(-29106, -20770));
			else if (!oauth && !isValidExchangeVersion(serverType))	errors.add(decodeString(-29106, -20770));
			
			// For OAuth only the client id, tenant id and secret are required; the password and
			// version fields are not checked.
			if (oauth) {	
				if (Validate.isBlank( clientId)) errors.add(decodeString(-29111, -20377));
			
				if (Validate.isBlank( tenantId)) errors.add(decodeString(-29114, 23626));	
			
				if (Validate.isBlank( clientSecret)) errors.add(decodeString(-29108, 32218));			
			}
			else {
				// Blank takes precedence over mismatch, so one message at most is added for the
				// password pair.
				if (Validate.isBlank( adminPw) || Validate.isBlank( adminCpw)) {
					errors.add(decodeString(-29089, -5950));
				} else if (!adminPw.equals( adminCpw))
					errors.add(decodeString(-29099, -17138));
	
				// The version must contain a fixed substring after lowercasing, so the check is
				// not sensitive to case.
				if (Validate.isBlank( exchangeVersion)) errors.add(decodeString(-29120, 3965));
				else if (!exchangeVersion.toLowerCase().contains(decodeString(-29095, -8859))) errors.add(decodeString(-29116, 12864));
			}
		} else if (dao.isMissing( serverId)) errors.add(decodeString(-29082, -25175));

		// Any validation error skips the whole build-and-save block and goes straight to showView
		// with the default view.
		if (errors.isEmpty()) {
			// The entry is chosen three ways: shared builds a new one, a non-edit submission
			// reworks the stored one, and edit mode reloads the stored entry as it is without
			// applying the submitted fields.
			ExchangeServerEntry server = null;
			if (shared) {
				// New server entry under a freshly generated id
				if (oauth) {
					// The type, password and version are not set on an OAuth entry.
					server = OAuthExchangeServer.builder()
							.id( context.getIDManager().getIdGenerator().nextId()).url( serverUrl).email( adminEmail)
							.tenantId( tenantId).clientId( clientId).clientSecret( clientSecret).build();
				}
				else {
					// Only the encrypted form of the password is placed in the entry.
					server = BasicExchangeServer.builder()
							.id( context.getIDManager().getIdGenerator().nextId()).url( serverUrl).type( serverType).email( adminEmail)
							.password( CustomPasswordAlgorithm.encrypt( adminPw))
							.version( exchangeVersion).build();
				}
			} else if (!editMode) {
				// Retrieve existing server config info
				server = dao.getServer( serverId);
				// The entry is rebuilt only when the type changed and the old or new type is
				// OAuth. For example, stored OAuth and submitted basic rebuilds as basic, while
				// two different basic types fall to the in-place branch, where the cast stays
				// valid.
				if (!server.getType().equals( serverType) &&
						(server.getType().equals(ExchangeAuthMode.ExchangeOnline_OAuth2.name())
								|| oauth)) {
					// The auth mode changed, so the entry is rebuilt under the same id
					if (oauth) {
						ExchangeServerEntry formedServer = OAuthExchangeServer.builder()
								.id( server.getId()).url( serverUrl).email( adminEmail)
								.tenantId( tenantId).clientId( clientId).clientSecret( clientSecret).build();
	
						// The builder calls do not set the owner or sharing, so both are copied
						// from the stored entry to keep them across the rebuild.
						formedServer.setOwner( server.getOwner());
						formedServer.setSharing( server.getSharing());
						server = formedServer;						
					}
					else {
						ExchangeServerEntry formedServer = BasicExchangeServer.builder()
								.id( server.getId()).url( serverUrl).type( serverType).email( adminEmail)
								.password( CustomPasswordAlgorithm.encrypt( adminPw))
								.version( exchangeVersion).build();
	
						// Same copy as in the OAuth branch, so a switch from OAuth to basic keeps
						// the owner and sharing.
						formedServer.setOwner( server.getOwner());
						formedServer.setSharing( server.getSharing());
						server = formedServer;
					}
				} else {
					if (oauth) {
						// Here oauth implies the stored type equals the OAuth name, since a
						// differing type would have taken the rebuild branch. The cast relies on
						// entries with that type being OAuthExchangeServer instances.
						OAuthExchangeServer templateServer = (OAuthExchangeServer) server;
						templateServer.setTenantId( tenantId);
						templateServer.setClientSecret( clientSecret);
						templateServer.setClientId( clientId);
						server = templateServer;
					}
					else {
						BasicExchangeServer templateServer = (BasicExchangeServer) server;
						// The stored, already encrypted value is kept so that a zero entry can
						// leave it unchanged.
						String existingPw = templateServer.getPassword();
						// A password of 0 keeps the stored one
						if (NumberUtils.isNumber(adminPw)) {
							int pwNumber = Integer.parseInt(adminPw);
							if (pwNumber == 0) {
								templateServer.setPassword(existingPw);
							} else {
								templateServer.setPassword(CustomPasswordAlgorithm.encrypt(adminPw));
							}
						} else {
							templateServer.setPassword(CustomPasswordAlgorithm.encrypt(adminPw));
						}

						// Only basic entries carry a version, so the OAuth branch has no
						// counterpart to this line.
						templateServer.setVersion(exchangeVersion);
						server = templateServer;
					}
					// These run after both in-place branches, so an OAuth entry also gets its URL
					// and email here rather than in its own branch.
					server.setUrl(serverUrl);
					server.setType(serverType);
					server.setEmail(adminEmail);
				}
			} else server = dao.getServer( serverId);

			// A failure from the DAO is logged and turns into the error view. The errors list
			// stays empty, so the view gets no field messages.
			try {
				// Edit mode writes the reloaded entry back without the duplicate check. In other
				// modes that check reruns against the built entry, whose id differs from serverId
				// when shared is set.
				if (editMode) {
					dao.updateServer( server);
					view = decodeString(-29109, -5608);
				} else if (isDuplicateServer(dao.listServers(null), server)) {
					// This reuses the key of the duplicate validation message as the view, without
					// adding anything to the errors list.
					view = decodeString(-29093, -26956);
				} else {
					// Both calls record the current session user, but shared entries go through a
					// separate DAO method.
					if (shared) dao.addSharedServer( server, context.getUserSession().getUserId());
					else dao.saveServer( server, context.getUserSession().getUserId());

					// Returning here skips showView, so a successful save sets a redirect and no
					// view.
					context.setRedirectUrl( context.getTransactionUrl( decodeString(-29081, -19901)));
					return;
				}

			} catch (Exception e) {
				// Only the exception's toString goes to the log; the stack trace is not passed.
				AbstractLogger.getLogger().error(decodeString(-29098, -1295) + e.toString());
				view = decodeString(-29092, -17371);
			}

		}

		// Reached on validation errors, a duplicate, a finished edit-mode update or a caught
		// exception. The view key alone tells those apart.
		showView(context, view, errors);

	}

	/**
	 * The view receives this transaction along with the errors and context, so the view can call
	 * the public helpers below.
	 */
	void showView(TransactionContext context, String view, List<String> errors) {
		ExchangeServerView sv = new ExchangeServerView(this, errors, context, view);
		context.setView(sv);
	}

	/**
	 * A null target or null URL counts as a duplicate, which blocks the save. Matching lowercases
	 * both URLs and ignores the entry with the same id. For example, stored "HOST/EWS" with id "a"
	 * matches target "host/ews" with id "b", but not with id "a". Each listed entry needs a
	 * non-null URL and id, and a null target id matches no id, so any URL match then counts.
	 */
	public boolean isDuplicateServer(List<ExchangeServerEntry> servers, ExchangeServerEntry target) {
		if (target == null) return true;

		if (target.getUrl() == null) return true;

		for (ExchangeServerEntry s: servers) {
			if (s.getUrl().toLowerCase().equals( target.getUrl().toLowerCase()) &&
					!s.getId().equals(target.getId())) return true;
		}
		return false;
	}

	/**
	 * A linear scan over every ExchangeVersion constant. A null argument fails every
	 * equalsIgnoreCase comparison, so the method returns false.
	 */
	public boolean isValidExchangeVersion(String ver) {
		for (ExchangeVersion v : ExchangeVersion.values()) {
			if (v.name().equalsIgnoreCase( ver)) return true;
		}

		return false;
	}
	
	/**
	 * Static and shared by every instance. setGuard replaces the reference as given, and the
	 * static block sets it to null before unpacking.
	 */
	private static int[] guard;
	
	public static void setGuard(int[] value) {
		guard = value;
	}
	
	public static int[] getGuard() {
		return guard;
	}


	/**
	 * Both arrays have 36 slots indexed alike: encodedStrings holds the unpacked entries and
	 * stringCache fills lazily with their decoded text.
	 */
	private static final String[] encodedStrings;
	private static final String[] stringCache;

	// Unpacks the encoded string table and resolves the public constants
	static {
		// Each chunk of the packed text becomes one table slot. The first chunk's length is
		// preset, and each later length is the character right after the previous chunk.
		String[] decoded = new String[36];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0017';
		setGuard(null);
		// Starting pos at -1 and incrementing before each substring makes the first chunk start at
		// zero and skips each length character later.
		int pos = -1;
		int seed = 237;
		int pass = -1;
		pos++;
		String chunk = packed.substring(pos, pos + chunkLength);
		while (true) {
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by position, and each char is XORed with
				// seed ^ mask. For example, position 8 gives 8 % 7 = 1, mask 61, and with seed 237
				// the XOR value is 237 ^ 61 = 208.
				switch (index % 7) {
				case 0: mask = 107; break;
				case 1: mask = 61; break;
				case 2: mask = 185; break;
				case 3: mask = 144; break;
				case 4: mask = 44; break;
				case 5: mask = 177; break;
				default: mask = 134; break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			// Interning makes identical entries share one String instance.
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// A length character is read only while pos is inside the block. Past its end the
			// first pass switches blocks and the second pass stops the loop.
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
			} else if (pass == 0) {
				break;
			} else {
				// Continue with the second packed block
				packed = "";
				packedLength = "".length();
				// The second block uses its own first chunk length and seed, and setting pass to 0
				// makes its end terminate the loop.
				chunkLength = '\b';
				pos = -1;
				seed = 118;
				pass = 0;
			}
			pos++;
			chunk = packed.substring(pos, pos + chunkLength);
		}
		// Both arrays must be assigned before the constants below, because decodeString reads them
		// both.
		encodedStrings = decoded;
		stringCache = new String[36];
		ERROR_SERVER_LABEL = decodeString(-29115, 30449);
		ERROR_SERVER_NAME = decodeString(-29103, 10283);
		ERROR_SERVER_TYPE = decodeString(-29112, -15044);
		ERROR_SERVER_ADDRESS = decodeString(-29105, 13611);
		ERROR_SERVER_NOT_FOUND = decodeString(-29082, -25175);
	}

	private static String decodeString(int marker, int key) {
		// The low 16 bits of marker ^ 0xffff8e46 give the slot. For example, -29082 is 0xFFFF8E66,
		// and XOR with 0xFFFF8E46 gives 0x20, slot 32. The markers used here fall in -29120 to
		// -29081, which map to slots 0 to 35.
		int idx = (marker ^ 0xffff8e46) & 0xffff;
	    if (stringCache[idx] == null) {
	        char[] encoded = encodedStrings[idx].toCharArray();
	        int cipher;
	        // The low byte of the entry's first character selects one of 256 cipher values, so
	        // each entry chooses its own starting offset.
	        switch (encoded[0] & 0xff) {
	            case 0: cipher = 0x44; break;
	            case 1: cipher = 0x78; break;
	            case 2: cipher = 0xbd; break;
	            case 3: cipher = 0xa7; break;
	            case 4: cipher = 0xa6; break;
	            case 5: cipher = 0x5; break;
	            case 6: cipher = 0x99; break;
	            case 7: cipher = 0xd7; break;
	            case 8: cipher = 0xbc; break;
	            case 9: cipher = 0x39; break;
	            case 10: cipher = 0xdc; break;
	            case 11: cipher = 0x4b; break;
	            case 12: cipher = 0x88; break;
	            case 13: cipher = 0x75; break;
	            case 14: cipher = 0x37; break;
	            case 15: cipher = 0x15; break;
	            case 16: cipher = 0x50; break;
	            case 17: cipher = 0x70; break;
	            case 18: cipher = 0xe; break;
	            case 19: cipher = 0xb4; break;
	            case 20: cipher = 0x4e; break;
	            case 21: cipher = 0x3f; break;
	            case 22: cipher = 0x7e; break;
	            case 23: cipher = 0xc5; break;
	            case 24: cipher = 0x59; break;
	            case 25: cipher = 0x33; break;
	            case 26: cipher = 0x8c; break;
	            case 27: cipher = 0x1e; break;
	            case 28: cipher = 0x42; break;
	            case 29: cipher = 0x87; break;
	            case 30: cipher = 0x6f; break;
	            case 31: cipher = 0x58; break;
	            case 32: cipher = 0x60; break;
	            case 33: cipher = 0x49; break;
	            case 34: cipher = 0x14; break;
	            case 35: cipher = 0xcb; break;
	            case 36: cipher = 0x46; break;
	            case 37: cipher = 0x9b; break;
	            case 38: cipher = 0xfd; break;
	            case 39: cipher = 0x2b; break;
	            case 40: cipher = 0xd6; break;
	            case 41: cipher = 0x65; break;
	            case 42: cipher = 0x17; break;
	            case 43: cipher = 0x4; break;
	            case 44: cipher = 0xb0; break;
	            case 45: cipher = 0xea; break;
	            case 46: cipher = 0x10; break;
	            case 47: cipher = 0xf1; break;
	            case 48: cipher = 0x61; break;
	            case 49: cipher = 0xf4; break;
	            case 50: cipher = 0xec; break;
	            case 51: cipher = 0x9; break;
	            case 52: cipher = 0x3b; break;
	            case 53: cipher = 0xd3; break;
	            case 54: cipher = 0x3; break;
	            case 55: cipher = 0x1a; break;
	            case 56: cipher = 0x52; break;
	            case 57: cipher = 0x8a; break;
	            case 58: cipher = 0xd1; break;
	            case 59: cipher = 0xe5; break;
	            case 60: cipher = 0xe8; break;
	            case 61: cipher = 0xc8; break;
	            case 62: cipher = 0x34; break;
	            case 63: cipher = 0xff; break;
	            case 64: cipher = 0xb7; break;
	            case 65: cipher = 0x00; break;
	            case 66: cipher = 0xa5; break;
	            case 67: cipher = 0xf7; break;
	            case 68: cipher = 0x02; break;
	            case 69: cipher = 0xf8; break;
	            case 70: cipher = 0x27; break;
	            case 71: cipher = 0x4f; break;
	            case 72: cipher = 0xd9; break;
	            case 73: cipher = 0x6c; break;
	            case 74: cipher = 0xf3; break;
	            case 75: cipher = 0xfe; break;
	            case 76: cipher = 0x16; break;
	            case 77: cipher = 0xfc; break;
	            case 78: cipher = 0x45; break;
	            case 79: cipher = 0xb5; break;
	            case 80: cipher = 0xc9; break;
	            case 81: cipher = 0x9f; break;
	            case 82: cipher = 0xe6; break;
	            case 83: cipher = 0x1b; break;
	            case 84: cipher = 0xc7; break;
	            case 85: cipher = 0x01; break;
	            case 86: cipher = 0xb1; break;
	            case 87: cipher = 0x9c; break;
	            case 88: cipher = 0xaa; break;
	            case 89: cipher = 0x2a; break;
	            case 90: cipher = 0x30; break;
	            case 91: cipher = 0x43; break;
	            case 92: cipher = 0xa3; break;
	            case 93: cipher = 0xde; break;
	            case 94: cipher = 0xdd; break;
	            case 95: cipher = 0xda; break;
	            case 96: cipher = 0x54; break;
	            case 97: cipher = 0x8b; break;
	            case 98: cipher = 0x1f; break;
	            case 99: cipher = 0x8e; break;
	            case 100: cipher = 0x21; break;
	            case 101: cipher = 0xa; break;
	            case 102: cipher = 0xa4; break;
	            case 103: cipher = 0x93; break;
	            case 104: cipher = 0x13; break;
	            case 105: cipher = 0xa0; break;
	            case 106: cipher = 0x67; break;
	            case 107: cipher = 0x7d; break;
	            case 108: cipher = 0xf0; break;
	            case 109: cipher = 0x62; break;
	            case 110: cipher = 0xb8; break;
	            case 111: cipher = 0x9e; break;
	            case 112: cipher = 0x08; break;
	            case 113: cipher = 0xd4; break;
	            case 114: cipher = 0xbb; break;
	            case 115: cipher = 0x84; break;
	            case 116: cipher = 0x3d; break;
	            case 117: cipher = 0xad; break;
	            case 118: cipher = 0x38; break;
	            case 119: cipher = 0x19; break;
	            case 120: cipher = 0xce; break;
	            case 121: cipher = 0xbe; break;
	            case 122: cipher = 0xab; break;
	            case 123: cipher = 0x29; break;
	            case 124: cipher = 0x12; break;
	            case 125: cipher = 0xcd; break;
	            case 126: cipher = 0xd2; break;
	            case 127: cipher = 0x1c; break;
	            case 128: cipher = 0xca; break;
	            case 129: cipher = 0x5a; break;
	            case 130: cipher = 0x51; break;
	            case 131: cipher = 0xef; break;
	            case 132: cipher = 0xae; break;
	            case 133: cipher = 0x76; break;
	            case 134: cipher = 0x73; break;
	            case 135: cipher = 0x5c; break;
	            case 136: cipher = 0x72; break;
	            case 137: cipher = 0xe9; break;
	            case 138: cipher = 0xe0; break;
	            case 139: cipher = 0x79; break;
	            case 140: cipher = 0xe2; break;
	            case 141: cipher = 0x5b; break;
	            case 142: cipher = 0x25; break;
	            case 143: cipher = 0x64; break;
	            case 144: cipher = 0xe7; break;
	            case 145: cipher = 0x74; break;
	            case 146: cipher = 0xd8; break;
	            case 147: cipher = 0x96; break;
	            case 148: cipher = 0x8f; break;
	            case 149: cipher = 0xf; break;
	            case 150: cipher = 0x82; break;
	            case 151: cipher = 0xc4; break;
	            case 152: cipher = 0x2d; break;
	            case 153: cipher = 0x81; break;
	            case 154: cipher = 0x94; break;
	            case 155: cipher = 0xfa; break;
	            case 156: cipher = 0xc3; break;
	            case 157: cipher = 0xac; break;
	            case 158: cipher = 0x6a; break;
	            case 159: cipher = 0xdb; break;
	            case 160: cipher = 0xcc; break;
	            case 161: cipher = 0x2f; break;
	            case 162: cipher = 0x7b; break;
	            case 163: cipher = 0xb6; break;
	            case 164: cipher = 0xc1; break;
	            case 165: cipher = 0x95; break;
	            case 166: cipher = 0x97; break;
	            case 167: cipher = 0x41; break;
	            case 168: cipher = 0x2e; break;
	            case 169: cipher = 0xb3; break;
	            case 170: cipher = 0xd0; break;
	            case 171: cipher = 0xfb; break;
	            case 172: cipher = 0x47; break;
	            case 173: cipher = 0xba; break;
	            case 174: cipher = 0x3e; break;
	            case 175: cipher = 0x71; break;
	            case 176: cipher = 0xe4; break;
	            case 177: cipher = 0x53; break;
	            case 178: cipher = 0xa2; break;
	            case 179: cipher = 0x83; break;
	            case 180: cipher = 0x11; break;
	            case 181: cipher = 0xc6; break;
	            case 182: cipher = 0xb; break;
	            case 183: cipher = 0xe1; break;
	            case 184: cipher = 0xd; break;
	            case 185: cipher = 0x3c; break;
	            case 186: cipher = 0x28; break;
	            case 187: cipher = 0x40; break;
	            case 188: cipher = 0xf5; break;
	            case 189: cipher = 0x91; break;
	            case 190: cipher = 0x6d; break;
	            case 191: cipher = 0x5e; break;
	            case 192: cipher = 0x68; break;
	            case 193: cipher = 0xa8; break;
	            case 194: cipher = 0x92; break;
	            case 195: cipher = 0x6b; break;
	            case 196: cipher = 0xe3; break;
	            case 197: cipher = 0xbf; break;
	            case 198: cipher = 0x90; break;
	            case 199: cipher = 0x4d; break;
	            case 200: cipher = 0x69; break;
	            case 201: cipher = 0x2c; break;
	            case 202: cipher = 0x6; break;
	            case 203: cipher = 0x5f; break;
	            case 204: cipher = 0x24; break;
	            case 205: cipher = 0xb2; break;
	            case 206: cipher = 0x57; break;
	            case 207: cipher = 0x4a; break;
	            case 208: cipher = 0x1d; break;
	            case 209: cipher = 0xf2; break;
	            case 210: cipher = 0xc0; break;
	            case 211: cipher = 0x98; break;
	            case 212: cipher = 0x8d; break;
	            case 213: cipher = 0x23; break;
	            case 214: cipher = 0x7; break;
	            case 215: cipher = 0xc; break;
	            case 216: cipher = 0x35; break;
	            case 217: cipher = 0x3a; break;
	            case 218: cipher = 0x7c; break;
	            case 219: cipher = 0xa1; break;
	            case 220: cipher = 0x18; break;
	            case 221: cipher = 0xf9; break;
	            case 222: cipher = 0xcf; break;
	            case 223: cipher = 0xa9; break;
	            case 224: cipher = 0x89; break;
	            case 225: cipher = 0xc2; break;
	            case 226: cipher = 0x32; break;
	            case 227: cipher = 0x66; break;
	            case 228: cipher = 0xed; break;
	            case 229: cipher = 0x26; break;
	            case 230: cipher = 0x77; break;
	            case 231: cipher = 0x63; break;
	            case 232: cipher = 0xee; break;
	            case 233: cipher = 0xeb; break;
	            case 234: cipher = 0x36; break;
	            case 235: cipher = 0x31; break;
	            case 236: cipher = 0x55; break;
	            case 237: cipher = 0xdf; break;
	            case 238: cipher = 0xb9; break;
	            case 239: cipher = 0x6e; break;
	            case 240: cipher = 0x5d; break;
	            case 241: cipher = 0x85; break;
	            case 242: cipher = 0x4c; break;
	            case 243: cipher = 0xaf; break;
	            case 244: cipher = 0xf6; break;
	            case 245: cipher = 0x56; break;
	            case 246: cipher = 0xd5; break;
	            case 247: cipher = 0x86; break;
	            case 248: cipher = 0x20; break;
	            case 249: cipher = 0x7a; break;
	            case 250: cipher = 0x9a; break;
	            case 251: cipher = 0x7f; break;
	            case 252: cipher = 0x22; break;
	            case 253: cipher = 0x80; break;
	            case 254: cipher = 0x9d; break;
	            default: cipher = 0x48; break;
	        }
	        // Each key byte minus the cipher, wrapped into 0 to 255. For example, key 7003 is
	        // 0x1B5B, and with a cipher of 100 this gives k0 = 91 - 100 + 256 = 247 and k1 = 27 -
	        // 100 + 256 = 183.
	        int k0 = (key & 0xff) - cipher;
	        if (k0 < 0) k0 += 256;
	        int k1 = ((key & 0xffff) >>> 8) - cipher;
	        if (k1 < 0) k1 += 256;
	        // Even positions use k0 and odd positions k1. After each XOR the key is rotated right
	        // by three within eight bits and mixed with the decoded char, so each char depends on
	        // the chars before it of the same parity. For example, k0 = 1 rotates to 32 before the
	        // mix.
	        for (int i = 0; i < encoded.length; ++i) {
	            if ((i % 2) == 0) {
	                encoded[i] ^= k0;
	                k0 = ((k0 >>> 3) | (k0 << 5)) ^ encoded[i];
	                k0 &= 0xff;
	            } else {
	                encoded[i] ^= k1;
	                k1 = ((k1 >>> 3) | (k1 << 5)) ^ encoded[i];
	                k1 &= 0xff;
	            }
	        }
	        // The cache is indexed by marker alone, so the key from the first call for a slot
	        // fixes the text that later calls for that slot return.
	        stringCache[idx] = new String(encoded).intern();
	    }
	    // Every later call with the same marker returns the cached string without decoding it
	    // again.
	    return stringCache[idx];
	}

}
