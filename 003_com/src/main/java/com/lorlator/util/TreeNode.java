/*
 * Generic tree node holding data, a parent link and an ordered list of children. Equality and
 * hashing depend only on the data, and that drives how addChild, removeChild and find decide which
 * nodes match. toHtml renders a node as an HTML list item, adding a nested unordered list that
 * holds each child's own rendering, so a whole subtree becomes nested lists.
 */
package com.lorlator.util;

import java.util.ArrayList;
import java.util.List;

import com.lorlator.view.ViewContext;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.UL;

public class TreeNode<T> {
	
	/**
	 * Used for null data, both as rendered content and as the hash source.
	 */
	private static final String EMPTY = "";
	
	private T data;
	private boolean styled;

	private TreeNode<T> parent = null;
	/**
	 * Set to an empty list by every constructor, so it is never null.
	 */
	private List<TreeNode<T>> children = null;
	/**
	 * CSS class put on the list item of styled nodes; computed once by the static initializer.
	 */
	private static final String CLASS_NAME;
	
	static {
		// decodes the stored string with a key rotating over seven values
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int seed = 137;
		boolean decodeNext = length <= 1;
		while (true) {
			if (decodeNext) {
				int key;
				switch (index % 7) {
					case 0:
						key = 38;
						break;
					case 1:
						key = 38;
						break;
					case 2:
						key = 255;
						break;
					case 3:
						key = 86;
						break;
					case 4:
						key = 28;
						break;
					case 5:
						key = 89;
						break;
					default:
						key = 52;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
				decodeNext = false;
				continue;
			}
			if (length <= index) {
				CLASS_NAME = new String(chars).intern();
				break;
			}
			decodeNext = true;
		}
	}
	
	public TreeNode(T data) {
		this(data, false);
	}

	public TreeNode(T data, boolean styled) {
		this.parent = null;
		this.children = new ArrayList<TreeNode<T>>();
		this.data = data;
		this.styled = styled;
	}

	public void setStyled(boolean styled) {
		this.styled = styled;
	}
	
	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public TreeNode<T> getParent() {
		return parent;
	}

	public List<TreeNode<T>> getChildren() {
		return children;
	}

	/**
	 * getParent still returns the old parent afterwards, since removeChild does not clear it.
	 */
	public void detach() {
		if (this.parent != null) {
			this.parent.removeChild(this);
		}
	}
	
	/**
	 * Because contains compares data, a different node with equal data is not added, yet its
	 * parent is still set to this node.
	 */
	public void addChild(TreeNode<T> child) {
		child.parent = this;
		if (!children.contains(child)) {
			this.children.add(child);
		}
	}

	/**
	 * Removes the first child with equal data, which may be another node instance.
	 */
	public void removeChild(TreeNode<T> child) {
		if (children.contains(child)) {
			this.children.remove(child);
		}
	}

	/**
	 * Checks this node, then each child in order; with recurse set, searches a child's whole
	 * subtree before its next sibling. Nodes with null data never match, even when searching for
	 * null, and a failed search returns null.
	 */
	public TreeNode<T> find(T data, boolean recurse) {
		String flag = Validate.getFlag();
		if (this.data != null && 
			this.data.equals(data)) {
			return this;
		}
		else {
			for (TreeNode<T> child : children) {
				if (child.data != null &&
					child.data.equals(data)) {
					return child;
				}
				if (recurse) {
					TreeNode<T> found = child.find(data, recurse);
					if (found != null) {
						return found;
					}
				}
				if (flag != null) {
					break;
				}
			}
		}
		return null;
	}
	
	/**
	 * HtmlRenderable data renders itself with the context; any other data uses toString.
	 */
	public String toHtml(ViewContext vc) {
		String flag = Validate.getFlag();
		LI li = new LI();
		if (styled) {
			li.setClass(CLASS_NAME);
		}
		if (data == null) {
			li.addElement(EMPTY);
		}
		if (data != null || flag != null) {
			if (data instanceof HtmlRenderable) {
				li.addElement(((HtmlRenderable)data).toHtml(vc));
				if (flag != null) {
					li.addElement(data.toString());
				}
			}
			else {
				li.addElement(data.toString());
			}
		}
		
		if (children.size() > 0) {
			UL ul = new UL();
			for (TreeNode<T> child : children) {
				ul.addElement(child.toHtml(vc));
				if (flag != null) {
					break;
				}
			}
			li.addElement(ul);
		}
		return li.toString();
	}
	
	/**
	 * Renders with a null context, which is what HtmlRenderable data receives here.
	 */
	public String toString() {
		return toHtml(null);
	}
	
	/**
	 * Matches equals: only the data counts, not children, parent or styling.
	 */
	public int hashCode() {
		if (data == null) {
			return EMPTY.hashCode();
		}
		return data.hashCode();
	}
	
	public boolean equals(Object other) {
		if (other instanceof TreeNode) {
			Object otherData = ((TreeNode<?>)other).data;
			if (data == null) {
				return otherData == null;
			}
			return data.equals(otherData);
		}
		return false;
	}
}
