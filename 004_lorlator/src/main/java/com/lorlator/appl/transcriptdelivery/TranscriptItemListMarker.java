package com.lorlator.appl.transcriptdelivery;

// Tag type for the package-level constructors of TranscriptItemList.
class TranscriptItemListMarker {
}
