// Stand-in for the browser test framework: a page that can be navigated to.
package com.atlassian.pageobjects;

public interface Page
{
    /** The page's address, relative to the product's base URL. */
    String getUrl();
}
