// Stand-in for the browser test framework: makes page objects, injected and waited for.
package com.atlassian.pageobjects;

public interface PageBinder
{
    /** Opens the page's URL, then binds it. */
    <P extends Page> P navigateToAndBind(Class<P> pageClass, Object... args);

    /** Binds an object to what the browser shows now. */
    <P> P bind(Class<P> pageClass, Object... args);

    /** Binds newClass wherever oldClass is asked for. */
    <P> void override(Class<P> oldClass, Class<? extends P> newClass);
}
