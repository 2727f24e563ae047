/*
 * A fluent, mutable builder that gathers the descriptive fields of an AICC package and hands
 * itself to the AiccPackage constructor when build is called. Each setter stores one value and
 * returns the same builder, so calls can be chained in any order, and a later call to the same
 * setter replaces the earlier value. The three status setters take text and keep the result of
 * AttemptStatus.parse, not the raw string. Fields that are never set keep Java defaults: null for
 * objects, 0 for the ints and false for enabled. Package-private static accessors are the only way
 * shown for other code to read this state.
 */
package com.lorlator.aicc.builder;

import com.lorlator.aicc.core.types.AttemptStatus;

import java.sql.Timestamp;

public final class AiccPackageBuilder
{
    
   
   public AiccPackageBuilder()
   {
     super();
   }
   
  
   private String name;
   private String version;
   private String code;
   private String url;
   /**
    * Like priority, an unset count stays 0, so a reader cannot tell an explicit zero from an
    * omitted value.
    */
   private int count;
   /**
    * The three AttemptStatus fields hold already-parsed values; parsing happens in the setter, not
    * in build.
    */
   private AttemptStatus primarySource;
   private AttemptStatus secondarySource;
   private String label;
   /**
    * The Timestamp fields keep the exact object reference passed in, so a caller that mutates that
    * Timestamp later changes what this builder holds.
    */
   private Timestamp startDate;
   private Timestamp endDate;
   private AttemptStatus indexSource;
   private String location;
   /**
    * Defaults to false unless setEnabled(true) is called before build.
    */
   private boolean enabled;
   private String notes;
   private int priority;
   private String category;
   private String owner;
   private String reference;
   private String keyword;
   private String tag;


  public AiccPackageBuilder setName( final String n )
   {
      name = n;
      return this;
   }


  public AiccPackageBuilder setVersion( final String n )
   {
      version = n;
      return this;
   }


  public AiccPackageBuilder setCode( final String n )
   {
      code = n;
      return this;
   }


  public AiccPackageBuilder setUrl( final String n )
   {
      url = n;
      return this;
   }


  public AiccPackageBuilder setCount( final int n )
   {
      count = n;
      return this;
   }


  /**
   * Whatever AttemptStatus.parse does with null or unrecognized text happens at this call, before
   * build is reached.
   */
  public AiccPackageBuilder setPrimarySource( final String n )
   {
      primarySource =
           AttemptStatus.parse( n );
      return this;
   }


  public AiccPackageBuilder setSecondarySource( final String n )
   {
      secondarySource =
           AttemptStatus.parse( n );
      return this;
   }


  public AiccPackageBuilder setLabel( final String n )
   {
      label = n;
      return this;
   }


  public AiccPackageBuilder setStartDate( final Timestamp n )
   {
      startDate = n;
      return this;
   }


  public AiccPackageBuilder setEndDate( final Timestamp n )
   {
      endDate = n;
      return this;
   }


  public AiccPackageBuilder setIndexSource( final String n )
   {
      indexSource =
           AttemptStatus.parse( n );
      return this;
   }


  public AiccPackageBuilder setLocation( final String n )
   {
      location = n;
      return this;
   }


  public AiccPackageBuilder setEnabled( final boolean n )
   {
      enabled = n;
      return this;
   }


  public AiccPackageBuilder setNotes( final String n )
   {
      notes = n;
      return this;
   }


  public AiccPackageBuilder setPriority( final int n )
   {
      priority = n;
      return this;
   }


  public AiccPackageBuilder setCategory( final String n )
   {
      category = n;
      return this;
   }

  public AiccPackageBuilder setOwner( final String n )
   {
      owner = n;
      return this;
   }

  public AiccPackageBuilder setReference( final String n )
   {
      reference = n;
      return this;
   }
  public AiccPackageBuilder setKeyword( final String n )
   {
      keyword = n;
      return this;
   }

  public AiccPackageBuilder setTag( final String n )
   {
      tag = n;
      return this;
   }


   /**
    * Each call creates a new AiccPackage from the builder's current state, passing the builder
    * itself plus a null second argument, so one builder can produce several packages.
    */
   public AiccPackage build()
   {
      return
          new AiccPackage
          (
             this,
             null
          );
   }

   
   // Accessors

   static String                 getName(final AiccPackageBuilder apb)   { return apb.name; }
   /**
    * These static accessors take the builder explicitly and have package access, so only classes
    * in this package can read the collected fields.
    */
   static String                 getVersion(final AiccPackageBuilder apb)   { return apb.version; }
   static String                 getCode(final AiccPackageBuilder apb){ return apb.code; }
   static String                 getUrl(final AiccPackageBuilder apb){ return apb.url; }
   static int                    getCount(final AiccPackageBuilder apb){ return apb.count; }
   static AttemptStatus          getPrimarySource(final AiccPackageBuilder apb){ return apb.primarySource; }
   static AttemptStatus          getSecondarySource(final AiccPackageBuilder apb){ return apb.secondarySource; }
   static String                 getLabel(final AiccPackageBuilder apb){ return apb.label; }
   static Timestamp              getStartDate(final AiccPackageBuilder apb){ return apb.startDate; }
   static Timestamp              getEndDate(final AiccPackageBuilder apb){ return apb.endDate; }
   static AttemptStatus          getIndexSource(final AiccPackageBuilder apb){ return apb.indexSource; }
   static String                 getLocation(final AiccPackageBuilder apb){ return apb.location; }
   static boolean                isEnabled(final AiccPackageBuilder apb){ return apb.enabled; }
   static String                 getNotes(final AiccPackageBuilder apb){ return apb.notes; }
   static int                    getPriority(final AiccPackageBuilder apb){ return apb.priority; }
   static String                 getCategory(final AiccPackageBuilder apb){ return apb.category; }
   static String                 getOwner(final AiccPackageBuilder apb){ return apb.owner; }
   static String                 getReference(final AiccPackageBuilder apb){ return apb.reference; }
   static String                 getKeyword(final AiccPackageBuilder apb){ return apb.keyword; }
   static String                 getTag(final AiccPackageBuilder apb){ return apb.tag; }

} // Builder
