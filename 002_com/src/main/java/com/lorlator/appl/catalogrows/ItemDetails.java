package com.lorlator.appl.catalogrows;

import com.lorlator.appl.allocation.ScheduleContext;
import com.lorlator.appl.allocation.CourseEntry;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.appl.transcript.tag.TranscriptEntry;

import java.util.Collection;

/**
 * <p>
 * This is the detailed information about a catalog item: its catalog entry,
 * course entries, status, label and tags.
 * </p>
 *
 */
public class ItemDetails {

  /**
   * All fields start null and stay null until a loader or caller sets them.
   */
  private CatalogItem catalogEntry;
  /**
   * Set by CatalogLoader.loadDetails; folders get an empty collection.
   */
  private Collection<CourseEntry> entries;
  private ScheduleContext status;
  private String label;
  /**
   * Set by loadByKey for one user's tags; empty when that user has none for the item.
   */
  private Collection<TranscriptEntry> tags;

  /**
   * @return the catalogEntry
   */
  public CatalogItem getCatalogEntry() {
    return catalogEntry;
  }

  /**
   * @param catalogEntry the catalogEntry to set
   */
  public void setCatalogEntry(CatalogItem catalogEntry) {
    this.catalogEntry = catalogEntry;
  }

  /**
   * @return the entries
   */
  public Collection<CourseEntry> getEntries() {
    return entries;
  }

  /**
   * @param entries the entries to set
   */
  public void setEntries(Collection<CourseEntry> entries) {
    this.entries = entries;
  }

  /**
   * @return the status
   */
  public ScheduleContext getStatus() {
    return status;
  }

  /**
   * @param status the status to set
   */
  public void setStatus(ScheduleContext status) {
    this.status = status;
  }

  /**
   * @return the label
   */
  public String getLabel() {
    return label;
  }

  /**
   * @param label the label to set
   */
  public void setLabel(String label) {
    this.label = label;
  }

  public int getLevel() {
    // Throws NullPointerException until a status has been set, since no loader shown here sets it.
    // The level is the seats that remain.
    return status.getRemaining();
  }

  /**
   * @param tags the tags to set
   */
  public void setTags(Collection<TranscriptEntry> tags) {
    this.tags = tags;
  }

  /**
   * @return the tags
   */
  public Collection<TranscriptEntry> getTags() {
    return tags;
  }

}
