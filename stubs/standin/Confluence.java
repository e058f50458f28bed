// Part of the stand-in hosts (see README).
package standin;

public class Confluence
{
    public static void register(Http.Host host)
    {
    }
}
