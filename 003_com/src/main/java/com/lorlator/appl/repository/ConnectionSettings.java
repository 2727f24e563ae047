/*
 * Holds one serializable connection record: a label, description and address, each starting as an
 * empty string, plus an enabled flag that starts false. Setters store values as given and getters
 * return them unchanged.
 */
package com.lorlator.appl.repository;

import java.io.Serializable;

public final class ConnectionSettings implements Serializable {
   private static final long serialVersionUID = 1081703234101834315L;
   private String label = "";
   private String description = "";
   private String address = "";
   private boolean enabled = false;

   public void setLabel(String label) {
      this.label = label;
   }

   public String getLabel() {
      return this.label;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getDescription() {
      return this.description;
   }

   public void setAddress(String address) {
      this.address = address;
   }

   public String getAddress() {
      return this.address;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   /**
    * Clears only the description and label; the address and enabled flag keep their current
    * values.
    */
   public final void reset() {
      this.description = "";
      this.label = "";
   }
}
