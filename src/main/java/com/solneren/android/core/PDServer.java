/*
 * Carries the app's HTTP traffic through OkHttp: file downloads, bounded downloads into a caller's
 * byte array, and POSTs. Two clients are built lazily and kept in fields. The plain one serves
 * GetURLToFile and PostMessage. The progress one serves GetURLToBuffer; its network interceptor
 * wraps each response body in ProgressResponseBody, so each read reports its byte count through
 * ProgressListener to the native side. Each URL passes through OkHttpMakeSecure before use. Errors
 * become negative return codes or null, except in PostMessage, which lets request IOExceptions
 * reach its caller.
 */
package com.solneren.android.core;

import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

public class PDServer {
    private static final String TAG = "#PDSERVER:";
    /**
     * Built on first use and reused afterwards; the timeouts of the first call stay in force for
     * every later call, whatever values those calls pass.
     */
    OkHttpClient client = null;
    /**
     * Lazily built and reused like client, with a network interceptor that counts body bytes.
     */
    OkHttpClient clientProgress = null;
    private PDMainActivity mActivity;

    public PDServer(PDMainActivity a) {
        mActivity = a;
    }

    /**
     * Returns the URL unchanged.
     */
    String OkHttpMakeSecure(String sURL) {
        // local domain test
        if (sURL.contains("local.cdn.studio.example")) {
        }
        return sURL;
    }

    /**
     * Returns the cached client when one exists. Otherwise it builds one with connectTimeout for
     * connecting and readTimeout for both reads and writes, retrying on connection failure.
     */
    private OkHttpClient newClient(int connectTimeout, int readTimeout) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(readTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
        return client;
    }

    /**
     * downloading with progress
     */
    private OkHttpClient newClientProgress(int connectTimeout, int readTimeout) {
        // Turns running totals into increments: totals of 1024 then 3072 report 1024 and then
        // 2048. A final update with an unchanged total reports nothing, since only positive
        // differences are sent.
        final ProgressListener progressListener = new ProgressListener() {
            private long bytesReadLast = 0;

            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                if (bytesRead - bytesReadLast > 0) {
                    mActivity.getNativeMethods().ANDSetDownloaded((int) (bytesRead - bytesReadLast));
                }
                bytesReadLast = bytesRead;
            }
        };

        // A listener is made on every call, but only the one from the call that builds the client
        // is bound into the interceptor.
        if (clientProgress == null) {
            clientProgress = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(readTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // As a network interceptor it sees the body as it came off the wire,
                            // before any decompression, so progress counts transferred bytes.
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                                    .build();
                        }
                    }).build();
        }
        return clientProgress;
    }

    /**
     * Downloads a URL into the app's files directory.
     * @return number of bytes written, or -1 on error
     */
    public int GetURLToFile(String sURL, String sFilename, int connectTimeoutSeconds, int readTimeoutSeconds) {
        // Bytes written so far; stays 0 for an empty body and becomes -1 on any exception.
        int lengthOfFile = 0;
        System.out.print("URL:" + sURL + " filename:" + sFilename);
        sURL = OkHttpMakeSecure(sURL);
        // Uses the shared plain client, so the timeouts passed here apply only if this call builds
        // it.
        OkHttpClient client = newClient(connectTimeoutSeconds, readTimeoutSeconds);
        Request request = new Request.Builder()
                .url(sURL)
                .build();
        // The response and the file are closed on every path, an error in the copy included.
        try (Response response = client.newCall(request).execute()) {

            // Only a successful body is written; an error status leaves the file as it was and
            // gives -1.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            InputStream input = response.body().byteStream();

            BufferedInputStream bis = new BufferedInputStream(input);

            // The target is in the app's private files directory. FileOutputStream truncates an
            // existing file, so a copy that fails midway leaves a partial file and returns -1.
            String thisFile = mActivity.getFilesDir().getAbsolutePath() + "/" + sFilename;
            try (OutputStream output = new FileOutputStream(thisFile)) {
                // Copies in 1024-byte chunks; a 2500-byte body is read as 1024, 1024 and 452 bytes
                // and returns 2500.
                byte data[] = new byte[1024];
                int count = 0;
                while ((count = bis.read(data, 0, 1024)) != -1) {
                    lengthOfFile += count;
                    output.write(data, 0, count);
                }
                output.flush();
            }
            bis.close();
        } catch (Exception e) {
            Log.d(TAG, "GetURLToFile Exception " + e.toString());
            lengthOfFile = -1;
        }
        return lengthOfFile;
    }

    /**
     * Unzip zipped http message
     */
    @Nullable
    private String unzip(ResponseBody body) {
        try {
            // The body is inflated by hand because the request set Accept-Encoding itself, and
            // OkHttp then leaves the bytes compressed. readUtf8 decodes the result as UTF-8. An
            // IOException, such as from a body that is not valid gzip, gives null.
            GzipSource gzipSource = new GzipSource(body.source());
            BufferedSource bufferedSource = Okio.buffer(gzipSource);
            return bufferedSource.readUtf8();
        } catch (IOException exc) {
            Log.d(TAG, "unzip exception: " + exc.toString());
            return null;
        }
    }

    /**
     * Unzip zipped http message
     */
    @Nullable
    private byte[] unzipByte(ResponseBody body) {
        try {
            // Same inflation as unzip but keeps the raw bytes; null on IOException.
            GzipSource gzipSource = new GzipSource(body.source());
            BufferedSource bufferedSource = Okio.buffer(gzipSource);
            return bufferedSource.readByteArray();
        } catch (IOException exc) {
            Log.d(TAG, "unzipByte Exception " + exc.toString());
            return null;
        }
    }

    /**
     * @param response
     * @return true if header response content-encoding is gzip
     */
    private boolean isZipped(Response response) {
        // Compared case-insensitively; a missing header gives false.
        return "gzip".equalsIgnoreCase(response.header("Content-Encoding"));
    }

    /**
     * @param sURL
     * @param buffer
     * @param maxBufferSize
     * @return on success the number of bytes received,
     * -1 unknown media type or other error
     * -6 unknown host or bad url
     * -7 file not found
     * -12 network exception
     */
    public int GetURLToBuffer(String sURL, byte[] buffer, int maxBufferSize, int retries, int connectTimeoutSeconds, int readTimeoutSeconds) {
        int lengthOfFile = 0;
        System.out.print("URL:" + sURL);

        sURL = OkHttpMakeSecure(sURL);
        Log.d(TAG, "GetURLToBuffer: " + sURL + " maxsize:" + maxBufferSize);
        try {
            // The progress client reports downloaded bytes to the native side while the body is
            // read.
            clientProgress = newClientProgress(connectTimeoutSeconds, readTimeoutSeconds);
            // Setting Accept-Encoding explicitly turns off OkHttp's transparent decompression, so
            // gzip bodies arrive compressed and are inflated below by unzip or unzipByte.
            Request request = new Request.Builder()
                    .url(sURL)
                    .addHeader("Accept-Encoding", "gzip") // zipping
                    .build();
            // execute returns once the headers arrive, so the logged time leaves out reading the
            // body.
            long tStart = System.currentTimeMillis(); // time
            Response response = clientProgress.newCall(request).execute();
            long tEnd = System.currentTimeMillis(); // time
            double tDelta = (tEnd - tStart) / 1000.0;
            Log.d(TAG, "#OKHTTP URLToBuffer - " + tDelta + " seconds");

            switch (response.code()) {
                case 200:
                    // A response with no Content-Type gives null here; the exception that follows
                    // is caught below and returns -1.
                    MediaType mediaType = response.body().contentType();
                    // MediaType equality compares the whole type string, so a type carrying a
                    // parameter such as a charset matches none of these and takes the unknown
                    // branch.
                    if (mediaType.equals(MediaType.parse("text/xml")) || mediaType.equals(MediaType.parse("text/plain")) || mediaType.equals(MediaType.parse("application/xml"))) {
                        String body;
                        if (isZipped(response) == true) {
                            body = unzip(response.body());
                        } else {
                            body = response.body().string();
                        }
                        // The length comes from the string's encoded bytes, after any gzip
                        // inflation, not from the bytes received.
                        lengthOfFile = body.getBytes().length;
                        // The copy is cut to the caller's limit. A 5000-byte body with
                        // maxBufferSize 4096 copies and returns 4096, so the result is the count
                        // copied, not the full size.
                        if (lengthOfFile > maxBufferSize) {
                            Log.d(TAG, "Warning: Cropping response size(" + lengthOfFile + ") to maxsize(" + maxBufferSize + ")");
                            lengthOfFile = maxBufferSize;
                        }
                        Log.d(TAG, "Success: (TEXT) size:" + lengthOfFile + " url:" + sURL);
                        System.arraycopy(body.getBytes(), 0, buffer, 0, lengthOfFile);
                        Log.d(TAG, "buffer: " + buffer[0] + "," + buffer[1] + "," + buffer[2] + "," + buffer[3] + "," + buffer[4] + "," + buffer[5] + "," + buffer[6] + "," + buffer[7]);
                    } else if (mediaType.equals(MediaType.parse("application/octet-stream"))) {
                        if (isZipped(response) == true) {
                            // Binary bodies follow the same cropping rule; gzip ones are inflated
                            // by unzipByte first.
                            byte[] body = unzipByte(response.body());
                            lengthOfFile = body.length;
                            if (lengthOfFile > maxBufferSize) {
                                Log.d(TAG, "Warning: Cropping response size(" + lengthOfFile + ") to maxsize(" + maxBufferSize + ")");
                                lengthOfFile = maxBufferSize;
                            }
                            Log.d(TAG, "Success: (BINARY) (GZIP) size:" + lengthOfFile + " url:" + sURL);
                            System.arraycopy(body, 0, buffer, 0, lengthOfFile);
                        } else {
                            byte[] body = response.body().bytes();
                            lengthOfFile = body.length;
                            if (lengthOfFile > maxBufferSize) {
                                Log.d(TAG, "Warning: Cropping response size(" + lengthOfFile + ") to maxsize(" + maxBufferSize + ")");
                                lengthOfFile = maxBufferSize;
                            }
                            Log.d(TAG, "Success: (BINARY) size:" + lengthOfFile + " url:" + sURL);
                            System.arraycopy(body, 0, buffer, 0, lengthOfFile);
                        }
                    } else {
                        Log.d(TAG, "Success: Warning UNKNOWN media type " + mediaType.toString());
                        lengthOfFile = -1; // unknown file
                    }
                    break;
                // Not-found is the only status with its own code; any other non-200 status gives
                // -1.
                case 404:
                    Log.d(TAG, "Error:" + response.code() + " Retry:" + retries + " url:" + sURL);
                    lengthOfFile = -7; // file not found
                    break;
                default:
                    lengthOfFile = -1;
                    break;
            }
            // A body that the cases above did not read is released here.
            response.close();
        } catch (UnknownHostException exc) {
            // The catch order maps failures. An unknown host or a URL rejected by Request.Builder
            // gives -6. Timeouts, security, TLS handshake and socket failures give -12. Anything
            // else, including IOExceptions from reading the body, gives -1.
            Log.d(TAG, "JAVA_ServerGetURLToBuffer UnknownHostException " + exc.toString());
            lengthOfFile = -6;
        } catch (SocketTimeoutException exc) {
            Log.d(TAG, "JAVA_ServerGetURLToBuffer SocketTimeoutException " + exc.toString());
            lengthOfFile = -12;
        } catch (SecurityException exc) {
            Log.d(TAG, "JAVA_ServerGetURLToBuffer SecurityException " + exc.toString());
            lengthOfFile = -12;
        } catch (SSLHandshakeException exc) {
            Log.d(TAG, "JAVA_ServerGetURLToBuffer SSLHandshakeException " + exc.toString());
            lengthOfFile = -12;
        } catch (IllegalArgumentException exc) {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL, hence the
            // bad-URL code.
            Log.d(TAG, "JAVA_ServerGetURLToBuffer IllegalArgumentException " + exc.toString() + "  Bad url? :" + sURL);
            lengthOfFile = -6;
        } catch (SocketException exc) {
            Log.d(TAG, "JAVA_ServerGetURLToBuffer IllegalArgumentException " + exc.toString() + "  Bad url? :" + sURL);
            lengthOfFile = -12;
        } catch (Exception e) {
            Log.d(TAG, "JAVA_ServerGetURLToBuffer exception " + e.toString());
            lengthOfFile = -1;
        }
        return lengthOfFile;
    }

    /**
     * Posts the bytes and returns the response body, or null unless the status is 200.
     */
    public byte[] PostMessage(String url, byte[] bytesToPost, int maxBufferSize, int contentType, int connectTimeoutSeconds, int readTimeoutSeconds) throws IOException {

        url = OkHttpMakeSecure(url);

        Log.d(TAG, "PostMessage: " + url + " maxsize:" + maxBufferSize);
        // Shares the plain client with GetURLToFile; its timeouts were fixed when it was first
        // built.
        client = newClient(connectTimeoutSeconds, readTimeoutSeconds);

        // contentType 1 selects application/octet-stream; every other value sends
        // application/json.
        MediaType _contentType = MediaType.parse("application/json");
        if (contentType == 1) {
            _contentType = MediaType.parse("application/octet-stream");
        }
        RequestBody body = RequestBody.create(_contentType, bytesToPost);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        long tStart = System.currentTimeMillis(); // time
        // Network failures from execute are not caught here and reach the caller as IOException.
        Response response = client.newCall(request).execute();
        int _code = response.code();
        long tEnd = System.currentTimeMillis(); // time
        double tDelta = (tEnd - tStart) / 1000.0;
        Log.d(TAG, "#OKHTTP Post - " + tDelta + " seconds");
        byte[] responseBuffer = null;
        // Only 200 fills the result; 404 and 415 are logged, and those and any other status return
        // null.
        switch (_code) {
            case 200:
                responseBuffer = response.body().bytes();
                int _buffersize = responseBuffer.length;
                Log.d(TAG, "Success:" + _code + " size:" + _buffersize + " url:" + url);
                break;
            case 404:
                Log.d(TAG, "Error:" + _code + " url:" + url);
                break;
            case 415:
                Log.d(TAG, "#OKHTTP Post - Failed:" + _code + " Unsupported Media Type");
                break;
        }
        // Closing releases the connection whether or not the body was read.
        response.close();
        return responseBuffer;
    }


    /**
     * Receives the running total read so far, the declared length (-1 when unknown) and whether
     * the source is exhausted.
     */
    interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Delegates type and length to the wrapped body and changes only how its bytes are read.
     */
    static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Wrapped once and cached, so each read of this body goes through one counting source
            // and one running total.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // Running total for this body alone; each wrapped body starts again at 0.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Called after every read, including the final one that reports done with an
                    // unchanged total.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }
}
