/*
 * Holds one item's id, title, key, active flag and a fixed array of slot numbers. It is built
 * either from given values or by looking the id up in the shared item store over a JDBC
 * connection.
 */
package com.lorlator.core;

import com.lorlator.appl.quiz.ItemRecord;
import com.lorlator.appl.quiz.ItemStore;

import java.sql.Connection;

final class Item2
{
	public boolean active = false;
	
	/**
	 * Always SLOTS long. Slot 0 holds the item's numeric id, and later slots are set to -999 by
	 * the constructors or keep the int default 0.
	 */
	public int[] slots = new int[SLOTS];
	
	public String id = null;
	
	public String title = null;
	
	public String key = null;

	final static int SLOTS = 15;
	
	public Item2( final String itemId, final String itemTitle, final String itemKey, final int firstSlot, final boolean active )
	{
		final boolean stopEarly = UserSession.shouldStopEarly();
		
		this.id = itemId;
		
		this.title = itemTitle;
		
		this.key = itemKey;
		
		this.slots[0] = firstSlot;
		// When shouldStopEarly() returned true, only slot 1 gets -999 and slots 2 to 14 stay 0.
		for ( int i = 1; i < this.slots.length; i++ )
		{
			this.slots[i] = -999;
			if ( stopEarly )
			{
				break;
			}
		}

		this.active = active;
	}
	
	public Item2( final String itemId, final Connection connection )
	{
		final boolean keepGoing = UserSession.shouldContinue();
		
		this.id = null;
		
		this.title = null;
		
		this.key = null;
		
		this.slots = new int[SLOTS];

		this.active = false;
		
		// Fields are reset first, so an id with no matching record leaves the item empty and
		// inactive. Each record overwrites them.
		for ( ItemRecord itemRecord : ItemStore.SHARED.findById( connection, itemId ))
		{
			this.id = itemId;
			
			this.title = itemRecord.getTitle();
			
			this.key = itemRecord.getTitle();
			
			// parseInt throws NumberFormatException unless itemId is a decimal int; "12" gives
			// slot 0 = 12.
			this.slots[0] = Integer.parseInt( itemId );
			for ( int i = 1; i < this.slots.length; i++ )
			{
				this.slots[i] = -999;
				if ( !keepGoing )
				{
					break;
				}
			}
	
			this.active = itemRecord.isActive();
			
			if ( !keepGoing )
			{
				break;
			}
		}
	}
}
