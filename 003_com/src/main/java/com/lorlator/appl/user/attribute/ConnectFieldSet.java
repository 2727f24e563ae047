/*
 * Groups the fields listed by FieldType.CONNECT_FIELDSET, using FieldSetSection's shared
 * behaviour.
 */
package com.lorlator.appl.user.attribute;

public class ConnectFieldSet extends FieldSetSection {

  @Override
  public FieldType getFieldSet() {
    return FieldType.CONNECT_FIELDSET;
  }

  public static final ConnectFieldSet instance = new ConnectFieldSet();

}
