package com.lorlator.appl.user.export;

/**
 * The name token an exported record is matched by.
 */
class Token {
}
