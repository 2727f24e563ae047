/*
 * Presents owner-side connection settings over an ArchiveRecord. Host, port, user and password use
 * OWNER_-prefixed ScoreRecord keys, unlike the plain HOST, PORT, USER and PASSWORD keys that
 * KeyPairSettings uses, and owner and region fields sit alongside them. Every write passes the
 * record's own context.
 */
package com.lorlator.dao.content;

import com.lorlator.dao.appl.remote.settings.ConnectionConfig;

public class OwnerSettings implements ConnectionConfig {
    final ArchiveRecord store;
    public OwnerSettings(ArchiveRecord store) {
        this.store = store;
    }

    /**
     * The token lives in the record itself, so any other settings view built on the same record
     * shares it.
     */
    public String getToken() {
        return store.getToken();
    }

    public void setToken(final String token) {
        store.setToken(token);
    }


   public void setOwner(final String token) {
       store.set(ScoreRecord.OWNER, token, store.getContext());
   }

   public String getOwner() {
       return store.get(ScoreRecord.OWNER);
   }



  public void setRegion(final String token) {
      store.set(ScoreRecord.REGION, token, store.getContext());
  }

  public String getRegion() {
      return store.get(ScoreRecord.REGION);
  }



    @Override
    public void setHost(final String token) {
        // Storing the host under OWNER_HOST rather than HOST lets this view and KeyPairSettings
        // share one record without overwriting each other's host; port, password and user follow
        // the same pattern.
        store.set(ScoreRecord.OWNER_HOST, token, store.getContext());
    }

    @Override
    public String getHost() {
        return store.get(ScoreRecord.OWNER_HOST);
    }

    @Override
    public void setPort(final String token) {
        store.set(ScoreRecord.OWNER_PORT, token, store.getContext());
    }

    @Override
    public String getPort() {
        return store.get(ScoreRecord.OWNER_PORT);
    }


    @Override
    public void setPassword(final String token) {
        store.set(ScoreRecord.OWNER_PASSWORD, token, store.getContext());
    }

    @Override
    public String getPassword() {
        return store.get(ScoreRecord.OWNER_PASSWORD);
    }



    @Override
    public void setUser(final String token) {
        store.set(ScoreRecord.OWNER_USER, token, store.getContext());
    }

    @Override
    public String getUser() {
        return store.get(ScoreRecord.OWNER_USER);


    }




}
