/*
 * Holds a UserProfile built from one user row, and keeps the last-login time beside it in
 * timestamp rather than on the profile. CompletionRowProcessor looks entries up in usersByKey and
 * reads the profile's account state.
 */
package com.lorlator.custom.huthwaite.newreports.survey;

import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.UserProfile;

import java.sql.Timestamp;

class UserEntry {

  public final UserProfile user;
  public final Timestamp timestamp;

  public UserEntry(String login, String firstName, String lastName, String email, String jobTitle, Timestamp created,
      Timestamp lastLogin, UserStatus accountState, String cf1, String cf2, String cf3, String cf4, String cf5,
      String cf6, String cf7, String cf8, String userStatus) {
    // The profile starts from the login, and every other column is set on it afterwards.
    UserProfile profile = UserProfile.create(login);
    profile.setStatus(userStatus);
    profile.setFirstName(firstName);
    profile.setLastName(lastName);
    profile.setEmail(email);
    profile.setJobTitle(jobTitle);
    profile.setCreated(created);
    profile.setAccountState(accountState);
    // The eight custom-field parameters go into slots 1 to 8 in parameter order.
    profile.setCustomField(1, cf1);
    profile.setCustomField(2, cf2);
    profile.setCustomField(3, cf3);
    profile.setCustomField(4, cf4);
    profile.setCustomField(5, cf5);
    profile.setCustomField(6, cf6);
    profile.setCustomField(7, cf7);
    profile.setCustomField(8, cf8);
    this.user = profile;
    // The last-login time is stored only here, while the creation time goes onto the profile.
    this.timestamp = lastLogin;
  }

  private static final long serialVersionUID = 1445425228631588302L;

}
