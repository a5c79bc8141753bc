/*
 * submit keeps one Entry per userId and replaces any earlier one, and a null userId is a key like
 * any other. handle reads a serialized Scores from a setscore body and writes board for getscore's
 * userid as a serialized object with chunked length. It answers 404 to other paths, and 400 when
 * the body's class is unknown or is not Scores. board sorts by higher score, then more finished
 * levels, then earlier time, and the asking user's row becomes currentUserSequence. The first
 * start binds port 0, so the system picks a free port, and a later start reuses it.
 */
package com.brarotra.device;

import com.brarotra.shootu.serializable.ScoreBoardInfo;
import com.brarotra.shootu.serializable.Scores;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's score server (the fixed host in ScoreUploader): a small HTTP server on
 * 127.0.0.1 that keeps each user's latest submitted Scores with the time, and answers getscore
 * with a ScoreBoardInfo of the top entries in score order, currentUserSequence being the asking
 * user's row (-1 when not on the board). start() points http.proxyHost/http.proxyPort at it, so
 * the code's URLs reach it unchanged; after stop() they point at a closed port, as a server that
 * is down.
 */
public final class ScoreServerStandIn implements HttpHandler
{
    /** Rows a board holds at most. */
    public static final int BOARD_SIZE = 10;

    private static class Entry
    {
        final Scores scores;
        final Date time;

        Entry(Scores scores, Date time)
        {
            this.scores = scores;
            this.time = time;
        }
    }

    private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
    private HttpServer server;
    private int port;

    public synchronized ScoreServerStandIn start() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return this;
    }

    /** Closes the port; the proxy settings stay, so requests now fail as with a server down. */
    public synchronized void stop()
    {
        if (server != null)
        {
            server.stop(0);
            server = null;
        }
    }

    public int getPort()
    {
        return port;
    }

    /** Keeps scores as the latest of its user, as a setscore does. */
    public synchronized void submit(Scores scores)
    {
        entries.put(scores.userId, new Entry(scores, new Date()));
    }

    public synchronized List<Scores> getSubmitted()
    {
        List<Scores> list = new ArrayList<Scores>();
        for (Entry entry : entries.values())
            list.add(entry.scores);
        return list;
    }

    public synchronized void clear()
    {
        entries.clear();
    }

    /** The top entries in score order (more finished levels, then the earlier time, on ties). */
    public synchronized ScoreBoardInfo board(String userId)
    {
        List<Entry> sorted = new ArrayList<Entry>(entries.values());
        Collections.sort(sorted, new Comparator<Entry>()
        {
            @Override
            public int compare(Entry a, Entry b)
            {
                if (a.scores.score != b.scores.score)
                    return b.scores.score > a.scores.score ? 1 : -1;
                if (a.scores.levelFinished != b.scores.levelFinished)
                    return b.scores.levelFinished > a.scores.levelFinished ? 1 : -1;
                return a.time.compareTo(b.time);
            }
        });

        ScoreBoardInfo info = new ScoreBoardInfo();
        info.items = new ScoreBoardInfo.Item[Math.min(BOARD_SIZE, sorted.size())];
        info.currentUserSequence = -1;
        for (int i = 0; i < info.items.length; i++)
        {
            Entry entry = sorted.get(i);
            ScoreBoardInfo.Item item = new ScoreBoardInfo.Item();
            item.userName = entry.scores.userName;
            item.levelFinished = entry.scores.levelFinished;
            item.score = entry.scores.score;
            item.updatedTime = entry.time;
            info.items[i] = item;
            if (entry.scores.userId != null && entry.scores.userId.equals(userId))
                info.currentUserSequence = i;
        }
        return info;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/setscore"))
            {
                ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody());
                submit((Scores) in.readObject());
                byte[] body = "OK\n".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            else if (path.endsWith("/getscore"))
            {
                exchange.sendResponseHeaders(200, 0);
                ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody());
                out.writeObject(board(parameter(exchange.getRequestURI().getRawQuery(), "userid")));
                out.flush();
            }
            else
            {
                exchange.sendResponseHeaders(404, -1);
            }
        }
        catch (ClassNotFoundException e)
        {
            exchange.sendResponseHeaders(400, -1);
        }
        catch (ClassCastException e)
        {
            exchange.sendResponseHeaders(400, -1);
        }
        finally
        {
            OutputStream body = exchange.getResponseBody();
            body.close();
        }
    }

    private static String parameter(String query, String name) throws IOException
    {
        if (query == null)
            return null;
        for (String pair : query.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name))
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return null;
    }
}
