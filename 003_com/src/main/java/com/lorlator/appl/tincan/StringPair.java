/*
 * Mutable name and value pair with no checks, so either field may be null. The setters are final,
 * so subclasses cannot override them.
 */
package com.lorlator.appl.tincan;

public class StringPair {
  private String name;
  private String value;
  
  public StringPair(String name, String value) {
    setName(name);
    setValue(value);
  }
  
  public final String getName() {return name;}
  public final void setName(String name) {this.name = name;}
  public final String getValue() {return value;}
  public final void setValue(String value) {this.value = value;}
}
