/*
 * Empty marker type whose only role is as a parameter of the package-visible XmlReportGenerator
 * constructor.
 */
package com.lorlator.appl.transcript.report;

class ReportBuilderToken
{
}
