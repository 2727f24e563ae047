/*
 * Builds and processes the additional-enrollment-info attributes shown on a course form.
 * loadAttributes pairs each dynamic attribute of that scope, optionally filtered by permissions,
 * with the form's stored CatalogAttribute or a new one, and attaches the dynamic attribute to it.
 * renderAttributes, collectParameterValues and findMissingRequired all read getDynamicAttribute,
 * so they expect lists produced by loadAttributes. Request values are gathered into a map keyed by
 * attribute id, which is then checked for required entries and handed to saveWithESignature. A
 * single shared instance is exposed through getInstance.
 */
package com.lorlator.view.course;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.catalog.CatalogAttribute;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.policy.AttributeOptions;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.dao.appl.catalog.AttributeSignatureDao;
import com.lorlator.dao.appl.catalog.CatalogAttributeDao;
import com.lorlator.dao.appl.dynamicattributes.AttributeDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Validate;
import com.lorlator.util.ErrorMessage;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.attributes.AttributeRenderer;

import java.sql.Connection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;

/**
 * Holds and applies attribute settings of course.
 * 
 */
public class CourseAttributes {
    
    /** instance support */
    public static CourseAttributes instance = new CourseAttributes();

    /** prefix of the request parameter names */
    private static final String paramPrefix = "";
    
    /** get instance */
    public static CourseAttributes getInstance(){
        return instance;
    }

    /**
     * Render attributes.
     * 
     */
    public Element renderAttributes(ViewContext pageContext, List<CatalogAttribute> attributes,
            AttributeOptions options, boolean isFinance, boolean forOffer, String formId,
            TimeZone timeZone, String presentation) {
        // Keyed by attribute id, so a repeated id keeps only its last CatalogAttribute in the map,
        // while both dynamic attributes still go into the list.
        Map<String, CatalogAttribute> attributeMap = Maps.newHashMap();
        List<DynamicAttribute> dynamicAttributes = Lists.newArrayList();
        
        for (CatalogAttribute ca : attributes){
            attributeMap.put(ca.getAttributeId(), ca);
            dynamicAttributes.add(ca.getDynamicAttribute());
        }
        AttributeSet list = new AttributeSet(dynamicAttributes);
        AttributeRenderer<CatalogAttribute> ra = new AttributeRenderer<CatalogAttribute>(options, 
                list, attributeMap );
        // The renderer takes its labels and settings from the options, the attribute set and the
        // map built above; the two nulls fill renderer arguments that this view does not supply.
        return ra.render(pageContext, isFinance, null, null, forOffer, formId,
                timeZone, presentation);
    }
    
    public Element renderAttributesInContainer(ViewContext pageContext,
            List<CatalogAttribute> attributes, AttributeOptions options,
            String formId, TimeZone timeZone, String presentation) {
        ElementContainer container = new ElementContainer();
        Element element = renderAttributes(pageContext, attributes, options, 
                false, false, formId, timeZone, presentation);
        // A null result from renderAttributes is skipped, so callers always get a container back,
        // possibly an empty one.
        if (element != null) {
            container.addElement(element);
        }
        return container;
    }

    /**
     * Load the list of attributes. Attributes without a stored catalog
     * attribute are created.
     * 
     * @param connection  for database use
     * @param formId      id of the render form
     * @param myPermissions  permissions used to filter the attributes, may be null
     * @return list of attributes
     */
    public List<CatalogAttribute> loadAttributes(Connection connection, String formId,
            PermittedObjectPool myPermissions) {
        AttributeDao ad = new AttributeDao(connection);
        // Only attributes in the ADDITIONALENROLLMENTINFO scope are offered on the form.
        List<DynamicAttribute> allAttributes = ad.findByScope(AttributeScope.ADDITIONALENROLLMENTINFO);
        if (myPermissions != null){
            // With a non-null pool, attributes are reduced by their id to those permitted for
            // ADDITIONAL_ENROLLMENT_INFO objects; with null, every attribute in the scope is kept.
            allAttributes = myPermissions.filter(allAttributes,
                    DynamicAttribute.TO_ID, ObjectType.ADDITIONAL_ENROLLMENT_INFO);
        }
        CatalogAttributeDao cad = new CatalogAttributeDao(connection);
        List<CatalogAttribute> catalogAttributes = cad.findByForm(formId);
        // Indexes the form's stored settings by attribute id so each dynamic attribute can find
        // its own in the loop below.
        Map<String, CatalogAttribute> catalogAttributeMap = Maps.newHashMap();
        for (CatalogAttribute ca: catalogAttributes){
            catalogAttributeMap.put(ca.getAttributeId(), ca);
        }
        List<CatalogAttribute> catCas = Lists.newArrayList();
        // The result follows the order of allAttributes. Stored catalog attributes whose id
        // matches no remaining dynamic attribute are left out, so filtered-away attributes
        // disappear from the list.
        for (DynamicAttribute da: allAttributes){
            CatalogAttribute ca = catalogAttributeMap.get(da.getAttributeId());
            if (ca == null){
                // An attribute with no stored row for this form still appears, built for this
                // formId with both flags false.
                ca = new CatalogAttribute("", formId, da.getAttributeId(), false, false);
            }
            // Set on stored and new entries alike, because the rendering, collecting and
            // validation methods dereference it.
            ca.setDynamicAttribute(da);
            catCas.add(ca);
        }

        return catCas;
    }
    
    
    /**
     * Collect parameter values for the list of attributes.
     */
    public Map<String, String> collectParameterValues(TransactionContext context,
            List<CatalogAttribute> attributes) {
        Map<String, String> values = Maps.newHashMap();
        for (CatalogAttribute ca: attributes){
            String attributeId = ca.getAttributeId();
            // The default argument makes a missing parameter come back as an empty string, so the
            // checks below can call isEmpty.
            String value = context.getStringParameter(paramPrefix + attributeId, "");
            DynamicAttribute da = ca.getDynamicAttribute();
            // Only DATE attributes whose plain parameter is empty get a second read through the
            // date parser; other types keep the empty value.
            if (value.isEmpty() && AttributeType.DATE.getCode().equalsIgnoreCase(
                    da.getType().getCode())) {
                // try to load as date 
                Date inputDate = EKPDate.getTimestamp(paramPrefix + attributeId,
                        context.getRequest(), context.calendarFactory());
                if (inputDate != null) {
                    // A parsed date is stored as epoch milliseconds in text form, for example a
                    // timestamp of 1000 ms becomes "1000".
                    value = String.valueOf(inputDate.getTime());
                }
            }
            // Every attribute gets an entry, even when its value stayed empty, so the map has one
            // key per attribute id.
            values.put(attributeId, value);
        }
        return values;
    }

    /**
     * Find missing required attribute values.
     */
    public List<ErrorMessage> findMissingRequired(List<CatalogAttribute> attributes,
            Map<String, String> parameterValues) {
        List<ErrorMessage> errors = Lists.newArrayList();
        // A null attribute list yields no errors rather than failing.
        if (attributes == null) {
            return errors;
        }
        for (CatalogAttribute ca: attributes){
            // isBlank treats a missing key, an empty string and whitespace alike, so any of them
            // fails a required attribute; the error carries the attribute's label key.
            if (ca.isRequired() && StringUtils.isBlank(parameterValues.get(ca.getAttributeId()))){
                errors.add(new ErrorMessage(ca.getDynamicAttribute().getLabelKey()));
            }
        }
        return errors;
    }

    /**
     * Save attribute values to a database.
     */
    public boolean saveWithESignature(Connection connection, String enrollmentId, Map<String, String> attributeValues,
    		SignatureContext context) {
    	// With a blank enrollment id nothing is written and false is returned; otherwise the save
    	// is invoked and true follows.
    	if (Validate.isBlank(enrollmentId)) {
    		return false;
    	}
		new AttributeSignatureDao(connection).save(enrollmentId, 
				attributeValues, context);
		return true;
    }
}
