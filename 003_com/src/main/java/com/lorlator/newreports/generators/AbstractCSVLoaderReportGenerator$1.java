package com.lorlator.newreports.generators;

// marker type that selects the package-visible constructor of the CSV formatter
class AbstractCSVLoaderReportGenerator$1 {
}
