// Stand-in for the browser test framework: where one instance of a product runs.
package com.atlassian.pageobjects;

public interface ProductInstance
{
    String getBaseUrl();
}
