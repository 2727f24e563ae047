/*
 * Loads the additional-enrollment-info attributes for a catalog item, renders them, reads
 * submitted values back from a request, checks the required ones and saves them. loadAttributes
 * builds the list of CatalogEntry2 objects, each with its DynamicAttribute attached and with any
 * stored value from the catalog. That same list then feeds the render methods, readValues (which
 * yields a map keyed by attribute id), findMissingRequired (which checks that map) and saveValues.
 * readValues and findMissingRequired call getAttribute() on every entry, so the entries need their
 * attribute set first, as loadAttributes does.
 */
package com.lorlator.view.course;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.appl.catalog.dynamicattributes.AttributeCategory2;
import com.lorlator.appl.catalog.dynamicattributes.AttributeIdList;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.model.CatalogContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.dao.appl.catalog.AttributeSaveDao;
import com.lorlator.dao.appl.catalog.CatalogAttributeDao;
import com.lorlator.dao.appl.dynamicattributes.AttributeDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.attribute.CatalogAttributeView;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;

public class CatalogAttributeViews {

  private static final String prefix = "";

  public static CatalogAttributeViews instance = new CatalogAttributeViews();

  public static CatalogAttributeViews getInstance() {
    return instance;
  }

  /**
   * Splits the entries into a map keyed by attribute id and a list of their attributes in input
   * order; the id list built from that list sets which attributes the view shows, and the map
   * supplies their values. With duplicate ids, the later entry wins in the map while the attribute
   * is listed twice.
   */
  public Element renderElement(ViewContext viewContext, List<CatalogEntry2> catalogAttributes, CatalogContext catalogContext, boolean suppressBlankAttrs, boolean renderInnerDiv, String noticeKey, TimeZone timezone, String timezoneLabel) {
    // key=attribute_id value=CatalogEntry2 object
    Map<String, CatalogEntry2> mapValues = Maps.newHashMap();
    List<DynamicAttribute> attributes = Lists.newArrayList();
    for (CatalogEntry2 entry2 : catalogAttributes) {
      mapValues.put(entry2.getAttributeId(), entry2);
      attributes.add(entry2.getAttribute());
    }

    AttributeIdList idList = new AttributeIdList(attributes);

    return new CatalogAttributeView<>(catalogContext, idList, mapValues).render(viewContext, suppressBlankAttrs, null, null,
        renderInnerDiv, noticeKey, timezone, timezoneLabel);
  }

  /**
   * Always returns a container, which is empty when the render yields null; blank attributes are
   * not suppressed and no inner div is rendered.
   */
  public Element renderInContainer(ViewContext viewContext, List<CatalogEntry2> catalogAttributes, CatalogContext catalogContext, String noticeKey, TimeZone timezone, String timezoneLabel) {
    ElementContainer ec = new ElementContainer();
    Element renderElement = renderElement(viewContext, catalogAttributes, catalogContext, false, false, noticeKey, timezone, timezoneLabel);
    if (renderElement != null) {
      ec.addElement(renderElement);
    }
    return ec;
  }

  /**
   * Returns one entry per attribute that passes the permission filter, in the order the DAO
   * returns them; stored values whose attribute is not in that list are dropped.
   */
  public List<CatalogEntry2> loadAttributes(Connection dbConn, String itemNumber, PermittedObjectPool permittedObjectPool) {

    List<DynamicAttribute> allAttributes = new AttributeDao(dbConn).findByCategory(AttributeCategory2.ADDITIONALENROLLMENTINFO);
    // A null pool means no permission filtering.
    if (permittedObjectPool != null) {
      allAttributes = permittedObjectPool.filter(allAttributes, DynamicAttribute.TO_ID, ObjectType.ADDITIONAL_ENROLLMENT_INFO);
    }

    List<CatalogEntry2> catalogAttributeValues = new CatalogAttributeDao(dbConn).findByItemNumber(itemNumber);
    Map<String, CatalogEntry2> view = Maps.newHashMap();
    for (CatalogEntry2 catalogAttributeValue : catalogAttributeValues) {
      view.put(catalogAttributeValue.getAttributeId(), catalogAttributeValue);
    }

    List<CatalogEntry2> attributeValues = Lists.newArrayList();
    for (DynamicAttribute attribute : allAttributes) {
      // get catalog value for attribute
      CatalogEntry2 entry = view.get(attribute.getAttributeId());
      // Attributes without a stored value still get an entry, with an empty first argument and
      // both flags false, so they are rendered and read like the rest.
      if (entry == null) {
        // create new entry to hold the dynamic attribute since the attribute isn't in
        // the catalog for this course
        entry = new CatalogEntry2("", itemNumber, attribute.getAttributeId(), false,
            false);
      }
      // associate the dynamic attribute with the catalog attribute
      entry.setAttribute(attribute);
      attributeValues.add(entry);
    }
    return attributeValues;
  }

  /**
   * Returns attribute id mapped to the submitted string; a missing parameter reads as an empty
   * string, so every entry gets a key.
   */
  public Map<String, String> readValues(TransactionContext transactionContext, List<CatalogEntry2> catalogAttributes) {
    Map<String, String> requestFields = Maps.newHashMap();
    for (CatalogEntry2 entry : catalogAttributes) {
      String attributeId = entry.getAttributeId();
      String key = prefix + attributeId;
      String value = transactionContext.getStringParameter(key, "");
      DynamicAttribute attribute = entry.getAttribute();
      // an empty date attribute is read as a timestamp from the request instead
      if (value.isEmpty() && AttributeType.DATE.getCode().equalsIgnoreCase(attribute.getType().getCode())) {
        Date timestamp = EKPDate.getTimestamp(key, transactionContext.getRequest(),
            transactionContext.calendarFactory());
        // If no timestamp parses, the value stays empty and findMissingRequired treats it as
        // missing.
        if (timestamp != null) {
          value = String.valueOf(timestamp.getTime());
        }
      }
      requestFields.put(attributeId, value);
    }
    return requestFields;
  }

  /**
   * Gives one error per required entry whose value is null, empty or whitespace only, keyed by the
   * attribute's label key; a null list yields no errors.
   */
  public List<ErrorMessage> findMissingRequired(List<CatalogEntry2> catalogAttributes, Map<String, String> values) {
    List<ErrorMessage> errors = Lists.newArrayList();
    if (catalogAttributes == null) {
      return errors;
    }
    for (CatalogEntry2 entry : catalogAttributes) {
      if (entry.isRequired()) {
        // required
        String value = values.get(entry.getAttributeId());
        if (StringUtils.isBlank(value)) {
          ErrorMessage error = new ErrorMessage(entry.getAttribute().getLabelKey());
          errors.add(error);
        }
      }
    }
    return errors;
  }

  public boolean saveValues(Connection dbConn, String id, Map<String, String> values, SignatureContext sigContext) {
    // A blank id skips the save and returns false; otherwise true is returned once the DAO call
    // returns.
    if (Validate.isBlank(id)) {
      return false;
    }
    new AttributeSaveDao(dbConn).save(id, values, sigContext);
    return true;
  }
}
