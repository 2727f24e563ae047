package com.lorlator.core.index;

import com.google.common.base.Function;

import org.apache.lucene.index.Term;

/**
 * Maps an id to a Lucene term on the mapper's learning id field.
 */
class LearningIdTermFunction implements Function<String, Term> {

    final DocumentMapper mapper;

    LearningIdTermFunction(DocumentMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public Term apply(String id) {
        return new Term(mapper.getLearningIdField(), id);
    }
}
