// Stand-in for the browser test framework: its timeouts. The stand-in's waits carry their own
// timeouts, so there is nothing to bind.
package com.atlassian.pageobjects.elements.timeout;

import com.google.inject.AbstractModule;

public class TimeoutsModule extends AbstractModule
{
    @Override
    protected void configure()
    {
    }
}
