// Stand-in for the browser test framework's poller: reads a timed query every 100 ms until it
// gives the expected value, and fails the test when its timeout passes first.
package com.atlassian.pageobjects.elements.query;

public class Poller
{
    public static void waitUntilTrue(TimedQuery<Boolean> query)
    {
        waitUntil(query, Boolean.TRUE);
    }

    public static void waitUntilFalse(TimedQuery<Boolean> query)
    {
        waitUntil(query, Boolean.FALSE);
    }

    public static <T> void waitUntil(TimedQuery<T> query, T expected)
    {
        long end = System.currentTimeMillis() + query.defaultTimeout();
        T value = query.now();
        while (!expected.equals(value))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("Expected " + expected + " within " + query.defaultTimeout() + " ms but was " + value);
            }
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
            value = query.now();
        }
    }
}
