/*
 * Adapts a controller class's EkpTxMeta annotation to the TransactionMetaData interface, so a
 * Spring controller is described like any other transaction. Each getter reads the matching
 * annotation attribute on every call, with nothing cached, and isSpringController is fixed to
 * true.
 */
package com.lorlator.appl.mvcsupport;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.mvcsupport.annotation.EkpTxMeta;
import com.lorlator.txserver.TransactionMetaData;

public class EkpControllerWrapper implements TransactionMetaData {

	private final EkpTxMeta ekpTxMeta;

	private final Class<?> controllerClass;

	public Class<?> getControllerClass() {

		return controllerClass;
	}

	/**
	 * Neither argument is checked; with a null ekpTxMeta every annotation-backed getter throws
	 * NullPointerException.
	 */
	public EkpControllerWrapper(EkpTxMeta ekpTxMeta, Class<?> controllerClass) {

		this.ekpTxMeta = ekpTxMeta;
		this.controllerClass = controllerClass;
	}

	@Override
	public boolean getRequiresAuthentication() {

		return ekpTxMeta.requiresAuthentication();
	}

	@Override
	public final AccessLevel accessLevel() {

		return ekpTxMeta.accessLevel();
	}

	@Override
	public boolean isCacheable() {

		return ekpTxMeta.cacheable();
	}

	@Override
	public String getParentTxCode() {

		return ekpTxMeta.parentTxCode();
	}

	@Override
	public String getLabelKey() {

		return ekpTxMeta.labelKey();
	}

	@Override
	public String getTxCode() {

		return ekpTxMeta.txCode();
	}

	@Override
	public boolean isSpringController() {

		return true;
	}

	/**
	 * Maps by constant name, so a Permission constant named X becomes AccessRight X, and valueOf
	 * throws IllegalArgumentException when AccessRight has no constant of that name.
	 */
	@Override
	public final AccessRight feature() {

		return AccessRight.valueOf(ekpTxMeta.feature().name());
	}

	@Override
	public final String getNewUiRouterUrl() {

		return ekpTxMeta.newUiRouterUrl();
	}
}
