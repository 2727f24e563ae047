/*
 * Presents connection settings kept in an ArchiveRecord. Host, port, user and password each map to
 * one ScoreRecord key, and two fixed groups of ten keys hold the primary and secondary value
 * arrays. The constructor fixes the order of each group once, and the array getters and setters
 * walk those arrays, so position i always pairs with the same key. Every write calls the record's
 * set with the record's own context.
 */
package com.lorlator.dao.content;

import com.lorlator.dao.appl.remote.settings.ConnectionConfig;

public class KeyPairSettings
        implements ConnectionConfig {

    final ArchiveRecord store;

    /**
     * Both arrays hold ten keys and are assigned only in the constructor. Their order defines the
     * index-to-key mapping that every array accessor relies on.
     */
    private ScoreRecord[] primaryKeys, secondaryKeys;


    public KeyPairSettings(final ArchiveRecord store) {
        this.store = store;

        this.primaryKeys =
                new ScoreRecord[] { ScoreRecord.PRIMARY_1, ScoreRecord.PRIMARY_2, ScoreRecord.PRIMARY_3,
                        ScoreRecord.PRIMARY_4, ScoreRecord.PRIMARY_5, ScoreRecord.PRIMARY_6,
                        ScoreRecord.PRIMARY_7, ScoreRecord.PRIMARY_8, ScoreRecord.PRIMARY_9,
                        ScoreRecord.PRIMARY_10 };
        this.secondaryKeys =
                new ScoreRecord[] { ScoreRecord.SECONDARY_1, ScoreRecord.SECONDARY_2, ScoreRecord.SECONDARY_3,
                        ScoreRecord.SECONDARY_4, ScoreRecord.SECONDARY_5, ScoreRecord.SECONDARY_6,
                        ScoreRecord.SECONDARY_7, ScoreRecord.SECONDARY_8, ScoreRecord.SECONDARY_9,
                        ScoreRecord.SECONDARY_10 };


    }


    public String getToken() {
        return store.getToken();
    }

    public void setToken(final String token) {
        store.setToken(token);
    }


    @Override
    public String getHost() {
        return store.get(ScoreRecord.HOST);
    }

    @Override
    public void setHost(final String token) {
        store.set(ScoreRecord.HOST, token, store.getContext());

    }


    @Override
    public void setPort(final String token) {
        store.set(ScoreRecord.PORT, token, store.getContext());

    }

    @Override
    public String getPort() {
        return store.get(ScoreRecord.PORT);
    }


    @Override
    public void setPassword(String token) {
        store.set(ScoreRecord.PASSWORD, token, store.getContext());
    }


    @Override
    public String getPassword() {
        return store.get(ScoreRecord.PASSWORD);
    }


    @Override
    public void setUser(String token) {
        store.set(ScoreRecord.USER, token, store.getContext());
    }


    @Override
    public String getUser() {
        return store.get(ScoreRecord.USER);
    }


    public void setPrimaryValues(final String[] values) {

        // The loop runs over the ten keys, not over the input. A shorter array throws
        // ArrayIndexOutOfBoundsException after the earlier keys are already written, and entries
        // past index 9 are ignored. A null array throws NullPointerException before anything is
        // written.
        for (int i = 0; i < primaryKeys.length ; i++) {
            store.set(primaryKeys[ i ], values[ i ], store.getContext());
        }
    }

    public void setSecondaryValues(final String[] values) {

        // Same rules as setPrimaryValues, applied to the ten secondary keys.
        for (int i = 0; i < secondaryKeys.length ; i++) {
            store.set(secondaryKeys[ i ], values[ i ], store.getContext());
        }
    }

    public String[] getPrimaryValues() {
        // Always returns a fresh ten-element array in key order. For example, index 0 holds the
        // PRIMARY_1 value and index 9 the PRIMARY_10 value, so it lines up with setPrimaryValues.
        final String[] values = new String[primaryKeys.length];
        for (int i = 0; i < primaryKeys.length ; i++) {
            values[ i ] = store.get(primaryKeys[ i ]);
        }
        return values;
    }



    public String[] getSecondaryValues() {
        // Mirrors getPrimaryValues for the secondary keys: a new array whose index i is read from
        // SECONDARY_(i+1).
        final String[] values = new String[secondaryKeys.length];

        for (int i = 0; i < secondaryKeys.length ; i++) {
            values[ i ] = store.get(secondaryKeys[ i ]);
        }
        return values;
    }



}
