// Stand-in for the browser test framework: a product under test in the browser.
package com.atlassian.pageobjects;

public interface TestedProduct<T extends Tester>
{
    <P extends Page> P visit(Class<P> pageClass, Object... args);

    PageBinder getPageBinder();

    T getTester();
}
