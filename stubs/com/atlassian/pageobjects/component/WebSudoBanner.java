// Stand-in for the browser test framework: a page component that products bind to their own class.
package com.atlassian.pageobjects.component;

public interface WebSudoBanner
{
}
