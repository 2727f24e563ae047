/*
 * Prunes a DOM node against the allowed map. Attributes whose names are not keys are dropped. Each
 * child node's name is looked up in the same map to find the NodeHandler that prunes it in turn,
 * and children with no entry are removed. The allowed map also feeds apply, which narrows a
 * FilterSpec, and toString joins a static prefix with the label.
 */
package com.lorlator.api.filter;

import com.google.common.collect.ImmutableMap;
import com.lorlator.view.ViewContext;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class AttributeFilter extends NodeHandler {
	/**
	 * Keys name the allowed attributes and child nodes; any value fetched for a child's name is
	 * cast to NodeHandler, so child entries must hold handlers.
	 */
	final ImmutableMap allowed;
	final String label;

	AttributeFilter(ImmutableMap map, String str)
	{
		super(null);
		allowed = map;
		label = str;
	}


	@Override
	protected final void prune(Node nd)
	{
		int[] m;
		NamedNodeMap attrs = nd.getAttributes();
		m = Block.getMarks();
		int i = 0;
		while(i < attrs.getLength())
		{
			String name = attrs.item(i).getNodeName();
			if(allowed.containsKey(name))
			{
				// The index moves on only past a kept attribute, so a kept one at index 0 leaves
				// the next check at index 1.
				++i;
				if(m == null)
					attrs.removeNamedItem(name);
			}
			else
			{
				// removing shifts the next attribute into this index
				attrs.removeNamedItem(name);
			}
			if(m == null)
				break;
		}

		NodeList lst = nd.getChildNodes();

		int c = 0;
		// getChildNodes returns a live list, so removing a child shifts the next one into index c
		// and the loop rechecks the same index.
		while(c < lst.getLength())
		{
			Node nod = lst.item(c);
			String name = nod.getNodeName();

			// Map.get gives null for a name with no entry, which selects the removal branch.
			NodeHandler h = (NodeHandler) allowed.get(name);

			if(h == null)
			{
				nd.removeChild(nod);
				if(m == null)
				{
					h.prune(nod);;
					++c;
				}
			} else
			{
				h.prune(nod);
				++c;
			}
			if(m == null)
				break;
		}

		if(ViewContext.getState() != null)
			Block.setMarks(new int[2]);
	}

	@Override
	public final String toString()
	{
		return prefix + label + "";
	}

	@Override
	public final FilterSpec apply(FilterSpec spec)
	{
		return spec.filter(allowed);
	}

	private static final String prefix;

	static 
	{
		int j;
		int i;
		char ac1[];
		ac1 = "".toCharArray();
		j = ac1.length;
		i = 0;
		// XOR-unmasks the stored text; with one char or less the first bounds check is skipped
		boolean checked = j > 1;
		while(!checked || i < j)
		{
			int key;
			// The key repeats every seven characters, so index 7 uses the same key as index 0.
			switch(i % 7)
			{
			case 0:
				key = '\205';
				break;
			case 1:
				key = '\305';
				break;
			case 2:
				key = '\033';
				break;
			case 3:
				key = '\334';
				break;
			case 4:
				key = '\204';
				break;
			case 5:
				key = '\361';
				break;
			default:
				key = ' ';
				break;
			}
			ac1[i] = (char)(ac1[i] ^ (21 ^ key));
			i++;
			checked = true;
		}

		// The prefix is built once when the class loads and is shared by every instance's
		// toString.
		prefix = (new String(ac1)).intern();
	}
}
