// Stand-in for the browser test framework: makes the tested product injectable.
package com.atlassian.pageobjects.binder;

import com.atlassian.pageobjects.TestedProduct;
import com.google.inject.AbstractModule;

public class StandardModule extends AbstractModule
{
    private final TestedProduct<?> product;

    public StandardModule(TestedProduct<?> product)
    {
        this.product = product;
    }

    @Override
    protected void configure()
    {
        bind(TestedProduct.class).toInstance(product);
    }
}
