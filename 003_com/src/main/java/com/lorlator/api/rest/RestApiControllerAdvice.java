/*
 * Spring controller advice scoped to controllers in this class's package and its subpackages.
 * Whenever one of those controllers binds request data, it registers a ContextEditor built from
 * the injected TransactionContext for String targets, so bound String values pass through that
 * editor.
 */
package com.lorlator.api.rest;

import com.lorlator.api.rest.core.editor.ContextEditor;
import com.lorlator.transaction.TransactionContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice(basePackageClasses = RestApiControllerAdvice.class)
public class RestApiControllerAdvice {

	@Autowired
	public RestApiControllerAdvice(TransactionContext transactionContext) {
		this.transactionContext = transactionContext;
	}

	private final TransactionContext transactionContext;

	@InitBinder
	public void bindEditors(WebDataBinder binder) {
		binder.registerCustomEditor(String.class, new ContextEditor(transactionContext));
	}

}
