package com.atlassian.mywork.model;

/**
 * Whether a task, or the notification linked to it, is still to do or done.
 */
public enum Status
{
    TODO,
    DONE
}
