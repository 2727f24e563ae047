/*
 * Contract for a named login with an encrypted password and a validity check.
 */
package com.lorlator.meeting.session;

public interface Credentials {
  String getName();
  
  String getLogin();
  
  String getEncryptedPassword();
  
  boolean isValid();
}
