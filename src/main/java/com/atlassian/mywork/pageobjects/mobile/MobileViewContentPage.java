package com.atlassian.mywork.pageobjects.mobile;

/** The content view of one page. */
public class MobileViewContentPage extends MobilePage
{
    public MobileViewContentPage()
    {
        super("content", null);
    }
}
