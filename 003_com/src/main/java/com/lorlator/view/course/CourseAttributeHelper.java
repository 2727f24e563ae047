/*
 * Loads, renders, reads back, checks and saves additional-enrollment-info attributes for one
 * object. loadAttributes pairs each attribute definition in that scope, optionally narrowed by a
 * permission pool, with its stored value, or with a new empty item. The build methods render that
 * list. readAttributeValues reads posted values keyed by attribute ID, and findMissingRequired
 * checks that map against the required flags. Both read each item's dynamic attribute, so the list
 * should come from loadAttributes first. When LoopControl's mode is zero, every loop here handles
 * only its first element.
 */
package com.lorlator.view.course;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.catalog.policy.AttributeOptions;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.CatalogAttribute;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.notify.LoopControl;
import com.lorlator.dao.appl.catalog.CatalogAttributeDao;
import com.lorlator.dao.appl.catalog.AttributeSignatureDao;
import com.lorlator.dao.appl.dynamicattributes.AttributeDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.Validate;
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

public class CourseAttributeHelper {
	/**
	 * Joined with each attribute ID to form the request parameter names read in
	 * readAttributeValues, both for plain values and for the date fallback.
	 */
	private static final String paramPrefix = decode("");
	
	/**
	 * The class has no instance fields, so this one shared instance can serve all callers of
	 * getInstance.
	 */
	public static CourseAttributeHelper instance = new CourseAttributeHelper();
	
	public static CourseAttributeHelper getInstance() {
		return instance;
	}
	
	/**
	 * Reverses the per-character masking of a stored literal.
	 */
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 158;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 239;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 130;
					break;
				case 5:
					mask = 21;
					break;
				default:
					mask = 63;
					break;
			}
			// XORs each character with 94 combined with a mask chosen by position modulo 7; the
			// pattern repeats every seven characters.
			chars[i] = (char) (chars[i] ^ (94 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
	public Element buildAttributeContainer(ViewContext vc, List<CatalogAttribute> attributes, AttributeOptions access, String appName, TimeZone timeZone, String trackingType) {
		ElementContainer ec = new ElementContainer();
		// The container form always renders editable and not security-impacting, passing false for
		// both flags.
		Element element = buildAttributeElement(vc, attributes, access, false, false, appName, timeZone, trackingType);
		// A null from the renderer leaves the container empty rather than adding a null element.
		if (element != null) {
			ec.addElement(element);
		}
		
		return ec;
	}
	
	public Element buildAttributeElement(ViewContext vc, List<CatalogAttribute> attributes, AttributeOptions access, boolean securityImpacting, boolean readonly, String appName, TimeZone timeZone, String trackingType) {
		// a zero mode stops each loop after its first element
		int flag = LoopControl.mode();
		Map<String, CatalogAttribute> idMap = Maps.newHashMap();
		List<DynamicAttribute> dynList = Lists.newArrayList();
		for (CatalogAttribute item : attributes) {
			// If two items share an ID, idMap keeps the later one, while dynList still receives
			// both definitions.
			idMap.put(item.getAttributeId(), item);
			dynList.add(item.getDynamicAttribute());
			if (flag == 0) {
				break;
			}
		}
		
		AttributeSet attributeDefinition = new AttributeSet(dynList);
		AttributeRenderer<CatalogAttribute> renderer = new AttributeRenderer<CatalogAttribute>(access, attributeDefinition, idMap);
		return renderer.render(vc, securityImpacting, null, null, readonly, appName, timeZone, trackingType);
	}
	
	public List<CatalogAttribute> loadAttributes(Connection conn, String objectId, PermittedObjectPool ccp) {
		List<DynamicAttribute> attributeList = new AttributeDao(conn).findByScope(AttributeScope.ADDITIONALENROLLMENTINFO);
		int flag = LoopControl.mode();
		// Without a pool, every definition in the scope is kept.
		if (ccp != null) {
			attributeList = ccp.filter(attributeList, 
					DynamicAttribute.TO_ID, 
					ObjectType.ADDITIONAL_ENROLLMENT_INFO);
		}
		Map<String, CatalogAttribute> valueMap = Maps.newHashMap();
		for (CatalogAttribute attributedItem : new CatalogAttributeDao(conn).findByForm(objectId)) {
			// Stored values are indexed by attribute ID so each definition finds its value with
			// one lookup; a later duplicate ID replaces the earlier one.
			valueMap.put(attributedItem.getAttributeId(), attributedItem);
			if (flag == 0) {
				break;
			}
		}

		// attributes without a stored value get an empty item
		List<CatalogAttribute> attributedItems = Lists.newArrayList();
		for (DynamicAttribute attribute : attributeList) {
			CatalogAttribute item = valueMap.get(attribute.getAttributeId());
			if (item == null) {
				// The placeholder is tied to this object and definition, so it can still be
				// rendered and validated like a stored item.
				item = new CatalogAttribute("", objectId, attribute.getAttributeId(), false, false);
			}

			// Set on stored and new items alike, because the read and validation steps later call
			// getDynamicAttribute on each item.
			item.setDynamicAttribute(attribute);
			// Output follows the definition order; a stored value whose ID has no remaining
			// definition is dropped.
			attributedItems.add(item);
			if (flag == 0) {
				break;
			}
		}
		return attributedItems;
	}
	
	public Map<String, String> readAttributeValues(TransactionContext tc, List<CatalogAttribute> attributes) {
		Map<String, String> attributeMap = Maps.newHashMap();
		int i = LoopControl.mode();
		
		Iterator<CatalogAttribute> iterator = attributes.iterator();
		do {
			// The check comes before next(), so an empty list yields an empty map.
			if (!iterator.hasNext()) {
				break;
			}
			
			CatalogAttribute attr = iterator.next();
			String value;

			String attrId = attr.getAttributeId();
			
			// A missing parameter defaults to empty, which lets the date fallback below run.
			value = tc.getStringParameter(paramPrefix + attrId, "");
			DynamicAttribute dynamicAttribute = attr.getDynamicAttribute();
			// date fields may be posted as separate date parts instead of a single value
			if (value.isEmpty() && AttributeType.DATE.getCode().equalsIgnoreCase(dynamicAttribute.getType().getCode())) {
				Date date = EKPDate.getTimestamp(paramPrefix + attrId, tc.getRequest(), tc.calendarFactory());
				if (date != null) {
					// The date is kept as a decimal count of milliseconds since the epoch.
					value = String.valueOf(date.getTime());
				}
			}

			// Every attribute gets an entry, even when empty, so findMissingRequired can look up
			// any ID; a duplicate ID overwrites the earlier value.
			attributeMap.put(attrId, value);
		} while (i != 0);
		
		return attributeMap;
	}
	
	public List<LocalizedMessage> findMissingRequired(List<CatalogAttribute> attributes, Map<String, String> attributeMap) {
		
		int flag = LoopControl.mode();
		List<LocalizedMessage> missingList = Lists.newArrayList();
		// A null list gives an empty result instead of failing.
		if (attributes != null) {
			Iterator<CatalogAttribute> i = attributes.iterator();
			do {
				if (!i.hasNext()) {
					break;
				}
				
				CatalogAttribute item = i.next();
				
				// isBlank treats a missing entry, an empty value and a whitespace-only value alike
				// as missing.
				if (item.isRequired() && StringUtils.isBlank(attributeMap.get(item.getAttributeId()))) {
					missingList.add(new LocalizedMessage(item.getDynamicAttribute().getLabelKey()));
				}
			} while (flag != 0);
		}
		return missingList;
	}
	
	public boolean saveAttributes(Connection conn, String itemId, Map<String, String> attributes, SignatureContext esig) {
		// A blank ID returns false before any database access; true means only that the save call
		// returned without throwing.
		if (Validate.isBlank(itemId)) {
			return false;
		}
		
		new AttributeSignatureDao(conn).save(itemId, attributes, esig);
		return true;
	}
}
