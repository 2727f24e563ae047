package com.lorlator.appl.report.wizard;

import com.lorlator.hierarchy.DatabaseType;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The errors the report wizard reports back to its form, each with the code the form passes on
 * and the message key it is shown with.
 */
public enum ReportWizardError
{
	INVALID_IDENTIFIER("1"),
	IDENTIFIER_TOO_LONG("2"),
	NO_SUCH_REPORT("3"),
	NO_COLUMN_SELECTED("4"),
	DESCRIPTION_TOO_LONG("5"),
	/**
	 * fromCode matches these codes as strings, so each must be unique.
	 */
	COLUMN_NUMBER_EXCEEDS_LIMIT("6");

	/** Longest identifier each database takes. */
	private static final int ORACLE_IDENTIFIER_LENGTH = 30;
	private static final int SQL_SERVER_IDENTIFIER_LENGTH = 128;
	private static final int MYSQL_IDENTIFIER_LENGTH = 64;

	private final String code;

	ReportWizardError(String code)
	{
		this.code = code;
	}

	/**
	 * The error of the given code, or null where the code is empty or unknown.
	 */
	public static ReportWizardError fromCode(String code)
	{
		if (code == null)
			return null;
		for (ReportWizardError error : values())
			if (error.code.equals(code.trim()) || error.name().equalsIgnoreCase(code.trim()))
				return error;
		return null;
	}

	/**
	 * The message of this error in the bundle's language; an identifier too long names the
	 * longest identifier the database takes.
	 */
	public String describe(ResourceBundle bundle, Object dao, DatabaseType databaseType)
	{
		// The lower-cased constant name makes the key, for example
		// reportwizard.error.no_such_report.
		String key = "reportwizard.error." + name().toLowerCase();
		String pattern;
		try
		{
			pattern = bundle == null ? key : bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing bundle or entry falls back to the key itself, so some message is always
			// returned.
			pattern = key;
		}
		if (this != IDENTIFIER_TOO_LONG)
			return pattern;
		int max;
		if (databaseType == DatabaseType.ORACLE)
			max = ORACLE_IDENTIFIER_LENGTH;
		else if (databaseType == DatabaseType.SQL_SERVER)
			max = SQL_SERVER_IDENTIFIER_LENGTH;
		else
			max = MYSQL_IDENTIFIER_LENGTH;
		// The pattern's placeholder {0} gets the length, for example 30 on Oracle.
		return MessageFormat.format(pattern, Integer.valueOf(max));
	}
}
