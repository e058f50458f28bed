// Stand-in for the browser test framework: makes the element finder injectable.
package com.atlassian.pageobjects.elements;

import com.google.inject.AbstractModule;

public class ElementModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        bind(PageElementFinder.class);
    }
}
