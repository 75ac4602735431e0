/*
 * Packs a title with a list of lines and their count; the count is fixed when the object is built.
 */
package com.teldavo.wmpowl.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A log query's title line and one formatted entry per log found.
 */
public class LogItemResult implements Serializable {

    private static final long serialVersionUID = 8003166252872187431L;

    private String title;

    private List<String> messageList;

    private int messageCount;

    public LogItemResult(String title, List<String> messageList) {
        this.title = title;
        this.messageList = messageList;
        // Taken once from the list's size: setMessageList does not change it, and a null list
        // makes this constructor throw NullPointerException. For a list of three lines,
        // messageCount is 3.
        this.messageCount = messageList.size();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<String> messageList) {
        this.messageList = messageList;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }
}
