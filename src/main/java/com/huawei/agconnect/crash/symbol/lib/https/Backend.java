/*
 * Sends requests to a backend over HttpURLConnection and turns a 200 reply into an object of the
 * caller's class with Gson. postFile builds a multipart/form-data body: first the request's file,
 * then one text part for each @Expose field. postJson sends those same fields as a single JSON
 * body. Each public method starts at the first URL in request.getUrls() and moves to the next
 * index only on UnknownHostException, stopping when the list runs out. Any other IOException, and
 * any status other than 200, is logged and gives null.
 */
package com.huawei.agconnect.crash.symbol.lib.https;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.agconnect.crash.symbol.lib.log.AGCLogger;
import com.huawei.agconnect.crash.symbol.lib.utils.ResponseBuffer;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Backend {
    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String CONTENT_FORM_DATA_BOUNDARY = "multipart/form-data;boundary=";
    public static final String TWOHYPHENS = "--";
    public static final String END = "\r\n";
    /**
     * Connect timeout in milliseconds, used only by postFile; postJson sets its own 8000 ms
     * connect and read timeouts.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final String FILE_LARGE_ERROR =
        "Uploading failed because the file is too large, please upload it manually on the AGC website or contact"
            + " the webmaster";

    public static <T> T postFile(FileRequest request, Class<T> clazz) {
        return postFileByHttpUrlConnection(request, clazz, 0);
    }

    /**
     * urlIndex picks the entry of request.getUrls() to try. It must be a valid index: get sits
     * outside the try, so an IndexOutOfBoundsException, such as one from an empty list, goes
     * straight to the caller.
     */
    private static <T> T postFileByHttpUrlConnection(FileRequest request, Class<T> clazz, int urlIndex) {
        ResponseBuffer buffer = new ResponseBuffer();
        HttpURLConnection connection;
        BufferedInputStream bufferedInputStream = null;
        FileInputStream fileInputStream = null;
        DataOutputStream dataOutputStream = null;
        String url = request.getUrls()
            .get(urlIndex);
        try {
            URL backendUrl = new URL(url);
            connection = (HttpURLConnection)backendUrl.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            for (Map.Entry<String, String> entry : request.getHeaders()
                .entrySet()) {
                // header values may carry credentials, so only the name is logged
                AGCLogger.info("addHeader:" + entry.getKey());
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }
            // A random UUID is the part boundary. With boundary "abc", each part opens with
            // "--abc\r\n" and the body ends with "--abc--\r\n".
            String boundary = UUID.randomUUID()
                .toString();
            connection.addRequestProperty("Content-Type", CONTENT_FORM_DATA_BOUNDARY + boundary);
            // An unknown host normally surfaces here, before any stream is opened, so the retry in
            // the catch block has nothing of this attempt to close.
            connection.connect();
            OutputStream outputStream = connection.getOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);
            File file = request.getFile();
            // The file part comes first, and END END closes its headers with the blank line. The
            // file's bytes then follow, copied in chunks of at most 1024 bytes.
            dataOutputStream.writeBytes(
                TWOHYPHENS + boundary + END + "Content-Disposition: form-data;" + "name=\"file\"; filename=\""
                    + file.getName() + "\"" + END + "Content-Type: application/octet-stream" + END
                    + "Content-Transfer-Encoding: binary" + END + END);
            fileInputStream = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            int len = -1;
            while ((len = fileInputStream.read(bytes)) != -1) {
                dataOutputStream.write(bytes, 0, len);
            }
            dataOutputStream.writeBytes(END);
            // Only fields marked @Expose are serialized, so any other field of the request never
            // reaches the body.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .create();
            String reqBody = gson.toJson(request);
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement = jsonParser.parse(reqBody);
            // Gson leaves null fields out by default, so a null field gets no part. A request with
            // no exposed fields gives an empty object and writes no text parts at all.
            if (jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    String keyBoundary = TWOHYPHENS + boundary + END;
                    String keyContentDisposition = "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + END;
                    String keyOtherInfo = "Content-Type: text/plain; charset=UTF-8" + END
                        + "Content-Transfer-Encoding: 8bit" + END + END;
                    dataOutputStream.write((keyBoundary + keyContentDisposition + keyOtherInfo).getBytes());
                    // getAsString needs a JSON primitive. A field that serializes to an object or
                    // array throws UnsupportedOperationException, which the IOException handler
                    // below does not catch.
                    dataOutputStream.write(entry.getValue()
                        .getAsString().getBytes(StandardCharsets.UTF_8));
                    dataOutputStream.writeBytes(END);
                }
            }
            String boundaryEnd = TWOHYPHENS + boundary + TWOHYPHENS + END;
            dataOutputStream.writeBytes(boundaryEnd);
            dataOutputStream.flush();
            // Reading the status completes the request, so the closing boundary must be flushed
            // before this call.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                bufferedInputStream = new BufferedInputStream(connection.getInputStream());
            } else {
                // getErrorStream can return null when the server sent no body. The first read then
                // throws IOException, which is logged in the catch block and gives null.
                bufferedInputStream = new BufferedInputStream(connection.getErrorStream());
            }
            int bs = -1;
            byte[] response = new byte[1024];
            while ((bs = bufferedInputStream.read(response)) != -1) {
                buffer.append(response, bs);
            }
            String content = buffer.getContent();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Gson gsonResponse = new Gson();
                return gsonResponse.fromJson(content, clazz);
            } else {
                // For 413 the server's body is replaced in the log by FILE_LARGE_ERROR, which
                // points the user to a manual upload.
                if (responseCode == HttpURLConnection.HTTP_ENTITY_TOO_LARGE) {
                    AGCLogger.error(String.format(Locale.ENGLISH, "ERROR:HTTP Exception, code:%s, response:%s",
                        responseCode, FILE_LARGE_ERROR));
                } else {
                    AGCLogger.error(String.format(Locale.ENGLISH, "ERROR:HTTP Exception, code:%s, response:%s",
                        responseCode, content));
                }
            }
        } catch (IOException e) {
            // Only an unknown host moves to the next URL, and the inner call's result is returned
            // as is. Timeouts, refused connections and other I/O errors end here with null, even
            // when more URLs remain.
            if (e instanceof UnknownHostException) {
                if (request.getUrls()
                    .size() > urlIndex + 1) {
                    return postFileByHttpUrlConnection(request, clazz, urlIndex + 1);
                }
            }
            AGCLogger.error("ERROR:HTTP Exception, " + e.getMessage());
        } finally {
            // These are the streams of this attempt alone; a retried call closes its own streams
            // in its own finally block.
            closeIO(dataOutputStream);
            closeIO(fileInputStream);
            closeIO(bufferedInputStream);
        }
        return null;
    }

    /**
     * Null-tolerant, and it logs a close failure instead of throwing it, so one failing stream
     * does not stop the remaining closes in a finally block.
     */
    private static void closeIO(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                AGCLogger.error("close io error:" + e.getMessage());
            }
        }
    }

    public static <T> T postJson(Request request, Class<T> clazz) {
        return postJsonByUrlConnection(request, clazz, 0);
    }

    /**
     * Same retry rule as postFileByHttpUrlConnection, but here the get call is inside the try. An
     * out-of-range index still escapes, though, because IndexOutOfBoundsException is not an
     * IOException.
     */
    private static <T> T postJsonByUrlConnection(Request request, Class<T> clazz, int urlIndex) {
        DataOutputStream dataOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            String url = request.getUrls()
                .get(urlIndex);
            URL backendUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection)backendUrl.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(8000);
            urlConnection.setReadTimeout(8000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            // setRequestProperty replaces any earlier value for a key, and the caller's headers
            // are set after this line. A header named Content-Type in request.getHeaders()
            // therefore overrides the JSON type.
            urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE_JSON);
            for (Map.Entry<String, String> entry : request.getHeaders()
                .entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .create();
            String reqBody = gson.toJson(request);
            dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
            // The body is the whole Gson JSON of the exposed fields, encoded as UTF-8.
            dataOutputStream.write(reqBody.getBytes(StandardCharsets.UTF_8));
            dataOutputStream.flush();
            int bs = -1;
            int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
            } else {
                bufferedInputStream = new BufferedInputStream(urlConnection.getErrorStream());
            }
            byte[] response = new byte[1024];
            ResponseBuffer buffer = new ResponseBuffer();
            while ((bs = bufferedInputStream.read(response)) != -1) {
                buffer.append(response, bs);
            }
            String content = buffer.getContent();
            if (code == HttpURLConnection.HTTP_OK) {
                Gson gsonResponse = new Gson();
                return gsonResponse.fromJson(content, clazz);
            } else {
                // Unlike the file upload, a 413 here logs the server's own body.
                AGCLogger.error(String.format(Locale.ENGLISH, "ERROR:HTTP Exception, code:%s, response:%s", code,
                    content));
            }
        } catch (IOException e) {
            if (e instanceof UnknownHostException) {
                if (request.getUrls()
                    .size() > urlIndex + 1) {
                    return postJsonByUrlConnection(request, clazz, urlIndex + 1);
                }
            }
            AGCLogger.error("ERROR:HTTP Exception, " + e.getMessage());
        } finally {
            closeIO(dataOutputStream);
            closeIO(bufferedInputStream);
        }
        return null;
    }
}
