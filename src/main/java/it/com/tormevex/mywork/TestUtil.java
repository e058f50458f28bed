package it.com.tormevex.mywork;

import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.google.common.base.Supplier;

public class TestUtil
{
    public static TimedQuery<Boolean> forSupplier(long timeout, Supplier<Boolean> supplier)
    {
        return Conditions.forSupplier(timeout, supplier);
    }
}
