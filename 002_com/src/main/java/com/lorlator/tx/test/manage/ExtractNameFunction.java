/*
 * Guava function that maps a lookup record to its public name field; a null record fails on the
 * field read.
 */
package com.lorlator.tx.test.manage;

import com.google.common.base.Function;
import com.lorlator.appl.advert.LookupRecord;

final class ExtractNameFunction implements Function<LookupRecord, String> {
    @Override
    public String apply(LookupRecord record) {
        return record.name;
    }
}
