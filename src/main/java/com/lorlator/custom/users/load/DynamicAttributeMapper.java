package com.lorlator.custom.users.load;

import com.netdimensions._2010._08.users.Attribute;
import com.netdimensions._2010._08.users.ObjectFactory;
import com.netdimensions._2010._08.users.Organization;

import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.util.JAXBSource;
import javax.xml.namespace.QName;

/**
 * Builds the organization and attribute elements of a user of the users document of August 2010.
 */
final class DynamicAttributeMapper {

    private DynamicAttributeMapper() {
    }

    /**
     * Adds to the user's organizations a copy of the organization element of the given id (the map
     * holds the organizations by id), so that each user holds an element of its own; nothing for an
     * unknown id.
     */
    static void addOrganizations(ObjectFactory factory, Map organizationMap, String organizationId,
            List<Organization> organizations) throws JAXBException {
        // A null id is never looked up. The raw map's value is cast, so a value that is not an
        // Organization fails with a ClassCastException.
        Organization organization = organizationId == null ? null : (Organization) organizationMap.get(organizationId);
        if (organization == null) {
            return;
        }
        JAXBContext context = JAXBContext.newInstance(Organization.class);
        JAXBElement<Organization> element = new JAXBElement<Organization>(new QName("organization"),
                Organization.class, organization);
        // The round trip through JAXBSource and the unmarshaller yields a new object graph, not
        // the map's instance. Edits to one user's element therefore leave the map and the other
        // users untouched.
        organizations.add(context.createUnmarshaller().unmarshal(new JAXBSource(context, element), Organization.class)
                .getValue());
    }

    /** An attribute element of the given code and value. */
    static Attribute createAttribute(ObjectFactory factory, String code, String value) {
        Attribute attribute = factory.createAttribute();
        attribute.setCode(code);
        // The value is stored as the attribute's description.
        attribute.setDescription(value);
        return attribute;
    }
}
