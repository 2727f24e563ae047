/*
 * Contract for objects that turn one request context into an ECS markup Element.
 */
package com.lorlator.appl.course;

import com.lorlator.view.ViewContext;

import org.apache.ecs.Element;

public interface ElementRenderer {

    Element render( ViewContext requestContext);
}
