/*
 * Holds a learning object's id, title and description in a BundleRef keyed by the learning id,
 * plus a parent id kept outside the bundle. Constructors create the bundle first and only then set
 * fields through it. The ChoiceItem constructor and toReference convert to and from a ChoiceItem.
 */
package com.lorlator.appl;

import com.lorlator.appl.language.BundleHolder;
import com.lorlator.appl.language.BundleRef;
import com.lorlator.dao.binding.LearningObjectField;
import com.lorlator.util.ChoiceItem;

import java.io.Serializable;

public class LearningObjectData implements BundleHolder, Serializable {

  private static final long serialVersionUID = 7274672114734338709L;

  private BundleRef<LearningObjectField> metadata = null;

  private String parentId = null;

  /**
   * Leaves metadata null, so the bundle-backed accessors cannot be used on an instance made this
   * way until the bundle is set.
   */
  protected LearningObjectData() {}

  public LearningObjectData(String learningId) {
    metadata = new BundleRef<LearningObjectField>(learningId);
  }

  public LearningObjectData(String learningId, String parentId, String learningObjectName) {
    metadata = new BundleRef<LearningObjectField>(learningId);
    setTitle(learningObjectName);
    setParentId(parentId);
  }

  public LearningObjectData(ChoiceItem item, String description) {
    // The item's value becomes the learning id, its id the title and its label the parent id;
    // toReference passes title, parent id and learning id to the ChoiceItem constructor in that
    // order.
    metadata = new BundleRef<LearningObjectField>(item.value);
    setTitle(item.id);
    setParentId(item.label);
    setDescription(description);
  }

  public String getLearningId() {
    return metadata.getCode();
  }

  public String getTitle() {
    return metadata.getValue(LearningObjectField.TITLE);
  }

  public void setTitle(String title) {
    metadata.setValue(LearningObjectField.TITLE, title);
  }

  public ChoiceItem toReference() {
    return new ChoiceItem(getTitle(), getParentId(), getLearningId());
  }

  /**
   * @return the desc
   */
  public String getDescription() {
    return metadata.getValue(LearningObjectField.DESCRIPTION);
  }

  /**
   * @param desc the desc to set
   */
  public void setDescription(String desc) {
    metadata.setValue(LearningObjectField.DESCRIPTION, desc);
  }

  public String getRevision() {
    return metadata.getRevision();
  }

  public void setLearningId(String id) {
    // Changes the bundle's code, which is the value getLearningId returns.
    metadata.setCode(id);
  }

  public String getSourceUrl() {
    return metadata.getSourceUrl();
  }

  @Override
  public BundleRef<LearningObjectField> getBundle() {
    return metadata;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  public String getParentId() {
    return parentId;
  }

  /** The object's title with its learning id as its code, for the site's title format. */
  public com.lorlator.util.TitleAndId getTitleAndId() {
    return new com.lorlator.util.TitleAndId(getTitle(), getLearningId());
  }
}
