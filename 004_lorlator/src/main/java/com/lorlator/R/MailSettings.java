/*
 * Holds connection and mail settings that are fixed at construction: credentials, host, database
 * name, driver and a raw address string. The address string is stored as given and is only split
 * when getEmailAddresses is called. That split uses a delimiter built once in the static
 * initializer, so the initializer must finish before any split can run.
 */
package com.lorlator.R;

import com.lorlator.util.Validate;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class MailSettings {
	private String password;
	private String user;
	private String host;
	private String database;
	private String emailList;
	private String driver;


	public MailSettings(String password, String user, String host, String database, String emailList,
			String driver) {
		this.password = password;
		this.user = user;
		this.host = host;
		this.database = database;
		this.emailList = emailList;
		this.driver = driver;
	}
	
	public String getHost() {
		return host;
	}

	public String getUser() {
		return user;
	}

	public String getDatabase() {
		return database;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Splits emailList on each delimiter character, and a blank list gives an empty list rather
	 * than null. ScheduleKey.isInitialized() is read once on entry. When it is true, the loop
	 * stops after the first token, so a list holding three addresses returns only the first.
	 */
	public List<String> getEmailAddresses() {
		
		List<String> listOfNames = new ArrayList<String>();
		boolean keyInitialized = ScheduleKey.isInitialized();

		do {
			for (StringTokenizer st = new StringTokenizer(Validate.isBlank(emailList) ? "" : emailList, delimiter); st.hasMoreTokens();) {
				listOfNames.add(st.nextToken());
				if (keyInitialized) {
					break;
				}
			}
		} while (false);		
		
		return listOfNames;
	}

	public String getEmailList() {
		return emailList;
	}

	private static final String delimiter;

	static {
		char[] chars = "".toCharArray();
		int i = 0;
		// decoded in place: each character is XORed with 156 and a key cycling over seven values
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 141;
				break;
			case 1:
				key = 30;
				break;
			case 2:
				key = 85;
				break;
			case 3:
				key = 149;
				break;
			case 4:
				key = 236;
				break;
			case 5:
				key = 11;
				break;
			default:
				key = 9;
				break;
			}
			chars[i] = (char) (chars[i] ^ (156 ^ key));
			i++;
		} while (i < chars.length);
		delimiter = new String(chars).intern();
	}

	
	public String getDriver() {
		return driver;
	}
	
	
	

}
