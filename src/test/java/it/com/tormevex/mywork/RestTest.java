/*
 * Unit tests of Rest's token helpers that need no host: extractToken returns what the pattern
 * captures from a cookie header, and getMeta reads a named meta tag's content.
 */
package it.com.tormevex.mywork;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RestTest
{
    /**
     * The lazy group stops at the first semicolon after "token=", so "token=abc; Path=..." gives
     * abc.
     */
    private static final String TOKEN_COOKIE = ".*token\\=(.*?);.*";
    private static final String LOGIN_BODY = "<html><head>\n<meta name=\"atlassian-token\" content=\"xyz\">\n</head></html>";

    @Test
    public void tokenComesFromTheCookieElseFromTheMetaTag() throws Exception
    {
        assertEquals("abc", Rest.extractToken(TOKEN_COOKIE, "JSESSIONID=1; Path=/, atlassian.xsrf.token=abc; Path=/jira-client"));

        String token = Rest.extractToken(TOKEN_COOKIE, "JSESSIONID=1; Path=/confluence");
        // A cookie without a token gives an empty string, not null.
        assertEquals("", token);
        assertEquals("xyz", Rest.getMeta(LOGIN_BODY, "atlassian-token"));
    }

    @Test
    public void cookieOrMetaThatMatchesNothingGivesEmpty() throws Exception
    {
        assertEquals("", Rest.extractToken(TOKEN_COOKIE, "nothing"));
        assertEquals("", Rest.getMeta("nothing", "atlassian-token"));
    }
}
