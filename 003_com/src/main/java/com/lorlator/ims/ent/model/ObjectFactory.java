package com.lorlator.ims.ent.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the generated package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * JAXB discovers this registry when a context is built from the package. Every bound class it
     * lists must exist, or context creation fails.
     */
    public ObjectFactory() {
    }

    /**
     * Create a new Photo
     * 
     * @return
     *     the new instance of {@link Photo }
     */
    public Photo createPhoto() {
        return new Photo();
    }

    /**
     * Create a new Target
     * 
     * @return
     *     the new instance of {@link Target }
     */
    public Target createTarget() {
        return new Target();
    }

    /**
     * Create a new Attribute
     * 
     * @return
     *     the new instance of {@link Attribute }
     */
    public Attribute createAttribute() {
        return new Attribute();
    }

    /**
     * Create a new Grouptype
     * 
     * @return
     *     the new instance of {@link Grouptype }
     */
    public Grouptype createGrouptype() {
        return new Grouptype();
    }

    /**
     * Create a new Org
     * 
     * @return
     *     the new instance of {@link Org }
     */
    public Org createOrg() {
        return new Org();
    }

    /**
     * Create a new Systemrole
     * 
     * @return
     *     the new instance of {@link Systemrole }
     */
    public Systemrole createSystemrole() {
        return new Systemrole();
    }

    /**
     * Create a new Departmentname
     * 
     * @return
     *     the new instance of {@link Departmentname }
     */
    public Departmentname createDepartmentname() {
        return new Departmentname();
    }

    /**
     * Create a new N
     * 
     * @return
     *     the new instance of {@link N }
     */
    public N createN() {
        return new N();
    }

    /**
     * Create a new Typevalue
     * 
     * @return
     *     the new instance of {@link Typevalue }
     */
    public Typevalue createTypevalue() {
        return new Typevalue();
    }

    /**
     * Create a new Street
     * 
     * @return
     *     the new instance of {@link Street }
     */
    public Street createStreet() {
        return new Street();
    }

    /**
     * Create a new Role
     * 
     * @return
     *     the new instance of {@link Role }
     */
    public Role createRole() {
        return new Role();
    }

    /**
     * Create a new Person
     * 
     * @return
     *     the new instance of {@link Person }
     */
    public Person createPerson() {
        return new Person();
    }

    /**
     * Create a new Departmentid
     * 
     * @return
     *     the new instance of {@link Departmentid }
     */
    public Departmentid createDepartmentid() {
        return new Departmentid();
    }

    /**
     * Create a new Hrmanagername
     * 
     * @return
     *     the new instance of {@link Hrmanagername }
     */
    public Hrmanagername createHrmanagername() {
        return new Hrmanagername();
    }

    /**
     * Create a new Finalresult
     * 
     * @return
     *     the new instance of {@link Finalresult }
     */
    public Finalresult createFinalresult() {
        return new Finalresult();
    }

    /**
     * Create a new Adr
     * 
     * @return
     *     the new instance of {@link Adr }
     */
    public Adr createAdr() {
        return new Adr();
    }

    /**
     * Create a new Interimresult
     * 
     * @return
     *     the new instance of {@link Interimresult }
     */
    public Interimresult createInterimresult() {
        return new Interimresult();
    }

    /**
     * Create a new Membership
     * 
     * @return
     *     the new instance of {@link Membership }
     */
    public Membership createMembership() {
        return new Membership();
    }

    /**
     * Create a new Orgunit
     * 
     * @return
     *     the new instance of {@link Orgunit }
     */
    public Orgunit createOrgunit() {
        return new Orgunit();
    }

    /**
     * Create a new Externalauthentication
     * 
     * @return
     *     the new instance of {@link Externalauthentication }
     */
    public Externalauthentication createExternalauthentication() {
        return new Externalauthentication();
    }

    /**
     * Create a new Manageremail
     * 
     * @return
     *     the new instance of {@link Manageremail }
     */
    public Manageremail createManageremail() {
        return new Manageremail();
    }

    /**
     * Create a new Group
     * 
     * @return
     *     the new instance of {@link Group }
     */
    public Group createGroup() {
        return new Group();
    }

    /**
     * Create a new Comments
     * 
     * @return
     *     the new instance of {@link Comments }
     */
    public Comments createComments() {
        return new Comments();
    }

    /**
     * Create a new Values
     * 
     * @return
     *     the new instance of {@link Values }
     */
    public Values createValues() {
        return new Values();
    }

    /**
     * Create a new Name
     * 
     * @return
     *     the new instance of {@link Name }
     */
    public Name createName() {
        return new Name();
    }

    /**
     * Create a new Costcenter
     * 
     * @return
     *     the new instance of {@link Costcenter }
     */
    public Costcenter createCostcenter() {
        return new Costcenter();
    }

    /**
     * Create a new List
     * 
     * @return
     *     the new instance of {@link List }
     */
    public List createList() {
        return new List();
    }

    /**
     * Create a new Enterprise
     * 
     * @return
     *     the new instance of {@link Enterprise }
     */
    public Enterprise createEnterprise() {
        return new Enterprise();
    }

    /**
     * Create a new Member
     * 
     * @return
     *     the new instance of {@link Member }
     */
    public Member createMember() {
        return new Member();
    }

    /**
     * Create a new Useexternalmail
     * 
     * @return
     *     the new instance of {@link Useexternalmail }
     */
    public Useexternalmail createUseexternalmail() {
        return new Useexternalmail();
    }

    /**
     * Create a new Institutionrole
     * 
     * @return
     *     the new instance of {@link Institutionrole }
     */
    public Institutionrole createInstitutionrole() {
        return new Institutionrole();
    }

    /**
     * Create a new Language
     * 
     * @return
     *     the new instance of {@link Language }
     */
    public Language createLanguage() {
        return new Language();
    }

    /**
     * Create a new Sourcedid
     * 
     * @return
     *     the new instance of {@link Sourcedid }
     */
    public Sourcedid createSourcedid() {
        return new Sourcedid();
    }

    /**
     * Create a new Properties
     * 
     * @return
     *     the new instance of {@link Properties }
     */
    public Properties createProperties() {
        return new Properties();
    }

    /**
     * Create a new Managername
     * 
     * @return
     *     the new instance of {@link Managername }
     */
    public Managername createManagername() {
        return new Managername();
    }

    /**
     * Create a new Tel
     * 
     * @return
     *     the new instance of {@link Tel }
     */
    public Tel createTel() {
        return new Tel();
    }

    /**
     * Create a new Demographics
     * 
     * @return
     *     the new instance of {@link Demographics }
     */
    public Demographics createDemographics() {
        return new Demographics();
    }

    /**
     * Create a new Timeframe
     * 
     * @return
     *     the new instance of {@link Timeframe }
     */
    public Timeframe createTimeframe() {
        return new Timeframe();
    }

    /**
     * Create a new Userid
     * 
     * @return
     *     the new instance of {@link Userid }
     */
    public Userid createUserid() {
        return new Userid();
    }

    /**
     * Create a new Partname
     * 
     * @return
     *     the new instance of {@link Partname }
     */
    public Partname createPartname() {
        return new Partname();
    }

    /**
     * Create a new Hrmanageremail
     * 
     * @return
     *     the new instance of {@link Hrmanageremail }
     */
    public Hrmanageremail createHrmanageremail() {
        return new Hrmanageremail();
    }

    /**
     * Create a new Extension
     * 
     * @return
     *     the new instance of {@link Extension }
     */
    public Extension createExtension() {
        return new Extension();
    }

    /**
     * Create a new Option
     * 
     * @return
     *     the new instance of {@link Option }
     */
    public Option createOption() {
        return new Option();
    }

    /**
     * Create a new Begin
     * 
     * @return
     *     the new instance of {@link Begin }
     */
    public Begin createBegin() {
        return new Begin();
    }

    /**
     * Create a new End
     * 
     * @return
     *     the new instance of {@link End }
     */
    public End createEnd() {
        return new End();
    }

    /**
     * Create a new Relationship
     * 
     * @return
     *     the new instance of {@link Relationship }
     */
    public Relationship createRelationship() {
        return new Relationship();
    }

    /**
     * Create a new Other
     * 
     * @return
     *     the new instance of {@link Other }
     */
    public Other createOther() {
        return new Other();
    }

    /**
     * Create a new Description
     * 
     * @return
     *     the new instance of {@link Description }
     */
    public Description createDescription() {
        return new Description();
    }

    /**
     * Create a new Disability
     * 
     * @return
     *     the new instance of {@link Disability }
     */
    public Disability createDisability() {
        return new Disability();
    }

    /**
     * Create a new Enrollcontrol
     * 
     * @return
     *     the new instance of {@link Enrollcontrol }
     */
    public Enrollcontrol createEnrollcontrol() {
        return new Enrollcontrol();
    }

}
