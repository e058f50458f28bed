// Stand-in for the browser test framework: what drives the product.
package com.atlassian.pageobjects;

public interface Tester
{
    /** Opens the absolute URL. */
    void gotoUrl(String url);
}
