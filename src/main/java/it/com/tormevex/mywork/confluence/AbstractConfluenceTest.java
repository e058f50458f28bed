package it.com.tormevex.mywork.confluence;

import com.atlassian.confluence.it.Page;
import com.atlassian.confluence.it.TestData;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.it.rpc.ConfluenceRpc;
import com.atlassian.mywork.rule.CreateAppLink;

import it.com.tormevex.mywork.Rest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.Rule;

/**
 * The Confluence suites' base: the host acts as its own Confluence provider, so there is one
 * scenario, with no application link, and both Rest clients talk to the host. Before each test the
 * rule logs in over XML-RPC and resets the test data.
 */
public abstract class AbstractConfluenceTest
{
    private static final String HOST_URL = "http://localhost:1990/confluence";

    @Rule
    public final XhtmlRpcRule xhtmlRpcRule = new XhtmlRpcRule(HOST_URL);
    protected final ConfluenceRpc xhtmlRpc = xhtmlRpcRule.get();
    protected final TestData testData = xhtmlRpcRule.getTestData();
    protected final MyRpc myRpc = new MyRpc(xhtmlRpc);

    /** No second Confluence is linked: the host is its own provider. */
    public static CreateAppLink createTempAppLink()
    {
        return null;
    }

    public static Collection<Object[]> getDataParams()
    {
        return Collections.singletonList(new Object[] {new Data()});
    }

    public static class Data
    {
        private final Rest hostRest = new Rest(URI.create(HOST_URL));
        public final Rest rest = new Rest(URI.create(HOST_URL));

        public Rest getHostRest()
        {
            return hostRest;
        }
    }

    /** Makes the Rest client's user watch the page, over JSON-RPC. */
    protected void watch(Rest rest, Page page) throws IOException
    {
        rest.sendConfluence("/rpc/json-rpc/confluenceservice-v2/watchPage", from -> {
            try
            {
                from.setRequestEntity(new StringRequestEntity("[" + page.getId() + "]", "application/json", "UTF-8"));
                return from;
            }
            catch (UnsupportedEncodingException e)
            {
                throw new RuntimeException(e);
            }
        });
    }

    protected void share(Page page, String message, List<User> users)
    {
        Vector<String> names = new Vector<String>();
        for (User user : users)
        {
            names.add(user.getName());
        }
        xhtmlRpc.execute("sharePage", new Object[] {page.getId(), message, names});
    }
}
