/*
 * Fetches a page's comments over ConfluenceRpc and turns each result map into a MyComment with
 * content, id and parent id, keeping the order RPC returns.
 */
package it.com.tormevex.mywork.confluence;

import com.atlassian.confluence.it.Comment;
import com.atlassian.confluence.it.Page;
import com.atlassian.confluence.it.rpc.ConfluenceRpc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import static java.lang.Long.valueOf;

public class MyRpc {
    private final ConfluenceRpc rpc;

    public MyRpc(ConfluenceRpc rpc) {
        this.rpc = rpc;
    }

    public List<Comment> getComments(Page page) {
        List<Comment> comments = new ArrayList<Comment>();
        Vector<Map> result = (Vector<Map>) rpc.execute("getComments", new Object[]{page.getId()});
        for (Map comment : result) {
            String content = (String) comment.get("content");
            String id = (String) comment.get("id");
            MyComment commentObj = new MyComment(page, content);
            // Long.valueOf throws NumberFormatException if "id" or "parentId" is missing or not
            // numeric, which aborts the whole list.
            commentObj.setId(valueOf(id));
            commentObj.setParentId(valueOf((String) comment.get("parentId")));
            comments.add(commentObj);
        }
        return comments;
    }
}
