package com.lorlator.appl.language;

import com.lorlator.appl.MessageException;
import com.lorlator.appl.action.ActionSession;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.AssessmentContext;
import com.lorlator.dao.content.CompetencyContent;

import java.sql.Connection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The language content of records written in one action: each record's content by its code, and
 * the codes whose content was approved.
 */
public class ImportBundle {

	/**
	 * A later save under the same code replaces the earlier content. The code keeps the position
	 * of its first save.
	 */
	private final Map<String, CompetencyContent> contents = new LinkedHashMap<>();
	private final Set<String> approved = new HashSet<>();

	public ImportBundle(Connection connection, AssessmentContext assessmentContext, PermittedObjectPool pool,
			ActionSession session, AccessContext accessContext) {
	}

	/** Keeps the content as that of the record of the given code. */
	public void save(CompetencyContent content, String code) throws MessageException {
		contents.put(code, content);
	}

	/** Marks the content of the records of the given codes approved. */
	public void approve(String... codes) throws MessageException {
		// A code can be approved with or without a saved content. The set holds each code once,
		// however often it is approved.
		for (String code : codes) {
			approved.add(code);
		}
	}
}
