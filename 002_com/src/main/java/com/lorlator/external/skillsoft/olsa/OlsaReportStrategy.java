/*
 * Skillsoft strategy for the OLSA report flow, in two steps. First it asks the service to start a
 * full course listing report and returns the handle the service gives back. Later it polls with
 * that handle and returns the URL of the finished report. Polling builds its own port from the
 * entry's endpoint, customer ID and shared secret instead of reusing the port given to
 * initiateReport. Nothing is done after a poll.
 */
package com.lorlator.external.skillsoft.olsa;

import com.skillsoft.www.services.olsa_v1_0.DataNotReadyYetFaultMessage;
import com.skillsoft.www.services.olsa_v1_0.GeneralFault;
import com.skillsoft.www.services.olsa_v1_0.InitiateFullCourseListingReportRequest;
import com.skillsoft.www.services.olsa_v1_0.OlsaPortType;
import com.skillsoft.www.services.olsa_v1_0.PollForReportRequest;
import com.skillsoft.www.services.olsa_v1_0.ReportFormat;
import com.skillsoft.www.services.olsa_v1_0.ReportMode;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public class OlsaReportStrategy extends RuleCondition {
    private static final String key = "".intern();

    OlsaReportStrategy() {
        super(key);
    }

    @Override
    String initiateReport(ReportEntry report, OlsaPortType portType) throws GeneralFault, RemoteException {
        // The request asks for CSV output in detail mode. The handle returned here is the value
        // pollReport must be given later.
        return portType.AI_InitiateFullCourseListingReport(
                new InitiateFullCourseListingReportRequest(report.source.getCustomerId(), ReportFormat.CSV, ReportMode.detail, null)).getHandle();
    }

    @Override
    String pollReport(PortFactory ctx, ReportEntry report, String reportHandle) throws GeneralFault, DataNotReadyYetFaultMessage,
            RemoteException, MalformedURLException, ServiceException {
        final OlsaPortType portType = ctx.createPort(new URL(report.source.getEndpointUrl()), report.source.getCustomerId(),
                report.source.getSharedSecret());
        // When the report is not ready, the service throws DataNotReadyYetFaultMessage. That
        // exception passes straight to the caller, and no retry is made here.
        return portType.UTIL_PollForReport(new PollForReportRequest(report.source.getCustomerId(), reportHandle)).getOlsaURL().toString();
    }

    @Override
    void onReportPolled(ReportEntry report, OlsaPortType portType, String reportHandle) {
    }

}
