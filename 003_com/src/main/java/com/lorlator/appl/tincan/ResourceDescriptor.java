/*
 * Mutable holder for a resource's name, description, context activity kind and location. Nothing
 * is validated, so any field may be null.
 */
package com.lorlator.appl.tincan;

public class ResourceDescriptor {
  private String name;
  private String description;
  private ContextActivityType kind;
  private String location;
  
  
  
  /**
   * Fields are assigned directly rather than through the setters; both paths accept any value.
   */
  public ResourceDescriptor(String name, String description, ContextActivityType kind, String location) {
    this.name = name;
    this.description = description;
    this.kind = kind;
    this.location = location;
  }
  public String getName() {return name;}
  public void setName(String name) {this.name = name;}
  public String getDescription() {return description;}
  public void setDescription(String description) {this.description = description;}
  public ContextActivityType getKind() {return kind;}
  public void setKind(ContextActivityType kind) {this.kind = kind;}
  public String getLocation() {return location;}
  public void setLocation(String location) {this.location = location;}
}
