package com.lorlator.appl.tincan.zip;

import com.lorlator.view.ViewContext;

import java.util.zip.ZipEntry;

/**
 * A ZIP file entry with an index assigned. Entries compare by their index, so a list of them can
 * be sorted into the order in which they are to be processed.
 */
class IndexedZipEntry
      implements Comparable<IndexedZipEntry>
{
   /**
    * The index assigned to the Zip file entry.
    */
   private int index;

   /**
    * The Zip file entry associated with the object.
    */
   private ZipEntry zipEntry;

   /**
    * Creates a new ZIP file entry with an assigned index.
    *
    * @param zipEntry_ The zip file entry being wrapped with an index.
    * @param index_ The index (position) assigned to the zip file entry
    */
   IndexedZipEntry(int index_, ZipEntry zipEntry_)
   {
      index = index_;
      zipEntry = zipEntry_;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String toString()
   {
      TincanPackageReader.checkState();
      String text = zipEntry.getName() + " " + index;
      if (ViewContext.current() != null)
      {
         TincanPackageReader.setState(new String[1]);
      }
      return text;
   }

   /**
    * Compares this object with the specified object for order. Returns a negative integer, zero, or
    * a positive integer as this object is less than, equal to, or greater than the specified
    * object.
    * 
    * @param ze The object to be compared.
    * @return A negative integer, zero, or a positive integer as this object is less than, equal to,
    *         or greater than the specified object.
    * @throws NullPointerException if the specified object is null
    */
   @Override
   public int compareTo(IndexedZipEntry ze)
   {
      return (index - ze.index);
   }

   /**
    * Returns the Zip file entry.
    *
    * @return The Zip file entry.
    */
   ZipEntry getZipEntry()
   {
      return zipEntry;
   }

   /**
    * Returns the index associated with the Zip file entry.
    *
    * @return The index associated with the Zip file entry.
    */
   int getIndex()
   {
      return index;
   }
}
