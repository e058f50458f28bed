// Stand-in for Confluence's browser page objects: the banner shown while in secure admin mode.
package com.atlassian.confluence.pageobjects.component.header;

import com.atlassian.pageobjects.component.WebSudoBanner;

public class ConfluenceWebSudoBanner implements WebSudoBanner
{
}
