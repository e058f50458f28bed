// Part of the stand-in hosts (see README).
package standin;

public class Mobile
{
    public static void register(Http.Host host)
    {
    }
}
