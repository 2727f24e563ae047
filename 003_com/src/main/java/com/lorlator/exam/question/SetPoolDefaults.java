/*
 * Handles a request that edits an existing question pool: it checks that the user holds level 2
 * permission on the pool, reads the submitted settings, entry pairs and recipients, and validates
 * them. If every check passes, it saves the pool, its members and its entries. `execute` drives
 * the whole flow and calls the private helpers to parse input, report catalog items the user may
 * not reach, and grant template permissions. Either way it answers with JSON, which is either an
 * error message or a redirect URL that carries a numeric status code. Parameter names and fixed
 * text come from `decodeString`, which reads lazily filled static tables that the static
 * initializer builds first.
 */
package com.lorlator.exam.question;

import com.google.common.base.Function;
import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.attributes.PolicyEntry;
import com.lorlator.appl.attributes.PoolNodeDao;
import com.lorlator.appl.attributes.RotationPolicy;
import com.lorlator.appl.attributes.PoolMember;
import com.lorlator.appl.attributes.QuestionPoolHelper;
import com.lorlator.tx.question.EditQuestionPool;
import com.lorlator.appl.ControlFlags;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.quiz.ItemStore;
import com.lorlator.appl.cache.PoolCache;
import com.lorlator.appl.catalog.access.CatalogAccessChecker;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.Sequence;
import com.lorlator.core.PoolRegistry;
import com.lorlator.core.notify.RangeBounds;
import com.lorlator.schedule.Frequency;
import com.lorlator.custom.huthwaite.HuthwaiteCode;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.pool.existence.PoolExistenceDao;
import com.lorlator.format.Formatter;
import com.lorlator.json.Attribute2;
import com.lorlator.json.JsonValue;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.Transaction;
import com.lorlator.tx.test.manage.ParticipantRow;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class SetPoolDefaults implements Transaction {
	/**
	 * Set once in the static initializer from table slots 3 and 7, after both tables exist.
	 */
	public static final String DEFAULT_ACTION_PARAM;
	public static final String DEFAULT_TARGET_PARAM;
	/**
	 * Length limits checked in `execute`: the label may have at most 50 characters and the title
	 * at most 150; a value exactly at the limit passes.
	 */
	static final int MAX_PREFIX_LENGTH = 50, MAX_NAME_LENGTH = 150;
	/** {@inheritDoc} */
	@Override
	public void execute(TransactionContext iC) throws SQLException {
		// Every failure is rethrown unchanged through `sneakyThrow`, so checked exceptions leave
		// this method without wrapping. The slot read by the first `decodeString` call is 27646
		// XOR 0x6BF7, which is 9.
		try {
			// get all parameters
			int poolId = iC.getIntParameter(decodeString(27646, -30576));
			// The permission check runs before any other parameter is read, so a denied user gets
			// `PermissionDeniedException` and nothing is loaded or written.
			if (!iC.getUserSession().getPermissionResolver().hasPermission(
					iC.getConnection(),
					PermissionChecker.keyFor(
							ObjectType.QUESTION_POOL, poolId),
					ObjectType.QUESTION_POOL,
					2)) {
				throw new PermissionDeniedException(
						iC.getUserSession().getUserId(),
						ObjectType.QUESTION_POOL.getCode(),
						Integer.toString(poolId));
			}
			// `pool` is a 1-based position: it indexes `loads[pool - 1]` below, and the value 1
			// alone unlocks the enabled flag and the registry reload.
			int pool = iC.getIntParameter(decodeString(27630, -23889));
			String title = iC.getStringParameter(decodeString(27633, -8866));
			String label = StringUtils.defaultIfBlank(iC
					.getStringParameter(decodeString(27623, 28185)), "");
			float scaleX = iC.getFloatParameter( decodeString(27641, -14368), 1.0f);
			float scaleY = iC.getFloatParameter( decodeString(27620, -25917), 0);
			// Defaults used when the parameter is absent: 1.0 and 0 for the two floats, and 999999
			// for the maximum count.
			int val = iC.getIntParameter( decodeString(27621, -10988), 999999);
			boolean enabled = iC
					.getYnParameter(decodeString(27619, -24706));
			String originalTitle = iC
					.getStringParameter(decodeString(27631, 16132));
			Set<String> template = parseRecipients(iC);
			String period = iC.getStringParameter(decodeString(27638, -23741),
					Frequency.DAILY.getValue());
			Connection iC2 = iC.getConnection();
			RotationPolicy p;
			PoolCache policyCache = iC.getContextManager().getPoolCache();
			// When no pool cache is configured, the pool is read straight from the DAO; otherwise
			// the cache supplies it using the same connection.
			if (policyCache == null) {
				p = PoolNodeDao.loadPool(iC.getConnection(),
						poolId);
			} else {
				p = policyCache.getPool(iC2,
						poolId);
			}
			// Maps each submitted pair to the entry code it already has in this pool. Pairs with
			// no stored code go to `lines`, and only those are checked for catalog access later.
			Map<Pair<String, String>, String> lineReader = Maps
					.newHashMap();
			List<Pair<String, String>> entryPairs = parsePairs(iC);
			List<Pair<String, String>> lines = Lists.newArrayList();
			for (Pair<String, String> lengthStr : entryPairs) {
				String total = lengthStr.first;
				String p1_result = PoolNodeDao.findEntryCode(iC2,
						poolId, lengthStr.second, total);
				if (p1_result == null) {
					lines.add(lengthStr);
				} else {
					lineReader.put(lengthStr, p1_result);
				}
			}
			Sequence seq = iC.getContextManager().getSequenceManager()
					.getCodeSequence();
			List<PolicyEntry> p1 = Lists.newArrayList();
			// Builds the new entry list in submitted order. A pair keeps its stored code, and a
			// pair without one takes the next value from the code sequence, so a re-submitted pair
			// keeps the same code.
			for (Pair<String, String> lengthStr : entryPairs) {
				String code;
				if (lineReader.containsKey(lengthStr)) {
					code = lineReader.get(lengthStr);
				} else {
					code = seq.formatValue();
				}
				p1.add(new PolicyEntry(code,
						poolId, lengthStr.second, lengthStr.first));
			}
			// `removeAll` works on a copy of the pool's entries and uses `PolicyEntry` equality.
			// What remains are the entries the new list drops, and their codes are collected in
			// `keys`.
			final List<PolicyEntry> existingEntries = Lists.newArrayList(p.getEntries());
			final Set<String> keys = Sets.newHashSet();
			boolean assignedItems = false;
			// `removeAll` returns false when the new list is empty because nothing matches, so the
			// second test catches the case where every existing entry is cleared. A dropped entry
			// whose code still has assignments sets `assignedItems`.
			if (existingEntries.removeAll(p1)
					|| p1.size() == 0 && existingEntries.size() > 0) {
				for (PolicyEntry pe : existingEntries) {
					keys.add(pe.getCode());
					if (ItemStore.countAssignments(iC2,
							pe.getCode()) > 0) {
						assignedItems = true;
					}
				}
			}
			// A non-null message means some newly added pair names a catalog item the user cannot
			// reach. The error JSON is returned before any save, so the pool stays untouched.
			JsonValue aiMessage = buildInvalidItemsMessage(iC, lines);
			if (aiMessage != null) {
				Attribute2 errorAttr = new Attribute2(decodeString(27642, 17776),
						aiMessage);
				iC.setContent(JsonValue.object(ControlFlags.ERROR_FLAG, errorAttr)
						.asReader());
				return;
			}
			int[] loads = QuestionPoolHelper.loadParametersDefault(iC);
			// For example, `pool` = 1 reads `loads[0]` as the parent used for the duplicate-name
			// lookup.
			int parentId = loads[pool - 1];
			boolean nameTaxen = false;
			// The name is only checked for a duplicate when the title actually changes, ignoring
			// case, so re-saving under the same name is never reported as taken.
			if (!originalTitle.equalsIgnoreCase(title)
					&& EditQuestionPool.isNameTaken(
							iC.getConnection(), title, parentId)) {
				nameTaxen = true;
			}
			// check permission
			boolean recipientsPermitted = iC.getContextManager()
					.getPermittedObjectPool(iC.getUserSession().getUserId(),
							iC.getConnection())
					.getPermittedIds(ObjectType.VISIBLE_USER).containsAll(template);
			// Both limits are inclusive, so a title of exactly 150 characters passes.
			boolean titleFits = title.length() <= MAX_NAME_LENGTH;
			boolean prefix = label.length() <= MAX_PREFIX_LENGTH;
			Scope botStatus;
			// Checks are ranked: an entry that is still assigned beats every other failure, then
			// come recipients, title length and prefix length, then blank, duplicate and invalid
			// values. Only `EDIT_QUESTION_POOL_SUCCESSFUL` leads to the save block, and it is also
			// the only branch that sets the pool name.
			if (assignedItems) {
				botStatus = Scope.EDIT_QUESTION_POOL_FAILED_POLICY_ENABLED;
			} else if (iC.getContextManager().getSystemSettings()
					.getAssessmentSettings().isHuthwaiteCodeEnabled()) {
				// With this setting on, blankness is judged on the code parsed from the title
				// rather than on the raw title.
				HuthwaiteCode code = HuthwaiteCode.parse(title);
				if (!recipientsPermitted) {
					botStatus = Scope.EDIT_QUESTION_POOL_FAILED_INVALID_RECIPIENT;
				} else if (!titleFits) {
					botStatus = Scope.QUESTION_POOL_FAILED_NAME_TOO_LONG;
				} else if (!prefix) {
					botStatus = Scope.EDIT_QUESTION_POOL_FAILED_PREFIX_TOO_LONG;
				} else if (!Validate.isBlank(code.getValue()) && !nameTaxen) {
					p.setName(title);
					botStatus = Scope.EDIT_QUESTION_POOL_SUCCESSFUL;
				} else if (Validate.isBlank(code.getValue())) {
					botStatus = Scope.EDIT_QUESTION_POOL_FAILED_BLANK_CODE;
				} else if (nameTaxen) {
					botStatus = Scope.ADD_QUESTION_POOL_FAILED_DUPLICATE_CODE;
				} else {
					botStatus = Scope.EDIT_QUESTION_POOL_FAILED_INVALID_CHAR;
				}
			} else {
				if (!recipientsPermitted) {
					botStatus = Scope.EDIT_QUESTION_POOL_FAILED_INVALID_RECIPIENT;
				} else if (!titleFits) {
					botStatus = Scope.QUESTION_POOL_FAILED_NAME_TOO_LONG;
				} else if (!prefix) {
					botStatus = Scope.EDIT_QUESTION_POOL_FAILED_PREFIX_TOO_LONG;
				} else if (!Validate.isBlank(title)
						&& !title.contains("") && !nameTaxen) {
					p.setName(title);
					botStatus = Scope.EDIT_QUESTION_POOL_SUCCESSFUL;
				} else if (Validate.isBlank(title)) {
					botStatus = Scope.EDIT_QUESTION_POOL_FAILED_BLANK_CODE;
				} else if (nameTaxen) {
					botStatus = Scope.ADD_QUESTION_POOL_FAILED_DUPLICATE_CODE;
				} else {
					botStatus = Scope.EDIT_QUESTION_POOL_FAILED_INVALID_CHAR;
				}
			}
			String statusValue;
			// The status sent back is the enum's ordinal, so reordering `Scope` constants changes
			// the number the client receives. `UNKNOWN` sends no status at all.
			if (botStatus != Scope.UNKNOWN) {
				statusValue = decodeString(27644, -14503) + ""
						+ botStatus.ordinal();
			} else {
				statusValue = "";
			}
			// All field updates below stay on the in-memory pool until `ps.save` writes it, so a
			// failure before that point writes nothing from this block except the members.
			if (botStatus == Scope.EDIT_QUESTION_POOL_SUCCESSFUL) {
				p.setLabel(label);
				p.setScaleX(scaleY);
				p.setMaxCount(val);
				p.setScaleY(scaleX);
				p.setPeriod(Frequency.fromValue(period));
				// The enabled flag is applied only for position 1 and only when the question pool
				// feature is on; otherwise the stored value is kept.
				if (pool == 1
						&& iC.getContextManager()
								.getFeatures()
								.getQuestionPoolFeature().isEnabled()) {
					p.setEnabled(enabled);
				}
				p.setEntries(p1);
				// One member is built for each distinct recipient id; an empty recipient set saves
				// an empty member list.
				List<PoolMember> template1 = Lists.newArrayList();
				for (String code : template) {
					PoolMember member = new PoolMember();
					member.setPoolId(poolId);
					member.setRecipientId(code);
					template1.add(member);
				}
				PoolNodeDao.saveMembers(iC2, iC.getContextManager()
						.getSequenceManager(), poolId, template1);
				// Item rows are loaded before the pool is saved, so the filter below works on the
				// state that existed before this edit.
				Iterable<Integer> ids = PoolNodeDao.getItemIds(iC2,
						poolId);
				List<ParticipantRow> existingItemIds = ItemStore.loadItemIds(
						iC2, ids);
				try {
					PoolNodeDao ps = new PoolNodeDao(iC2);
					ps.save(policyCache, p);
					// `ExcludeKeyPredicate` is given the codes of the dropped entries, and the
					// rows it keeps are the ones deleted.
					Iterable<ParticipantRow> tomorrowsItems = Iterables.filter(
							existingItemIds, new ExcludeKeyPredicate(this, keys));

					ItemStore.deleteItems( iC2,
							Lists.newArrayList(tomorrowsItems));
					if (iC.getContextManager()
							.getSystemSettings()
							.getAssessmentSettings().isPermissionTemplateEnabled()) {
						grantPoolPermissions(iC, iC2, p.getId());
					}
				} catch (SQLException e2) {
					throw wrapException(e2);
				}
				// Only a change at position 1 clears and reloads the shared `PoolRegistry`, and it
				// runs after the save so the reload reads the new data.
				if (pool == 1) {
					// reset and reload the cached pool registry
					PoolRegistry.clear();
					PoolRegistry.reload(iC
							.getConnection());
				}
			}
			StringBuilder sb = new StringBuilder();
			// Stops at index 15 or at the first -1, whichever comes first, so `loads` must hold at
			// least 16 values unless a -1 appears earlier. Index 0 is never appended.
			for (int i = 1; i <= 15 && loads[i] != -1; i++) {
				sb.append(("" + QuestionPoolHelper.parameterNames()[i] + "" + loads[i]));
			}
			// The redirect is built on every path that gets this far, including validation
			// failures, and `statusValue` is appended last.
			String redirectTarget = iC.getBaseUrl()
					+ decodeString(27635, -24281)
					+ "" + EditQuestionPool.TRANSACTION_NAME
					+ decodeString(27616, 3306) + pool
					+ sb.toString() + statusValue;
			iC.setContent(JsonValue
					.object(ControlFlags.SUCCESS_FLAG, new Attribute2(decodeString(27618, 16573),
							JsonValue.string(redirectTarget))).asReader());
		} catch (Throwable t) {
			// The inferred type argument is unchecked, so the original throwable propagates as-is.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Each line is split into fields, and only lines with exactly two fields become pairs (first
	 * field, second field). Other lines are dropped without an error, so malformed input just
	 * yields fewer entries.
	 */
	private List<Pair<String, String>> parsePairs(TransactionContext iC) {
		List<Pair<String, String>> list = Lists
				.newArrayList();
		String lineReader = iC
				.getStringParameter(decodeString(27617, -28194));
		Iterable<String> itNewline = Splitter.on("").splitToList(lineReader);
		for (String line : itNewline) {
			String[] lineSplit = StringUtils.split(line, "");
			if (lineSplit.length == 2) {
				String code = lineSplit[0];
				String id = lineSplit[1];
				list.add(new Pair<String, String>(code,
						id));
			}
		}
		return list;
	}

	/**
	 * Returns null when every pair passes `CatalogAccessChecker`; otherwise it returns one JSON
	 * string that lists each rejected item, with a bundle text in front.
	 */
	private JsonValue buildInvalidItemsMessage(
			TransactionContext iC, List<Pair<String, String>> linePairs) {
		ResourceBundle rb = iC.getBundle();
		PermittedObjectPool permittedObjectPool = iC.getContextManager()
				.getPermittedObjectPool(iC.assignmentId()
						.get(), iC.getConnection());
		List<RangeBounds> itemList = Lists
				.newArrayList();
		for (Pair<String, String> pair : linePairs) {
			String code = pair.first;
			String lineReader2 = pair.second;
			// Here the pair's second value is treated as the enrollment id and the first as the
			// item key within that enrollment's items.
			if (!CatalogAccessChecker
					.isPermitted(permittedObjectPool, lineReader2, code)) {
				Enrollment enrollment = iC.getContextManager().getPoolCache()
						.getEnrollment(iC.getConnection(), lineReader2);
				CourseItem courseItem = enrollment.getItems().get(code);
				RangeBounds item = new RangeBounds(lineReader2,
						code, courseItem.getTitle(), enrollment.getTitle(),
						courseItem.getId(), enrollment.getDueDate(),
						enrollment.getMaximumDate());
				itemList.add(item);
			}
		}
		// Each rejected item is formatted through the context's title-and-id format wrapped in
		// `RangeLabelFunction`, and the results are joined with a fixed separator in input order.
		if (!Validate.isEmpty(itemList)) {
			Formatter itemFormatter = item -> iC
					.getTitleAndIdFormat().format(new TitleAndId(item.label, item.value));
			Function<RangeBounds, String> itemFunction = new RangeLabelFunction(
					this, itemFormatter);
			FluentIterable<RangeBounds> iterator = FluentIterable.from(itemList);
			Iterable<String> transformedStrings = iterator.transform(itemFunction);
			String lineReader = StringUtils.join(transformedStrings,
					decodeString(27640, -25444));
			lineReader = rb.getString(decodeString(27629, -15476))
					+ decodeString(27639, -9925) + lineReader;
			return JsonValue.string(lineReader);
		}
		return null;
	}

	/**
	 * Never returns null: a blank parameter gives an empty set. An empty set makes the
	 * `containsAll` permission test in `execute` pass, and duplicate ids collapse into one.
	 */
	private Set<String> parseRecipients(TransactionContext iC) {
		String p1_result = iC
				.getStringParameter(decodeString(27647, -23106));
		Set<String> template = null;
		if (Validate.isBlank(p1_result)) {
			template = new HashSet<String>();
		} else {
			String[] tokens = StringUtils.removeStart(p1_result, "").split("");
			template = new HashSet<String>(Arrays.asList(tokens));
		}
		return template;
	}

	/**
	 * Runs only when permission templates are enabled, and only after the pool has been saved. It
	 * applies the submitted template's flags either to the pool alone or to the ids
	 * `getChildPoolIds` returns.
	 */
	private void grantPoolPermissions(
			TransactionContext iC, Connection iC2, int poolId) {
		try {
			String code = iC
					.getStringParameter(decodeString(27643, 15855));
			boolean view = iC
					.getBooleanParameter(decodeString(27622, 5261));
			boolean update = iC
					.getBooleanParameter(decodeString(27645, 27275));
			boolean granted = iC
					.getBooleanParameter(decodeString(27634, -27835));
			boolean applyToChildren = iC
					.getBooleanParameter(decodeString(27637, -21332));
			try {
				// A template code that does not exist ends the method quietly with no grants and
				// no error.
				if (!new PoolExistenceDao(iC2)
						.exists(code)) {
					return;
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
			// grant the view permission of the pool to the target users.
			PermissionDao iC3 = new PermissionDao(
					iC2);
			List<Integer> ids = Lists.newArrayList();
			try {
				// With `applyToChildren` set, only the ids the DAO returns are granted, and the
				// saved pool is not added separately.
				if (applyToChildren) {
					ids.addAll(PoolNodeDao.getChildPoolIds(
							iC2, poolId));
				} else {
					ids.add(poolId);
				}
			} catch (Exception e1) {
				throw wrapException(e1);
			}
			// Failures for a single id are caught at the end of its loop body and printed, so one
			// bad id does not stop the grants for the rest.
			for (Integer id : ids) {
				String intId;
				try {
					intId = PermissionChecker.buildKey(
							ObjectType.QUESTION_POOL.getCode(), id);
					// Set the view QUESTION_POOL tree node permission.
					try {
						if (granted) {
							iC3.grantTreeNodePermission(
									ObjectType.QUESTION_POOL,
									Lists.newArrayList(intId));
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
					// Set explicit targets of pools permission of VIEW
					try {
						// Level 1 is granted for view and level 2 for update; level 2 is the same
						// level `execute` requires before any edit.
						if (view) {
							iC3.grantPermission(
									code,
									intId,
									ObjectType.PERMISSION_TEMPLATE_SETUP,
									ObjectType.QUESTION_POOL,
									1);
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
					try {
						// Set explicit targets of pools permission of EDIT
						if (update) {
							iC3.grantPermission(
									code,
									intId,
									ObjectType.PERMISSION_TEMPLATE_SETUP,
									ObjectType.QUESTION_POOL,
									2);
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns its argument unchanged, so `throw wrapException(e)` rethrows the original exception.
	 */
	private static Exception wrapException(
			Exception e) {
		return e;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Callers write `throw sneakyThrow(t)` so the compiler sees the statement end; the method
		// itself always throws and never returns.
		throw (T) thrown;
	}

	/**
	 * Masked strings filled by the static initializer, indexed by the slot `decodeString`
	 * computes.
	 */
	static private final String[] encodedStrings;

	/**
	 * Lazy cache parallel to `encodedStrings`; a null slot means that string has not been
	 * converted yet.
	 */
	static private final String[] decodedStrings;

	static {
		// Splits packed text into chunks, unmasks each chunk and interns it into the next of 27
		// slots. Each chunk's length is read from the character that follows it.
		String[] strings = new String[27];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		// The first chunk's length is fixed here; every later length comes from the packed text
		// itself.
		int chunkLength = 2;
		int index = -1;
		int key = 41;
		boolean lastBlock = false;
		while (true) {
			index++;
			char[] chars = packed.substring(index, index + chunkLength).toCharArray();
			// unmask each chunk with the key of its block
			int pos = 0;
			// Each character is XORed with the block key combined with one of seven constants
			// chosen by position modulo 7, so position 7 uses the same constant as position 0.
			do {
				int r = pos % 7;
				chars[pos] = (char) (chars[pos] ^ (key ^ (
						r == 0 ? 0x92 :
							r == 1 ? 0x54 :
								r == 2 ? 0x89 :
									r == 3 ? 0x20 :
										r == 4 ? 0x80 :
											r == 5 ? 0x65 : 0x11
						)));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			// Once a block is used up, the loop switches once to the second block with key 140 and
			// first chunk length 10, and ends after that block.
			if ((index += chunkLength) < packedLength) {
				chunkLength = packed.charAt(index);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = ""
					.length();
			chunkLength = '\n';
			index = -1;
			key = 140;
			lastBlock = true;
		}
		// Both tables must be assigned before the `decodeString` calls below, because those calls
		// read them.
		encodedStrings = strings;
		decodedStrings = new String[27];
		DEFAULT_ACTION_PARAM = decodeString(27636, -20878);
		DEFAULT_TARGET_PARAM = decodeString(27632, -242);
	}

	/**
	 * Reverses the masking of one stored string. The low 16 bits of `p` supply two starting keys,
	 * and each decoded character feeds the key for the next character at the same parity, so
	 * characters must be processed left to right.
	 */
	static private String convert(String iC, int p) {
		char[] iC2 = iC.toCharArray();
		int iVal3;
		// The low byte of the still-masked first character selects the offset subtracted from both
		// keys below.
		switch (iC2[0] & 0xff) {
		case 0:
			iVal3 = 91;
			break;
		case 1:
			iVal3 = 173;
			break;
		case 2:
			iVal3 = 157;
			break;
		case 3:
			iVal3 = 212;
			break;
		case 4:
			iVal3 = 55;
			break;
		case 5:
			iVal3 = 31;
			break;
		case 6:
			iVal3 = 144;
			break;
		case 7:
			iVal3 = 99;
			break;
		case 8:
			iVal3 = 60;
			break;
		case 9:
			iVal3 = 118;
			break;
		case 10:
			iVal3 = 52;
			break;
		case 11:
			iVal3 = 181;
			break;
		case 12:
			iVal3 = 209;
			break;
		case 13:
			iVal3 = 32;
			break;
		case 14:
			iVal3 = 231;
			break;
		case 15:
			iVal3 = 158;
			break;
		case 16:
			iVal3 = 184;
			break;
		case 17:
			iVal3 = 16;
			break;
		case 18:
			iVal3 = 72;
			break;
		case 19:
			iVal3 = 228;
			break;
		case 20:
			iVal3 = 34;
			break;
		case 21:
			iVal3 = 179;
			break;
		case 22:
			iVal3 = 186;
			break;
		case 23:
			iVal3 = 73;
			break;
		case 24:
			iVal3 = 168;
			break;
		case 25:
			iVal3 = 146;
			break;
		case 26:
			iVal3 = 239;
			break;
		case 27:
			iVal3 = 42;
			break;
		case 28:
			iVal3 = 125;
			break;
		case 29:
			iVal3 = 95;
			break;
		case 30:
			iVal3 = 185;
			break;
		case 31:
			iVal3 = 236;
			break;
		case 32:
			iVal3 = 64;
			break;
		case 33:
			iVal3 = 98;
			break;
		case 34:
			iVal3 = 15;
			break;
		case 35:
			iVal3 = 153;
			break;
		case 36:
			iVal3 = 109;
			break;
		case 37:
			iVal3 = 169;
			break;
		case 38:
			iVal3 = 208;
			break;
		case 39:
			iVal3 = 243;
			break;
		case 40:
			iVal3 = 50;
			break;
		case 41:
			iVal3 = 203;
			break;
		case 42:
			iVal3 = 252;
			break;
		case 43:
			iVal3 = 225;
			break;
		case 44:
			iVal3 = 122;
			break;
		case 45:
			iVal3 = 136;
			break;
		case 46:
			iVal3 = 165;
			break;
		case 47:
			iVal3 = 41;
			break;
		case 48:
			iVal3 = 234;
			break;
		case 49:
			iVal3 = 40;
			break;
		case 50:
			iVal3 = 120;
			break;
		case 51:
			iVal3 = 61;
			break;
		case 52:
			iVal3 = 83;
			break;
		case 53:
			iVal3 = 229;
			break;
		case 54:
			iVal3 = 221;
			break;
		case 55:
			iVal3 = 102;
			break;
		case 56:
			iVal3 = 11;
			break;
		case 57:
			iVal3 = 124;
			break;
		case 58:
			iVal3 = 183;
			break;
		case 59:
			iVal3 = 176;
			break;
		case 60:
			iVal3 = 180;
			break;
		case 61:
			iVal3 = 80;
			break;
		case 62:
			iVal3 = 150;
			break;
		case 63:
			iVal3 = 237;
			break;
		case 64:
			iVal3 = 88;
			break;
		case 65:
			iVal3 = 116;
			break;
		case 66:
			iVal3 = 189;
			break;
		case 67:
			iVal3 = 145;
			break;
		case 68:
			iVal3 = 205;
			break;
		case 69:
			iVal3 = 218;
			break;
		case 70:
			iVal3 = 224;
			break;
		case 71:
			iVal3 = 62;
			break;
		case 72:
			iVal3 = 103;
			break;
		case 73:
			iVal3 = 147;
			break;
		case 74:
			iVal3 = 156;
			break;
		case 75:
			iVal3 = 175;
			break;
		case 76:
			iVal3 = 71;
			break;
		case 77:
			iVal3 = 200;
			break;
		case 78:
			iVal3 = 154;
			break;
		case 79:
			iVal3 = 30;
			break;
		case 80:
			iVal3 = 58;
			break;
		case 81:
			iVal3 = 2;
			break;
		case 82:
			iVal3 = 197;
			break;
		case 83:
			iVal3 = 138;
			break;
		case 84:
			iVal3 = 115;
			break;
		case 85:
			iVal3 = 104;
			break;
		case 86:
			iVal3 = 191;
			break;
		case 87:
			iVal3 = 211;
			break;
		case 88:
			iVal3 = 192;
			break;
		case 89:
			iVal3 = 97;
			break;
		case 90:
			iVal3 = 149;
			break;
		case 91:
			iVal3 = 140;
			break;
		case 92:
			iVal3 = 100;
			break;
		case 93:
			iVal3 = 253;
			break;
		case 94:
			iVal3 = 170;
			break;
		case 95:
			iVal3 = 129;
			break;
		case 96:
			iVal3 = 94;
			break;
		case 97:
			iVal3 = 127;
			break;
		case 98:
			iVal3 = 63;
			break;
		case 99:
			iVal3 = 27;
			break;
		case 100:
			iVal3 = 76;
			break;
		case 101:
			iVal3 = 152;
			break;
		case 102:
			iVal3 = 137;
			break;
		case 103:
			iVal3 = 89;
			break;
		case 104:
			iVal3 = 131;
			break;
		case 105:
			iVal3 = 92;
			break;
		case 106:
			iVal3 = 7;
			break;
		case 107:
			iVal3 = 134;
			break;
		case 108:
			iVal3 = 43;
			break;
		case 109:
			iVal3 = 4;
			break;
		case 110:
			iVal3 = 227;
			break;
		case 111:
			iVal3 = 128;
			break;
		case 112:
			iVal3 = 111;
			break;
		case 113:
			iVal3 = 68;
			break;
		case 114:
			iVal3 = 13;
			break;
		case 115:
			iVal3 = 3;
			break;
		case 116:
			iVal3 = 242;
			break;
		case 117:
			iVal3 = 44;
			break;
		case 118:
			iVal3 = 201;
			break;
		case 119:
			iVal3 = 1;
			break;
		case 120:
			iVal3 = 110;
			break;
		case 121:
			iVal3 = 35;
			break;
		case 122:
			iVal3 = 17;
			break;
		case 123:
			iVal3 = 142;
			break;
		case 124:
			iVal3 = 25;
			break;
		case 125:
			iVal3 = 254;
			break;
		case 126:
			iVal3 = 126;
			break;
		case 127:
			iVal3 = 194;
			break;
		case 128:
			iVal3 = 178;
			break;
		case 129:
			iVal3 = 24;
			break;
		case 130:
			iVal3 = 130;
			break;
		case 131:
			iVal3 = 33;
			break;
		case 132:
			iVal3 = 188;
			break;
		case 133:
			iVal3 = 182;
			break;
		case 134:
			iVal3 = 199;
			break;
		case 135:
			iVal3 = 139;
			break;
		case 136:
			iVal3 = 159;
			break;
		case 137:
			iVal3 = 74;
			break;
		case 138:
			iVal3 = 246;
			break;
		case 139:
			iVal3 = 162;
			break;
		case 140:
			iVal3 = 93;
			break;
		case 141:
			iVal3 = 69;
			break;
		case 142:
			iVal3 = 121;
			break;
		case 143:
			iVal3 = 204;
			break;
		case 144:
			iVal3 = 195;
			break;
		case 145:
			iVal3 = 112;
			break;
		case 146:
			iVal3 = 81;
			break;
		case 147:
			iVal3 = 167;
			break;
		case 148:
			iVal3 = 219;
			break;
		case 149:
			iVal3 = 222;
			break;
		case 150:
			iVal3 = 143;
			break;
		case 151:
			iVal3 = 164;
			break;
		case 152:
			iVal3 = 190;
			break;
		case 153:
			iVal3 = 214;
			break;
		case 154:
			iVal3 = 119;
			break;
		case 155:
			iVal3 = 107;
			break;
		case 156:
			iVal3 = 220;
			break;
		case 157:
			iVal3 = 47;
			break;
		case 158:
			iVal3 = 5;
			break;
		case 159:
			iVal3 = 172;
			break;
		case 160:
			iVal3 = 20;
			break;
		case 161:
			iVal3 = 70;
			break;
		case 162:
			iVal3 = 245;
			break;
		case 163:
			iVal3 = 217;
			break;
		case 164:
			iVal3 = 36;
			break;
		case 165:
			iVal3 = 108;
			break;
		case 166:
			iVal3 = 46;
			break;
		case 167:
			iVal3 = 213;
			break;
		case 168:
			iVal3 = 59;
			break;
		case 169:
			iVal3 = 133;
			break;
		case 170:
			iVal3 = 161;
			break;
		case 171:
			iVal3 = 6;
			break;
		case 172:
			iVal3 = 123;
			break;
		case 173:
			iVal3 = 54;
			break;
		case 174:
			iVal3 = 171;
			break;
		case 175:
			iVal3 = 151;
			break;
		case 176:
			iVal3 = 22;
			break;
		case 177:
			iVal3 = 166;
			break;
		case 178:
			iVal3 = 39;
			break;
		case 179:
			iVal3 = 174;
			break;
		case 180:
			iVal3 = 86;
			break;
		case 181:
			iVal3 = 207;
			break;
		case 182:
			iVal3 = 160;
			break;
		case 183:
			iVal3 = 240;
			break;
		case 184:
			iVal3 = 155;
			break;
		case 185:
			iVal3 = 82;
			break;
		case 186:
			iVal3 = 250;
			break;
		case 187:
			iVal3 = 196;
			break;
		case 188:
			iVal3 = 216;
			break;
		case 189:
			iVal3 = 84;
			break;
		case 190:
			iVal3 = 77;
			break;
		case 191:
			iVal3 = 45;
			break;
		case 192:
			iVal3 = 78;
			break;
		case 193:
			iVal3 = 114;
			break;
		case 194:
			iVal3 = 14;
			break;
		case 195:
			iVal3 = 248;
			break;
		case 196:
			iVal3 = 163;
			break;
		case 197:
			iVal3 = 132;
			break;
		case 198:
			iVal3 = 148;
			break;
		case 199:
			iVal3 = 249;
			break;
		case 200:
			iVal3 = 223;
			break;
		case 201:
			iVal3 = 87;
			break;
		case 202:
			iVal3 = 85;
			break;
		case 203:
			iVal3 = 57;
			break;
		case 204:
			iVal3 = 49;
			break;
		case 205:
			iVal3 = 12;
			break;
		case 206:
			iVal3 = 241;
			break;
		case 207:
			iVal3 = 21;
			break;
		case 208:
			iVal3 = 10;
			break;
		case 209:
			iVal3 = 90;
			break;
		case 210:
			iVal3 = 67;
			break;
		case 211:
			iVal3 = 238;
			break;
		case 212:
			iVal3 = 18;
			break;
		case 213:
			iVal3 = 177;
			break;
		case 214:
			iVal3 = 29;
			break;
		case 215:
			iVal3 = 0;
			break;
		case 216:
			iVal3 = 251;
			break;
		case 217:
			iVal3 = 9;
			break;
		case 218:
			iVal3 = 79;
			break;
		case 219:
			iVal3 = 215;
			break;
		case 220:
			iVal3 = 230;
			break;
		case 221:
			iVal3 = 247;
			break;
		case 222:
			iVal3 = 51;
			break;
		case 223:
			iVal3 = 38;
			break;
		case 224:
			iVal3 = 226;
			break;
		case 225:
			iVal3 = 48;
			break;
		case 226:
			iVal3 = 28;
			break;
		case 227:
			iVal3 = 106;
			break;
		case 228:
			iVal3 = 105;
			break;
		case 229:
			iVal3 = 19;
			break;
		case 230:
			iVal3 = 75;
			break;
		case 231:
			iVal3 = 235;
			break;
		case 232:
			iVal3 = 232;
			break;
		case 233:
			iVal3 = 244;
			break;
		case 234:
			iVal3 = 202;
			break;
		case 235:
			iVal3 = 8;
			break;
		case 236:
			iVal3 = 53;
			break;
		case 237:
			iVal3 = 26;
			break;
		case 238:
			iVal3 = 37;
			break;
		case 239:
			iVal3 = 56;
			break;
		case 240:
			iVal3 = 66;
			break;
		case 241:
			iVal3 = 113;
			break;
		case 242:
			iVal3 = 233;
			break;
		case 243:
			iVal3 = 187;
			break;
		case 244:
			iVal3 = 141;
			break;
		case 245:
			iVal3 = 117;
			break;
		case 246:
			iVal3 = 23;
			break;
		case 247:
			iVal3 = 193;
			break;
		case 248:
			iVal3 = 210;
			break;
		case 249:
			iVal3 = 206;
			break;
		case 250:
			iVal3 = 65;
			break;
		case 251:
			iVal3 = 255;
			break;
		case 252:
			iVal3 = 198;
			break;
		case 253:
			iVal3 = 96;
			break;
		case 254:
			iVal3 = 135;
			break;
		default:
			iVal3 = 101;
			break;
		}
		// separate rolling keys for even and odd positions
		int evenKey = (p & 0xff) - iVal3;
		// Keeps the key in 0..255. For `p` = -30576 the low 16 bits are 0x8890, so the even key
		// starts from 0x90 and the odd key from 0x88, each minus the offset.
		if (evenKey < 0) {
			evenKey += 256;
		}
		int oddKey = ((p & 0xffff) >>> 8) - iVal3;
		if (oddKey < 0) {
			oddKey += 256;
		}
		for (int count = 0; count < iC2.length; count++) {
			if (count % 2 == 0) {
				iC2[count] = (char) (iC2[count] ^ evenKey);
				// Rotates the 8-bit key right by 3 and mixes in the character just decoded.
				evenKey = ((evenKey >>> 3 | evenKey << 5) ^ iC2[count]) & 0xFF;
			} else {
				iC2[count] = (char) (iC2[count] ^ oddKey);
				oddKey = ((oddKey >>> 3 | oddKey << 5) ^ iC2[count]) & 0xFF;
			}
		}
		// The result is interned, so repeated lookups share one instance.
		return new String(iC2).intern();
	}

	/**
	 * Maps a masked index to a table slot, converts that slot on first use with `q`, and caches
	 * the result, so later calls skip conversion and ignore `q`.
	 */
	private static String decodeString(int p, int q) {
		// For example, 27646 XOR 0x6BF7 gives slot 9 and 27636 gives slot 3; the indices used in
		// this class land in 0..26.
		p = ((p) ^ 0x6BF7) & 0xFFFF;
		if (decodedStrings[p] == null) {
			decodedStrings[p] = convert(encodedStrings[p], q);
		}
		return decodedStrings[p];
	}

}
