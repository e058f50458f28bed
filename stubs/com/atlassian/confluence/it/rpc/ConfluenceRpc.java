// Stand-in for Confluence's integration test RPC client: calls the host's XML-RPC API
// ("confluence2" methods, token first) with the xmlrpc 2.0.1 client.
package com.atlassian.confluence.it.rpc;

import com.atlassian.confluence.it.AbstractPageEntity;
import com.atlassian.confluence.it.Comment;
import com.atlassian.confluence.it.Page;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.it.plugin.PluginHelper;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;

public class ConfluenceRpc
{
    public final Notifications notifications = new Notifications();
    private final XmlRpcClient client;
    private String token;

    private ConfluenceRpc(XmlRpcClient client)
    {
        this.client = client;
    }

    public static ConfluenceRpc newInstance(String url)
    {
        try
        {
            return new ConfluenceRpc(new XmlRpcClient(url + "/rpc/xmlrpc"));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /** A page as the XML-RPC API passes it: id, title and content, all strings. */
    public static Hashtable<String, String> struct(AbstractPageEntity page)
    {
        Hashtable<String, String> struct = new Hashtable<String, String>();
        struct.put("id", page.getIdAsString());
        struct.put("title", page.getTitle());
        struct.put("content", page.getContent());
        return struct;
    }

    private Object call(String method, Vector<Object> params)
    {
        try
        {
            return client.execute(method, params);
        }
        catch (Exception e)
        {
            throw new RuntimeException(method + " failed", e);
        }
    }

    public void logIn(User user)
    {
        Vector<Object> params = new Vector<Object>();
        params.add(user.getName());
        params.add(user.getPassword());
        token = (String) call("confluence2.login", params);
    }

    /** Calls the method (a bare name is a "confluence2" one) with the login token first; ids go as strings. */
    public Object execute(String method, Object[] params)
    {
        Vector<Object> args = new Vector<Object>();
        args.add(token);
        for (Object param : params)
        {
            args.add(param instanceof Long ? param.toString() : param);
        }
        return call(method.contains(".") ? method : "confluence2." + method, args);
    }

    public void createComment(Comment comment)
    {
        Hashtable<String, String> struct = new Hashtable<String, String>();
        struct.put("pageId", comment.getPage().getIdAsString());
        struct.put("content", comment.getContent());
        comment.setId(Long.parseLong((String) ((Map) execute("addComment", new Object[] {struct})).get("id")));
    }

    public String getPageContent(long pageId)
    {
        return (String) ((Map) execute("getPage", new Object[] {pageId})).get("content");
    }

    public PluginHelper getPluginHelper()
    {
        return new PluginHelper();
    }

    public class Notifications
    {
        public boolean isWatchingPage(Page page, User user)
        {
            return (Boolean) execute("isWatchingPage", new Object[] {page.getId(), user.getName()});
        }
    }
}
