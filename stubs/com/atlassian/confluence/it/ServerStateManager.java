// Stand-in for Confluence's integration test state manager: resets the host's Confluence data to
// the test data (its pages, with no comments, likes, watches or shares).
package com.atlassian.confluence.it;

import com.atlassian.confluence.it.rpc.ConfluenceRpc;

import java.util.Vector;

public class ServerStateManager
{
    private final ConfluenceRpc rpc;
    private final TestData testData;

    public ServerStateManager(ConfluenceRpc rpc, TestData testData)
    {
        this.rpc = rpc;
        this.testData = testData;
    }

    public void resetTestData()
    {
        Vector<Object> pages = new Vector<Object>();
        pages.add(ConfluenceRpc.struct(Page.TEST));
        pages.add(ConfluenceRpc.struct(testData.page));
        rpc.execute("resetTestData", new Object[] {pages});
    }
}
