// The stand-in hosts (see README): one program in place of the Confluence host that runs the
// plugin under test (localhost:1990/confluence) and of the JIRA instance that feeds it
// (localhost:2991/jira-client). State is kept in memory. With the argument "wait" it runs until
// stopped; without it, it returns once both hosts listen, leaving them running in daemon threads
// for the rest of the JVM's life (as the unit tests do). With "await" it only waits, up to a
// minute, until hosts started elsewhere listen (as the build does before the suites run).
package standin;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

public class Hosts
{
    public static final Http.Host CONFLUENCE = new Http.Host(1990, "/confluence");
    public static final Http.Host JIRA = new Http.Host(2991, "/jira-client");
    public static final MyWork MY_WORK = new MyWork();
    public static final Applinks CONFLUENCE_LINKS = new Applinks(CONFLUENCE, "Confluence", "confluence");
    public static final Applinks JIRA_LINKS = new Applinks(JIRA, "JIRA", "jira");

    private static boolean listening(Http.Host host)
    {
        try (Socket socket = new Socket("localhost", host.port))
        {
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public static List<Applinks> applinks()
    {
        return Arrays.asList(CONFLUENCE_LINKS, JIRA_LINKS);
    }

    public static void main(String[] args) throws Exception
    {
        if (Arrays.asList(args).contains("await"))
        {
            long end = System.currentTimeMillis() + 60000;
            while (!listening(CONFLUENCE) || !listening(JIRA))
            {
                if (System.currentTimeMillis() > end)
                {
                    throw new IllegalStateException("The stand-in hosts do not listen");
                }
                Thread.sleep(200);
            }
            return;
        }
        CONFLUENCE.users.put("admin", "admin");
        JIRA.users.put("admin", "admin");
        JIRA.users.put("test", "test");

        Login.register(CONFLUENCE);
        MY_WORK.register(CONFLUENCE);
        CONFLUENCE_LINKS.register();
        JIRA_LINKS.register();
        Confluence.register(CONFLUENCE);
        Jira.register(JIRA);
        Web.register(CONFLUENCE);
        Mobile.register(CONFLUENCE);

        // Threads inherit the daemon flag, so servers started from a daemon thread never hold the
        // JVM open.
        final Exception[] failure = new Exception[1];
        Thread starter = new Thread(() -> {
            try
            {
                CONFLUENCE.start();
                JIRA.start();
            }
            catch (Exception e)
            {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null)
        {
            throw failure[0];
        }
        System.out.println("Stand-in hosts listening at " + CONFLUENCE.baseUrl() + " and " + JIRA.baseUrl());
        if (Arrays.asList(args).contains("wait"))
        {
            Thread.currentThread().join();
        }
    }
}
