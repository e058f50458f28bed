// Part of the stand-in hosts (see README): the plugin's views, as plain HTML and scripts from
// the classpath folder standin/web, and the host's plain pages the browser suites bind.
package standin;

import java.io.InputStream;

import org.codehaus.jackson.node.ObjectNode;

public class Web
{
    public static void register(Http.Host host)
    {
        host.route("GET", "/plugins/servlet/mywork/(\\w+)", r -> serve(r, r.group(1) + ".html"));
        host.open("GET", "/mywork/static/([\\w.-]+)", r -> serve(r, r.group(1)));
        host.open("GET", "/login\\.action", r -> r.html(page("Log in", "<form id=\"login-form\" method=\"post\" action=\""
                + host.context + "/dologin.action\"><input id=\"os_username\" name=\"os_username\"><input id=\"os_password\" "
                + "name=\"os_password\" type=\"password\"><input type=\"hidden\" name=\"os_destination\" value=\""
                + esc(r.param("os_destination") == null ? "/dashboard.action" : r.param("os_destination"))
                + "\"><input id=\"loginButton\" type=\"submit\" value=\"Log in\"></form>")));
        host.route("GET", "/dashboard\\.action", r -> r.html(page("Dashboard", "<div id=\"dashboard\">Welcome, " + esc(r.user) + "</div>")));
        host.route("GET", "/admin/console\\.action", r -> r.html(page("Administration", "<div id=\"admin-home\">Administration</div>")));
        // Nothing here handles the form's post, whereas Confluence's page checks the password and
        // then grants administrator access.
        host.route("GET", "/authenticate\\.action", r -> r.html(page("Administrator Access",
                "<form id=\"authenticate-form\" method=\"post\"><input type=\"password\" name=\"password\"></form>")));
        host.route("GET", "/pages/viewpage\\.action", r -> {
            ObjectNode p = Confluence.page(Long.parseLong(r.param("pageId")));
            if (p == null)
            {
                r.send(404, "text/plain", "No page " + r.param("pageId"));
                return;
            }
            String title = esc(p.path("title").getTextValue());
            r.html(page(title, "<h1 id=\"title-text\">" + title + "</h1><div id=\"main-content\">" + p.path("content").getTextValue() + "</div>"));
        });
    }

    private static String page(String title, String body)
    {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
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
