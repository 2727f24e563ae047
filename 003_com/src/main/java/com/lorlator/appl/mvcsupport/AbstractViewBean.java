/*
 * Empty base type for view beans, adding no fields or behavior.
 */
package com.lorlator.appl.mvcsupport;

public class AbstractViewBean {

}
