/*
 * Builds a Task by setting its package-private fields on one private instance, either fresh or
 * started from a copy of an existing task. createTask hands out a copy of that instance, so later
 * setter calls never change a task already returned.
 */
package com.atlassian.mywork.model;

public class TaskBuilder
{
    private final Task task = new Task();

    public TaskBuilder()
    {
    }

    /**
     * Starts from a copy of every field of the given task, id and global id included.
     */
    public TaskBuilder(Task original)
    {
        task.id = original.id;
        task.user = original.user;
        task.title = original.title;
        task.notes = original.notes;
        task.status = original.status;
        task.application = original.application;
        task.entity = original.entity;
        task.globalId = original.globalId;
        task.metadata = original.metadata;
        task.item = original.item;
        task.created = original.created;
        task.updated = original.updated;
    }

    public TaskBuilder title(String title)
    {
        task.title = title;
        return this;
    }

    public TaskBuilder itemTitle(String itemTitle)
    {
        // Replaces the item rather than changing it, keeping its url and icon; for example, an
        // item ("A", "/a", "i.png") becomes ("B", "/a", "i.png") after itemTitle("B"), and with no
        // item the result is ("B", null, null).
        task.item = new Item(itemTitle, task.item == null ? null : task.item.getUrl(), task.item == null ? null : task.item.getIconUrl());
        return this;
    }

    public TaskBuilder notes(String notes)
    {
        task.notes = notes;
        return this;
    }

    public TaskBuilder status(Status status)
    {
        task.status = status;
        return this;
    }

    public TaskBuilder globalId(String globalId)
    {
        task.globalId = globalId;
        return this;
    }

    public Task createTask()
    {
        // The copy is shallow: metadata and item are shared by reference with the returned task.
        return new TaskBuilder(task).task;
    }
}
