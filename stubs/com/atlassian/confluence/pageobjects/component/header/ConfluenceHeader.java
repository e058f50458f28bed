// Stand-in for Confluence's browser page objects: the header of every page.
package com.atlassian.confluence.pageobjects.component.header;

import com.atlassian.pageobjects.component.Header;

public class ConfluenceHeader implements Header
{
}
