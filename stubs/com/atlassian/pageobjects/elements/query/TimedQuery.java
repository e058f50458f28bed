// Stand-in for the browser test framework's timed query: a value read again until it is right or
// the query's timeout has passed.
package com.atlassian.pageobjects.elements.query;

public interface TimedQuery<T>
{
    /** The value as it is now. */
    T now();

    /** How long, in milliseconds, a wait on this query may last. */
    long defaultTimeout();
}
