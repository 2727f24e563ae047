/*
 * Attribute data access bound to the question criteria source. It reuses the parent's attribute
 * handling, but a write with a null or empty map does nothing.
 */
package com.lorlator.dao.question;

import com.lorlator.appl.catalog.dynamicattributes.CriteriaSource;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.attributes.DynamicAttributeDao;

import java.sql.Connection;
import java.util.Map;

public class QuestionAttributeDao extends DynamicAttributeDao {
	public QuestionAttributeDao(Connection conn) {
		// Every instance uses CriteriaSource.QUESTION, and the connection is handed to the parent
		// unchanged.
		super(conn, CriteriaSource.QUESTION);
	}

	/**
	 * Overridden so that writeAttributes only writes values when
	 * there are values to write.
	 */
	@Override
	public void writeAttributes(Map<String, String> attributesPost, String token, RequestContext rc, ESignature2 esig) {
		if (attributesPost == null || attributesPost.size() == 0)
			return;
		else
			super.writeAttributes(attributesPost, token, rc, esig);
	}
}
