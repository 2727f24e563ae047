/*
 * Fixes GroupBinder's type parameters to course indexes, job profile content and course results,
 * with constructors for a Lucene Document or a Solr document.
 */
package com.lorlator.appl;

import com.lorlator.core.index.field.CourseIndex;
import com.lorlator.core.index.field.CourseResult;
import com.lorlator.dao.content.JobProfileContent;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class IndexNodeBinder extends GroupBinder<CourseIndex, JobProfileContent, CourseResult>  {

	public IndexNodeBinder(Document doc) {
		super(doc);
	}
	
	public IndexNodeBinder(SolrDocument doc) {
		super(doc);
	}
}
