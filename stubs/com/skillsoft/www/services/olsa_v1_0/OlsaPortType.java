// Stands in for the Axis 1 client of the content provider's OLSA web service (generated from its WSDL,
// which no registry serves): only what the OLSA report and asset metadata code calls.
package com.skillsoft.www.services.olsa_v1_0;

/**
 * The operations of the OLSA port. Reports and asset metadata are made on the server: a call
 * starts one and returns its handle, a poll with the handle returns where to fetch it once ready.
 */
public interface OlsaPortType extends java.rmi.Remote {

	InitiateAssetMetaDataResponse AI_InitiateAssetMetaData(InitiateAssetMetaDataRequest request)
			throws java.rmi.RemoteException, RequestAlreadyInProgressFaultMessage, GeneralFault;

	PollForAssetMetaDataResponse AI_PollForAssetMetaData(PollForAssetMetaDataRequest request)
			throws java.rmi.RemoteException, DataNotReadyYetFaultMessage, GeneralFault;

	void AI_AcknowledgeAssetMetaData(AcknowledgeAssetMetaDataRequest request)
			throws java.rmi.RemoteException, GeneralFault;

	HandleResponse AI_InitiateFullCourseListingReport(InitiateFullCourseListingReportRequest request)
			throws java.rmi.RemoteException, GeneralFault;

	UrlResponse UTIL_PollForReport(PollForReportRequest request)
			throws java.rmi.RemoteException, DataNotReadyYetFaultMessage, GeneralFault;
}
