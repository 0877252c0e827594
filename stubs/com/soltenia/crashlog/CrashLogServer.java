package com.soltenia.crashlog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stands in for the crash-log server that com.soltenia.er.Uploader posts its multipart
 * reports to. An HTTP server on 127.0.0.1 (a free port) that keeps each report's parts
 * (name -> content) and answers with status (200 unless set otherwise).
 */
public class CrashLogServer implements HttpHandler {

    public final List<Map<String, String>> reports
        = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public volatile int status = 200;

    private final HttpServer server;

    public CrashLogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload/";
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.replaceAll(".*boundary=([^;]+).*", "$1");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<String, String>();
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) {
                continue;
            }
            String content = part.substring(end + 4, part.length() - 2);
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        reports.add(parts);
        ex.sendResponseHeaders(status, -1);
        ex.close();
    }
}
