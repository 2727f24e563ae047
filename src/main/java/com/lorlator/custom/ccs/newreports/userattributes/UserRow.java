package com.lorlator.custom.ccs.newreports.userattributes;

/**
 * A user the user attribute report lists: the user's key, the values of the fixed columns, the
 * parts of the name and the stored values of the eight user attributes.
 */
final class UserRow {

  /**
   * The field order matches the query's column order, which UserRowMapper relies on; every value
   * is text and may be null.
   */
  String key;
  String firstValue;
  String secondValue;
  String thirdValue;
  String fourthValue;
  String firstNamePart;
  String secondNamePart;
  String thirdNamePart;
  String sixthValue;
  String seventhValue;
  String eighthValue;
  String ninthValue;
  String userAttribute1Value;
  String userAttribute2Value;
  String userAttribute3Value;
  String userAttribute4Value;
  String userAttribute5Value;
  String userAttribute6Value;
  String userAttribute7Value;
  String userAttribute8Value;
}
