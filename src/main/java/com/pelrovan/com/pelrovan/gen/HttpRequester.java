package com.pelrovan.com.pelrovan.gen;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Plain HttpURLConnection requests with form-encoded parameters. */
public class HttpRequester {
    public enum HttpMethod { GET, POST }

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 10000;

    public String sendRequest(HttpMethod method, String url, List<Pair<String, String>> headers,
                              List<Pair<String, String>> params) throws IOException {
        String form = encode(params);
        if (method == HttpMethod.GET && !form.isEmpty())
            url = url + (url.contains("?") ? "&" : "?") + form;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            if (headers != null) {
                for (Pair<String, String> header : headers)
                    connection.setRequestProperty(header.first, header.second);
            }
            if (method == HttpMethod.POST) {
                byte[] body = form.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299)
                throw new IOException("HTTP " + code + " from " + url);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1)
                    buffer.write(chunk, 0, n);
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(List<Pair<String, String>> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params == null)
            return "";
        for (Pair<String, String> p : params) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(URLEncoder.encode(p.first == null ? "" : p.first, "UTF-8"))
              .append('=')
              .append(URLEncoder.encode(p.second == null ? "" : p.second, "UTF-8"));
        }
        return sb.toString();
    }
}
