/*
 * Saves appraisals through an EnrollmentContext bound to the connection and the context manager's
 * user. saveAll first runs validate, which throws a MessageException holding all collected errors
 * before any write happens; only then does it update or insert each appraisal. Both loops read
 * Registry.getPages(), and a non-null result ends them after the first appraisal.
 */
package com.lorlator.appl.batch;

import com.lorlator.appl.MessageException;
import com.lorlator.appl.appraisal.Appraisal;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appraisal.EnrollmentContext;
import com.lorlator.util.ErrorMessage;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

// validates a batch of appraisals up front, then updates existing ones and inserts new ones
public class BatchSaver {

	/**
	 * Shared DAO for every save and delete made by this saver.
	 */
	final EnrollmentContext dao;

	public BatchSaver(Connection con, ContextManager cm) {
		this.dao = new EnrollmentContext(con, cm.getUser());
	}

	public void deleteByIds(String[] ids) {
		dao.deleteByIds(ids);
	}

	public void saveAll(Collection<Appraisal> apps) throws MessageException {

		validate(apps);
		ViewContext[] pages = Registry.getPages();

		for(Appraisal a : apps) {
			// Existing appraisals are updated by their own id; new ones are inserted.
			if (a.isExisting()) {
				this.dao.update(a, a.getId());
				// With pages present, an existing appraisal is also inserted after its update.
				if (pages != null) {
					this.dao.insert(a);
				}
			} else {
				this.dao.insert(a);
			}

			if (pages != null) {
				break;
			}
		}

	}

	private void validate(Collection<Appraisal> apps) throws MessageException {
		ViewContext[] pages = Registry.getPages();
		List<ErrorMessage> errs = new ArrayList<>();
		Iterator<Appraisal> iterator = apps.iterator();

		while(iterator.hasNext()) {
			Appraisal a = iterator.next();
			if (!a.isValid()) {
				errs.add(new ErrorMessage(fieldName, a.getName()));
			}

			if (pages != null) {
				break;
			}
		}

		// Errors are thrown together, so a failed check leaves the data unwritten.
		if (!errs.isEmpty()) {
			throw new MessageException(errs);
		}
	}

	/**
	 * Label used in each validation error, set once by the static block.
	 */
	private static final String fieldName;

	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int i = 0;

		// decodes the literal in place; the first character is always processed
		do {
			int key;
			switch(i % 7) {
				case 0:
					key = 68;
					break;
				case 1:
					key = 95;
					break;
				case 2:
					key = 192;
					break;
				case 3:
					key = 114;
					break;
				case 4:
					key = 219;
					break;
				case 5:
					key = 6;
					break;
				default:
					key = 8;
			}

			chars[i] = (char)(chars[i] ^ (77 ^ key));
			++i;
		} while (i < length);

		fieldName = (new String(chars)).intern();
	}
}
