package com.pelrovan.com.pelrovan.gen;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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
    private static final int DOWNLOAD_CONNECT_TIMEOUT_MS = 15000;
    private static final int DOWNLOAD_READ_TIMEOUT_MS = 30000;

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
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                copy(in, buffer);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** GETs url into file (see save); non-2xx -> IOException. */
    public static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(DOWNLOAD_CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(DOWNLOAD_READ_TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299)
                throw new IOException("HTTP " + code + " for " + url);
            save(connection.getInputStream(), file);
        } finally {
            connection.disconnect();
        }
    }

    /** Copies input (and closes it) into file + ".tmp", then renames that over file, so file is never half written. */
    public static void save(InputStream input, File file) throws IOException {
        File temp = new File(file.getPath() + ".tmp");
        try (InputStream in = input; OutputStream output = new FileOutputStream(temp)) {
            copy(in, output);
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot write " + file);
        }
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] chunk = new byte[8192];
        int n;
        while ((n = input.read(chunk)) != -1)
            output.write(chunk, 0, n);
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
