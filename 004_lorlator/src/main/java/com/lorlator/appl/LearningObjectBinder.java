/*
 * Fixes GroupBinder's type parameters to module indexes, learning object content and learning
 * object search results, with constructors for a Lucene Document or a Solr document.
 */
package com.lorlator.appl;

import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.ModuleIndex;
import com.lorlator.dao.content.LearningObjectContent;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class LearningObjectBinder extends GroupBinder<ModuleIndex, LearningObjectContent, LearningObjectSearchResult>  {

	public LearningObjectBinder(Document doc) {
		super(doc);
	}
	
	public LearningObjectBinder(SolrDocument doc) {
		super(doc);
	}
}
