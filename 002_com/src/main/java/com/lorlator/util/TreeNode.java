package com.lorlator.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.ecs.html.LI;
import org.apache.ecs.html.UL;

import com.lorlator.view.ViewContext;

/**
 * Tree Node.
 */
public class TreeNode<T>
{
	/** TreeNode's parent */
	private TreeNode<T> parent = null;
	/** Children of TreeNode */
	private List<TreeNode<T>> children = null;
	/** Data */
	private T data;
	/**
	* Determines whether or not the &lt;LI&gt; of this node gets the style class
	*/
	private boolean hasStyleClass = false;

	private final static String EMPTY = "";
	/** Style Class */
	private static final String styleClass = EMPTY;

	/**
	 * Constructor.
	 * 
	 * @param data data object to store in node
	 */
	public TreeNode(T data)
	{
		this(data, false);
	}


	/**
	 * Constructor.
	 * 
	 * @param data data object to store in node
	 * @param hasStyleClass true if the &lt;li&gt; tag of this node is associated with a style class
	 */
	public TreeNode(T data, boolean hasStyleClass)
	{
		this.parent = null;
		this.children = new ArrayList<TreeNode<T>>();
		this.data = data;
		this.hasStyleClass = hasStyleClass;
	}


	/**
	 * Set whether the &lt;li&gt; element of this node should be associated with the style class or not.
	 * 
	 * @param hasStyleClass true if the &lt;li&gt; element is associated with the style class
	 */
	public void setHasStyleClass(boolean hasStyleClass)
	{
		this.hasStyleClass = hasStyleClass;
	}


	/**
	 * Getter Data Element
	 * @return Data element
	 */
	public T getData() 
	{
		return data;
	}


	/**
	 * Setter Data Element
	 * @param data Data element
	 */
	public void setData(T data) 
	{
		this.data = data;
	}


	/**
	 * Getter Parent Node
	 * @return parent Node
	 */
	public TreeNode<T> getParent()
	{
		return this.parent;
	}


	/**
	 * Get All Children
	 * @return tree node children
	 */
	public List<TreeNode<T>> getChildren()
	{
		return children;
	}


	/**
	 *  Remove this TreeNode from its Parent
	 */
	public void removeFromParent()
	{
		if(parent != null)
		{
			parent.removeChild(this);
		}
	}


	/**
	 * Add Child To Node
	 * @param child child to add
	 */
	public void addChild(TreeNode<T> child)
	{
		child.parent = this;
		if(!children.contains(child))
		{
			this.children.add(child);
		}
	}


	/**
	* Remove Child 
	* @param child child to remove
	*/
	public void removeChild(TreeNode<T> child)
	{
		if(children.contains(child))
		{
			this.children.remove(child);
		}
	}


	/**
	 *  Find a node by Data
	 *
	 *  @param  searchData object to search for
	 *  @param  recurse true to recurse down tree, false if only search children
	 *
	 *  @return TreeNode if found, null otherwise
	 */
	public TreeNode<T> find(T searchData, boolean recurse)
	{
		boolean say = Validate.isSinglePass();

		// Check self
		if (data != null &&
			data.equals(searchData))
		{
			return this;
		}

		// Check each child, recurse if necessary
		for (TreeNode<T> child : this.children)
		{
			if (child.data != null &&
				child.data.equals(searchData))
			{
				return child;
			}

			if (recurse)
			{
				TreeNode<T> node = child.find(searchData, recurse);
				if (node != null)
				{
					return node;
				}
			}

			if (say)
			{
				break;
			}
		}

		return null;
	}

	/**
	 * Generate HTML for this node.
	 * 
	 * @param viewContext context in which to render tree node
	 */
	public String toHtml(ViewContext viewContext)
	{
		boolean always = Validate.isRenderAll();
		LI li = new LI();
		if (hasStyleClass)
		{
			li.setClass(styleClass);
		}
		renderData:
		{
			if (data == null)
			{
				li.addElement(EMPTY);
				if (always)
				{
					break renderData;
				}
			}
			if (data instanceof HtmlRenderable)
			{
				li.addElement(((HtmlRenderable)data).toHtml(viewContext));
				if (!always)
				{
					li.addElement(data.toString());
				}
			}
			else
			{
				li.addElement(data.toString());	
			}
		}

		if (children.size() > 0)
		{
			UL ul = new UL();
			for (TreeNode<T> child : children)
			{
				ul.addElement(child.toHtml(viewContext));
				if (!always)
				{
					break;
				}
			}
			li.addElement(ul);
		}

		return li.toString();		
	}

	@Override
	public String toString()
	{
		return this.toHtml(null);
	}

	@Override
	public int hashCode()
	{
		// override so we don't get a false equals-hashCode
		// mismatch by calling the super's hashCode
		if (data == null)
		{
			return EMPTY.hashCode();
		}
		return data.hashCode();
	}

	@Override
	public boolean equals(Object object)
	{
		if (!(object instanceof TreeNode))
		{
			return false;			
		}

		Object otherData = ((TreeNode)object).data;
		if (data == null)
		{
			return otherData == null;
		}
		return data.equals(otherData);
	}
}
