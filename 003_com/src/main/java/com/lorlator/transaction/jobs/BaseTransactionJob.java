/*
 * Runs an ordered list of service calls as one job, then hands off to a subclass's complete step.
 * Entries come from a constructor or from addEntry, which rejects duplicates, and execute walks
 * them in insertion order. One static switch shared by every job limits each run to the first
 * entry while it is off.
 */
package com.lorlator.transaction.jobs;

import com.lorlator.S.api.ServiceCall;
import com.lorlator.portal.exception.ApiException2;
import com.lorlator.portal.response.Tracker;
import com.lorlator.portal.request.Target2;
import com.lorlator.transaction.TransactionContext;

import java.util.ArrayList;

public abstract class BaseTransactionJob implements ExceptionAwareJob
{
	
	/* Class Specific Properties */
	protected final ArrayList<ServiceCall<? extends Target2, ? extends Tracker<? extends Object>>> entries;
	protected final TransactionContext context;

	/* Constructor */
	public BaseTransactionJob(TransactionContext context)
	{
		this.context = context;
		entries = new ArrayList<ServiceCall<? extends Target2, ? extends Tracker<? extends Object>>>();
	}

	/* Alternate Constructor */
	public BaseTransactionJob(TransactionContext context, ArrayList<ServiceCall<? extends Target2, ? extends Tracker<? extends Object>>> entries)
	{
		this.context = context;
		// The caller's list is stored as is, so later changes by either side are seen by the
		// other.
		this.entries = entries;
	}

	/* Entries-Specific Methods */
	public final ArrayList<ServiceCall<? extends Target2, ? extends Tracker<? extends Object>>> getEntries()
	{
		// Returns the live list, so callers can change it without the duplicate check.
		return this.entries;
	}

	public final void addEntry(ServiceCall<? extends Target2, ? extends Tracker<? extends Object>> entry) throws ApiException2
	{
		// ArrayList.contains compares by equals; the throw comes before adding, so the list stays
		// unchanged.
		if (this.entries.contains(entry))
		{
			String message = duplicateEntryMessage;
			ApiException2 ex = new ApiException2(message, entry.getContext().getName());
			throw ex;
		}

		this.entries.add(entry);
	}

	public final void removeEntry(ServiceCall<? extends Target2, ? extends Tracker<? extends Object>> entry)
	{
		// Only the first equal entry is removed; an absent entry is ignored.
		this.entries.remove(entry);
	}

	/* Run-Time Methods */
	@Override
	public void execute() throws ApiException2
	{
		// Read once per run. Example: with three entries and the switch off, only the first runs,
		// then complete.
		boolean isDisabled = isDisabled();

		// when disabled, only the first entry is executed
		for (ServiceCall<? extends Target2, ? extends Tracker<? extends Object>> entry : this.entries)
		{
			entry.execute();

			if (isDisabled == true)
				break;
		}

		complete();
	}

	public abstract void complete() throws ApiException2;

	@Override
	public abstract void handleError(Exception ex);
	
	/* Master Enable/Disable Control */
	private static boolean enabled;
	public static void setEnabled(boolean enabled)
	{
		BaseTransactionJob.enabled = enabled;
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static boolean isDisabled()
	{
		if (!isEnabled())
			return true;
		else
			return false;
	}
	
	private static final String duplicateEntryMessage;
	
	static {
		setEnabled(true);

		// the message is stored XOR-encoded and decoded once here
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 132;
					break;
				case 1:
					key = 9;
					break;
				case 2:
					key = 179;
					break;
				case 3:
					key = 143;
					break;
				case 4:
					key = 66;
					break;
				case 5:
					key = 172;
					break;
				default:
					key = 182;
					break;
			}
			chars[index] = (char) (chars[index] ^ (126 ^ key));
			index++;
		} while (index < chars.length);
		duplicateEntryMessage = new String(chars).intern();
	}
}
