package com.lorlator.appl.language.translation;

/**
 * Whether a rule's text may be left blank.
 */
public enum Guard {
   BLANKS_ALLOWED,
   /**
    * Texts under this guard must not be left blank.
    */
   NOT_BLANKS
}
