/*
 * Holds a named catalog entry in public mutable fields. One constructor fills name, code,
 * timestamp and category, the other fills name, type and category, and any field a constructor
 * does not set stays null until it is assigned directly. NAME_OF exposes the name as a Guava
 * Function.
 */
package com.lorlator.appl.attributes;

import com.google.common.base.Function;
import com.lorlator.appl.attributes.types.AttributeType;

import java.sql.Timestamp;
import java.util.List;

public class CatalogEntry
     {


       public CatalogEntry(String name, String code, Timestamp timestamp, AttributeCategory category) {
           this.name = name;
           this.code = code;
           this.timestamp = timestamp;
           this.category = category;
       }

       public CatalogEntry(String name, AttributeType<?> type, AttributeCategory category) {
           this.name = name;
           this.type = type;
           this.category = category;
       }

       private static String nameOf(CatalogEntry catalogEntry) {
           return catalogEntry.name;
       }

       public String name;
       public String code;
       public Timestamp timestamp;
       public AttributeCategory category;
       public AttributeType<?> type;
       public List<String> tags;

       /** As a question of a pool: its id, review state, end date, the labels shown for it and its kind. */
       public String id;
       public AttributeCategory status;
       public Timestamp endDate;
       public List<String> labels;
       public QuestionKind attribute;

       /**
        * Reads the name field at call time, so an entry whose name was reassigned yields the new
        * name.
        */
       public static final Function<CatalogEntry, String> NAME_OF = CatalogEntry::nameOf;


   }
