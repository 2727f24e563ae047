/*
 * Groups one Cart root with the ProductItem children attached to it. collectItems flattens the
 * group into a list with the root first. build passes the children to the root's createEnrollment,
 * so the root alone turns the whole group into one EnrollmentOutcome. getChildren returns the live
 * list, so changes made through it change the bundle.
 */
package com.lorlator.cart;

import com.lorlator.appl.course.CourseConfig;
import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Bundle implements Serializable {
	
	private final static long serialVersionUID = -8844193747740500941L;
	
	private final Cart root;
	private final List<ProductItem> children;
	
	public Bundle(Cart root) {
		this.children= new ArrayList<ProductItem>();
		this.root= root;
	}
	
	/**
	 * Matches by description rather than by identity and removes only the first match. If no child
	 * has an equal description, the list is left unchanged. A child whose description is null
	 * throws here.
	 */
	final void removeChild(ProductItem item) {
		for (Iterator<ProductItem> i= children.iterator(); i.hasNext();) {
			ProductItem child= i.next();
			if (child.getDescription().equals(item.getDescription())) {
				i.remove();
				break;
			}
		}
	}
	
	public final boolean addChild(ProductItem item) {
		return this.children.add(item);
	}
	
	public final Cart getRoot() {
		return this.root;
	}

	public final List<ProductItem> getChildren() {
		return this.children;
	}
	
	final List<CartItem> collectItems() {
		List<CartItem> items= new ArrayList<>();
		// The root always comes first, so index 0 of the result is the Cart.
		items.add(root);
		for (ProductItem item : children) {
			items.add(item);
		}
		return items;
	}

	final EnrollmentOutcome build(Connection con, ContextManager cs, String storeCode, Integer termCode, boolean synchronize, boolean committable, CourseConfig builder, SignatureContext sc) throws SQLException {
		
		return this.root.createEnrollment(con, cs, storeCode, termCode, synchronize, committable, this.getChildren(), builder, sc);
		
	}
	
}
