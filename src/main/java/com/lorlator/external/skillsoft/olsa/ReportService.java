package com.lorlator.external.skillsoft.olsa;

/**
 * Owner of the report item functions of this package.
 */
class ReportService {
}
