package it.com.tormevex.mywork;

import com.atlassian.confluence.it.Page;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.it.rpc.ConfluenceRpc;

import java.util.Hashtable;

/**
 * Adds inline tasks to pages' storage over XML-RPC.
 */
public class InlineTaskRpc
{
    private final ConfluenceRpc rpc;

    public InlineTaskRpc(ConfluenceRpc rpc)
    {
        this.rpc = rpc;
    }

    /** Appends to the page, as the creator, an incomplete task that mentions the assignee. */
    public void createInlineTaskInPage(User assignee, User creator, Page page)
    {
        rpc.logIn(creator);
        String content = rpc.getPageContent(page.getId());
        int taskId = content.split("<ac:task>", -1).length;
        Hashtable<String, String> struct = ConfluenceRpc.struct(page);
        struct.put("content", content + "<ac:task-list><ac:task><ac:task-id>" + taskId + "</ac:task-id>"
                + "<ac:task-status>incomplete</ac:task-status><ac:task-body><ac:link><ri:user ri:username=\""
                + assignee.getName() + "\" /></ac:link> Inline task " + taskId + "</ac:task-body></ac:task></ac:task-list>");
        rpc.execute("storePage", new Object[] {struct});
    }
}
