// Part of the stand-in hosts (see README): Confluence's form login and the plugin's service
// selector page.
package standin;

public class Login
{
    public static void register(Http.Host host)
    {
        host.open("POST", "/dologin\\.action", r -> {
            if (r.user == null)
            {
                r.send(401, "text/html", "<html><body><div id=\"login-error\">Wrong username or password</div></body></html>");
                return;
            }
            String session = host.login(r.user);
            r.header("Set-Cookie", "JSESSIONID=" + session + "; Path=" + host.context);
            String destination = r.param("os_destination");
            if (destination != null && !destination.isEmpty())
            {
                r.redirect(host.context + destination);
                return;
            }
            // Without os_destination this answers a page that carries the session as the
            // atlassian-token, where the real login redirects to the dashboard.
            r.html("<html><head><meta name=\"atlassian-token\" content=\"" + session + "\"></head><body>Logged in</body></html>");
        });
        String selector = "/plugins/servlet/myworkserviceselector\\.action";
        host.route("GET", selector, r -> {
            StringBuilder html = new StringBuilder("<html><head><title>My Work service selector</title></head><body><ul id=\"active-clients\">");
            for (String url : Hosts.CONFLUENCE_LINKS.linkedUrls())
            {
                html.append("<li class=\"activeClientUrl\">").append(url).append("</li>");
            }
            html.append("</ul><form id=\"service-selector\" method=\"post\">")
                    .append("<input id=\"pollingInterval\" name=\"pollingInterval\" value=\"").append(Hosts.MY_WORK.getTimeout()).append("\">")
                    .append("<input id=\"maxPollingInterval\" name=\"maxPollingInterval\" value=\"").append(Hosts.MY_WORK.getMaxTimeout()).append("\">")
                    .append("<input id=\"save\" type=\"submit\" value=\"Save\"></form></body></html>");
            r.html(html.toString());
        });
        host.route("POST", selector, r -> {
            Hosts.MY_WORK.setTimeouts(Integer.parseInt(r.param("pollingInterval")), Integer.parseInt(r.param("maxPollingInterval")));
            r.redirect(host.context + "/plugins/servlet/myworkserviceselector.action");
        });
    }
}
