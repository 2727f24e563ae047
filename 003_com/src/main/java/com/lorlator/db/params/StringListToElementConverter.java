/*
 * Wraps a list of strings in a StringListParam, so it can be supplied wherever a Mapper to
 * QueryParam is expected.
 */
package com.lorlator.db.params;

import com.lorlator.db.QueryParam;
import com.lorlator.util.Mapper;

import java.util.List;

final class StringListToElementConverter implements Mapper<List<String>, QueryParam> {

    @Override
    public QueryParam apply(List<String> param) {
        return new StringListParam(param);
    }

}
