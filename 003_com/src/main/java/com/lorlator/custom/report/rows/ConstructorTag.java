package com.lorlator.custom.report.rows;

// marker type for the package-private constructor of ChoiceOption
class ConstructorTag {
}
