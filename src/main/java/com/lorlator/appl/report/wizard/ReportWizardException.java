package com.lorlator.appl.report.wizard;

/**
 * A report wizard request that cannot be carried out, with the error that says why.
 */
public class ReportWizardException extends Exception
{
	/**
	 * Fixed serial version, so serialized exceptions keep reading back across builds of this
	 * class.
	 */
	private static final long serialVersionUID = 6051830447158230316L;

	/**
	 * Loop switch the wizard's data access reads: false while loops run to their end.
	 */
	private static volatile boolean flag = false;

	public ReportWizardException(ReportWizardError error)
	{
		// The message is the error's name; a null error gives a null message.
		super(error == null ? null : error.name());
	}

	/**
	 * True only after setFlag(true); continueFlag and isTraceEnabled always return the opposite,
	 * isStrict the same.
	 */
	public static boolean breakFlag()
	{
		return flag;
	}

	public static boolean continueFlag()
	{
		return !flag;
	}

	public static void setFlag(boolean value)
	{
		flag = value;
	}

	public static boolean isTraceEnabled()
	{
		return !flag;
	}

	public static boolean isStrict()
	{
		return flag;
	}
}
