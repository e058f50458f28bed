/*
 * Base for the REST integration tests: gives subclasses one shared REST client and a JUnit rule,
 * built with true, that wraps every test.
 */
package it.com.tormevex.mywork.host.rest;

import com.atlassian.mywork.rest.RestTestClient;
import com.atlassian.mywork.rule.PreCleanup;

import org.junit.Rule;
import org.junit.rules.TestRule;

public class AbstractResourceTest
{
    @Rule
    public TestRule preCleanup = new PreCleanup(true);

    protected final RestTestClient client = new RestTestClient();
}
