package com.lorlator.dao.competency;

import com.google.common.base.Functions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.appl.notification.RecipientData;
import com.lorlator.appl.language.JobProfileLanguageManager;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.catalog.ProfileCatalog;
import com.lorlator.core.AppContext;
import com.lorlator.dao.binding.JobProfile2;
import com.lorlator.dao.binding.LanguageClauseBuilder;
import com.lorlator.db.LookupMode;
import com.lorlator.db.QueryParam;
import com.lorlator.db.SqlBuilder;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.objects.ObjectType;
import com.lorlator.reminder.mail.JobProfileItem;
import com.lorlator.reminder.mail.SenderConfig;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JobProfileDao {
	private final Connection connection;
	private static final String STATIC_TEXT;
	private static final String[] ENCODED_STRINGS;
	private static final String[] DECODED_STRINGS;

	/**
	 * The label pattern is bound as a query parameter rather than concatenated into the SQL text.
	 */
	public static final List<String> queryProfileNames(Connection connection, String labelPattern) {
		StringBuilder sb = new StringBuilder();
		sb.append(decryptString(10958,6719));
		sb.append(decryptString(10989,2184));
		sb.append(decryptString(10943,-31636));
		
		return QueryRunner.queryStrings(decryptString(10972,-8984),connection,sb.toString(),LookupMode.STRING_COLUMN,
									QueryParam.of(labelPattern));
	}

	/**
	 * Convenience overload that passes no preferred language.
	 */
	public static final ProfileCatalog loadCatalog(int catalogId, String name, PermittedObjectPool permissions) {
		return loadCatalog(catalogId,name,null,permissions);
	}

	public static final ProfileCatalog loadCatalog(int catalogId, String name, SystemLanguage preferredLanguage, PermittedObjectPool permissions) {
		// When flowFlags() returns null, the requested catalog is still checked and added even in
		// the all-catalogs case.
		ViewContext[] flags = CompetencyStatusDao.flowFlags();
		JobProfileCatalog catalog;
		boolean uuid, accessFlag;
		try {
			// A catalogId of -1, or the parsed constant, means "every permitted catalog" rather
			// than one specific catalog.
			uuid = (catalogId == -1 || catalogId == Integer.parseInt(decryptString(10997,5867)));
		} catch(IllegalArgumentException e) {
			// passThrough returns the exception unchanged, so the original
			// IllegalArgumentException propagates.
			throw passThrough(e);
		}
		accessFlag = uuid;
		List<String> catalogIds = Lists.newArrayList();
		try {
			if(accessFlag)
				catalogIds.addAll(permissions.getPermittedIds(ObjectType.JOB_PROFILE_CATALOG));
			// otherwise only the requested catalog, if it is permitted
			if(!accessFlag || flags == null)
				if(permissions.isPermitted(ObjectType.JOB_PROFILE_CATALOG, String.valueOf(catalogId)))
					catalogIds.add(String.valueOf(catalogId));
			// Returns null rather than an empty catalog when no catalog id is permitted, so
			// callers must check for null.
			if(catalogIds.isEmpty())
			return null;
		} catch(IllegalArgumentException e) {
			throw passThrough(e);
		}
		// The catalog receives the permitted ids in the order they were added. The preferred
		// language may be null, as in the three-argument overload.
		catalog = new JobProfileCatalog(name, catalogIds, preferredLanguage);
		return catalog;
	}

	// || Instance Methods

	public List<String> listAllProfiles() {
		decryptString(10885,31297);
		return QueryRunner.query(decryptString(10926,8824),connection,decryptString(10885,31297),LookupMode.STRING_COLUMN);
	}

	/**
	 * Returns profile names for the given language, limited to permitted profiles when any are
	 * listed.
	 */
	public List<String> listLocalizedProfiles(SystemLanguage language, PermittedObjectPool permissions) {
		SqlBuilder sql = new SqlBuilder(decryptString(10956,2296));
		String permisionProfileIds = permissions.getPermittedIdList(ObjectType.JOB_PROFILE);
		try {
			// The id restriction is appended only when the permitted id list is non-blank. With a
			// blank list, no id filter is added to the query.
			if(!Validate.isBlank(permisionProfileIds))
				sql.append((CharSequence)decryptString(10783,-25349)).append((CharSequence)permisionProfileIds).append((CharSequence)decryptString(10968,5436));
		} catch(IllegalArgumentException e) {
			throw passThrough(e);
		}
		// The language clause is appended after the optional id filter, and the closing fragment
		// is appended last.
		sql.appendFragment((new LanguageClauseBuilder(connection))
				.buildClause(decryptString(10894,4031),language));
		return sql.append(decryptString(10931,24352)).execute(connection, LookupMode.STRING_COLUMN);
	}

	/**
	 * Attaches language bundles to each job profile item, loaded in one batch for all item ids.
	 */
	public static void attachDetails(Connection con, Collection<JobProfileItem> jobProfileItems) {
		ViewContext[] flags = CompetencyStatusDao.flowFlags();
		// An empty collection returns immediately, without creating a language manager or running
		// any query.
		if(!jobProfileItems.isEmpty()) {
			JobProfileLanguageManager jobLMgr = new JobProfileLanguageManager(con,null,null,null,null);
			// Ids are collected into a set, so items sharing an id cause only one bundle lookup.
			Set jobProfileIds = ImmutableSet.copyOf(
					(Iterable)Iterables.transform(jobProfileItems,JobProfileItem.TO_ID));
			Multimap bundleItems = jobLMgr.loadBundles(jobProfileIds);
			for(JobProfileItem jobProfileItem: jobProfileItems) {
				for(JobProfile2 jpl: (Collection<JobProfile2>)bundleItems.get(
						jobProfileItem.getId())) {
					// Each bundle is keyed by its language key on the item. A second bundle with
					// the same key is passed to the same setter.
					jobProfileItem.setLanguageBundle(jpl.getLanguageKey(),jpl);
					// When flowFlags() returns null, only the first bundle of the first item is
					// attached.
					if(flags == null)
						break;
				}
				if(flags == null)
					break;
			}
		}
	}

	/**
	 * Fills in the display name of every owner, creator, modifier, approver, reviewer and contact
	 * referenced by the items.
	 */
	public static void resolveItemNames(Connection con, Collection<JobProfileItem> items) {
		ViewContext[] flags = CompetencyStatusDao.flowFlags();
		List<String>		slist = new ArrayList<String>();
		ViewContext[] loopFlags = flags;
		// A set is used so that one SenderConfig filling several roles, or appearing on several
		// items, is looked up and named once.
		Set<SenderConfig>	clist = new HashSet<SenderConfig>();
		if(!items.isEmpty()) {
			for (JobProfileItem jobProfileItem : items) {
				clist.add(jobProfileItem.getOwner());
				clist.add(jobProfileItem.getCreator());
				clist.add(jobProfileItem.getModifier());
				clist.add(jobProfileItem.getApprover());
				clist.add(jobProfileItem.getReviewer());
				clist.add(jobProfileItem.getContact());
				// A null loopFlags limits this loop to the first item.
				if(loopFlags == null)
					break;
			}

			for (SenderConfig c : clist) {
				slist.add(c.getId());
				if(loopFlags == null)
					break;
			}

			// All names are fetched in a single call. A config whose id is missing from the map
			// gets a null name.
			Map<String, String> namesMap = RecipientData.lookupNames(con,slist);
			Iterator<SenderConfig> cIter = clist.iterator();
			// This loop visits every config only while loopFlags is non-null. Otherwise it stops
			// after the first one.
			do {
				if(!cIter.hasNext())
					break;
				SenderConfig c = cIter.next();
				c.setName(namesMap.get(c.getId()));
			} while(loopFlags != null);

		}
	}

	// || Static Methods

	private static String formatIdList(String queryFormat, Collection<Integer> ids) {
		return com.lorlator.dao.SqlTemplates.format(queryFormat,
				Collections2.transform(ids,Functions.toStringFunction()));
	}

	public static final List<Pair<String,String>> collectPairs(Connection connection, AppContext appCtx, String usersJson) {
		QueryRunner.query(decryptString(10992,13665),connection,decryptString(10988,9117),
				new StringParam(usersJson));
		List<Pair<String,String>> pairs = new LinkedList<Pair<String,String>>();
		pairs.add(new Pair<String,String>(decryptString(10797,-27696),decryptString(10962,-21138)));
		return pairs;
	}

	/**
	 * The profile label is bound as a string parameter.
	 */
	public static List<String> queryProfileLabels(Connection connection, String profileLabel) {
		return QueryRunner.queryStrings(decryptString(10763,-29102),connection,decryptString(10881,23714),
				LookupMode.STRING_COLUMN,ParamBuilder.ofString(profileLabel));
	}

	/**
	 * Package-level entry to formatIdList. The values are expected to be Integers, as formatIdList
	 * requires.
	 */
	static String formatTemplate(String template, Collection values) {
		return formatIdList(template,values);
	}

	// Returns the given exception unchanged so that callers can rethrow it.
	private static IllegalArgumentException passThrough(IllegalArgumentException e) {
		return e;
	}

	// Decodes an obfuscated string constant once and caches the result.
	private static String decryptString(int index, int seed) {
		// The index is XORed with 0x2a88 and masked to 16 bits to pick the slot, so each index
		// maps to exactly one cache entry.
		int slot = (index ^ 0x2a88) & 0xffff;
		// A slot is decoded only on its first use, and later calls return the cached string. The
		// seed is therefore read only once per slot.
		if (DECODED_STRINGS[slot] == null) {
			char[] chars = ENCODED_STRINGS[slot].toCharArray();
			int shift;
			// The low byte of the first encoded char selects the shift. Any value above 254 falls
			// through to the default case.
			switch (chars[0] & 0xff) {
				case 0: shift = 178; break;
				case 1: shift = 212; break;
				case 2: shift = 179; break;
				case 3: shift = 220; break;
				case 4: shift = 23; break;
				case 5: shift = 6; break;
				case 6: shift = 34; break;
				case 7: shift = 93; break;
				case 8: shift = 224; break;
				case 9: shift = 44; break;
				case 10: shift = 125; break;
				case 11: shift = 236; break;
				case 12: shift = 12; break;
				case 13: shift = 88; break;
				case 14: shift = 167; break;
				case 15: shift = 128; break;
				case 16: shift = 234; break;
				case 17: shift = 151; break;
				case 18: shift = 118; break;
				case 19: shift = 59; break;
				case 20: shift = 135; break;
				case 21: shift = 200; break;
				case 22: shift = 55; break;
				case 23: shift = 219; break;
				case 24: shift = 211; break;
				case 25: shift = 8; break;
				case 26: shift = 230; break;
				case 27: shift = 45; break;
				case 28: shift = 90; break;
				case 29: shift = 201; break;
				case 30: shift = 110; break;
				case 31: shift = 29; break;
				case 32: shift = 82; break;
				case 33: shift = 210; break;
				case 34: shift = 231; break;
				case 35: shift = 159; break;
				case 36: shift = 147; break;
				case 37: shift = 89; break;
				case 38: shift = 42; break;
				case 39: shift = 53; break;
				case 40: shift = 229; break;
				case 41: shift = 197; break;
				case 42: shift = 144; break;
				case 43: shift = 9; break;
				case 44: shift = 248; break;
				case 45: shift = 33; break;
				case 46: shift = 38; break;
				case 47: shift = 207; break;
				case 48: shift = 114; break;
				case 49: shift = 146; break;
				case 50: shift = 67; break;
				case 51: shift = 30; break;
				case 52: shift = 25; break;
				case 53: shift = 10; break;
				case 54: shift = 85; break;
				case 55: shift = 35; break;
				case 56: shift = 48; break;
				case 57: shift = 232; break;
				case 58: shift = 180; break;
				case 59: shift = 249; break;
				case 60: shift = 52; break;
				case 61: shift = 49; break;
				case 62: shift = 251; break;
				case 63: shift = 181; break;
				case 64: shift = 254; break;
				case 65: shift = 153; break;
				case 66: shift = 169; break;
				case 67: shift = 208; break;
				case 68: shift = 142; break;
				case 69: shift = 96; break;
				case 70: shift = 162; break;
				case 71: shift = 185; break;
				case 72: shift = 225; break;
				case 73: shift = 81; break;
				case 74: shift = 221; break;
				case 75: shift = 18; break;
				case 76: shift = 194; break;
				case 77: shift = 158; break;
				case 78: shift = 195; break;
				case 79: shift = 137; break;
				case 80: shift = 31; break;
				case 81: shift = 66; break;
				case 82: shift = 70; break;
				case 83: shift = 191; break;
				case 84: shift = 41; break;
				case 85: shift = 71; break;
				case 86: shift = 172; break;
				case 87: shift = 47; break;
				case 88: shift = 17; break;
				case 89: shift = 36; break;
				case 90: shift = 79; break;
				case 91: shift = 241; break;
				case 92: shift = 139; break;
				case 93: shift = 107; break;
				case 94: shift = 192; break;
				case 95: shift = 61; break;
				case 96: shift = 190; break;
				case 97: shift = 74; break;
				case 98: shift = 157; break;
				case 99: shift = 129; break;
				case 100: shift = 152; break;
				case 101: shift = 97; break;
				case 102: shift = 228; break;
				case 103: shift = 143; break;
				case 104: shift = 92; break;
				case 105: shift = 187; break;
				case 106: shift = 46; break;
				case 107: shift = 246; break;
				case 108: shift = 86; break;
				case 109: shift = 28; break;
				case 110: shift = 58; break;
				case 111: shift = 73; break;
				case 112: shift = 68; break;
				case 113: shift = 108; break;
				case 114: shift = 244; break;
				case 115: shift = 252; break;
				case 116: shift = 155; break;
				case 117: shift = 233; break;
				case 118: shift = 124; break;
				case 119: shift = 184; break;
				case 120: shift = 65; break;
				case 121: shift = 1; break;
				case 122: shift = 26; break;
				case 123: shift = 120; break;
				case 124: shift = 127; break;
				case 125: shift = 60; break;
				case 126: shift = 106; break;
				case 127: shift = 13; break;
				case 128: shift = 140; break;
				case 129: shift = 198; break;
				case 130: shift = 0; break;
				case 131: shift = 238; break;
				case 132: shift = 243; break;
				case 133: shift = 51; break;
				case 134: shift = 141; break;
				case 135: shift = 164; break;
				case 136: shift = 83; break;
				case 137: shift = 183; break;
				case 138: shift = 253; break;
				case 139: shift = 105; break;
				case 140: shift = 62; break;
				case 141: shift = 102; break;
				case 142: shift = 2; break;
				case 143: shift = 255; break;
				case 144: shift = 160; break;
				case 145: shift = 54; break;
				case 146: shift = 109; break;
				case 147: shift = 119; break;
				case 148: shift = 116; break;
				case 149: shift = 130; break;
				case 150: shift = 94; break;
				case 151: shift = 202; break;
				case 152: shift = 196; break;
				case 153: shift = 176; break;
				case 154: shift = 175; break;
				case 155: shift = 78; break;
				case 156: shift = 112; break;
				case 157: shift = 39; break;
				case 158: shift = 245; break;
				case 159: shift = 156; break;
				case 160: shift = 193; break;
				case 161: shift = 43; break;
				case 162: shift = 14; break;
				case 163: shift = 242; break;
				case 164: shift = 226; break;
				case 165: shift = 4; break;
				case 166: shift = 5; break;
				case 167: shift = 19; break;
				case 168: shift = 247; break;
				case 169: shift = 168; break;
				case 170: shift = 64; break;
				case 171: shift = 3; break;
				case 172: shift = 27; break;
				case 173: shift = 216; break;
				case 174: shift = 148; break;
				case 175: shift = 217; break;
				case 176: shift = 145; break;
				case 177: shift = 199; break;
				case 178: shift = 72; break;
				case 179: shift = 80; break;
				case 180: shift = 150; break;
				case 181: shift = 149; break;
				case 182: shift = 203; break;
				case 183: shift = 99; break;
				case 184: shift = 131; break;
				case 185: shift = 165; break;
				case 186: shift = 174; break;
				case 187: shift = 21; break;
				case 188: shift = 186; break;
				case 189: shift = 7; break;
				case 190: shift = 218; break;
				case 191: shift = 91; break;
				case 192: shift = 77; break;
				case 193: shift = 163; break;
				case 194: shift = 57; break;
				case 195: shift = 209; break;
				case 196: shift = 171; break;
				case 197: shift = 177; break;
				case 198: shift = 100; break;
				case 199: shift = 63; break;
				case 200: shift = 173; break;
				case 201: shift = 235; break;
				case 202: shift = 103; break;
				case 203: shift = 205; break;
				case 204: shift = 154; break;
				case 205: shift = 76; break;
				case 206: shift = 222; break;
				case 207: shift = 40; break;
				case 208: shift = 117; break;
				case 209: shift = 227; break;
				case 210: shift = 95; break;
				case 211: shift = 101; break;
				case 212: shift = 132; break;
				case 213: shift = 134; break;
				case 214: shift = 56; break;
				case 215: shift = 122; break;
				case 216: shift = 250; break;
				case 217: shift = 104; break;
				case 218: shift = 214; break;
				case 219: shift = 87; break;
				case 220: shift = 115; break;
				case 221: shift = 206; break;
				case 222: shift = 223; break;
				case 223: shift = 161; break;
				case 224: shift = 69; break;
				case 225: shift = 126; break;
				case 226: shift = 20; break;
				case 227: shift = 133; break;
				case 228: shift = 170; break;
				case 229: shift = 182; break;
				case 230: shift = 15; break;
				case 231: shift = 188; break;
				case 232: shift = 121; break;
				case 233: shift = 240; break;
				case 234: shift = 189; break;
				case 235: shift = 11; break;
				case 236: shift = 16; break;
				case 237: shift = 215; break;
				case 238: shift = 50; break;
				case 239: shift = 213; break;
				case 240: shift = 136; break;
				case 241: shift = 113; break;
				case 242: shift = 32; break;
				case 243: shift = 75; break;
				case 244: shift = 98; break;
				case 245: shift = 138; break;
				case 246: shift = 24; break;
				case 247: shift = 239; break;
				case 248: shift = 111; break;
				case 249: shift = 37; break;
				case 250: shift = 123; break;
				case 251: shift = 166; break;
				case 252: shift = 204; break;
				case 253: shift = 237; break;
				case 254: shift = 84; break;
				default: shift = 22; break;
			}
			// The low byte of the seed minus the shift, wrapped into 0..255. For example, seed
			// 6719 has low byte 63, and with shift 178 the result is 63 - 178 + 256 = 141.
			int keyLow = (seed & 0xff) - shift;
			if (keyLow < 0) {
				keyLow += 256;
			}
			// Bits 8 to 15 of the seed go through the same wrap. For seed 6719 that byte is 26, so
			// 26 - shift is brought back into 0..255.
			int keyHigh = ((seed & 0xffff) >>> 8) - shift;
			if (keyHigh < 0) {
				keyHigh += 256;
			}
			// Even positions use keyLow and odd positions use keyHigh. Each key is rotated right
			// by 3 bits within one byte and then mixed with the char just decoded, so the output
			// at each position depends on all earlier chars. For key 141: (141 >>> 3 | 141 << 5) &
			// 0xff = 17 | 160 = 177, before the XOR with the char.
			for (int i = 0; i < chars.length; i++) {
				int parity = i % 2;
				char c = chars[i];
				if (parity == 0) {
					chars[i] = (char) (c ^ keyLow);
					keyLow = ((keyLow >>> 3 | keyLow << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (c ^ keyHigh);
					keyHigh = ((keyHigh >>> 3 | keyHigh << 5) ^ chars[i]) & 0xff;
				}
			}
			// The decoded string is interned, so repeated lookups share one instance.
			DECODED_STRINGS[slot] = new String(chars).intern();
		}
		return DECODED_STRINGS[slot];
	}
}
