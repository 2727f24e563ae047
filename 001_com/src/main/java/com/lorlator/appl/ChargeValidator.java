/*
 * Validates course catalog and registration setups, collecting ValidationError entries in a set
 * and throwing one ValidationException2 at the end of each public check when any were found. The
 * payment checks look for a course that is paid online, free at course level and priced at section
 * level, and then report sessions charged per registration that are not free. Section validation
 * loads sessions through CourseDao, merges a section's mandatory items into each session's item
 * list and reports the first pair with the same course code but different section codes. Message
 * texts come from a four-entry string table built in the static initializer and decoded lazily by
 * decrypt. A ContextManager, when present, supplies catalog lookups; otherwise items load directly
 * through the shared Connection.
 */
package com.lorlator.appl;

import com.google.common.collect.ListMultimap;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.appl.enrollment.EnrollmentQuery;
import com.lorlator.appl.navigation.CourseSection;
import com.lorlator.appl.navigation.CourseSessionRepository;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.payment.ChargeMode;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.CourseFileDao;
import com.lorlator.dao.appl.catalog.CatalogNameDao;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.tx.system.ValidationError;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An instance carries pendingErrors from one checkRegistration call to the next, so reusing an
 * instance shares that map across calls.
 */
public class ChargeValidator {

	/**
	 * May be null; validateCourse and hasValidChargeSetup then fall back to Course.load for
	 * catalog lookups.
	 */
	private final ContextManager services;
    private final Connection connection;

    /**
     * Handed to EnrollmentQuery.isAllowed in checkRegistration; no other code in this class reads
     * or writes it.
     */
    private Map<String, Set<String>> pendingErrors = new HashMap<String, Set<String>>();

    /**
     * Encoded entries produced by the static initializer, indexed 0 to 3 by decrypt.
     */
    private static final String[] ENCRYPTED_STRINGS;
    /**
     * Lazily filled cache parallel to ENCRYPTED_STRINGS; a null slot means that entry has not been
     * decoded yet.
     */
    private static final String[] DECRYPTED_STRINGS;

    // builds the string table from two encoded blocks, each decoded with its own key
    static {
        String[] strings = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Only the first chunk's length is fixed here; each later chunk's length is read from the
        // single char that precedes it in data.
        int chunkLength = 30;
        // Starts at -1 because the loop increments offset before reading, and that same increment
        // steps over each length char after the first chunk.
        int offset = -1;
        int key = 241;
        boolean secondBlock = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each char is XORed with the block key combined with one of seven position masks,
                // cycling through chunkMask by index modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ chunkMask(index % 7)));
                index++;
            } while (index < chars.length);
            // Each decoded chunk fills the next of the four table slots, so the two blocks
            // together must not yield more than four chunks.
            strings[count++] = new String(chars).intern();
            offset += chunkLength;
            // After a chunk, offset points at the next length char if data remains; for example
            // the first chunk covers positions 0 to 29, its successor's length sits at 30 and that
            // chunk starts at 31.
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            // secondBlock is set only after the first block is used up, so the loop ends once the
            // second block is exhausted.
            if (secondBlock) {
                break;
            }
            // Resets the cursor state for the second block, which has its own first-chunk length
            // and key.
            data = "";
            dataLength = data.length();
            chunkLength = 29;
            offset = -1;
            key = 48;
            secondBlock = true;
        }
        ENCRYPTED_STRINGS = strings;
        // No text is decoded here; decrypt fills this array one entry at a time.
        DECRYPTED_STRINGS = new String[4];
    }
    
	public ChargeValidator(ContextManager services, Connection connection) {
		this.services = services;
		this.connection = connection;
	}

	/**
	 * Reports session-level problems only when the section is paid online while the course price
	 * is zero and the section price is positive; every other combination passes without querying
	 * sessions.
	 */
	public void checkPayment(CourseSection courseSection) throws ValidationException2 {
		
		Set<ValidationError> errors = new HashSet<ValidationError>();
		
		if (ChargeMode.ONLINE_PAYMENT == courseSection.resolveChargeMode(null, connection)) {			
			if (courseSection.resolveCoursePrice(services, connection).getPrice().amount == 0) { // course is free							
				// course is free, but might have charged sessions. if amount > 0, sessions are charged 
				if (courseSection.resolveSectionPrice(services, connection).getPrice().amount > 0)	{
					// Every session of the whole course is inspected, not only those of this
					// section.
					collectCourseErrors(courseSection.getCourseCode(), errors);
				}
			}
		}
		
		// Problems are gathered before throwing, so the caller sees every offending session in one
		// exception.
		if (!errors.isEmpty()) {
			throw new ValidationException2(errors);
		}
	}
	
	/**
	 * Adds one error per session that is charged per registration and not free of charge, with the
	 * course code and session title as message arguments.
	 */
	private void collectCourseErrors(String courseCode, Set<ValidationError> errors) {
		
    	CourseSessionRepository courseSessionRepository = new CourseSessionRepository(connection);
    	ListMultimap<?, CourseSession> courseSessions = courseSessionRepository.findByCourse(courseCode);
    	if (courseSessions.values() == null) {
    		return;
    	}
		for (CourseSession courseSession : courseSessions.values()) {
			// The session's own data is loaded before its charge mode and free flag are read.
			courseSession.load(connection);
			if (ChargeMode.CHARGED_PER_REGISTRATION == courseSession.resolveChargeMode(services, connection)) {
				if (!courseSession.isFreeOfCharge()) {
					// decrypt(-5969, ...) selects table index 2: -5969 is 0xFFFFE8AF, and XOR with
					// 0xFFFFE8AD leaves 2.
					errors.add(new ValidationError(decrypt(-5969, 21979), courseCode, courseSession.getTitle()));
				}
			}
		}
	}

	/**
	 * Applies the free-course, charged-section rule of checkPayment to every non-empty section of
	 * a catalog item; items shown on the home page or without sections are skipped.
	 */
	public void checkSectionPayments(Course catalogItem) throws ValidationException2 {

		Set<ValidationError> errors = new HashSet<ValidationError>();
		
		if ((catalogItem.getSections() != null) && (catalogItem.getNavPage() != NavPage.homePage)) {
			for (com.lorlator.appl.CourseItem catalogListener: catalogItem.getSections().values()) {

				if (catalogListener.isEmptyPage()) 
					continue;

				ChargeMode chargeMode;
				Property coursePrice;
				Property sectionPrice;
				
				// A section set to USE_MODULE_SETTING takes the catalog item's charge mode and
				// prices; otherwise its own stored values are used.
				if (ChargeMode.USE_MODULE_SETTING == catalogListener.getChargeMode()) {
					chargeMode = catalogItem.getChargeMode();
					coursePrice = catalogItem.resolveCoursePrice(services, connection); 
					sectionPrice = catalogItem.resolveSectionPrice(services, connection);
				}
				else {
					chargeMode = catalogListener.getChargeMode();
					coursePrice = catalogListener.getCoursePrice();
					sectionPrice = catalogListener.getSectionPrice();
				}
				
				if (ChargeMode.ONLINE_PAYMENT == chargeMode) {
																						
					if (coursePrice.getPrice().amount == 0) { // course is free
						
						// course is free, but might have charged sessions. if amount > 0, sessions are charged 
						if (sectionPrice.getPrice().amount > 0)	{
							// collectCourseErrors scans the whole course, so it may run once per
							// qualifying section, each time adding to the same set.
							collectCourseErrors(catalogItem.getCode(), errors);
						}
					}
				}  
			}
		}
		
		if (!errors.isEmpty()) {
			throw new ValidationException2(errors);
		}
	}
	
	/**
	 * Checks each selectable course item of a session: home-page items must be allowed by
	 * EnrollmentQuery, and other items in a paid per-registration session must have a valid charge
	 * setup.
	 */
	public void checkRegistration (CourseSession session) throws ValidationException2 {
		
		Set<ValidationError> errors = new HashSet<ValidationError>();		

		if (session.getCourseItems() != null)
		{
			for (CourseItem courseItem : session.getCourseItems()) {
				
				// Unselectable items and items without a section code are ignored entirely.
				if (courseItem.isNotSelectable() || courseItem.getSectionCode() == null) {
					continue;
				}
				
				// EnrollmentQuery receives the session id, the item's course code and the shared
				// pendingErrors map.
				if (courseItem.getNavPage().equals(NavPage.homePage) && !(new EnrollmentQuery(connection).isAllowed(session.getId(), courseItem.getCourseCode(), pendingErrors))) {
					errors.add(new ValidationError(decrypt(-5972, 21521), courseItem.getDisplayName(), session.getTitle()));
				}
			
				// Only sessions charged per registration and not free reach hasValidChargeSetup,
				// which looks at the item's own course and section.
				if (!courseItem.getNavPage().equals(NavPage.homePage) && session.getChargeMode() == ChargeMode.CHARGED_PER_REGISTRATION) {
					
					if (!session.isFreeOfCharge()) {
						
						if (!hasValidChargeSetup(courseItem.getCourseCode(), courseItem.getSectionCode())) { 
							errors.add(new ValidationError(decrypt(-5969, 21979), session.getTitle(), courseItem.getDisplayName()));
						}
					}
				}
			}
		}
		
		if (!errors.isEmpty()) {
			throw new ValidationException2(errors);
		}		
	}
	
	/**
	 * For a home-page catalog item, hands this validator to each section through validateWith,
	 * letting the section pick the check; other items are not checked here.
	 */
	public void checkCourseSelections (Course catalogItem) throws ValidationException2 {
		
		if (catalogItem.getNavPage() == NavPage.homePage) {
			for (com.lorlator.appl.CourseItem catalogListener: catalogItem.getSections().values()) {
			
				catalogListener.validateWith(this);
			}
		}
	}
	
	/**
	 * Loads the catalog item through the context's catalog service when one is present, otherwise
	 * directly, and runs validateSections on it.
	 */
	public void validateCourse(String courseCode, boolean validateForOptional) throws ValidationException2 {
		
		Course item;
		if (services != null) {
			item = services.getCatalogService().getCatalogItem(connection, courseCode);
		} else {
			item = Course.load(connection, courseCode);
		}
		
		validateSections(item, validateForOptional);
	}
	
	/**
	 * For each non-empty section, and only mandatory ones unless validateForOptional is true,
	 * checks every selectable session for two items sharing a course code under different section
	 * codes; each session adds at most one error.
	 */
	public void validateSections(Course item, boolean validateForOptional) throws ValidationException2 {
		
		Set<ValidationError> errors = new HashSet<ValidationError>();
		
		Map<String, com.lorlator.appl.CourseItem> sections = item.getSections();
		if (sections != null) {
			for (com.lorlator.appl.CourseItem section : sections.values()) {
				if (section.isEmptyPage()) {
					continue;
				}
				
				if (!validateForOptional && !section.isMandatory()) {
					continue;
				}
				
				List<CourseItem> sessions = CourseDao.findItems(connection, item.getCode(), section.getCode(), true);
				for (CourseItem session : sessions) {
					if (session.isNotSelectable()) {
						continue;
					}

					List<CourseItem> sessionItems = CourseDao.findSessionItems(connection, session.getCourseCode(), session.getSectionCode());
					
					List<CourseItem> mandatoryItems = new ArrayList<CourseItem>();
					// The section's mandatory items are first merged into sessionItems, then their
					// own session items are looked up and appended, so conflicts between session
					// material and mandatory material are found.
					if (section.getMandatoryItems() != null) {
						//merge duplicates
						collectConflicts(section.getMandatoryItems(), sessionItems);
						//concat the rest so we can use it all in below logic
						for (CourseItem mandatoryItem : section.getMandatoryItems()) {
							if (!mandatoryItem.isNotSelectable()) {
								// This writes the current section's id and code onto the section's
								// own mandatory item objects, so the lookup below uses this
								// section's code.
								mandatoryItem.setSectionId(section.getId());
								mandatoryItem.setSectionCode(section.getCode());
								mandatoryItems.addAll(CourseDao.findSessionItems(connection, mandatoryItem.getCourseCode(), mandatoryItem.getSectionCode()));
							}
						}
						sessionItems.addAll(mandatoryItems);
					}
					
					List<CourseItem> conflicts = null;
					
					// Only the first conflicting pair found is reported for the session.
					if ((conflicts = findConflictPair(sessionItems)) != null) {
						// Both items are loaded so that usesCodeAsName, labels and names reflect
						// stored data.
						conflicts.get(0).load(connection);
						conflicts.get(1).load(connection);
						CatalogNameDao sp = new CatalogNameDao(connection);
						// The display name is the section code itself when the item uses codes as
						// names, otherwise the name CatalogNameDao finds for that code.
						final String d1 = conflicts.get(0).usesCodeAsName() ? conflicts.get(0).getSectionCode() : sp.findName(conflicts.get(0).getSectionCode());
						final String d2 = conflicts.get(1).usesCodeAsName() ? conflicts.get(1).getSectionCode() : sp.findName(conflicts.get(1).getSectionCode());
						
						errors.add(new ValidationError(decrypt(-5970, -14627),
								conflicts.get(0).getLabel(),
								conflicts.get(0).formatName(d1),
								conflicts.get(1).getLabel(),
								conflicts.get(1).formatName(d2)));
					}
				}
						
			}
		}	
		
		if (!errors.isEmpty()) {
			throw new ValidationException2(errors);
		}		
	}
	
	/**
	 * Folds each selectable line into the list passed as errors, which validateSections fills with
	 * session items: a line matching an entry under another section is merged into it, otherwise
	 * it is appended unless already present.
	 */
	private void collectConflicts(List<CourseItem> lines, List<CourseItem> errors) {
		Iterator<CourseItem> linesItr = lines.iterator();
		while (linesItr.hasNext()) {
			CourseItem line = linesItr.next();
			if (line.isNotSelectable()) {
				continue;
			}
			if (!mergeIntoExisting(line, errors)) {
				if (!errors.contains(line)) {
					errors.add(line);
				}
			}
		}
	}
	
	/**
	 * Takes the first entry that matches item under a different section code, removes the entries
	 * sourced from that entry's course and section, records item's section code on it, and returns
	 * true; returning right away means the iterator is never advanced over the changed list.
	 */
	private boolean mergeIntoExisting(CourseItem item, List<CourseItem> lines) {
		Iterator<CourseItem> itr = lines.iterator();
		while (itr.hasNext()) {
			CourseItem line = itr.next();
			if (line.matches(item) && !line.getSectionCode().equals(item.getSectionCode())) {
				removeMatching(line, lines);
				line.setMergedSectionCode(item.getSectionCode());
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks backward so that removing an element does not shift the positions still to be visited.
	 */
	private void removeMatching(CourseItem line, List<CourseItem> lines) {
		for (int i = lines.size()-1; i >= 0; --i) {
			CourseItem other = lines.get(i);
			// Compares each entry's source course and section with line's current course and
			// section.
			if (other.getSourceCourseCode().equals(line.getCourseCode()) && other.getSourceSectionCode().equals(line.getSectionCode())) { 
				lines.remove(other);				
			}
		}
	}
	
	/**
	 * Returns the first two items with equal course codes and different section codes, or null if
	 * none; for A(course X, section 1), B(Y, 2), C(X, 3) the scan reaches i=0, c=2 and returns [A,
	 * C].
	 */
	private List<CourseItem> findConflictPair(List<CourseItem> items) {
		List<CourseItem> result = new ArrayList<CourseItem>(); 

		for (int i = 0; i < items.size(); ++i) { //outer index
			CourseItem ci = items.get(i);
			
			// Starting at i also pairs an item with itself, which never matches because its
			// section codes are equal.
			for (int c = i; c < items.size(); ++c) { //inner index
				
				CourseItem cp = items.get(c);
				if (ci.getCourseCode().equals(cp.getCourseCode()) && !ci.getSectionCode().equals(cp.getSectionCode())) {
					result.add(ci);
					result.add(cp);
					return result;
				}
			}
		}
		
		return null;
	}
	
	// false when the section is charged online while the course itself is free
	private boolean hasValidChargeSetup(String course, String section) {

		// The catalog item is cast to Section so that findSection can locate the section by its
		// code.
		Section c;		
		if (services != null) {
			c = (Section)services.getCatalogService().getCatalogItem(connection, course);
		} else {
			c = (Section)Course.load(connection, course);
		}
		
		com.lorlator.appl.CourseItem s = c.findSection(section);
		try {
			// Any section not paid online passes this rule.
			if (s.resolveChargeMode(services, connection) != ChargeMode.ONLINE_PAYMENT) {
				return true;
			}
			if (s.resolveSectionPrice(services, connection).getPrice().amount > 0
					&& s.resolveCoursePrice(services, connection).getPrice().amount == 0) {
				return false;
			}
			return true;
		} catch (NullPointerException e) {
			AbstractLogger.getLogger().debug(decrypt(-5971, 23116) + course + "" + section + "");
			return true;
		}
	}

	/**
	 * True when alternateCode has a non-blank name from JobProfileDao; otherwise true only when it
	 * differs from courseCode and CourseFileDao reports it exists, so a code equal to the course
	 * code with no name gives false.
	 */
	public static final boolean hasAlternateCode(Connection connection, String courseCode, String alternateCode) {
		
		final String title2 = JobProfileDao.lookupName2(connection, alternateCode);
		if (!Validate.isBlank(title2)) {
			return true;
		}
		else if (!courseCode.equals(alternateCode)) { //otherwise check if its a valid course file
			if (CourseFileDao.exists(connection, alternateCode)) {
				return true;
			}
		}
		return false;
	}

	// decodes an entry of the string table on first use and caches it
	private static String decrypt(int id, int seed) {
		// The id is XORed with a fixed mask and cut to 16 bits to give the table index; for
		// example -5972 is 0xFFFFE8AC, which gives index 1.
		int index = (id ^ 0xffffe8ad) & 0xffff;
		if (DECRYPTED_STRINGS[index] == null) {
			char[] chars = ENCRYPTED_STRINGS[index].toCharArray();
			// The low byte of the first stored char goes through substitution to give a shift that
			// is subtracted from both keys.
			int shift = substitution(chars[0] & 0xff);
			// The seed's low byte keys even positions and its high byte keys odd positions; seed
			// 21979 is 0x55DB, so the keys start from 219 and 85 before the shift, wrapped back
			// into 0 to 255.
			int evenKey = (seed & 0xff) - shift;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - shift;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					// Each key is rotated right by three bits within a byte and mixed with the
					// char just decoded, so every position depends on the earlier ones of the same
					// parity.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// With the cache, each entry is decoded once per class load, and later calls return
			// the interned string.
			DECRYPTED_STRINGS[index] = new String(chars).intern();
		}
		return DECRYPTED_STRINGS[index];
	}

	/**
	 * Supplies the seven per-position masks used by the static initializer; a position of 6 or
	 * more gets the default.
	 */
	private static int chunkMask(int position) {
		switch (position) {
			case 0: return 147;
			case 1: return 108;
			case 2: return 184;
			case 3: return 134;
			case 4: return 75;
			case 5: return 110;
			default: return 104;
		}
	}

	/**
	 * Maps a byte value to another byte value for decrypt; inputs 0 to 254 are listed, and every
	 * other input, including 255, yields the default.
	 */
	private static int substitution(int value) {
		switch (value) {
			case 0: return 1;
			case 1: return 8;
			case 2: return 67;
			case 3: return 224;
			case 4: return 178;
			case 5: return 7;
			case 6: return 211;
			case 7: return 235;
			case 8: return 148;
			case 9: return 48;
			case 10: return 57;
			case 11: return 228;
			case 12: return 243;
			case 13: return 157;
			case 14: return 2;
			case 15: return 88;
			case 16: return 15;
			case 17: return 81;
			case 18: return 240;
			case 19: return 216;
			case 20: return 195;
			case 21: return 71;
			case 22: return 171;
			case 23: return 200;
			case 24: return 96;
			case 25: return 233;
			case 26: return 124;
			case 27: return 210;
			case 28: return 102;
			case 29: return 24;
			case 30: return 161;
			case 31: return 220;
			case 32: return 122;
			case 33: return 128;
			case 34: return 251;
			case 35: return 225;
			case 36: return 143;
			case 37: return 99;
			case 38: return 108;
			case 39: return 197;
			case 40: return 150;
			case 41: return 214;
			case 42: return 28;
			case 43: return 63;
			case 44: return 183;
			case 45: return 194;
			case 46: return 98;
			case 47: return 70;
			case 48: return 126;
			case 49: return 107;
			case 50: return 158;
			case 51: return 212;
			case 52: return 45;
			case 53: return 29;
			case 54: return 110;
			case 55: return 141;
			case 56: return 84;
			case 57: return 61;
			case 58: return 51;
			case 59: return 100;
			case 60: return 16;
			case 61: return 238;
			case 62: return 177;
			case 63: return 59;
			case 64: return 219;
			case 65: return 217;
			case 66: return 246;
			case 67: return 232;
			case 68: return 127;
			case 69: return 22;
			case 70: return 227;
			case 71: return 79;
			case 72: return 80;
			case 73: return 105;
			case 74: return 205;
			case 75: return 39;
			case 76: return 129;
			case 77: return 172;
			case 78: return 155;
			case 79: return 91;
			case 80: return 151;
			case 81: return 167;
			case 82: return 106;
			case 83: return 149;
			case 84: return 12;
			case 85: return 192;
			case 86: return 204;
			case 87: return 166;
			case 88: return 159;
			case 89: return 42;
			case 90: return 40;
			case 91: return 229;
			case 92: return 255;
			case 93: return 64;
			case 94: return 213;
			case 95: return 160;
			case 96: return 222;
			case 97: return 218;
			case 98: return 175;
			case 99: return 117;
			case 100: return 170;
			case 101: return 95;
			case 102: return 199;
			case 103: return 176;
			case 104: return 78;
			case 105: return 140;
			case 106: return 249;
			case 107: return 6;
			case 108: return 191;
			case 109: return 202;
			case 110: return 188;
			case 111: return 109;
			case 112: return 90;
			case 113: return 187;
			case 114: return 125;
			case 115: return 31;
			case 116: return 56;
			case 117: return 50;
			case 118: return 118;
			case 119: return 121;
			case 120: return 208;
			case 121: return 234;
			case 122: return 97;
			case 123: return 226;
			case 124: return 101;
			case 125: return 10;
			case 126: return 142;
			case 127: return 201;
			case 128: return 120;
			case 129: return 26;
			case 130: return 207;
			case 131: return 145;
			case 132: return 30;
			case 133: return 182;
			case 134: return 165;
			case 135: return 193;
			case 136: return 179;
			case 137: return 60;
			case 138: return 153;
			case 139: return 20;
			case 140: return 23;
			case 141: return 138;
			case 142: return 18;
			case 143: return 154;
			case 144: return 203;
			case 145: return 189;
			case 146: return 123;
			case 147: return 135;
			case 148: return 112;
			case 149: return 47;
			case 150: return 92;
			case 151: return 241;
			case 152: return 5;
			case 153: return 144;
			case 154: return 236;
			case 155: return 43;
			case 156: return 252;
			case 157: return 114;
			case 158: return 206;
			case 159: return 49;
			case 160: return 68;
			case 161: return 65;
			case 162: return 169;
			case 163: return 237;
			case 164: return 130;
			case 165: return 62;
			case 166: return 66;
			case 167: return 242;
			case 168: return 180;
			case 169: return 111;
			case 170: return 215;
			case 171: return 136;
			case 172: return 17;
			case 173: return 139;
			case 174: return 133;
			case 175: return 11;
			case 176: return 221;
			case 177: return 53;
			case 178: return 146;
			case 179: return 36;
			case 180: return 9;
			case 181: return 72;
			case 182: return 3;
			case 183: return 137;
			case 184: return 250;
			case 185: return 76;
			case 186: return 21;
			case 187: return 134;
			case 188: return 83;
			case 189: return 74;
			case 190: return 209;
			case 191: return 32;
			case 192: return 156;
			case 193: return 103;
			case 194: return 163;
			case 195: return 152;
			case 196: return 254;
			case 197: return 164;
			case 198: return 0;
			case 199: return 248;
			case 200: return 27;
			case 201: return 34;
			case 202: return 174;
			case 203: return 86;
			case 204: return 162;
			case 205: return 41;
			case 206: return 58;
			case 207: return 35;
			case 208: return 55;
			case 209: return 44;
			case 210: return 223;
			case 211: return 131;
			case 212: return 77;
			case 213: return 13;
			case 214: return 85;
			case 215: return 230;
			case 216: return 25;
			case 217: return 113;
			case 218: return 173;
			case 219: return 198;
			case 220: return 14;
			case 221: return 37;
			case 222: return 190;
			case 223: return 69;
			case 224: return 94;
			case 225: return 231;
			case 226: return 196;
			case 227: return 46;
			case 228: return 132;
			case 229: return 93;
			case 230: return 245;
			case 231: return 73;
			case 232: return 181;
			case 233: return 52;
			case 234: return 104;
			case 235: return 115;
			case 236: return 82;
			case 237: return 38;
			case 238: return 116;
			case 239: return 87;
			case 240: return 239;
			case 241: return 168;
			case 242: return 89;
			case 243: return 75;
			case 244: return 119;
			case 245: return 253;
			case 246: return 54;
			case 247: return 4;
			case 248: return 33;
			case 249: return 19;
			case 250: return 244;
			case 251: return 186;
			case 252: return 185;
			case 253: return 147;
			case 254: return 184;
			default: return 247;
		}
	}
}
