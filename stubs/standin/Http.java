// Part of the stand-in hosts (see README): a small HTTP server over the JDK's HttpServer, with
// routes by method and path pattern, users checked by basic auth, os_username/os_password or a
// session cookie from dologin.action.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Host keeps its routes in registration order. serve strips the context, then runs the first route
 * whose pattern matches the whole remaining path and whose method matches. It answers 405 when
 * only other methods matched that path, and 404 when none did. Req reads the body and both the
 * query and the form parameters before it authenticates, because os_username may come from either.
 * The matcher it keeps lets handlers read URL-decoded groups.
 */
public class Http
{
    public static final ObjectMapper JSON = new ObjectMapper();

    public interface Handler
    {
        void handle(Req req) throws Exception;
    }

    private static class Route
    {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String regex, boolean open, Handler handler)
        {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.open = open;
            this.handler = handler;
        }
    }

    /** One host: a port, a context path, its users and its routes. */
    public static class Host
    {
        public final int port;
        public final String context;
        public final Map<String, String> users = new LinkedHashMap<String, String>();
        private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
        private final List<Route> routes = new ArrayList<Route>();

        public Host(int port, String context)
        {
            this.port = port;
            this.context = context;
        }

        public String baseUrl()
        {
            return "http://localhost:" + port + context;
        }

        /** A route that needs a known user; regex matches the path after the context. */
        public void route(String method, String regex, Handler handler)
        {
            routes.add(new Route(method, regex, false, handler));
        }

        /** A route that anybody may call. */
        public void open(String method, String regex, Handler handler)
        {
            routes.add(new Route(method, regex, true, handler));
        }

        /** Starts a session for the user and returns its id, for a JSESSIONID cookie. */
        public String login(String user)
        {
            String id = UUID.randomUUID().toString();
            sessions.put(id, user);
            return id;
        }

        public void start() throws IOException
        {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 50);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", this::serve);
            server.start();
        }

        private void serve(HttpExchange ex) throws IOException
        {
            Req req = new Req(this, ex);
            try
            {
                String path = req.path;
                if (!path.startsWith(context))
                {
                    req.send(404, "text/plain", "Not found");
                    return;
                }
                path = path.substring(context.length());
                boolean pathMatched = false;
                for (Route route : routes)
                {
                    Matcher m = route.pattern.matcher(path);
                    if (!m.matches())
                    {
                        continue;
                    }
                    pathMatched = true;
                    if (!route.method.equals(req.method))
                    {
                        continue;
                    }
                    if (!route.open && req.user == null)
                    {
                        req.send(401, "text/plain", "Not logged in");
                        return;
                    }
                    req.match = m;
                    route.handler.handle(req);
                    return;
                }
                req.send(pathMatched ? 405 : 404, "text/plain", "No route for " + req.method + " " + path);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                req.send(500, "text/plain", String.valueOf(e));
            }
            finally
            {
                ex.close();
            }
        }
    }

    /** One request and its answer. */
    public static class Req
    {
        public final Host host;
        public final HttpExchange ex;
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<String, String>();
        public final byte[] body;
        public final String user;
        Matcher match;

        Req(Host host, HttpExchange ex) throws IOException
        {
            this.host = host;
            this.ex = ex;
            this.method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            this.path = URI.create(uri.getRawPath()).normalize().getPath();
            try (InputStream in = ex.getRequestBody())
            {
                this.body = in.readAllBytes();
            }
            parse(uri.getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            {
                parse(new String(body, StandardCharsets.UTF_8));
            }
            this.user = authenticate();
        }

        private void parse(String query)
        {
            if (query == null || query.isEmpty())
            {
                return;
            }
            for (String pair : query.split("&"))
            {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                params.putIfAbsent(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s)
        {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private String authenticate()
        {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Basic "))
            {
                String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
                return check(pair[0], pair.length > 1 ? pair[1] : "");
            }
            if (params.containsKey("os_username"))
            {
                return check(params.get("os_username"), params.get("os_password"));
            }
            String session = cookie("JSESSIONID");
            return session == null ? null : host.sessions.get(session);
        }

        private String check(String name, String password)
        {
            return password != null && password.equals(host.users.get(name)) ? name : null;
        }

        public String cookie(String name)
        {
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null)
            {
                for (String header : cookies)
                {
                    for (String c : header.split(";"))
                    {
                        String[] kv = c.trim().split("=", 2);
                        if (kv[0].equals(name) && kv.length > 1)
                        {
                            return kv[1];
                        }
                    }
                }
            }
            return null;
        }

        /** A group of the route's pattern, URL-decoded. */
        public String group(int i)
        {
            return decode(match.group(i));
        }

        public String param(String name)
        {
            return params.get(name);
        }

        public String text()
        {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonNode json() throws IOException
        {
            return JSON.readTree(text());
        }

        public void header(String name, String value)
        {
            ex.getResponseHeaders().add(name, value);
        }

        public void send(int status, String type, String text) throws IOException
        {
            send(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String type, byte[] data) throws IOException
        {
            if (type != null)
            {
                ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? ";charset=UTF-8" : ""));
            }
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            ex.getResponseBody().write(data);
        }

        public void json(Object value) throws IOException
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            JSON.writeValue(out, value);
            send(200, "application/json", out.toByteArray());
        }

        public void html(String html) throws IOException
        {
            send(200, "text/html", html);
        }

        public void status(int status) throws IOException
        {
            send(status, null, new byte[0]);
        }

        public void redirect(String location) throws IOException
        {
            header("Location", location);
            status(302);
        }
    }
}
