/*
 * Guava function that maps each Test2 node to the value of its getName method.
 */
package com.lorlator.tx.test.manage;

import com.google.common.base.Function;
import com.lorlator.dao.binding.Test2;

class TreeNameFunction implements Function<Test2, String>
{
    final TestTree tree;

    TreeNameFunction(TestTree tree)
    {
        this.tree = tree;
    }

    @Override
    public String apply(Test2 node)
    {
        return node.getName();
    }
}
