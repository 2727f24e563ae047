package com.lorlator.dao.jobprofile;

import com.google.common.base.Functions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.appl.language.LanguageInfoFactory;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.UserNames;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.SqlClauses;
import com.lorlator.dao.binders.ContentItem2;
import com.lorlator.dao.content.ContentLabelQuery;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.s.compare.Page;
import com.lorlator.model.page.UserRef;
import com.lorlator.security.PermittedObjectType;
import com.lorlator.db.QueryParam;
import com.lorlator.sql.RowMappers;
import com.lorlator.db.SqlBuilder;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DAO for job profile data.
 */
public class JobProfileDao
{
	private final Connection connection;

	/**
	 * Returns the names matched by the given link, passed as a bound parameter rather than joined
	 * into the SQL text.
	 */
	public static final List<String> findProfileNames(Connection connection, String link)
	{
		StringBuilder baseQuery = new StringBuilder();
		baseQuery.append(decryptString(16122,-18155)).append(decryptString(16108,22037));
		baseQuery.append(decryptString(16060,10111));
		return QueryExecutor.queryWithParams(decryptString(16078,18296), connection, baseQuery.toString(),RowMappers.STRING,
				QueryParam.of(link));
	}

	/**
	 * Same as the four-argument form with no language.
	 */
	public static final com.lorlator.config.Condition loadProfile(int catalogNumber, final String catalogName,PermittedObjectPool pool)
	{
		return loadProfile(catalogNumber, catalogName, null,pool);
	}

	public static final com.lorlator.config.Condition loadProfile(int catalogNumber, final String catalogName,
			final SystemLanguage language,PermittedObjectPool pool)
	{

        // A catalog number of -1, or the configured one, stands for every job profile catalog, so
        // all permitted catalog ids are used; any other number is used only if that single catalog
        // is permitted.
        final boolean isJobProfile= catalogNumber == -1
				|| catalogNumber == Integer.parseInt(decryptString(16120,-1555));
		List<String> accessIds= Lists.newArrayList();
		if (isJobProfile){
			accessIds.addAll(pool.getPermittedIds(PermittedObjectType.JOB_PROFILE_CATALOG));
		} else if (pool.isPermitted(PermittedObjectType.JOB_PROFILE_CATALOG,String.valueOf(catalogNumber))){
			accessIds.add(String.valueOf(catalogNumber));
		}
		// With no permitted catalog no condition is built, and callers receive null rather than a
		// condition that matches nothing.
		if (accessIds.isEmpty()){
			return null;
		}
		return new CatalogCondition(catalogName, accessIds, language);
	}

	/**
	 * Returns all profile names without any permission filter.
	 */
	public List<String> findAllProfileNames()
	{
		decryptString(15965,-17840);
		return QueryExecutor.query(decryptString(16059,-18092), connection, decryptString(15965,-17840), RowMappers.STRING);
	}

	/**
	 * Returns profile names limited to the job profiles the pool permits, with labels in the given
	 * language.
	 */
	public List<String> queryProfileNames(SystemLanguage language,PermittedObjectPool pool){

		SqlBuilder sb=new SqlBuilder(decryptString(16074,29448));
		String relevantIds= pool.getPermittedIdList(PermittedObjectType.JOB_PROFILE);
		// The id restriction is appended only when the pool yields a non-blank id list; a blank
		// list leaves the query without it.
		if (!Validate.isBlank(relevantIds)){
			sb.append((CharSequence) decryptString(16119,28458)).append((CharSequence) relevantIds).append((CharSequence) decryptString(16037,27907));
		}
		ContentLabelQuery labelBinder=new ContentLabelQuery(connection);
		// The label is resolved for the given language through the content label query on the same
		// connection.
		sb.add(labelBinder.labelFor(decryptString(16101,-12284), language));

		return sb.build(decryptString(16062,3108)).list(connection, RowMappers.STRING);
	}

	public static void applyLanguageBundles(Connection connection,Collection<Page> resultItems)
	{
		// An empty collection returns at once, so no bundle lookup runs.
		if (!resultItems.isEmpty()) {
			LanguageInfoFactory languageInfoFactory=new LanguageInfoFactory(connection,
					null, null, null,null);

			// Bundles are loaded in one call for the distinct page ids; each page then receives
			// every bundle stored under its id, keyed by that bundle's language, and pages with
			// none are left as they were.
			Multimap bundleIdToBundles = languageInfoFactory
					.loadBundles(ImmutableSet.copyOf((Iterable) Iterables.transform(resultItems, Page.TO_ID)));

		for (Page resultItem : resultItems) {
				for (ContentItem2 mapping : (Collection<ContentItem2>) (Collection) bundleIdToBundles.get(resultItem.getId())) {
					resultItem.setLanguageBundle(mapping.getLanguageId(), mapping);
				}
			}
		}
	}

	// Looks up the names of all user references of the given pages and stores them on the references.
	public static void resolveUserNames(Connection connection, Collection<Page> resultItems)
	{
		List ids = new ArrayList<>();
		Set<UserRef> refs = new HashSet<>();
		if (!resultItems.isEmpty()) {
			for (Page resultItem : resultItems) {
				refs.add(resultItem.getCreatedBy());
				refs.add(resultItem.getUpdatedBy());
				refs.add(resultItem.getOwner());
				refs.add(resultItem.getAuthor());
				refs.add(resultItem.getReviewer());
				refs.add(resultItem.getApprover());
			}
			for (UserRef ref : refs) {
				ids.add(ref.getId());
			}
			Map names = UserNames.findNames(connection, ids);
			Iterator<UserRef> iterator = refs.iterator();
			while (iterator.hasNext()) {
				UserRef ref = iterator.next();
				// A reference whose id is absent from the result map gets a null name.
				ref.setName((String) names.get(ref.getId()));
			}
		}
	}

	/**
	 * Converts the integer ids to strings for the shared IN clause helper.
	 */
	private static String buildInClause(String columnName, Collection<Integer> idValues) {
		return SqlClauses.inClause(columnName, Collections2.transform(idValues, Functions.toStringFunction()));
	}

	/**
	 * Runs the statement for the given resource code and returns a fixed
	 * attribute pair.
	 */
	public final static List<Pair<String, String>> recordProfileAccess(Connection connection,
			ContextManager contextManager,
			String resourceCode)
	{

		// The statement runs before the list is built, so a failure there returns no pair.
		QueryExecutor.execute(decryptString(15973,-16092),
				connection, decryptString(15997,15240), new StringParam(resourceCode));

		// A new list holding one fixed pair is built on every call; callers may change it without
		// affecting later calls.
		List<Pair<String, String>> attrs = new LinkedList<Pair<String, String>>();
		attrs.add(new Pair<String, String>(decryptString(16058,32722), decryptString(16121,8388)));
		return attrs;
	}

	/**
	 * Formats each element with toString before building the IN clause.
	 */
	static String formatIdClause(String columnName, Collection idValues){
		return buildInClause(columnName, idValues);
	}


	/**
	 * Returns the codes matched by the given link, passed as a bound string parameter.
	 */
	public static List<String> findProfileCodes(Connection connection, String link)
	{
		return QueryExecutor.queryWithParams(decryptString(16110,-19510), connection, decryptString(16123,-17118), RowMappers.STRING,
				ParamBuilder.ofString(link));
	}

	// Returns the given exception unchanged.
	private static IllegalArgumentException propagate(IllegalArgumentException e)
	{
		return e;
	}

	// Decodes the string in the given slot once and caches it.
	private static String decryptString( int key,  int index){
		// The slot is the key XOR 0x3EF8, kept to 16 bits; for example key 16122 gives 16122 ^
		// 16120 = 2, so keys near 0x3EF8 map to small slots and a key whose slot lies past the
		// array end throws ArrayIndexOutOfBoundsException.
		int saltVal = (key^ 0x3EF8) & 0x0000FFFF ;
		// A slot is decoded only on its first request; later calls return the stored string, and
		// concurrent first calls may each decode the same slot and write an equal interned value.
		if ( decodedStrings[saltVal] == null) {
			char[] chars = encodedStrings[saltVal].toCharArray() ;
			int offset;
			// The low byte of the first stored character selects the offset shared by both key
			// bytes; values of 255 and above fall to the default.
			switch (chars[0] & 0x000000FF) {
				case 0:  offset = 103;  break;
				case 1:  offset = 172;  break;
				case 2:  offset = 151;  break;
				case 3:  offset = 108;  break;
				case 4:  offset = 76;  break;
				case 5:  offset = 87;  break;
				case 6:  offset = 205;  break;
				case 7:  offset = 244;  break;
				case 8:  offset = 124;  break;
				case 9:  offset = 157;  break;
				case 10:  offset = 160;  break;
				case 11:  offset = 80;  break;
				case 12:  offset = 104;  break;
				case 13:  offset = 137;  break;
				case 14:  offset = 81;  break;
				case 15:  offset = 54;  break;
				case 16:  offset = 252;  break;
				case 17:  offset = 107;  break;
				case 18:  offset = 227;  break;
				case 19:  offset = 186;  break;
				case 20:  offset = 91;  break;
				case 21:  offset = 100;  break;
				case 22:  offset = 214;  break;
				case 23:  offset = 5;  break;
				case 24:  offset = 113;  break;
				case 25:  offset = 62;  break;
				case 26:  offset = 241;  break;
				case 27:  offset = 180;  break;
				case 28:  offset = 61;  break;
				case 29:  offset = 94;  break;
				case 30:  offset = 46;  break;
				case 31:  offset = 6;  break;
				case 32:  offset = 86;  break;
				case 33:  offset = 225;  break;
				case 34:  offset = 210;  break;
				case 35:  offset = 18;  break;
				case 36:  offset = 38;  break;
				case 37:  offset = 101;  break;
				case 38:  offset = 171;  break;
				case 39:  offset = 48;  break;
				case 40:  offset = 15;  break;
				case 41:  offset = 223;  break;
				case 42:  offset = 168;  break;
				case 43:  offset = 1;  break;
				case 44:  offset = 128;  break;
				case 45:  offset = 182;  break;
				case 46:  offset = 25;  break;
				case 47:  offset = 66;  break;
				case 48:  offset = 152;  break;
				case 49:  offset = 169;  break;
				case 50:  offset = 49;  break;
				case 51:  offset = 250;  break;
				case 52:  offset = 216;  break;
				case 53:  offset = 22;  break;
				case 54:  offset = 146;  break;
				case 55:  offset = 215;  break;
				case 56:  offset = 194;  break;
				case 57:  offset = 199;  break;
				case 58:  offset = 222;  break;
				case 59:  offset = 212;  break;
				case 60:  offset = 221;  break;
				case 61:  offset = 251;  break;
				case 62:  offset = 70;  break;
				case 63:  offset = 141;  break;
				case 64:  offset = 181;  break;
				case 65:  offset = 209;  break;
				case 66:  offset = 196;  break;
				case 67:  offset = 30;  break;
				case 68:  offset = 68;  break;
				case 69:  offset = 50;  break;
				case 70:  offset = 203;  break;
				case 71:  offset = 96;  break;
				case 72:  offset = 167;  break;
				case 73:  offset = 92;  break;
				case 74:  offset = 47;  break;
				case 75:  offset = 170;  break;
				case 76:  offset = 247;  break;
				case 77:  offset = 195;  break;
				case 78:  offset = 51;  break;
				case 79:  offset = 234;  break;
				case 80:  offset = 165;  break;
				case 81:  offset = 114;  break;
				case 82:  offset = 78;  break;
				case 83:  offset = 237;  break;
				case 84:  offset = 95;  break;
				case 85:  offset = 41;  break;
				case 86:  offset = 231;  break;
				case 87:  offset = 56;  break;
				case 88:  offset = 202;  break;
				case 89:  offset = 193;  break;
				case 90:  offset = 130;  break;
				case 91:  offset = 74;  break;
				case 92:  offset = 75;  break;
				case 93:  offset = 254;  break;
				case 94:  offset = 20;  break;
				case 95:  offset = 57;  break;
				case 96:  offset = 147;  break;
				case 97:  offset = 144;  break;
				case 98:  offset = 148;  break;
				case 99:  offset = 13;  break;
				case 100:  offset = 12;  break;
				case 101:  offset = 200;  break;
				case 102:  offset = 109;  break;
				case 103:  offset = 121;  break;
				case 104:  offset = 154;  break;
				case 105:  offset = 82;  break;
				case 106:  offset = 105;  break;
				case 107:  offset = 174;  break;
				case 108:  offset = 129;  break;
				case 109:  offset = 123;  break;
				case 110:  offset = 98;  break;
				case 111:  offset = 228;  break;
				case 112:  offset = 184;  break;
				case 113:  offset = 177;  break;
				case 114:  offset = 34;  break;
				case 115:  offset = 33;  break;
				case 116:  offset = 9;  break;
				case 117:  offset = 102;  break;
				case 118:  offset = 69;  break;
				case 119:  offset = 29;  break;
				case 120:  offset = 204;  break;
				case 121:  offset = 24;  break;
				case 122:  offset = 116;  break;
				case 123:  offset = 159;  break;
				case 124:  offset = 239;  break;
				case 125:  offset = 44;  break;
				case 126:  offset = 219;  break;
				case 127:  offset = 85;  break;
				case 128:  offset = 143;  break;
				case 129:  offset = 14;  break;
				case 130:  offset = 71;  break;
				case 131:  offset = 2;  break;
				case 132:  offset = 90;  break;
				case 133:  offset = 17;  break;
				case 134:  offset = 149;  break;
				case 135:  offset = 36;  break;
				case 136:  offset = 233;  break;
				case 137:  offset = 99;  break;
				case 138:  offset = 31;  break;
				case 139:  offset = 178;  break;
				case 140:  offset = 189;  break;
				case 141:  offset = 16;  break;
				case 142:  offset = 77;  break;
				case 143:  offset = 220;  break;
				case 144:  offset = 243;  break;
				case 145:  offset = 118;  break;
				case 146:  offset = 53;  break;
				case 147:  offset = 8;  break;
				case 148:  offset = 106;  break;
				case 149:  offset = 211;  break;
				case 150:  offset = 64;  break;
				case 151:  offset = 67;  break;
				case 152:  offset = 0;  break;
				case 153:  offset = 248;  break;
				case 154:  offset = 115;  break;
				case 155:  offset = 10;  break;
				case 156:  offset = 4;  break;
				case 157:  offset = 133;  break;
				case 158:  offset = 213;  break;
				case 159:  offset = 120;  break;
				case 160:  offset = 158;  break;
				case 161:  offset = 73;  break;
				case 162:  offset = 208;  break;
				case 163:  offset = 217;  break;
				case 164:  offset = 138;  break;
				case 165:  offset = 249;  break;
				case 166:  offset = 173;  break;
				case 167:  offset = 112;  break;
				case 168:  offset = 190;  break;
				case 169:  offset = 65;  break;
				case 170:  offset = 188;  break;
				case 171:  offset = 235;  break;
				case 172:  offset = 187;  break;
				case 173:  offset = 59;  break;
				case 174:  offset = 232;  break;
				case 175:  offset = 42;  break;
				case 176:  offset = 119;  break;
				case 177:  offset = 43;  break;
				case 178:  offset = 185;  break;
				case 179:  offset = 19;  break;
				case 180:  offset = 150;  break;
				case 181:  offset = 52;  break;
				case 182:  offset = 40;  break;
				case 183:  offset = 72;  break;
				case 184:  offset = 166;  break;
				case 185:  offset = 45;  break;
				case 186:  offset = 7;  break;
				case 187:  offset = 135;  break;
				case 188:  offset = 176;  break;
				case 189:  offset = 242;  break;
				case 190:  offset = 183;  break;
				case 191:  offset = 3;  break;
				case 192:  offset = 84;  break;
				case 193:  offset = 197;  break;
				case 194:  offset = 224;  break;
				case 195:  offset = 11;  break;
				case 196:  offset = 127;  break;
				case 197:  offset = 192;  break;
				case 198:  offset = 207;  break;
				case 199:  offset = 218;  break;
				case 200:  offset = 191;  break;
				case 201:  offset = 35;  break;
				case 202:  offset = 21;  break;
				case 203:  offset = 162;  break;
				case 204:  offset = 206;  break;
				case 205:  offset = 27;  break;
				case 206:  offset = 117;  break;
				case 207:  offset = 110;  break;
				case 208:  offset = 139;  break;
				case 209:  offset = 238;  break;
				case 210:  offset = 156;  break;
				case 211:  offset = 83;  break;
				case 212:  offset = 201;  break;
				case 213:  offset = 58;  break;
				case 214:  offset = 111;  break;
				case 215:  offset = 126;  break;
				case 216:  offset = 140;  break;
				case 217:  offset = 134;  break;
				case 218:  offset = 246;  break;
				case 219:  offset = 136;  break;
				case 220:  offset = 142;  break;
				case 221:  offset = 198;  break;
				case 222:  offset = 89;  break;
				case 223:  offset = 26;  break;
				case 224:  offset = 39;  break;
				case 225:  offset = 229;  break;
				case 226:  offset = 55;  break;
				case 227:  offset = 60;  break;
				case 228:  offset = 28;  break;
				case 229:  offset = 226;  break;
				case 230:  offset = 153;  break;
				case 231:  offset = 236;  break;
				case 232:  offset = 132;  break;
				case 233:  offset = 93;  break;
				case 234:  offset = 230;  break;
				case 235:  offset = 97;  break;
				case 236:  offset = 32;  break;
				case 237:  offset = 255;  break;
				case 238:  offset = 175;  break;
				case 239:  offset = 37;  break;
				case 240:  offset = 131;  break;
				case 241:  offset = 155;  break;
				case 242:  offset = 125;  break;
				case 243:  offset = 163;  break;
				case 244:  offset = 23;  break;
				case 245:  offset = 253;  break;
				case 246:  offset = 88;  break;
				case 247:  offset = 122;  break;
				case 248:  offset = 245;  break;
				case 249:  offset = 179;  break;
				case 250:  offset = 79;  break;
				case 251:  offset = 164;  break;
				case 252:  offset = 145;  break;
				case 253:  offset = 161;  break;
				case 254:  offset = 240;  break;
				default: offset = 63; break;
			}

			// The low byte of the index minus the offset gives the even-position key, wrapped into
			// 0..255; for example a low byte of 10 with offset 20 gives -10 + 256 = 246.
			int k0 = ((index & 0x000000FF) - offset ) ;
			if (k0 < 0)
				k0 += 256;
			// The second byte of the index gives the odd-position key the same way; bits above 16
			// are ignored.
			int k1 = (((index & 0x0000FFFF) >>>  8) - offset  ) ;
			if (k1 < 0)
				k1 += 256;
			// Even and odd positions use separate keys, and each key is rotated right by 3 within
			// 8 bits and XORed with the character just decoded, so every character depends on all
			// earlier ones of the same parity and the string must be decoded from its start.
			for (int i = 0; i < chars.length; i++) {
				switch (i%2) {
					case 0:  chars[i] = (char) (chars[i] ^ k0);  k0 = ((k0 >>> 3 | k0 << (8 - 3)) ^ chars[i]) & (255); break;
					default: chars[i] = (char) (chars[i] ^ k1);  k1 = ((k1 >>> 3 | k1 << (8 - 3))   ^ chars[i]) & (255); break;
				}
			}

			// Interning lets equal results share one instance.
			decodedStrings[saltVal] = (new String(chars)).intern() ;
		}
		return decodedStrings[saltVal] ;
	}

	private static final String baseQuery;

	private static final String[] encodedStrings;
	private static final String[] decodedStrings;
}
