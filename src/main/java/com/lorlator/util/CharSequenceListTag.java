package com.lorlator.util;

// marker type for the package-private constructor of CharSequenceList
class CharSequenceListTag {
}
