package standin;

/**
 * Starts the stand-in hosts once in the test JVM, for the unit tests that run before the build
 * starts them for the suites.
 */
public class StartedHosts
{
    private static boolean started;

    public static synchronized void start() throws Exception
    {
        if (!started)
        {
            Hosts.main(new String[0]);
            started = true;
        }
    }
}
