/*
 * Converts the users returned by Users200510XmlService.getUsers into the users XML model from the
 * xml.ns package. execute fetches those users through the request context and hands them to the
 * public convert. convert walks each user, copying scalar fields and passing role, gender,
 * organizations and attributes to overloaded converters. One ObjectFactory is shared across those
 * converters. The service reports itself hidden, under the user-actions category, with a single
 * form that has no field selectors.
 */
package com.lorlator.servlet.xml;

import com.google.common.collect.ImmutableList;
import com.lorlator.api.service.DynamicAttributeMapper;
import com.lorlator.api.service.FieldSelector;
import com.netdimensions._2005._10.users.Attribute;
import com.netdimensions._2005._10.users.Organization;
import com.netdimensions._2005._10.users.User;
import com.netdimensions.xml.ns.users.Gender;
import com.netdimensions.xml.ns.users.ObjectFactory;
import com.netdimensions.xml.ns.users.Role;
import com.netdimensions.xml.ns.users.Users;

import java.net.URI;
import java.sql.SQLException;

import javax.xml.bind.JAXBException;

final class UsersXmlService extends XmlService {
    private static final String schemaUri = "";

    @Override
    public final ImmutableList<ImmutableList<FieldSelector>> formsWithoutFieldSelectors() {
        // The outer list holds exactly one form, and that form's selector list is empty.
        return ImmutableList.of(ImmutableList.<FieldSelector>of());
    }

    @Override
    public final URI schema() {
        return URI.create(schemaUri);
    }

    @Override
    public final DynamicAttributeMapper category() {
        return DynamicAttributeMapper.USER_ACTIONS;
    }

    @Override
    public final boolean hidden() {
        return true;
    }

    @Override
    public final String descriptionKey() {
        return "";
    }

    @Override
    public final Object execute(XmlServiceContext context)
            throws JAXBException, SQLException {
        // The query is shared with Users200510XmlService, and this method only reshapes its
        // result, so both services return the same users.
        return convert(Users200510XmlService.getUsers(context));
    }

    static final Users convert(com.netdimensions._2005._10.users.Users inputs) {
        // One factory is created per call and passed down, so every output element of this
        // conversion comes from the same instance.
        final ObjectFactory o = new ObjectFactory();
        final Users outputs = o.createUsers();
        // Users are appended in input order, so the output list mirrors the input one to one.
        for (User input : inputs.getUser())
            outputs.getUser().add(convert(o, input));
        return outputs;
    }

    private static final com.netdimensions.xml.ns.users.User convert(ObjectFactory o, User input) {
        final com.netdimensions.xml.ns.users.User output = o.createUser();
        output.setEmail(input.getEmail());
        output.setFamilyName(input.getFamilyName());
        output.setGender(convert(input.getGender()));
        output.setGivenName(input.getGivenName());
        output.setId(input.getId());
        output.setLocale(input.getLocale());
        output.setOtherName(input.getOtherName());
        // The role converter reads id and name straight from its argument, so each input user is
        // expected to carry a role.
        output.setRole(convert(o, input.getRole()));
        // Organizations and attributes are copied element by element into the output's live lists,
        // keeping their order; an empty input list leaves the output list empty.
        for (Organization organization : input.getOrganization())
            output.getOrganization().add(convert(o, organization));
        for (Attribute attribute : input.getAttribute())
            output.getAttribute().add(convert(o, attribute));
        return output;
    }

    private static final com.netdimensions.xml.ns.users.Attribute convert(ObjectFactory o, Attribute input) {
        final com.netdimensions.xml.ns.users.Attribute output = o.createAttribute();
        output.setCode(input.getCode());
        output.setDescription(input.getDescription());
        return output;
    }

    private static final com.netdimensions.xml.ns.users.Organization convert(ObjectFactory o, Organization input) {
        final com.netdimensions.xml.ns.users.Organization output = o.createOrganization();
        output.setId(input.getId());
        output.setName(input.getName());
        return output;
    }

    private static final Role convert(ObjectFactory o, com.netdimensions._2005._10.users.Role input) {
        final Role output = o.createRole();
        output.setId(input.getId());
        output.setName(input.getName());
        return output;
    }

    // Unknown or missing genders map to null.
    private static final Gender convert(com.netdimensions._2005._10.users.Gender input) {
        if (input == com.netdimensions._2005._10.users.Gender.FEMALE)
            return Gender.FEMALE;
        else if (input == com.netdimensions._2005._10.users.Gender.MALE)
            return Gender.MALE;
        return null;
    }
}
