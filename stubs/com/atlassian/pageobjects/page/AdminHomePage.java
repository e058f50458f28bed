// Stand-in for the browser test framework: a kind of page that products bind to their own class.
package com.atlassian.pageobjects.page;

import com.atlassian.pageobjects.Page;

public interface AdminHomePage extends Page
{
}
