// Stand-in for the browser test framework's conditions.
package com.atlassian.pageobjects.elements.query;

import com.google.common.base.Supplier;

public class Conditions
{
    /**
     * This returns a plain TimedQuery whose now() reads the supplier once, where the public method
     * returns a TimedCondition.
     */
    public static TimedQuery<Boolean> forSupplier(final long timeout, final Supplier<Boolean> supplier)
    {
        return new TimedQuery<Boolean>()
        {
            @Override
            public Boolean now()
            {
                return supplier.get();
            }

            @Override
            public long defaultTimeout()
            {
                return timeout;
            }
        };
    }
}
