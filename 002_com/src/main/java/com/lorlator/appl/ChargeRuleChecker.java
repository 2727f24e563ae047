/*
 * Checks payment and charge rules for courses, their filters, registration sessions and course
 * items. Each public check gathers ValidationError objects in a set and throws one
 * ItemSetException carrying all of them at the end, or returns normally when the set is empty.
 * validatePayment and validateSections look for online payment with a zero regular amount but a
 * positive alternative amount, and then scan the matching registrations through
 * collectRegistrationErrors. validateCourseItems checks each item of a session, and
 * checkDuplicateCourses builds merged item lists and reports a course that sits under two section
 * codes. Message texts come from decode, which fills a per-index cache from a table built once in
 * the static initializer.
 */
package com.lorlator.appl;

import com.google.common.collect.ListMultimap;
import com.lorlator.appl.allocation.ChargeRecord;
import com.lorlator.appl.allocation.ConnectionProvider;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.payment.ChargeType;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.enrollment.CourseSession2;
import com.lorlator.appl.enrollment.ItemMatcher;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.BookingDao;
import com.lorlator.dao.appl.catalog.CatalogLookup;
import com.lorlator.dao.appl.course.CourseItemDao2;
import com.lorlator.dao.jobprofile.JobProfileDao;
import com.lorlator.tx.system.ValidationError;
import com.lorlator.util.logging.LogManager;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An instance keeps one context and one connection for all checks, plus the pendingCodes map that
 * every validateCourseItems call passes to the item matcher.
 */
public class ChargeRuleChecker
{
	/**
	 * May be null; validateByName and allowsWithoutPayment then load courses through Course.load
	 * instead of the repository, and the other methods pass it as is to the getters.
	 */
	private final ContextManager context;
	/**
	 * Every DAO, lookup and refresh call in this class runs on this connection; nothing here opens
	 * or closes it.
	 */
	private final Connection connection;

	//
	// Codes shared with the item matcher across checks.
	//
	private Map<String, Set<String>> pendingCodes = new HashMap<String, Set<String>>();

	public ChargeRuleChecker(ContextManager context, Connection connection)
	{
		this.context = context;
		this.connection = connection;
	}

	/**
	 * Errors are possible only when the charge type is ONLINE_PAYMENT, the regular amount is
	 * exactly 0.00 and the alternative amount is above 0.00. For example, regular 0.00 with
	 * alternative 25.00 scans the registrations for the charge code, while regular 10.00 returns
	 * at once without an exception. The charge type is read with an explicit null context, unlike
	 * the payment configs, which get the context.
	 */
	public void validatePayment(ChargeRecord chargeRecord) throws ItemSetException
	{
		Set<ValidationError> errors = new HashSet<ValidationError>();

		// The && short-circuits, so the payment config is read only for online payment, and the
		// alternative config only when the regular amount is zero.
		if(ChargeType.ONLINE_PAYMENT == chargeRecord.getChargeType(null, connection)
			&& chargeRecord.getPaymentConfig(context, connection).getAmount().value == 0.00d)
		{
			if(chargeRecord.getAltPaymentConfig(context, connection).getAmount().value > 0.00d)
			{
				collectRegistrationErrors(chargeRecord.getCode(), errors);
			}
		}

		//
		// There's nothing to do but throw the exception if anything was added.
		//
		if(!errors.isEmpty())
		{
			// Thrown only after every check has run, so the caller gets all collected errors
			// together.
			throw new ItemSetException(errors);
		}
	}

	/**
	 * Appends to the caller's set and never throws itself. Each refreshed session that is charged
	 * per registration and does not use the module setting adds one error, built from the message,
	 * the charge code and the session's course code.
	 */
	private void collectRegistrationErrors(String code, Set<ValidationError> errors)
	{
		//
		// Retrieve registration records for the charge code.
		//
		ListMultimap<String, CourseSession2> map = new ConnectionProvider(connection).lookupAll(code);
		// A null value collection adds nothing, and the caller's set stays as it was.
		if(map.values() == null)
		{
			return;
		}

		//
		// Loop over all using the configured registration code.
		//
		for(CourseSession2 session : map.values())
		{
			//
			// Be sure to get fresh data.
			//
			session.refresh(connection);

			//
			// A registration charged per registration is an error.
			//
			if(ChargeType.CHARGED_PER_REGISTRATION == session.getChargeType(context, connection))
			{
				//
				// Unless the registration uses the module setting.
				//
				if(!session.isUseModuleSetting())
				{
					// decode(12409, ...) resolves to table index 1, because 12409 ^ 0x3078 is 1;
					// validateCourseItems reports with the same message.
					errors.add(new ValidationError(
					        decode(12409, 16951),
						code,
						session.getCourseCode()
					));
				}
			}
		}
	}

	/**
	 * Acts only on a course of type HOME. It hands this checker to each of its filters, and the
	 * filters decide which checks run. Any other course type returns without doing anything.
	 */
	public void validateChildren(Course course) throws ItemSetException
	{
		//
		// Check children of a given course for violations.
		//
		if(course.getType() == NavItem.HOME)
		{
			for(CourseFilter filter : course.getFilters().values())
			{
				filter.accept(this);
			}
		}
	}

	/**
	 * Only non-deleted items with a section code are checked. A HOME item must be accepted by the
	 * item matcher. A non-HOME item in a session charged per registration that does not use the
	 * module setting must point at a filter that allows it without payment. A null item list
	 * produces no errors.
	 */
	public void validateCourseItems(CourseSession2 session) throws ItemSetException
	{
		Set<ValidationError> errors = new HashSet<ValidationError>();
		if(session.getItems() != null)
		{
			for(CourseItem item : session.getItems())
			{
				//
				// Skip deleted items.
				//
				if(!item.isDeleted())
				{
					// Items without a section code are skipped entirely, whatever their kind.
					if(item.getSectionCode() != null)
					{
						//
						// Home items must be accepted by the item matcher.
						//
						if(item.getKind().equals(NavItem.HOME))
						{
							// A new matcher is built for each HOME item, but it always gets the
							// same pendingCodes map, so whatever the matcher stores there carries
							// across items and calls on this instance.
							ItemMatcher matcher = new ItemMatcher(connection);
							if(!matcher.matches(session.getSessionId(), item.getCourseId(), pendingCodes))
							{
								// Message index 2, filled with the item title and the session's
								// course name.
								errors.add(new ValidationError(
								        decode(12410, 15800),
									item.getTitle(),
									session.getCourseName()
								));
							}
						}

						//
						// Other items of a session charged per registration need
						// a target that allows them without payment.
						//
						if(!item.getKind().equals(NavItem.HOME))
						{
							// Uses the no-argument getChargeType, whereas
							// collectRegistrationErrors asks the session with the context and
							// connection.
							if(session.getChargeType() == ChargeType.CHARGED_PER_REGISTRATION)
							{
								if(!session.isUseModuleSetting())
								{
									// Loads the item's target course and looks up the filter for
									// the item's section code.
									if(!allowsWithoutPayment(item.getCourseId(), item.getSectionCode()))
									{
										// Same message as collectRegistrationErrors, with the
										// session's course code first and the item title second.
										errors.add(new ValidationError(
										        decode(12409, 16951),
											session.getCourseCode(),
											item.getTitle()
										));
									}
								}
							}
						}
					}
				}
			}
		}

		//
		// There's nothing to do but throw the exception if anything was added.
		//
		if(!errors.isEmpty())
		{
			throw new ItemSetException(errors);
		}
	}

	/**
	 * Only non-HOME courses with a filter map are checked. Each non-skipped filter resolves its
	 * effective charge type and configs, from the course when the filter says USE_MODULE_SETTING
	 * and from the filter itself otherwise. The filter then gets the zero-regular,
	 * positive-alternative test. Every filter that matches rescans the same course code's
	 * registrations, so two matching filters run collectRegistrationErrors twice.
	 */
	public void validateSections(Course course) throws ItemSetException
	{
		//
		// Populate a validation result set with errors as encountered.
		//
		Set<ValidationError> errors = new HashSet<ValidationError>();

		//
		// Filters that use the module setting take the course's payment info.
		//
		if(course.getFilters() != null && course.getType() != NavItem.HOME)
		{
			for(CourseFilter filter : course.getFilters().values())
			{
				if(!filter.isSkipped())
				{
					ChargeType chargeType;
					PaymentConfig paymentConfig;
					PaymentConfig altPaymentConfig;

					// For example, a USE_MODULE_SETTING filter on a course with ONLINE_PAYMENT,
					// regular 0.00 and alternative 5.00 triggers the scan, even when the filter's
					// own configs differ.
					if(ChargeType.USE_MODULE_SETTING == filter.getChargeType())
					{
						chargeType = course.getChargeType();
						paymentConfig = course.getPaymentConfig(context, connection);
						altPaymentConfig = course.getAltPaymentConfig(context, connection);
					}
					else
					{
						chargeType = filter.getChargeType();
						paymentConfig = filter.getPaymentConfig();
						altPaymentConfig = filter.getAltPaymentConfig();
					}

					// The alternative config is checked only after the regular amount has tested
					// exactly zero.
					if(ChargeType.ONLINE_PAYMENT == chargeType
						&& paymentConfig.getAmount().value == 0.00d)
					{
						if(altPaymentConfig.getAmount().value > 0.00d)
						{
							collectRegistrationErrors(course.getCode(), errors);
						}
					}
				}
			}
		}

		//
		// There's nothing to do but throw the exception if anything was added.
		//
		if(!errors.isEmpty())
		{
			// Errors from all filters are thrown together once the loop has finished.
			throw new ItemSetException(errors);
		}

        //
		// Validation passed if no exception was thrown.
		//
	}

	/**
	 * Loads the course by code, from the repository when a context is present and through
	 * Course.load otherwise, then runs the duplicate check on it.
	 */
	public void validateByName(String code, boolean includeAll) throws ItemSetException
	{
		Course course;

		if(context != null)
		{
			course = context.getRepository().findCourse(connection, code);
		}
		else
		{
			course = Course.load(connection, code);
		}

		checkDuplicateCourses(course, includeAll);
	}

	/**
	 * For each non-skipped filter that is restricted, or every non-skipped filter when includeAll
	 * is true, each stored non-deleted item under the course and filter code gets its own
	 * candidate list. The list holds the stored items sharing that item's course id and section
	 * code, the filter's own items merged through collectUnique, and the stored items found for
	 * each filter item. The first conflicting pair in the list adds one error, so at most one
	 * error comes from each stored item.
	 */
	public void checkDuplicateCourses(Course course, boolean includeAll) throws ItemSetException
	{
		Set<ValidationError> errors = new HashSet<ValidationError>();

		// A null filter map leaves the set empty, so no exception is thrown.
		Map<String, CourseFilter> filters = course.getFilters();
		if(filters != null)
		{
			for(CourseFilter filter : filters.values())
			{
				if(!filter.isSkipped())
				{
					if(includeAll || filter.isRestricted())
					{
						for(CourseItem item : CourseItemDao2.findItems(connection, course.getCode(), filter.getCode(), true))
						{
							if(!item.isDeleted())
							{
								// Built fresh for each stored item and changed in place by
								// collectUnique and the addAll below.
								List<CourseItem> itemList = CourseItemDao2.findByPair(connection, item.getCourseId(), item.getSectionCode());
								List<CourseItem> filterList = new ArrayList<CourseItem>();

								//
								// See if filter has conflicting items.
								//
								if(filter.getItems() != null)
								{
									//
									// Merge the filter's items into the list.
									//
									collectUnique(filter.getItems(), itemList);

									//
									// Add the stored items for each of the filter's
									// items, placed under this filter.
									//
									for(CourseItem filterItem : filter.getItems())
									{
										// The filter's own item objects are re-pointed at the
										// filter's course id and code, so the change remains on
										// the filter after this method returns.
										if(!filterItem.isDeleted())
										{
											filterItem.setCourseId(filter.getCourseId());
											filterItem.setSectionCode(filter.getCode());
											// The lookup uses the values just set, so it fetches
											// the stored items for the filter's course id and
											// filter code.
											filterList.addAll(CourseItemDao2.findByPair(connection, filterItem.getCourseId(), filterItem.getSectionCode()));
										}
									}

									// These are appended after the merge, with no uniqueness
									// check.
									itemList.addAll(filterList);
								}

								//
								// Verify that a section has no conflicting items.
								//
								List<CourseItem> dupeList;
								// The first two entries are loaded before use so that their
								// override flag, section codes and labels come from storage.
								if((dupeList = findConflictingPair(itemList)) != null)
								{
									((CourseItem) dupeList.get(0)).load(connection);
									((CourseItem) dupeList.get(1)).load(connection);

									// An overridden item shows its raw section code as the title,
									// while any other item shows the catalog name resolved for
									// that code.
									CatalogLookup lookup = new CatalogLookup(connection);

									String[] sectionTitle = new String[]
									{
										  ((CourseItem) dupeList.get(0)).isOverridden() ?
											((CourseItem) dupeList.get(0)).getSectionCode()
										: lookup.resolveName(((CourseItem) dupeList.get(0)).getSectionCode()),
										  ((CourseItem) dupeList.get(1)).isOverridden() ?
											((CourseItem) dupeList.get(1)).getSectionCode()
										: lookup.resolveName(((CourseItem) dupeList.get(1)).getSectionCode())
									};

									// Message index 0, filled with the label and formatted section
									// title of each item in the pair, first item first.
									errors.add(new ValidationError(
									        decode(12408, -24180),
										((CourseItem) dupeList.get(0)).getLabel(),
										((CourseItem) dupeList.get(0)).formatWith(sectionTitle[0]),
										((CourseItem) dupeList.get(1)).getLabel(),
										((CourseItem) dupeList.get(1)).formatWith(sectionTitle[1])
									));
								}
							}
						}
					}
				}
			}
		}

		//
		// If anything was found wrong, throw error.
		//
		if(!errors.isEmpty())
		{
			throw new ItemSetException(errors);
		}
	}

	/**
	 * For each non-deleted item, an overlapping entry under another section is moved through
	 * replaceEquivalent and the item itself is not added. Otherwise the item is added unless an
	 * entry equal to it by equals is already there. For example, merging A@s1 into [A@s2] where
	 * the two overlap moves the existing entry to parent section s1 and adds nothing.
	 */
	private void collectUnique(
		List<CourseItem> items,
		List<CourseItem> struct
	)
	{
		Iterator<CourseItem> listIterator = items.iterator();
		while(listIterator.hasNext())
		{
			CourseItem item = (CourseItem) listIterator.next();

			//
			// Skip deleted items.
			//
			if(!item.isDeleted())
			{
				//
				// Skip items that moved an overlapping entry.
				//
				if(!replaceEquivalent(item, struct))
				{
					//
					// Add if not already present.
					//
					if(!struct.contains(item))
					{
						struct.add(item);
					}
				}
			}
		}
	}

	/**
	 * Finds the first entry that overlaps the item under a different section code. It removes the
	 * entries mounted under that entry and sets the entry's parent section code to the item's
	 * section code. Overlaps under the same section code are passed over. The method returns false
	 * when nothing was moved. The entry's section code must be non-null for the comparison.
	 */
	private boolean replaceEquivalent(CourseItem item, List<CourseItem> struct)
	{
		Iterator<CourseItem> structIterator = struct.iterator();
		while(structIterator.hasNext())
		{
			CourseItem foundItem = (CourseItem) structIterator.next();

			//
			// An overlapping item under another section code is moved
			// to the new item's section.
			//
			if(foundItem.overlaps(item))
			{
				if(!foundItem.getSectionCode().equals(item.getSectionCode()))
				{
					//
					// Remove from struct the items mounted under the found item.
					//
					removeMatching(foundItem, struct);

					//
					// Replace with new section code.
					//
					foundItem.setParentSectionCode(item.getSectionCode());
					// Returning right after removeMatching has changed the list means
					// structIterator is never advanced over the modified list.
					return true;
				}
			}
		}

		//
		// No overlapping item was moved.
		//
		return false;
	}

	/**
	 * Walks from the end so that removing an entry does not shift the indices still to be visited.
	 * Every entry must have a non-null parent course id and parent section code.
	 */
	private void removeMatching(CourseItem item, List<CourseItem> struct)
	{
		for(int i = struct.size() - 1; i >= 0; --i)
		{
			CourseItem foundItem = (CourseItem) struct.get(i);

			//
			// Remove items whose parent is the given item's course and section.
			//
			if
			(
				   foundItem.getParentCourseId().equals(item.getCourseId())
				&& foundItem.getParentSectionCode().equals(item.getSectionCode())
			)
			{
				struct.remove(foundItem);
			}
		}
	}

	/**
	 * Compares each pair with j starting at i; the i == j case never counts, because an item's
	 * section code equals itself. It returns [struct[i], struct[j]] for the first pair with the
	 * same course id under different section codes, and null when there is none, including for an
	 * empty list. Example: [A@s1, B@s1, A@s2] gives [A@s1, A@s2] at i=0, j=2.
	 */
	private List<CourseItem> findConflictingPair(List<CourseItem> struct)
	{
		List<CourseItem> itemList = new ArrayList<CourseItem>();
		for(int i = 0; i < struct.size(); ++i)
		{
			CourseItem item1 = (CourseItem) struct.get(i);
			for(int j = i; j < struct.size(); ++j)
			{
				CourseItem item2 = (CourseItem) struct.get(j);

				//
				// The same course under a different section code is a conflict.
				//
				if
				(
					   item1.getCourseId().equals(item2.getCourseId())
					&& !item1.getSectionCode().equals(item2.getSectionCode())
				)
				{
					itemList.add(item1);
					itemList.add(item2);
					return itemList;
				}
			}
		}
		return null;
	}

	/**
	 * Refuses only a filter whose charge type is ONLINE_PAYMENT, with an alternative amount above
	 * 0.00 and a regular amount of exactly 0.00. Every other combination returns true. A null
	 * filter or config reached inside the try block raises NullPointerException, which is logged
	 * at debug level, after which the method returns true.
	 */
	private boolean allowsWithoutPayment(String courseId, String sectionCode)
	{
		ModuleTree course;
		// Same source choice as validateByName, and the result is cast to ModuleTree for the
		// filter lookup.
		if(context != null)
		{
			course = (ModuleTree) context.getRepository().findCourse(connection, courseId);
		}
		else
		{
			course = (ModuleTree) Course.load(connection, courseId);
		}

		//
		// Filter of the given section.
		//
		CourseFilter filter = course.getFilter(sectionCode);

		//
		// Only online payment with a paid alternative and no regular
		// amount is refused.
		//
		try
		{
			if(filter.getChargeType(context, connection) == ChargeType.ONLINE_PAYMENT)
			{
				// Both parts must hold; for example, alternative 10.00 with regular 0.00 refuses,
				// while alternative 10.00 with regular 3.00 allows.
				if
				(
					   filter.getAltPaymentConfig(context, connection).getAmount().value > 0.00d
					&& filter.getPaymentConfig(context, connection).getAmount().value == 0.00d
				)
				{
					return false;
				}
			}

			return true;
		}
		catch(NullPointerException e)
		{
			// The debug line is message index 3, followed by the course id and section code.
			LogManager.getLogger().debug(decode(12411, 6744) + courseId + "" + sectionCode + "");
		}

		//
		// A missing filter or configuration allows it.
		//
		return true;
	}

	/**
	 * Returns true when a non-blank page name exists for the course id. Failing that, it returns
	 * true only when the course id differs from the parent section code and is booked. For
	 * example, a course id with no page name that equals the parent section code returns false
	 * without a booking query. The parent section code must be non-null whenever no page name is
	 * found.
	 */
	public static final boolean isCodeLinked(Connection connection, String parentSectionCode, String courseId)
	{
		//
		// Linked if a page name exists for the course id.
		//
		boolean codeExists = !Validate.isBlank(JobProfileDao.findPageName(connection, courseId));

		//
		// Otherwise linked if it differs from the parent section code and is booked.
		//
		if(!codeExists)
		{
			// An equal code returns false at once and skips the booking lookup.
			if(!parentSectionCode.equals(courseId))
			{
				if(BookingDao.isBooked(connection, courseId))
				{
					codeExists = true;
				}
			}
		}

		//
		// Otherwise, no, it doesn't work.
		//
		return codeExists;
	}

    /**
     * Filled once by the static initializer and read by index in decode.
     */
    private static final String[] encodedStrings;

    /**
     * Starts all null; decode fills each slot the first time its index is requested and reuses it
     * after that.
     */
    private static final String[] decodedStrings;

    //
    // Strings are stored scrambled and unscrambled in two stages.
    //
    static
    {
        // Holds exactly four entries, one per chunk across both passes, and count indexes the next
        // free slot.
        String[] strings = new String[4];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // The first chunk is 36 chars long, and each later chunk length is read from the char that
        // follows the previous chunk.
        int chunkLength = 36;
        // Starts at -1 because it is incremented at the top of the loop, which steps over the
        // length char before each chunk.
        int position = -1;
        int seed = 166;
        boolean lastBlob = false;
        while (true)
        {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do
            {
                int mask;
                // The mask cycles through seven values by char position, so positions 0, 7, 14 and
                // so on share one mask.
                switch (i % 7)
                {
                    case 0: mask = 201; break;
                    case 1: mask = 42; break;
                    case 2: mask = 78; break;
                    case 3: mask = 87; break;
                    case 4: mask = 105; break;
                    case 5: mask = 164; break;
                    default: mask = 185; break;
                }
                // Each char is XORed with seed ^ mask; with seed 166 at position 0 the mask is
                // 201, giving 166 ^ 201 = 111.
                chars[i] = (char) (chars[i] ^ (seed ^ mask));
                i++;
            }
            while (i < chars.length);
            // Interned and stored at the next slot.
            strings[count++] = new String(chars).intern();
            // Moves past the chunk. While text remains, the char at the new position gives the
            // next chunk length.
            if ((position += chunkLength) < blobLength)
            {
                chunkLength = blob.charAt(position);
            }
            else if (!lastBlob)
            {
                // When the first blob is used up, the second pass starts with chunk length 20 and
                // seed 142, and lastBlob makes the next exhaustion end the loop.
                blob = "";
                blobLength = blob.length();
                chunkLength = 20;
                position = -1;
                seed = 142;
                lastBlob = true;
            }
            else
            {
                break;
            }
        }
        encodedStrings = strings;
        decodedStrings = new String[4];
    }

    /**
     * The index is ch XORed with 0x3078 and cut to 16 bits, for example 12409 gives 1 and 12411
     * gives 3. The salt affects only the keys. A key byte is chosen by the low byte of the entry's
     * first char. The two running keys start at the salt's low byte and its next byte, each minus
     * that key modulo 256. Even positions use the first key and odd positions the second. Results
     * are cached per index.
     */
    private static String decode(int ch, int salt)
    {
        int index = ch ^ 0x3078;
        index &= 0xFFFF;

        if (decodedStrings[index] == null)
        {
            char[] chars = encodedStrings[index].toCharArray();
            int key;
            // The switch covers all 256 values of the first char's low byte, with the default case
            // taking 255.
            switch (chars[0] & 0xFF)
            {
                case  0: key = 95; break;
                case  1: key = 218; break;
                case  2: key = 10; break;
                case  3: key = 88; break;
                case  4: key = 130; break;
                case  5: key = 177; break;
                case  6: key = 168; break;
                case  7: key = 200; break;
                case  8: key = 243; break;
                case  9: key = 223; break;
                case 10: key = 166; break;
                case 11: key = 242; break;
                case 12: key = 106; break;
                case 13: key = 210; break;
                case 14: key = 227; break;
                case 15: key = 196; break;
                case 16: key = 98; break;
                case 17: key = 194; break;
                case 18: key = 86; break;
                case 19: key = 147; break;
                case 20: key = 83; break;
                case 21: key = 91; break;
                case 22: key = 25; break;
                case 23: key = 142; break;
                case 24: key = 84; break;
                case 25: key = 180; break;
                case 26: key = 104; break;
                case 27: key = 225; break;
                case 28: key = 67; break;
                case 29: key = 32; break;
                case 30: key = 116; break;
                case 31: key = 38; break;
                case 32: key = 182; break;
                case 33: key = 39; break;
                case 34: key = 92; break;
                case 35: key = 6; break;
                case 36: key = 78; break;
                case 37: key = 217; break;
                case 38: key = 247; break;
                case 39: key = 102; break;
                case 40: key = 63; break;
                case 41: key = 18; break;
                case 42: key = 135; break;
                case 43: key = 73; break;
                case 44: key = 55; break;
                case 45: key = 158; break;
                case 46: key = 238; break;
                case 47: key = 123; break;
                case 48: key = 207; break;
                case 49: key = 221; break;
                case 50: key = 244; break;
                case 51: key = 163; break;
                case 52: key = 240; break;
                case 53: key = 175; break;
                case 54: key = 8; break;
                case 55: key = 202; break;
                case 56: key = 122; break;
                case 57: key = 45; break;
                case 58: key = 188; break;
                case 59: key = 11; break;
                case 60: key = 211; break;
                case 61: key = 245; break;
                case 62: key = 52; break;
                case 63: key = 220; break;
                case 64: key = 114; break;
                case 65: key = 162; break;
                case 66: key = 229; break;
                case 67: key = 230; break;
                case 68: key = 241; break;
                case 69: key = 155; break;
                case 70: key = 228; break;
                case 71: key = 205; break;
                case 72: key = 37; break;
                case 73: key = 171; break;
                case 74: key = 164; break;
                case 75: key = 22; break;
                case 76: key = 137; break;
                case 77: key = 153; break;
                case 78: key = 118; break;
                case 79: key = 146; break;
                case 80: key = 140; break;
                case 81: key = 29; break;
                case 82: key = 17; break;
                case 83: key = 187; break;
                case 84: key = 12; break;
                case 85: key = 215; break;
                case 86: key = 234; break;
                case 87: key = 99; break;
                case 88: key = 239; break;
                case 89: key = 60; break;
                case 90: key = 93; break;
                case 91: key = 2; break;
                case 92: key = 71; break;
                case 93: key = 56; break;
                case 94: key = 46; break;
                case 95: key = 109; break;
                case 96: key = 40; break;
                case 97: key = 121; break;
                case 98: key = 246; break;
                case 99: key = 50; break;
                case 100: key = 107; break;
                case 101: key = 33; break;
                case 102: key = 156; break;
                case 103: key = 172; break;
                case 104: key = 184; break;
                case 105: key = 31; break;
                case 106: key = 251; break;
                case 107: key = 213; break;
                case 108: key = 103; break;
                case 109: key = 201; break;
                case 110: key = 124; break;
                case 111: key = 66; break;
                case 112: key = 4; break;
                case 113: key = 152; break;
                case 114: key = 150; break;
                case 115: key = 24; break;
                case 116: key = 183; break;
                case 117: key = 141; break;
                case 118: key = 176; break;
                case 119: key = 44; break;
                case 120: key = 148; break;
                case 121: key = 26; break;
                case 122: key = 51; break;
                case 123: key = 189; break;
                case 124: key = 54; break;
                case 125: key = 35; break;
                case 126: key = 57; break;
                case 127: key = 1; break;
                case 128: key = 80; break;
                case 129: key = 222; break;
                case 130: key = 127; break;
                case 131: key = 136; break;
                case 132: key = 173; break;
                case 133: key = 7; break;
                case 134: key = 49; break;
                case 135: key = 138; break;
                case 136: key = 115; break;
                case 137: key = 159; break;
                case 138: key = 87; break;
                case 139: key = 5; break;
                case 140: key = 206; break;
                case 141: key = 69; break;
                case 142: key = 74; break;
                case 143: key = 21; break;
                case 144: key = 75; break;
                case 145: key = 97; break;
                case 146: key = 208; break;
                case 147: key = 70; break;
                case 148: key = 132; break;
                case 149: key = 72; break;
                case 150: key = 59; break;
                case 151: key = 214; break;
                case 152: key = 43; break;
                case 153: key = 19; break;
                case 154: key = 185; break;
                case 155: key = 110; break;
                case 156: key = 42; break;
                case 157: key = 61; break;
                case 158: key = 149; break;
                case 159: key = 151; break;
                case 160: key = 47; break;
                case 161: key = 131; break;
                case 162: key = 120; break;
                case 163: key = 101; break;
                case 164: key = 195; break;
                case 165: key = 111; break;
                case 166: key = 36; break;
                case 167: key = 100; break;
                case 168: key = 249; break;
                case 169: key = 254; break;
                case 170: key = 145; break;
                case 171: key = 235; break;
                case 172: key = 23; break;
                case 173: key = 125; break;
                case 174: key = 41; break;
                case 175: key = 64; break;
                case 176: key = 3; break;
                case 177: key = 190; break;
                case 178: key = 165; break;
                case 179: key = 34; break;
                case 180: key = 65; break;
                case 181: key = 252; break;
                case 182: key = 161; break;
                case 183: key = 233; break;
                case 184: key = 81; break;
                case 185: key = 192; break;
                case 186: key = 237; break;
                case 187: key = 191; break;
                case 188: key = 209; break;
                case 189: key = 203; break;
                case 190: key = 178; break;
                case 191: key = 119; break;
                case 192: key = 117; break;
                case 193: key = 170; break;
                case 194: key = 129; break;
                case 195: key = 167; break;
                case 196: key = 15; break;
                case 197: key = 248; break;
                case 198: key = 62; break;
                case 199: key = 82; break;
                case 200: key = 68; break;
                case 201: key = 154; break;
                case 202: key = 197; break;
                case 203: key = 139; break;
                case 204: key = 181; break;
                case 205: key = 16; break;
                case 206: key = 179; break;
                case 207: key = 128; break;
                case 208: key = 113; break;
                case 209: key = 79; break;
                case 210: key = 186; break;
                case 211: key = 160; break;
                case 212: key = 96; break;
                case 213: key = 236; break;
                case 214: key = 13; break;
                case 215: key = 85; break;
                case 216: key = 126; break;
                case 217: key = 48; break;
                case 218: key = 77; break;
                case 219: key = 250; break;
                case 220: key = 144; break;
                case 221: key = 226; break;
                case 222: key = 108; break;
                case 223: key = 193; break;
                case 224: key = 143; break;
                case 225: key = 157; break;
                case 226: key = 204; break;
                case 227: key = 76; break;
                case 228: key = 199; break;
                case 229: key = 174; break;
                case 230: key = 90; break;
                case 231: key = 231; break;
                case 232: key = 232; break;
                case 233: key = 169; break;
                case 234: key = 27; break;
                case 235: key = 94; break;
                case 236: key = 219; break;
                case 237: key = 14; break;
                case 238: key = 30; break;
                case 239: key = 0; break;
                case 240: key = 198; break;
                case 241: key = 20; break;
                case 242: key = 112; break;
                case 243: key = 216; break;
                case 244: key = 133; break;
                case 245: key = 9; break;
                case 246: key = 224; break;
                case 247: key = 212; break;
                case 248: key = 28; break;
                case 249: key = 255; break;
                case 250: key = 58; break;
                case 251: key = 53; break;
                case 252: key = 89; break;
                case 253: key = 134; break;
                case 254: key = 253; break;
                default:  key = 105; break;
            }
            key &= 0xFF;
            // For salt 16951 (0x4237) this subtracts the key from the low byte 55, adding 256 when
            // the result is negative.
            int keyA = (salt & 0xFF) - key;
            if (keyA < 0) keyA += 256;
            // Masking to 16 bits first keeps a negative salt usable: -24180 becomes 0xA18C, so
            // this byte is 161 and the low byte is 140.
            int keyB = ((salt & 0xFFFF) >>> 8) - key;
            if (keyB < 0) keyB += 256;
            for (int i = 0; i < chars.length; i++)
            {
                if (i % 2 == 0)
                {
                    chars[i] ^= keyA;
                    // Rotates the key right by 3 within a byte and mixes in the char just
                    // produced, so each key depends on all earlier output and decoding must run
                    // front to back; a key of 55 rotates to 230 before the XOR.
                    keyA = (((keyA >>> 3) | (keyA << 5)) ^ chars[i]) & 0xFF;
                }
                else
                {
                    chars[i] ^= keyB;
                    keyB = (((keyB >>> 3) | (keyB << 5)) ^ chars[i]) & 0xFF;
                }
            }
            // Cached so that later calls with the same index return without recomputing.
            decodedStrings[index] = new String(chars).intern();
        }

        return decodedStrings[index];
    }
}
