// Stand-in for the lyrics server that the app searches and downloads from, which can't be had here.
// Run alone: java stubs/LyricsServer.java PORT FOLDER
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * GET /search?artist=A&title=T lists the .lrc and .txt files of the folder whose names contain
 * the title, and the artist when one is given, ignoring case. GET /lyrics/NAME answers that file.
 */
public class LyricsServer
{
    final HttpServer server;
    final File folder;

    LyricsServer(HttpServer server, File folder)
    {
        this.server = server;
        this.folder = folder;
    }

    public static LyricsServer start(int port, File folder) throws IOException
    {
        LyricsServer lyricsServer = new LyricsServer(HttpServer.create(new InetSocketAddress("localhost", port), 0), folder);
        lyricsServer.server.createContext("/search", lyricsServer::search);
        lyricsServer.server.createContext("/lyrics/", lyricsServer::lyrics);
        lyricsServer.server.start();
        return lyricsServer;
    }

    public String baseUrl()
    {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    void search(HttpExchange exchange) throws IOException
    {
        String artist = "", title = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null) ? new String[0] : query.split("&"))
        {
            String[] nameValue = pair.split("=", 2);
            String value = (nameValue.length < 2) ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8).toLowerCase();
            if (nameValue[0].equals("artist"))
                artist = value;
            else if (nameValue[0].equals("title"))
                title = value;
        }
        StringBuilder xml = new StringBuilder("<results>");
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files)
        {
            String name = file.getName().toLowerCase();
            if ((name.endsWith(".lrc") || name.endsWith(".txt")) && name.contains(title) && name.contains(artist))
            {
                String url = baseUrl() + uriPath("/lyrics/" + file.getName());
                xml.append("<item url=\"").append(escape(url)).append("\" name=\"").append(escape(file.getName())).append("\"/>");
            }
        }
        reply(exchange, 200, xml.append("</results>").toString().getBytes(StandardCharsets.UTF_8));
    }

    void lyrics(HttpExchange exchange) throws IOException
    {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/lyrics/".length()));
        if (file.isFile() && file.getParentFile().equals(folder))
            reply(exchange, 200, Files.readAllBytes(file.toPath()));
        else
            reply(exchange, 404, new byte[0]);
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static String uriPath(String path)
    {
        try
        {
            return new URI(null, null, path, null).toASCIIString();
        } catch (URISyntaxException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException
    {
        LyricsServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Lyrics server at " + server.baseUrl() + " serving " + server.folder);
    }
}
