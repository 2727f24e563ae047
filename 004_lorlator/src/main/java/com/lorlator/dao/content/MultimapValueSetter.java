/*
 * Applies one setting by reading the value for the given key from the multimap through
 * ScoreRecord.readValue, then writing that value into the record's settings object.
 */
package com.lorlator.dao.content;

import com.google.common.collect.ListMultimap;
import com.lorlator.dao.appl.remote.settings.ConnectionConfig;

final class MultimapValueSetter implements SettingApplier {

    @Override
    public void apply(final ConnectionConfig config,
    		final ArchiveRecord record,
    		final ListMultimap<String, String> multimap,
    		final ScoreRecord key) {

        final String value = ScoreRecord.readValue(multimap, key);
        record.getSettings().setValue(value);

    }

}
