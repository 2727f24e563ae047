package com.lorlator.newreports.generators;

import java.sql.Timestamp;

/**
 * An internal class for the passing of the learner information.
 *
 */
final class GeneratorR316$LearnerInfoDescriptor {
	public String  firstName; 
	public String  lastName;
	public String  email;
	public Timestamp registeredAt;
	public String  phone;
	public String  address;
	public String  city;
	public String  country;
	
	protected String  middleName; 
	protected String  region;
	public int     age;
	
}
