package com.lorlator.tx.test.manage;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.attributes.AttributeCategory;
import com.lorlator.appl.attributes.CatalogEntry;
import com.lorlator.appl.attributes.ContactInfo;
import com.lorlator.appl.attributes.PoolIdLookup;
import com.lorlator.appl.attributes.PoolNodeDao;
import com.lorlator.appl.attributes.QuestionPoolHelper;
import com.lorlator.appl.attributes.ViewContext;
import com.lorlator.appl.cache.PoolCache;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.permission.PermissionAttributes;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.quiz.Exam;
import com.lorlator.appl.assessment.AccessChecker;
import com.lorlator.appl.Permissions;
import com.lorlator.exception.ApiException2;
import com.lorlator.core.Info;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.access.Loader;
import com.lorlator.dao.question.DetailsStore;
import com.lorlator.hierarchy.Clock;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Pair;
import com.lorlator.view.assessment.table.EditorView;
import com.lorlator.view.MessageView;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CreateQList implements Transaction {
	@Override
	public final void execute(TransactionContext txContextr) throws SQLException, ApiException2 {
		PoolCache reg = txContextr.getContextManager().getPoolCache();
		Connection conne = txContextr.getConnection();

		PermissionChecker pCheckeri = txContextr.getUserSession().getPermissionChecker();
		txContextr.getPermittedObjectPool().prefetch(new ObjectType[] { ObjectType.QUESTION, ObjectType.QUESTION_POOL });
		Set<String> permittedObjects = txContextr.getPermittedObjectPool().getPermittedIds(ObjectType.QUESTION);
		
		int[] perms = SlotFactory.create();
		pCheckeri.setPermittedNames(ObjectType.QUESTION, permittedObjects);

		PermissionAttributes permissiona = txContextr
				.getUserSession()
				.getPermissionChecker()
				.loadAttributes(
						txContextr.getPermittedObjectPool(),
						txContextr.getConnection(),
						ObjectType.QUESTION_POOL, true);

		// prepare objects to show in the view
		List<CatalogEntry> types = Lists.newArrayList();
		List<CatalogEntry> reuse = Lists.newArrayList();
		List<CatalogEntry> merge = Lists.newArrayList();
		List<CatalogEntry> skill = Lists.newArrayList();
		List<CatalogEntry> locatn = Lists.newArrayList();
		List<CatalogEntry> difficulty = Lists.newArrayList();
		List<CatalogEntry> topic = Lists.newArrayList();
		List<CatalogEntry> extra_data = Lists.newArrayList();
		List<CatalogEntry> custom_attribute = Lists.newArrayList();
		List<CatalogEntry> safetydata = Lists.newArrayList();

		List expiration = null;
		Map<String, Boolean> mapping = null;
		txContextr.getPageBuffer();
		String pageName = txContextr.getStringParameter(decodeString(6702, 27528));
		int version = txContextr.getIntParameter(
				decodeString(6696, 8309), 1);
		
		// Authorize the user
		if (!AccessChecker
				.canEdit(conne, txContextr.getUserSession(), pageName, txContextr)) {
			txContextr.setView(new MessageView(decodeString(6701, -29919)));
		} else {
			
			if (version < 0) {
				throw new IllegalStateException(decodeString(6700, 18959));
			}
			
			int[] pools = new int[16];

			// retrieve the information
			int cp = txContextr.getIntParameter(
					decodeString(6697, -623), -1);
			boolean vf = txContextr.getBooleanParameter(decodeString(6703, 30711));
			int pager = getQ(txContextr, pools, cp, permissiona);

			//
			// setup ContextView
			//
			txContextr.getLayout().writeEditorHeader(txContextr);
			// Question Pool View
			ViewContext viewContext = new ViewContext(
					txContextr.getConnection(),
					txContextr.getUserSession(),
					pools,
					txContextr.assignmentOrNull().getDetails(),
					reg);

			// step back when the selected level holds no pool
			if (pools[pager] == -2 || pools[pager] == -1) {
				pager--;
			}

			int q = pools[pager];

			final boolean asp = QuestionPoolHelper
					.checkQuestionAccessWith(txContextr,
											 permissiona,
											 pools[pager],
											 false);
		
			Exam exam = Exam.load(conne, pageName);
			
			if(vf)
			{ 
				List<CatalogEntry> catalogentries =
						PoolIdLookup.getQuestions(conne, q);
				// Filter all the questions out of the list which are
				// not permitted or have other reasons not to
				// be shown.
				List<CatalogEntry> active =
						filterActiveQuestions(
								txContextr,
								catalogentries,
								exam.getStartDate(),
								pCheckeri);

				// Sort the questions into their categories.
				for (CatalogEntry catalogEntry : active) {
					switch (catalogEntry.attribute.getTypeCode()) {
					case 2:
						merge.add(catalogEntry);
						break;
					case 1:
						types.add(catalogEntry);
						break;
					case 3:
						locatn.add(catalogEntry);
						break;
					case 4:
						difficulty.add(catalogEntry);
						break;
					case 5:
						topic.add(catalogEntry);
						break;
					case 6:
						skill.add(catalogEntry);
						break;
					case 8:
						extra_data.add(catalogEntry);
						break;
					case 7:
						reuse.add(catalogEntry);
						break;
					case 10:
						custom_attribute.add(catalogEntry);
						break;
					case 11:
						safetydata.add(catalogEntry);
						break;
					}
				}

				// Build a mapping of the entries' details to a flag
				// that indicates whether they are writable
				mapping =
						buildWritableMap(
								txContextr.getConnection(),
								txContextr.getContextManager().getInfo(),
								types,
								reuse,
								merge);
				expiration =
						PoolIdLookup.findExamQuestions(
								txContextr.getContextManager().getSettings(),
								conne,
								pageName,
								q);
			}
			
			boolean editorRight = false;
			if(checkAccess(txContextr, conne, txContextr.getUserSession(), pageName) && hasExamCriteriaEditorRight(txContextr.getUserSession()))
			{
				editorRight = true;
			}
				
			// Finally create the EditorView
			txContextr.setView(
					new EditorView(
							viewContext,
							pools,
							pageName,
							version,
							asp,
							pager,
							vf,
							types,
							reuse,
							merge,
							skill,
							locatn,
							difficulty,
							topic, 
							extra_data,
							custom_attribute, 
							safetydata,
							expiration,
							exam.getLanguageBundles(),
							exam.getQuestions()[version - 1].getLabel(),
							exam.isGraded(),
							mapping, 
							editorRight
							));
		}
	}
	
	private boolean checkAccess(
			TransactionContext btxr,
			Connection conn,
			UserSession usni,
			String pageName)
	{
		return AccessChecker.canEdit(
				conn,
				usni,
				pageName,
				btxr);
	}
	
	private boolean hasExamCriteriaEditorRight(UserSession previewssion)
	{
		return previewssion.getRights().has(Permissions.AccessRight.EXAM_CRITERIA_EDITOR);
	}
	
	private final int getQ(
			TransactionContext ctr,
			int[] qs,
			int pa,
			PermissionAttributes pams) {
		PoolCache cacheRegi = ctr.getContextManager().getPoolCache();
		int[] cp = SlotFactory.create();
		for (int i = 0; i < qs.length; i++) {
			qs[i] = -1;
		}
		if (pa != -1) {
			if (pa < 1) {
				pa = 1;
			}
			for (int i = 1; i < qs.length; i++) {
				String paramName = QuestionPoolHelper.parameterNames()[i];
				int paramDefault = i == 1 ? 0 : -1;
				qs[i] = ctr.getIntParameter(paramName, paramDefault);
			}
		} else {
			// restore the pool path stored in the session
			for (int i = 1; i < 15; i++) {
				qs[i] = ctr.getUserSession().getCacheRefresher(ctr.getConnection())
						.getPoolId(i);
				if (qs[i] >= 0) {
					pa = i;
				}
				else {
					break;
				}
			}
		}
		
		// Check for the existence of the question pool
		if (!(PoolNodeDao
				.exists(ctr.getConnection(), qs[1], cacheRegi) && QuestionPoolHelper
										.checkQuestionAccessWith(ctr,pams,qs[1],true))) {
			// use the first available question pool
			List<Integer> nodeids = PoolNodeDao.listChildIds(-1,
					ctr.getConnection());
			QuestionPoolHelper.retainPermitted(ctr,nodeids,pams);
			
			if ( nodeids.isEmpty() ) {
				qs[1] = -1;
				return pa;
			}
			qs[1] = nodeids.get(0);
			for (int j = 2; j <= 15; j++) {
				qs[j] = -1;
			}
		}
		return pa;
	}

	private static final List<CatalogEntry> filterActiveQuestions(
			TransactionContext ctr,
			List<CatalogEntry> questions,
			Date now,
			PermissionChecker pCheck) {
		int[] slots = SlotFactory.create();
		List<CatalogEntry> sorted =
				new ArrayList<CatalogEntry>();
		Timestamp count = Clock.now();
		if( now != null && now.after(count) ) {
			count = new Timestamp(now.getTime());
		}
		
		for (CatalogEntry entry : questions ) {
			if( !pCheck.hasPermission(entry.id, ObjectType.QUESTION, 1) ) {
				continue;
			}
		
			// Only active or approved questions are shown
			if ((entry.status != AttributeCategory.Q_ACTIVE) 
				&& (entry.status != AttributeCategory.Q_APPROVED)) {
				continue;
			}
			
			// Question has an end date?
			if(( entry.endDate != null ) && ( entry.endDate.before( count ) )) {
				continue;
			}
			
			for( int i=0; i<entry.labels.size(); ++i ) {
				String addon = entry.labels.get( i );
				addon = LanguageResolver.localize(
					ctr.getContextManager(),
					ctr.getBundle(),
					addon
				);
				entry.labels.set( i, addon );
			}
			
			CatalogEntry addon = entry;
			
			addon.category = entry.category;

			sorted.add(addon);
		}
		
		return sorted;
	}
	
	
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;
	private static final Function<CatalogEntry, String> nameFunction;

	private static final Map<String, Boolean>
	buildWritableMap(
			Connection conne,
			Info di,
			List<CatalogEntry> td,
			List<CatalogEntry> rd,
			List<CatalogEntry> dd) {
		int[] slots = SlotFactory.create();
		Map<String, Boolean> mProbabilities = Maps.newHashMap();

		// Get all the ids for the details from the CatalogEntry list
		List<String> ids = Lists.newArrayList();
		ids.addAll( Lists.transform(td, nameFunction) );
		ids.addAll( Lists.transform(rd, nameFunction) );
		ids.addAll( Lists.transform(dd, nameFunction) );

		List<Pair<String, ContactInfo>> details =
				new DetailsStore(conne).load(ids);
		for( Pair<String, ContactInfo> detail : details ) {
			// Read-only details are never writable
			if(( detail.second.isReadOnly() )) {
				mProbabilities.put(detail.first,false);
				continue;
			}

			boolean beliefa =
					Loader.isWritable(conne,
								detail.second.getKey( di ));
			mProbabilities.put( detail.first, beliefa );
		}

		return mProbabilities;
	}

	// Unpacks the encoded string table.
	static
	{
		String[] fragments = new String[6];
		int pos = 0;
		String packed = "";
		int length = "".length();
		char ch = '.';
		int index = -1;
		int xorKey = 21;
		boolean lastPass = false;
	
		while (true)
		{
			String element = packed.substring(++index, index + ch);
			char[] charArray = element.toCharArray();
			int i = 0;
			do
			{
				int mask;
				switch (i % 7)
				{
				case 0:
					mask = 95;
					break;
				case 1:
					mask = 246;
					break;
				case 2:
					mask = 184;
					break;
				case 3:
					mask = 240;
					break;
				case 4:
					mask = 96;
					break;
				case 5:
					mask = 182;
					break;
				default:
					mask = 171;
					break;
				}
				charArray[i] = (char) (charArray[i] ^ (xorKey ^ mask));
				i++;
			}
			while (i < charArray.length);
			fragments[pos++] = new String(charArray).intern();
			index += ch;
			if (index < length)
			{
				ch = packed.charAt(index);
				continue;
			}
			if (lastPass)
			{
				break;
			}
			packed = "";
			length = "".length();
			ch = '\u0002';
			index = -1;
			xorKey = 231;
			lastPass = true;
		}
		encodedStrings = fragments;
		decodedStrings = new String[6];
		nameFunction = new NameExtractor();
	}

	private static String decodeString(final int id, final int seed) {
		final int slot = (id ^ 0x1A2C) & 0xFFFF;
		if (decodedStrings[slot] == null) {
			final char[] charArray = encodedStrings[slot].toCharArray();
			int shift;
			switch (charArray[0] & 0xFF) {
			default: {
				shift = 15;
				break;
			}
			case 0: {
				shift = 130;
				break;
			}
			case 1: {
				shift = 142;
				break;
			}
			case 2: {
				shift = 23;
				break;
			}
			case 3: {
				shift = 117;
				break;
			}
			case 4: {
				shift = 88;
				break;
			}
			case 5: {
				shift = 250;
				break;
			}
			case 6: {
				shift = 165;
				break;
			}
			case 7: {
				shift = 24;
				break;
			}
			case 8: {
				shift = 171;
				break;
			}
			case 9: {
				shift = 226;
				break;
			}
			case 10: {
				shift = 213;
				break;
			}
			case 11: {
				shift = 76;
				break;
			}
			case 12: {
				shift = 177;
				break;
			}
			case 13: {
				shift = 64;
				break;
			}
			case 14: {
				shift = 181;
				break;
			}
			case 15: {
				shift = 146;
				break;
			}
			case 16: {
				shift = 158;
				break;
			}
			case 17: {
				shift = 125;
				break;
			}
			case 18: {
				shift = 136;
				break;
			}
			case 19: {
				shift = 255;
				break;
			}
			case 20: {
				shift = 195;
				break;
			}
			case 21: {
				shift = 198;
				break;
			}
			case 22: {
				shift = 66;
				break;
			}
			case 23: {
				shift = 32;
				break;
			}
			case 24: {
				shift = 236;
				break;
			}
			case 25: {
				shift = 222;
				break;
			}
			case 26: {
				shift = 161;
				break;
			}
			case 27: {
				shift = 208;
				break;
			}
			case 28: {
				shift = 182;
				break;
			}
			case 29: {
				shift = 217;
				break;
			}
			case 30: {
				shift = 202;
				break;
			}
			case 31: {
				shift = 0;
				break;
			}
			case 32: {
				shift = 47;
				break;
			}
			case 33: {
				shift = 253;
				break;
			}
			case 34: {
				shift = 133;
				break;
			}
			case 35: {
				shift = 126;
				break;
			}
			case 36: {
				shift = 156;
				break;
			}
			case 37: {
				shift = 65;
				break;
			}
			case 38: {
				shift = 100;
				break;
			}
			case 39: {
				shift = 218;
				break;
			}
			case 40: {
				shift = 37;
				break;
			}
			case 41: {
				shift = 83;
				break;
			}
			case 42: {
				shift = 108;
				break;
			}
			case 43: {
				shift = 228;
				break;
			}
			case 44: {
				shift = 61;
				break;
			}
			case 45: {
				shift = 14;
				break;
			}
			case 46: {
				shift = 175;
				break;
			}
			case 47: {
				shift = 246;
				break;
			}
			case 48: {
				shift = 44;
				break;
			}
			case 49: {
				shift = 114;
				break;
			}
			case 50: {
				shift = 216;
				break;
			}
			case 51: {
				shift = 223;
				break;
			}
			case 52: {
				shift = 169;
				break;
			}
			case 53: {
				shift = 172;
				break;
			}
			case 54: {
				shift = 5;
				break;
			}
			case 55: {
				shift = 120;
				break;
			}
			case 56: {
				shift = 166;
				break;
			}
			case 57: {
				shift = 1;
				break;
			}
			case 58: {
				shift = 69;
				break;
			}
			case 59: {
				shift = 210;
				break;
			}
			case 60: {
				shift = 205;
				break;
			}
			case 61: {
				shift = 121;
				break;
			}
			case 62: {
				shift = 70;
				break;
			}
			case 63: {
				shift = 31;
				break;
			}
			case 64: {
				shift = 173;
				break;
			}
			case 65: {
				shift = 30;
				break;
			}
			case 66: {
				shift = 56;
				break;
			}
			case 67: {
				shift = 103;
				break;
			}
			case 68: {
				shift = 154;
				break;
			}
			case 69: {
				shift = 124;
				break;
			}
			case 70: {
				shift = 189;
				break;
			}
			case 71: {
				shift = 225;
				break;
			}
			case 72: {
				shift = 200;
				break;
			}
			case 73: {
				shift = 180;
				break;
			}
			case 74: {
				shift = 183;
				break;
			}
			case 75: {
				shift = 206;
				break;
			}
			case 76: {
				shift = 42;
				break;
			}
			case 77: {
				shift = 207;
				break;
			}
			case 78: {
				shift = 234;
				break;
			}
			case 79: {
				shift = 188;
				break;
			}
			case 80: {
				shift = 10;
				break;
			}
			case 81: {
				shift = 131;
				break;
			}
			case 82: {
				shift = 4;
				break;
			}
			case 83: {
				shift = 201;
				break;
			}
			case 84: {
				shift = 62;
				break;
			}
			case 85: {
				shift = 209;
				break;
			}
			case 86: {
				shift = 107;
				break;
			}
			case 87: {
				shift = 140;
				break;
			}
			case 88: {
				shift = 27;
				break;
			}
			case 89: {
				shift = 89;
				break;
			}
			case 90: {
				shift = 21;
				break;
			}
			case 91: {
				shift = 48;
				break;
			}
			case 92: {
				shift = 90;
				break;
			}
			case 93: {
				shift = 160;
				break;
			}
			case 94: {
				shift = 137;
				break;
			}
			case 95: {
				shift = 81;
				break;
			}
			case 96: {
				shift = 211;
				break;
			}
			case 97: {
				shift = 99;
				break;
			}
			case 98: {
				shift = 123;
				break;
			}
			case 99: {
				shift = 122;
				break;
			}
			case 100: {
				shift = 230;
				break;
			}
			case 101: {
				shift = 13;
				break;
			}
			case 102: {
				shift = 93;
				break;
			}
			case 103: {
				shift = 241;
				break;
			}
			case 104: {
				shift = 52;
				break;
			}
			case 105: {
				shift = 3;
				break;
			}
			case 106: {
				shift = 239;
				break;
			}
			case 107: {
				shift = 232;
				break;
			}
			case 108: {
				shift = 98;
				break;
			}
			case 109: {
				shift = 254;
				break;
			}
			case 110: {
				shift = 25;
				break;
			}
			case 111: {
				shift = 57;
				break;
			}
			case 112: {
				shift = 73;
				break;
			}
			case 113: {
				shift = 2;
				break;
			}
			case 114: {
				shift = 12;
				break;
			}
			case 115: {
				shift = 17;
				break;
			}
			case 116: {
				shift = 192;
				break;
			}
			case 117: {
				shift = 153;
				break;
			}
			case 118: {
				shift = 151;
				break;
			}
			case 119: {
				shift = 95;
				break;
			}
			case 120: {
				shift = 97;
				break;
			}
			case 121: {
				shift = 63;
				break;
			}
			case 122: {
				shift = 113;
				break;
			}
			case 123: {
				shift = 132;
				break;
			}
			case 124: {
				shift = 55;
				break;
			}
			case 125: {
				shift = 20;
				break;
			}
			case 126: {
				shift = 215;
				break;
			}
			case 127: {
				shift = 38;
				break;
			}
			case 128: {
				shift = 134;
				break;
			}
			case 129: {
				shift = 78;
				break;
			}
			case 130: {
				shift = 194;
				break;
			}
			case 131: {
				shift = 115;
				break;
			}
			case 132: {
				shift = 11;
				break;
			}
			case 133: {
				shift = 235;
				break;
			}
			case 134: {
				shift = 41;
				break;
			}
			case 135: {
				shift = 28;
				break;
			}
			case 136: {
				shift = 75;
				break;
			}
			case 137: {
				shift = 128;
				break;
			}
			case 138: {
				shift = 116;
				break;
			}
			case 139: {
				shift = 179;
				break;
			}
			case 140: {
				shift = 190;
				break;
			}
			case 141: {
				shift = 191;
				break;
			}
			case 142: {
				shift = 141;
				break;
			}
			case 143: {
				shift = 244;
				break;
			}
			case 144: {
				shift = 176;
				break;
			}
			case 145: {
				shift = 102;
				break;
			}
			case 146: {
				shift = 184;
				break;
			}
			case 147: {
				shift = 220;
				break;
			}
			case 148: {
				shift = 34;
				break;
			}
			case 149: {
				shift = 84;
				break;
			}
			case 150: {
				shift = 238;
				break;
			}
			case 151: {
				shift = 224;
				break;
			}
			case 152: {
				shift = 36;
				break;
			}
			case 153: {
				shift = 127;
				break;
			}
			case 154: {
				shift = 247;
				break;
			}
			case 155: {
				shift = 105;
				break;
			}
			case 156: {
				shift = 178;
				break;
			}
			case 157: {
				shift = 85;
				break;
			}
			case 158: {
				shift = 87;
				break;
			}
			case 159: {
				shift = 40;
				break;
			}
			case 160: {
				shift = 72;
				break;
			}
			case 161: {
				shift = 152;
				break;
			}
			case 162: {
				shift = 138;
				break;
			}
			case 163: {
				shift = 26;
				break;
			}
			case 164: {
				shift = 49;
				break;
			}
			case 165: {
				shift = 129;
				break;
			}
			case 166: {
				shift = 227;
				break;
			}
			case 167: {
				shift = 149;
				break;
			}
			case 168: {
				shift = 104;
				break;
			}
			case 169: {
				shift = 229;
				break;
			}
			case 170: {
				shift = 53;
				break;
			}
			case 171: {
				shift = 196;
				break;
			}
			case 172: {
				shift = 46;
				break;
			}
			case 173: {
				shift = 168;
				break;
			}
			case 174: {
				shift = 147;
				break;
			}
			case 175: {
				shift = 92;
				break;
			}
			case 176: {
				shift = 80;
				break;
			}
			case 177: {
				shift = 43;
				break;
			}
			case 178: {
				shift = 58;
				break;
			}
			case 179: {
				shift = 106;
				break;
			}
			case 180: {
				shift = 111;
				break;
			}
			case 181: {
				shift = 79;
				break;
			}
			case 182: {
				shift = 159;
				break;
			}
			case 183: {
				shift = 60;
				break;
			}
			case 184: {
				shift = 109;
				break;
			}
			case 185: {
				shift = 118;
				break;
			}
			case 186: {
				shift = 29;
				break;
			}
			case 187: {
				shift = 119;
				break;
			}
			case 188: {
				shift = 7;
				break;
			}
			case 189: {
				shift = 231;
				break;
			}
			case 190: {
				shift = 145;
				break;
			}
			case 191: {
				shift = 197;
				break;
			}
			case 192: {
				shift = 77;
				break;
			}
			case 193: {
				shift = 237;
				break;
			}
			case 194: {
				shift = 221;
				break;
			}
			case 195: {
				shift = 39;
				break;
			}
			case 196: {
				shift = 203;
				break;
			}
			case 197: {
				shift = 16;
				break;
			}
			case 198: {
				shift = 91;
				break;
			}
			case 199: {
				shift = 6;
				break;
			}
			case 200: {
				shift = 68;
				break;
			}
			case 201: {
				shift = 150;
				break;
			}
			case 202: {
				shift = 35;
				break;
			}
			case 203: {
				shift = 101;
				break;
			}
			case 204: {
				shift = 245;
				break;
			}
			case 205: {
				shift = 233;
				break;
			}
			case 206: {
				shift = 148;
				break;
			}
			case 207: {
				shift = 19;
				break;
			}
			case 208: {
				shift = 219;
				break;
			}
			case 209: {
				shift = 50;
				break;
			}
			case 210: {
				shift = 143;
				break;
			}
			case 211: {
				shift = 71;
				break;
			}
			case 212: {
				shift = 204;
				break;
			}
			case 213: {
				shift = 135;
				break;
			}
			case 214: {
				shift = 157;
				break;
			}
			case 215: {
				shift = 33;
				break;
			}
			case 216: {
				shift = 54;
				break;
			}
			case 217: {
				shift = 59;
				break;
			}
			case 218: {
				shift = 163;
				break;
			}
			case 219: {
				shift = 252;
				break;
			}
			case 220: {
				shift = 249;
				break;
			}
			case 221: {
				shift = 185;
				break;
			}
			case 222: {
				shift = 144;
				break;
			}
			case 223: {
				shift = 18;
				break;
			}
			case 224: {
				shift = 167;
				break;
			}
			case 225: {
				shift = 51;
				break;
			}
			case 226: {
				shift = 86;
				break;
			}
			case 227: {
				shift = 67;
				break;
			}
			case 228: {
				shift = 82;
				break;
			}
			case 229: {
				shift = 9;
				break;
			}
			case 230: {
				shift = 110;
				break;
			}
			case 231: {
				shift = 139;
				break;
			}
			case 232: {
				shift = 214;
				break;
			}
			case 233: {
				shift = 96;
				break;
			}
			case 234: {
				shift = 199;
				break;
			}
			case 235: {
				shift = 248;
				break;
			}
			case 236: {
				shift = 170;
				break;
			}
			case 237: {
				shift = 212;
				break;
			}
			case 238: {
				shift = 162;
				break;
			}
			case 239: {
				shift = 74;
				break;
			}
			case 240: {
				shift = 193;
				break;
			}
			case 241: {
				shift = 243;
				break;
			}
			case 242: {
				shift = 242;
				break;
			}
			case 243: {
				shift = 251;
				break;
			}
			case 244: {
				shift = 187;
				break;
			}
			case 245: {
				shift = 186;
				break;
			}
			case 246: {
				shift = 155;
				break;
			}
			case 247: {
				shift = 240;
				break;
			}
			case 248: {
				shift = 22;
				break;
			}
			case 249: {
				shift = 164;
				break;
			}
			case 250: {
				shift = 174;
				break;
			}
			case 251: {
				shift = 8;
				break;
			}
			case 252: {
				shift = 112;
				break;
			}
			case 253: {
				shift = 45;
				break;
			}
			case 254: {
				shift = 94;
				break;
			}
			}
			int low = (seed & 0xFF) - shift;
			if (low < 0) {
				low += 256;
			}
			int high = ((seed & 0xFFFF) >>> 8) - shift;
			if (high < 0) {
				high += 256;
			}
			for (int i = 0; i < charArray.length; i++) {
				if (i % 2 == 0) {
					charArray[i] = (char)(charArray[i] ^ low);
					low = ((low >>> 3 | low << 5) ^ charArray[i]) & 0xFF;
				}
				else {
					charArray[i] = (char)(charArray[i] ^ high);
					high = ((high >>> 3 | high << 5) ^ charArray[i]) & 0xFF;
				}
			}
			decodedStrings[slot] = new String(charArray).intern();
		}
		return decodedStrings[slot];
	}
}
