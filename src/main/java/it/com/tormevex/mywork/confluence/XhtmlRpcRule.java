/*
 * JUnit rule holding a ConfluenceRpc client for the given base URL. Before each test it logs in as
 * admin, installs the test plugins and resets test data through ServerStateManager. get exposes
 * the logged-in client.
 */
package it.com.tormevex.mywork.confluence;

import com.atlassian.confluence.it.ServerStateManager;
import com.atlassian.confluence.it.TestData;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.it.plugin.TestPlugins;
import com.atlassian.confluence.it.rpc.ConfluenceRpc;

import java.io.IOException;

import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

public class XhtmlRpcRule extends TestWatcher {
    private final ConfluenceRpc xhtmlRpc;
    private final TestData testData = TestData.create();
    private final ServerStateManager serverStateManager;

    public XhtmlRpcRule(String url) {
        xhtmlRpc = ConfluenceRpc.newInstance(url);
        serverStateManager = new ServerStateManager(xhtmlRpc, testData);
    }

    @Override
    protected void starting(Description description) {
        xhtmlRpc.logIn(User.ADMIN);
        try {
            TestPlugins.installTestPlugins(xhtmlRpc.getPluginHelper());
        } catch (IOException e) {
            // starting cannot declare checked exceptions, so a failed plugin install is rethrown
            // unchecked and fails the test before it runs.
            throw new RuntimeException(e);
        }
        serverStateManager.resetTestData();
    }

    public ConfluenceRpc get() {
        return xhtmlRpc;
    }

    public TestData getTestData() {
        return testData;
    }
}
