/*
 * Fieldset section whose content is the keys grouped under CONNECT_FIELDSET.
 */
package com.lorlator.appl.user.attribute;

public class ConnectFieldSetSection
    extends FieldSetSection {

  public final static ConnectFieldSetSection INSTANCE = new ConnectFieldSetSection();

  @Override
  public AttributeKey getFieldType() {
    return AttributeKey.CONNECT_FIELDSET;
  }
}
