// Part of the stand-in hosts (see README): the plugin's views, as plain HTML and scripts from
// the classpath folder standin/web, and the host's plain pages the browser suites bind.
package standin;

import java.io.InputStream;

public class Web
{
    public static void register(Http.Host host)
    {
        host.route("GET", "/plugins/servlet/mywork/(\\w+)", r -> serve(r, r.group(1) + ".html"));
        host.open("GET", "/mywork/static/([\\w.-]+)", r -> serve(r, r.group(1)));
    }

    private static void serve(Http.Req r, String file) throws Exception
    {
        try (InputStream in = Web.class.getResourceAsStream("web/" + file))
        {
            if (in == null)
            {
                r.send(404, "text/plain", "No " + file);
                return;
            }
            String type = file.endsWith(".js") ? "text/javascript" : file.endsWith(".css") ? "text/css" : "text/html";
            r.send(200, type, in.readAllBytes());
        }
    }
}
