/*
 * Builds a settings DAO over a caller-supplied JDBC connection and returns whatever that DAO loads
 * as a named value.
 */
package com.lorlator.core;

import com.lorlator.appl.option.NamedValue;
import com.lorlator.dao.appl.settings.SettingsDao;
import com.lorlator.db.CheckedConnectionTask;

import java.sql.Connection;

/**
 * Loads a value through a DAO on the given connection.
 */
class RowLoadTask implements CheckedConnectionTask<NamedValue> {

    final ActionPageFactory owner;

    RowLoadTask(ActionPageFactory owner) {
        this.owner = owner;
    }

    @Override
    public final NamedValue perform(Connection c) {
        // A new DAO is made on each call, so it is always bound to the connection passed in.
        SettingsDao tool = new SettingsDao(c);
        return tool.load();
    }
}
