/*
 * Base for indexers that store entities of one type through a DocumentMapper. Subclasses supply
 * adding, updating, deleting by term or query, searching ids and counting. The base turns ids into
 * Lucene terms with the mapper's term functions, so deleting one id comes down to deleteTerms.
 */
package com.lorlator.core.index;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Sets;
import com.lorlator.core.index.query.clause.QueryClause;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Collection;

import org.apache.lucene.index.Term;

public abstract class AbstractDocumentIndexer<T extends IndexedEntity> {
    protected final DocumentMapper<T> mapper;

    protected AbstractDocumentIndexer(DocumentMapper<T> mapper) {
        this.mapper = mapper;
    }

    public abstract void addDocuments(Iterable<T> models, boolean b, Timestamp commitWithin);

    public abstract void updateDocuments(Iterable<T> models, boolean b, Timestamp commitWithin);

    /**
     * The single id goes into a set so it passes through the same term conversion as bulk deletes.
     */
    public void deleteById(String id) {
        deleteTerms(toIdTerms(Sets.newHashSet(id)));
    }

    public abstract void deleteTerms(Collection<Term> terms);

    /**
     * The result is built with toSet, so duplicate ids give one term, e.g. ids {"7","7"} give a
     * single Term on the id field.
     */
    protected Collection<Term> toIdTerms(Collection<String> ids) {
        return FluentIterable.from(ids).transform(mapper.idTermFunction()).toSet();
    }

    protected Collection<Term> toLearningIdTerms(Collection<String> ids) {
        return FluentIterable.from(ids).transform(mapper.learningIdTermFunction()).toSet();
    }

    protected abstract Collection<String> searchIds(QueryClause matchAll, int limit);

    protected abstract void deleteByQuery(QueryClause matchAll);

    public abstract long countDocuments() throws IOException;

}
