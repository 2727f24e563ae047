/*
 * A name and value pair that also carries a code and a type, both of which must be non-null and
 * non-empty. The name and value keep the base class's lack of checks.
 */
package com.lorlator.appl.tincan;

import com.google.common.base.Preconditions;

public class ValidatedStringPair extends StringPair {
  private String code;
  private String type;
  
  public ValidatedStringPair(String name, String code, String type, String value) {
    super(name, value);
    setCode(code);
    setType(type);
  }
  
  public final String getCode() {return code;}
  public final void setCode(String code) {
    Preconditions.checkNotNull(code);
    // An empty code throws IllegalArgumentException and a null one throws NullPointerException,
    // both in the constructor and in later calls.
    Preconditions.checkArgument(!code.isEmpty());
    this.code = code;
  }
  public final String getType() {return type;}
  public final void setType(String type) {
    Preconditions.checkNotNull(type);
    Preconditions.checkArgument(!type.isEmpty());
    this.type = type;
  }
}
