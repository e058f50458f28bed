// Stand-in for the browser test framework: a product's login page.
package com.atlassian.pageobjects.page;

import com.atlassian.pageobjects.Page;

public interface LoginPage extends Page
{
    /** Logs in and binds the page the product shows next. */
    <M extends Page> M login(String username, String password, Class<M> nextPage);
}
