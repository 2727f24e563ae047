/*
 * Saves and deletes batch items through an ItemDao built from the given connection and the
 * context's locale. saveAll checks every item first and, if any is invalid, throws a single
 * LocalizedException before writing anything. Otherwise it updates each existing item by its id
 * and inserts each new one.
 */
package com.lorlator.appl.batch;

import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.appraisal.BatchItem;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.item.ItemDao;
import com.lorlator.util.ErrorMessage;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BatchSaver {
	final ItemDao dao;
	private static final String decodedValue;

	// Decodes the error message key once at class load
	static {
		char[] data = "".toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 21;
				break;
			case 1:
				key = 184;
				break;
			case 2:
				key = 80;
				break;
			case 3:
				key = 131;
				break;
			case 4:
				key = 205;
				break;
			case 5:
				key = 230;
				break;
			default:
				key = 230;
				break;
			}
			data[i] = (char) (data[i] ^ (118 ^ key));
			i++;
		} while (i < data.length);
		decodedValue = new String(data).intern();
	}
	
	/**
	 * The dao is created once here and reused by every later call on this saver.
	 */
	public BatchSaver(Connection conn, ContextManager cm) {
		this.dao = new ItemDao(conn, cm.getLocale());
	}
	
	/**
	 * The ids go to the dao's delete without any validation.
	 */
	public void removeAll(String[] ids) {
		dao.delete(ids);
	}
	
	public void saveAll(Collection<BatchItem> items) throws LocalizedException {
		validate(items);
		
		// Each item is written on its own; a dao failure partway leaves earlier items written.
		for(final BatchItem item:items) {
			if(item.isExisting()) {
				dao.update(item, item.getId());
			} else 
				dao.insert(item);
		}
	}

	/**
	 * Collects one error per invalid item, carrying the item's name, so all failures are reported
	 * together. An empty collection passes.
	 */
	private void validate(Collection<BatchItem> items) throws LocalizedException {
		List<ErrorMessage> errors = new  ArrayList<ErrorMessage>();
		for(final BatchItem item:items) {
			if(!item.isValid()) {
				errors.add(new ErrorMessage(decodedValue, item.getName()));
			}
		}
		if(!errors.isEmpty()) {
			throw new LocalizedException(errors);
		}
	}
}
