/*
 * Prunes a DOM element against a map keyed by allowed attribute and child-element names, and names
 * the filter by its label. filter keeps matching attributes, removes children with no mapped
 * filter and hands each remaining child to its own NodeFilter, so the pruning recurses down the
 * tree. transform applies the same map to QueryParams, so query narrowing and node pruning share
 * one set of names.
 */
package com.lorlator.api.filter;

import com.google.common.collect.ImmutableMap;
import com.lorlator.view.ViewContext;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class AttributeFilter extends NodeFilter {
    /**
     * Keys are the accepted attribute and child names; for a child name the value is the
     * NodeFilter that is cast from it and run on that child.
     */
    final ImmutableMap map;
    final String label;
    /**
     * Built once in the static initializer and placed before the label by toString.
     */
    private static final String prefix;

    static {
        // Decodes the string constant in place, one character at a time.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key;
            // The key repeats every seven characters and is chosen by the character's position.
            switch (index % 7) {
                case 0:
                    key = 252;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 146;
                    break;
                case 4:
                    key = 246;
                    break;
                case 5:
                    key = 121;
                    break;
                default:
                    key = 179;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (216 ^ key));
            index++;
        } while (index < length);

        prefix = new String(chars).intern();
    }

    AttributeFilter(ImmutableMap map, String label) {
        super(null);
        this.map = map;
        this.label = label;
    }

    @Override
    protected final void filter(Node node) {
        int[] state = Support.getState();
        NamedNodeMap attributes = node.getAttributes();
        // The index moves on only when an attribute is kept, because a removal shifts later ones
        // down: with attributes a, b, c and keys {a, c}, a is kept (index 1), b is removed, c
        // slides to index 1 and is kept, and the loop stops at length 2.
        int index = 0;

        while (index < attributes.getLength()) {
            String name = attributes.item(index).getNodeName();
            if (this.map.containsKey(name)) {
                ++index;
                if (state == null) {
                    attributes.removeNamedItem(name);
                }
            } else {
                attributes.removeNamedItem(name);
            }
            if (state == null) {
                break;
            }
        }

        NodeList children = node.getChildNodes();
        int childIndex = 0;

        // Children follow the same index rule: an unmapped child is removed in place, while a
        // mapped child is filtered recursively and then stepped past.
        while (childIndex < children.getLength()) {
            Node child = children.item(childIndex);
            NodeFilter childFilter = (NodeFilter) this.map.get(child.getNodeName());
            if (childFilter == null) {
                node.removeChild(child);
                if (state == null) {
                    childFilter.filter(child);
                    ++childIndex;
                }
            } else {
                childFilter.filter(child);
                ++childIndex;
            }
            if (state == null) {
                break;
            }
        }

        // With no current view context, a fresh five-slot state array is stored through Support.
        if (ViewContext.getCurrent() == null) {
            int[] newState = new int[5];
            Support.setState(newState);
        }

    }

    @Override
    public final String toString() {
        return prefix + this.label + "";
    }

    @Override
    public final QueryParams transform(QueryParams params) {
        // Narrows the parameters with this filter's own name map.
        return params.restrict(this.map);
    }
}
