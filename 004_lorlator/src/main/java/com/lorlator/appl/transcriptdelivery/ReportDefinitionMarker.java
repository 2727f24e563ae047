package com.lorlator.appl.transcriptdelivery;

// Tag type for the package-level constructor of ReportDefinition.
class ReportDefinitionMarker {
}
