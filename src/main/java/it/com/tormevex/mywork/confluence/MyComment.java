/*
 * Comment that also carries the parent comment id reported by RPC; MyRpc fills it in, and it stays
 * 0 until set.
 */
package it.com.tormevex.mywork.confluence;

import com.atlassian.confluence.it.AbstractPageEntity;
import com.atlassian.confluence.it.Comment;

public class MyComment extends Comment {
    private long parentId;

    public MyComment(AbstractPageEntity page, String content) {
        super(page, content);
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
