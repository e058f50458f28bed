// Stand-in for Confluence's integration test plugin helper: the stand-in host has no plugins to
// install.
package com.atlassian.confluence.it.plugin;

public class PluginHelper
{
}
