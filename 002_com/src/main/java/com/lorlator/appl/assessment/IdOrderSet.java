/*
 * Keeps a named, versioned set of two parallel integer lists, ids and orders, and stores them
 * through BundleLoader.idOrderSetDao. save first inserts the name/version record, then saveItems
 * writes each id/order pair with its position. copyWithName makes a set with a new name, points it
 * at the same lists, and saves only its items. reload loads the stored set and copies its lists
 * into this one.
 */
package com.lorlator.appl.assessment;

import com.lorlator.appl.esignature.SignatureContext;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public final class IdOrderSet {

	private String name;
	private int version;
	private List<Integer> ids;
	private List<Integer> orders;
	/**
	 * Message for the exception thrown when ids and orders differ in length.
	 */
	private static final String ERROR_SIZE_MISMATCH = decode("");

	public IdOrderSet(String name,int version) {
		this.name = name;
		this.version = version;
	}

	// Each char is XORed with 111 and a key that cycles every 7 positions
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 167;
					break;
				case 1:
					key = 211;
					break;
				case 2:
					key = 216;
					break;
				case 3:
					key = 65;
					break;
				case 4:
					key = 151;
					break;
				case 5:
					key = 93;
					break;
				default:
					key = 217;
					break;
			}
			// XOR undoes itself, so running a char through the same mask twice gives back the
			// original char.
			chars[i] = (char) (chars[i] ^ (111 ^ key));
		}
		return new String(chars).intern();
	}


	public final void save(Connection con, SignatureContext context)
	{
		insert(con);

		saveItems(con, context);

	}

	public final void saveItems(Connection con, SignatureContext context)
	{

		try {
		// If either list is unset, no items are written.
		if(orders==null||ids==null)
		return;

		if(orders.size()!=ids.size())
		throw new RuntimeException(ERROR_SIZE_MISMATCH);

		// positions are stored 1-based
		for(int x=1;x<=ids.size();x++)
		{
			// Item x pairs ids[x-1] with orders[x-1]. For example, ids [5,9] are saved at
			// positions 1 and 2.
			BundleLoader.idOrderSetDao.saveItem(con, ids.get(x -1), orders.get(x-1), x,
					this.name, this.version, context);
		}
		}

		catch (RuntimeException re) {
		throw re;
		}

	}

	public final IdOrderSet copyWithName(Connection con, String newName, SignatureContext context)
	{
		IdOrderSet returnValue = null;

			returnValue = new IdOrderSet(newName,this.version);
			// The copy shares these list objects, so a later change to either set's lists shows in
			// both sets.
			returnValue.setOrders(this.orders);

			returnValue.setIds(this.ids);

			// Only the items are saved here. Unlike save, nothing calls insert for newName.
			returnValue.saveItems(con, context);


		return returnValue;
	}

	public final void insert(Connection con)
	{

			BundleLoader.idOrderSetDao.insert(con, name, version);

	}

	public final void reload(Connection con)
	{

		IdOrderSet fresh = BundleLoader.idOrderSetDao.load(con, name, version);

		// Existing lists are cleared and refilled rather than replaced, so lists already returned
		// by getOrders or getIds show the reloaded values.
		if(orders!=null)
			orders.clear();
		else

			orders = new ArrayList<Integer>();

		if(ids!=null)
			ids.clear();
		else

			ids = new ArrayList<Integer>();

		orders.addAll(fresh.getOrders());
		ids.addAll(fresh.getIds());


	}



	public final List<Integer> getOrders() {
		return orders;
	}

	public final void setOrders(List<Integer> orders) {
		this.orders = orders;
	}

	public final List<Integer> getIds() {
		return ids;
	}

	public final void setIds(List<Integer> ids) {
		this.ids = ids;
	}

	public final int getVersion() {
		return version;
	}

	public final String getName() {
		return name;
	}

}
