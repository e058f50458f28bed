// Stand-in for Confluence's integration test plugins: the stand-in host already holds everything
// the suites need, so there is nothing to install.
package com.atlassian.confluence.it.plugin;

import java.io.IOException;

public class TestPlugins
{
    public static void installTestPlugins(PluginHelper helper) throws IOException
    {
    }
}
