package com.lorlator.appl.language.translation;

import com.lorlator.dao.content.CertificationField;

/**
 * The keys a certification's bundle texts are submitted under.
 */
public enum CertificationAttribute {

   TITLE(CertificationField.TITLE),
   DESCRIPTION(CertificationField.DESCRIPTION);

   private final CertificationField field;

   CertificationAttribute(CertificationField field) {
      this.field = field;
   }

   /**
    * The key is the certification field's name, never this constant's own name.
    */
   public String getKey() {
      return field.getName();
   }
}
