// Part of the stand-in hosts (see README): what the mobile view reads besides the plugin's REST
// API: the dashboard's stream of pages and the content of one page.
package standin;

public class Mobile
{
    public static void register(Http.Host host)
    {
        host.route("GET", "/rest/mobile/1.0/stream", r -> r.json(Confluence.pages()));
        host.route("GET", "/rest/mobile/1.0/content/(\\d+)", r -> {
            Object page = Confluence.page(Long.parseLong(r.group(1)));
            if (page == null)
            {
                r.status(404);
                return;
            }
            r.json(page);
        });
    }
}
