/*
 * Builds and sends one HTTP request over HttpURLConnection, either blocking on the calling thread
 * through run or on a worker thread through runWithCompletionHandler, and turns the reply into an
 * object through a pluggable response serializer. Callers first set parameters, headers, timeout,
 * SSL factory, serializer or a download destination, then start the request. executeRequest builds
 * the URL or body, reads the status, and either appends the body to a file or collects it as text.
 * The worker and the main thread share the response fields and byte counters. A main-looper
 * Handler delivers throttled progress updates and the final success or error callback, and error
 * statuses become a NetworkResponseException carrying the serialized or raw error body.
 */
package com.brisanor.android.cmn.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brisanor.android.cmn.network.serializer.JSONResponseSerializer;
import com.brisanor.android.cmn.network.serializer.NetworkRequestResponseSerializer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/*
 * NetworkRequest
 *
 * Attributes
 *  - baseURL
 *  - method (GET, POST, PUT, DELETE)
 *
 * Properties
 *  - request parameters and headers
 *  - optional payload content-type (default is json)
 *  - optional download destination file
 *
 * Methods
 * - setRequestParameter(name, value)
 * - setRequestHeader(name, value)
 * - run() runs the request on the calling thread
 * - runWithCompletionHandler(handler) runs the request on a background thread
 *      - the response is processed by a NetworkRequestResponseSerializer
 */
public class NetworkRequest implements INetworkRequest
{
    /**
     * Connect timeout in milliseconds, passed to HttpURLConnection.setConnectTimeout.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 5000;
    /**
     * Delay in milliseconds before a queued progress message fires; since only one is queued at a
     * time, updates arrive at most about this often.
     */
    private static final int PROGRESS_DISPATCH_INTERVAL = 500;
    /**
     * Message codes the main-thread callback switches on; the worker removes pending progress
     * messages by the second code before it posts completion.
     */
    private static final int REQUEST_COMPLETE_WHAT = 101;
    private static final int REQUEST_PROGRESS_WHAT = 102;

    /**
     * Multipart boundary used in the Content-Type header and, prefixed by two hyphens, before each
     * part and at the close of the body.
     */
    private static String  BOUNDARY = "Boundary_4_1912464105_1432329372359";
    /**
     * Written with DataOutputStream.writeShort, which emits the high byte first, so the two bytes
     * go out as carriage return then line feed.
     */
    private static short CRLF = 0xd0a;
    private static String HYPHENS = "--";

    protected int connectTimeout = DEFAULT_CONNECTION_TIMEOUT;

    /**
     * Set by cancel before the worker is interrupted; the worker reads it to decide whether to
     * post completion.
     */
    protected boolean isCanceled;
    /**
     * Set once any File parameter is added; it sends POST and PUT bodies through writeOutputStream
     * instead of the text paths.
     */
    protected boolean customOutputStream;
    protected String baseURL;
    /**
     * Raw body of the last error response, kept even when the serializer turns it into another
     * object.
     */
    protected String errorString;
    /**
     * Sent as Content-Type only when a POST or PUT has exactly one text parameter, whose value
     * becomes the whole body.
     */
    protected String contentType = "application/json";

    /**
     * Text body of the last successful response; a download to a file does not assign it.
     */
    protected String responseString;

    /**
     * Exception caught on the worker thread, reported through onError when the main thread handles
     * completion.
     */
    protected Exception error;
    protected NetworkRequestMethod method;
    protected NetworkRequestResponseSerializer responseSerializer;
    protected HashMap<String,String> params;
    protected HashMap<String,String> headers;
    /**
     * Applied only when the URL opens an HttpsURLConnection; null keeps the connection's default
     * factory.
     */
    protected SSLSocketFactory sslSocketFactory = null;
    /**
     * Held until completion is delivered on the main thread or the worker sees a cancel, then
     * cleared.
     */
    protected CompletionHandler completionHandler;

    /**
     * Worker started by runWithCompletionHandler; cancel interrupts it and drops the reference.
     */
    private Thread thread;
    /**
     * Bound to the main looper and created lazily by runWithCompletionHandler; until it exists,
     * executeRequest posts no progress.
     */
    private Handler mainThreadHandler;
    private ProgressHandler progressHandler;
    /**
     * Counters written by the read loop on the worker and read by onProgressUpdate on the main
     * thread; bytesTotal starts from the Content-Length header.
     */
    protected int bytesRead;
    protected int bytesTotal;

    /**
     * Status and reason phrase of the last response, stored before the body is read.
     */
    protected int responseStatusCode;
    protected String responseMessage;

    public boolean wasCanceled()
    {
        return isCanceled;
    }

    public String getResponseString()
    {
        return responseString;
    }

    public Exception getError()
    {
        return error;
    }

    public NetworkRequestResponseSerializer getResponseSerializer()
    {
        return responseSerializer;
    }

    public void setResponseSerializer(NetworkRequestResponseSerializer responseSerializer)
    {
        this.responseSerializer = responseSerializer;
    }

    public void setProgressHandler(ProgressHandler progressHandler)
    {
        this.progressHandler = progressHandler;
    }

    public int getConnectTimeout()
    {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout)
    {
        this.connectTimeout = connectTimeout;
    }

    public SSLSocketFactory getSSLSocketFactory()
    {
        return sslSocketFactory;
    }

    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory)
    {
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * Path the response body is appended to; when set, run and runWithCompletionHandler do not
     * install the default JSON serializer.
     */
    protected String downloadDestination;

    public void setDownloadDestination(String path)
    {
        downloadDestination = path;
    }

    public NetworkRequest(String baseURL, NetworkRequestMethod method)
    {
        this.baseURL = baseURL;
        this.method = method;
    }

    /**
     * A later call with the same name replaces the earlier value, since params is a map.
     */
    public void setRequestParameter(String name, String value)
    {
        createParamsIfNeeded();
        params.put(name, value);
    }

    public void setRequestParameter(String name, int value)
    {
        setRequestParameter(name, Integer.toString(value));
    }

    /**
     * Stores the file's absolute path as the value, so the upload code later re-opens the file by
     * that path.
     */
    public void setRequestParameter(String name, File value)
    {
        setRequestParameter(name, value.getAbsolutePath());
        customOutputStream = true;
    }

    public void setRequestHeader(String name, String value)
    {
        createHeadersIfNeeded();
        headers.put(name, value);
    }

    /**
     * Blocks until the exchange ends, and HTTP error statuses surface as a thrown
     * NetworkResponseException. An empty or absent text body returns null, and so does a download,
     * because it does not set responseString.
     */
    public Object run() throws Exception
    {
        // JSON is the default only for text responses; a download keeps whatever serializer was
        // set, possibly none.
        if (responseSerializer == null && downloadDestination == null)
        {
            setResponseSerializer(new JSONResponseSerializer());
        }

        executeRequest();

        if (responseString != null && responseString.length() > 0)
        {
            responseSerializer.processResponse(responseString);
            return responseSerializer.getSerializedResponse();
        }

        return null;
    }

    /**
     * Returns at once; the handler later gets onSuccess or onError on the main thread, or nothing
     * if cancel runs before the worker finishes.
     */
    public void runWithCompletionHandler(CompletionHandler completionHandler)
    {
        this.completionHandler = completionHandler;

        if (mainThreadHandler == null)
        {
            // The Handler is reused across runs of this object and routes its messages to
            // mainThreadCallback.
            mainThreadHandler = new Handler(Looper.getMainLooper(), mainThreadCallback);
        }

        if (responseSerializer == null && downloadDestination == null)
        {
            setResponseSerializer(new JSONResponseSerializer());
        }

        thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Any exception, including NetworkResponseException for error statuses, is
                    // stored in error and reported later instead of thrown.
                    executeRequest();

                    if (responseString != null && responseString.length() > 0)
                    {
                        // Parsing happens on the worker, so the main thread only fetches the
                        // already serialized result.
                        getResponseSerializer().processResponse(responseString);
                    }

                    if (isInterrupted())
                    {
                        // interrupted means that the request was canceled,
                        // so it is not reported as an error
                        throw new InterruptedException();
                    }
                }
                catch (InterruptedException e)
                {
                }
                catch (Exception e)
                {
                    error = e;
                }

                //
                // drop any pending progress update
                //
                mainThreadHandler.removeMessages(REQUEST_PROGRESS_WHAT);

                // isCanceled, not the interrupt flag: an interrupted() check that threw has
                // already cleared the flag
                if (!isCanceled)
                {
                    //
                    // main thread will remove the
                    // completion handler reference
                    //
                    mainThreadHandler.sendEmptyMessage(REQUEST_COMPLETE_WHAT);
                }
                else
                {
                    //
                    // remove completion ref
                    //
                    NetworkRequest.this.completionHandler = null;
                }
            }
        };

        // From here on, the worker and the caller share this object's fields.
        thread.start();
    }

    /**
     * Does nothing unless a worker was started and not yet canceled; a completion message already
     * posted to the main thread is not withdrawn.
     */
    public void cancel()
    {
        if (thread != null)
        {
            //
            // important that isCancelled is set
            // before thread is interrupted
            //
            isCanceled = true;
            thread.interrupt();
            // Clearing the reference makes a second cancel a no-op.
            thread = null;
        }
    }

    protected void createParamsIfNeeded()
    {
        if (params == null)
        {
            params = new HashMap<>();
        }
    }


    protected void createHeadersIfNeeded()
    {
        if (headers == null)
        {
            headers = new HashMap<>();
        }
    }

    /**
     * Runs the whole exchange on the current thread and checks Thread.interrupted between steps,
     * which also clears the flag. Most of those checks throw InterruptedException, and the finally
     * block disconnects any opened connection.
     */
    private void executeRequest() throws Exception
    {
        HttpURLConnection httpURLConnection = null;

        try
        {
            String query;
            String combinedQueryURL = baseURL;
            String delimiter = "?";
            URL url;
            StringBuilder responseStringBuilder = null;

            if (combinedQueryURL.indexOf("?") != -1)
            {
                delimiter = "&";
            }

            // Only GET and DELETE put parameters in the URL; POST and PUT send them in the body.
            if (method == NetworkRequestMethod.GET || method == NetworkRequestMethod.DELETE)
            {
                query = getQuery(params);
                if (query != null && query.length() > 0)
                {
                    combinedQueryURL += delimiter + query;
                }
            }

            // An interrupt before the connection opens makes this return quietly. The worker
            // thread then reports nothing, because cancel() set isCanceled.
            if (Thread.interrupted())
            {
                return;
            }

            url = new URL(combinedQueryURL);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(connectTimeout);

            if (sslSocketFactory != null && httpURLConnection instanceof HttpsURLConnection)
            {
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(sslSocketFactory);
            }

            if (Thread.interrupted()) throw new InterruptedException();

            // Headers are set before the body is written, because request properties can't change
            // once the connection is open.
            if (headers != null && headers.size() > 0)
            {
                for (String key : headers.keySet())
                {
                    httpURLConnection.setRequestProperty(key, headers.get(key));
                }
            }

            switch (method)
            {
                case POST:
                    httpURLConnection.setRequestMethod("POST");
                    break;
                case PUT:
                    httpURLConnection.setRequestMethod("PUT");
                    break;
                case DELETE:
                    httpURLConnection.setRequestMethod("DELETE");
                    break;
                default:
                    // GET and anything else
                    httpURLConnection.setRequestMethod("GET");
                    break;
            }

            // A POST or PUT without parameters sends no body.
            if ((method == NetworkRequestMethod.POST || method == NetworkRequestMethod.PUT) && params != null && params.size() > 0)
            {
                httpURLConnection.setDoOutput(true);

                if (Thread.interrupted()) throw new InterruptedException();

                // File parameters are streamed in chunked mode, so the upload need not be buffered
                // to compute its length.
                if (customOutputStream)
                {
                    httpURLConnection.setChunkedStreamingMode(0);
                    writeOutputStream(httpURLConnection);
                }
                else if(params.size() == 1){
                    // With one text parameter, only its value is the body and its name is dropped;
                    // for example json={"a":1} sends {"a":1}, as application/json by default.
                    httpURLConnection.setRequestProperty("Content-Type", contentType);
                    // add param to body
                    OutputStream os = httpURLConnection.getOutputStream();
                    os.write(params.get(params.keySet().iterator().next()).getBytes("UTF-8"));
                    os.close();
                }
                else
                {
                    // Two or more text parameters go as a URL-encoded form, such as a=1&b=2.
                    httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    query = getQuery(params);

                    OutputStream out = httpURLConnection.getOutputStream();
                    BufferedOutputStream bos = new BufferedOutputStream(out);
                    bos.write(query.getBytes("UTF-8"));
                    bos.close();
                }
            }

            if (Thread.interrupted()) throw new InterruptedException();

            // getResponseCode connects if the connection is not yet open, so connect failures and
            // timeouts can surface here.
            responseStatusCode = httpURLConnection.getResponseCode();
            responseMessage = httpURLConnection.getResponseMessage();
            // Content-Length of this response, or -1 when the server sends none.
            bytesTotal = httpURLConnection.getContentLength();

            InputStream inputStream;

            //
            // catch any error response before
            // downloading any data
            //
            if (responseStatusCode >= 300 || responseStatusCode < 100)
            {
                // Statuses outside 100 to 299 read the error stream, since getInputStream throws
                // for error codes.
                inputStream = httpURLConnection.getErrorStream();
                // An error or redirect status without a body, such as 304, has no error stream
                if (inputStream == null)
                {
                    inputStream = new ByteArrayInputStream(new byte[0]);
                }
            }
            else
            {
                inputStream = httpURLConnection.getInputStream();
            }

            if (Thread.interrupted()) throw new InterruptedException();

            //
            // download file
            //
            if (downloadDestination != null && responseStatusCode < 300 && responseStatusCode > 100)
            {
                //
                // need to pick up where we left off?
                //
                File f = getDownloadDestinationFile();

                // Bytes already in the file count toward progress, and the new body is appended
                // after them; for example 400 existing bytes and a Content-Length of 600 give
                // bytesRead 400 and bytesTotal 1000.
                if (f != null && f.exists())
                {
                    bytesRead = (int) getDownloadDestinationFile().length();
                    bytesTotal += bytesRead;
                }

                // Opened in append mode, so an existing file is extended rather than overwritten.
                BufferedOutputStream dos = new BufferedOutputStream(new FileOutputStream(downloadDestination, true));
                // Reads in blocks of up to 1 MiB.
                byte[] buffer = new byte[1048576];
                int b;

                try
                {
                    while((b = inputStream.read(buffer)) > -1)
                    {
                        dos.write(buffer, 0, b);
                        bytesRead += b;

                        // On cancel the partial file is closed and deleted, including any bytes
                        // kept from an earlier attempt.
                        if (Thread.interrupted())
                        {
                            dos.flush();
                            dos.close();
                            deleteDestinationFileWithInterruptedDownload();
                            throw new InterruptedException();
                        }

                        // Posting only when no progress message is pending keeps at most one
                        // queued, so the main thread gets one update per interval however fast
                        // data arrives.
                        if (progressHandler != null && mainThreadHandler != null && !mainThreadHandler.hasMessages(REQUEST_PROGRESS_WHAT))
                        {
                            //
                            // message the main thread a progress update about every 500 ms
                            //
                            mainThreadHandler.sendEmptyMessageDelayed(REQUEST_PROGRESS_WHAT, PROGRESS_DISPATCH_INTERVAL);
                        }
                    }

                    dos.flush();
                }
                finally
                {
                    dos.close();
                }
            }
            else
            {
                // Text is decoded with the platform default charset, so in this branch bytesRead
                // counts characters.
                InputStreamReader reader = new InputStreamReader(inputStream);
                responseStringBuilder = new StringBuilder();

                char[] buffer = new char[1024];
                int b;

                while ((b = reader.read(buffer)) > -1)
                {
                    responseStringBuilder.append(buffer, 0, b);
                    bytesRead += b;

                    if (Thread.interrupted())
                    {
                        throw new InterruptedException();
                    }

                    if (progressHandler != null && mainThreadHandler != null && !mainThreadHandler.hasMessages(REQUEST_PROGRESS_WHAT))
                    {
                        //
                        // message the main thread a progress update about every 500 ms
                        //
                        mainThreadHandler.sendEmptyMessageDelayed(REQUEST_PROGRESS_WHAT, PROGRESS_DISPATCH_INTERVAL);
                    }
                }
            }

            //
            // check for http errors here
            //
            if (responseStatusCode >= 300 || responseStatusCode < 100)
            {
                // The download branch accepts only 101 to 299, so an error status always takes the
                // text branch and the builder is set here.
                errorString = responseStringBuilder.toString();

                Object errorResponse = errorString;

                //
                // try to serialize the error body; on failure
                // the raw error string is passed on
                //
                if (errorResponse != null && errorString.length() > 0)
                {
                    // Any exception from the serializer, including one that arises because no
                    // serializer is set in download mode, leaves the raw string as the response.
                    try
                    {
                        getResponseSerializer().processResponse(errorString);
                        errorResponse = getResponseSerializer().getSerializedResponse();
                    }
                    catch (Exception e)
                    {
                        errorResponse = errorString;
                    }


                }

                //
                // throwing here will cause httpURLConnection to disconnect
                // if not null
                //

                throw new NetworkResponseException(responseStatusCode, responseMessage, errorResponse);
            }
            else
            {
                if (responseStringBuilder != null)
                {
                    // only set when the response was read as text
                    // rather than downloaded to a file
                    responseString = responseStringBuilder.toString();
                }
            }
        }
        finally
        {
            // Runs on success, error and cancel alike.
            if (httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Builds a new File from the path on each call; it returns null when no destination is set.
     */
    protected File getDownloadDestinationFile()
    {
        if (downloadDestination == null)
        {
            return null;
        }
        return new File(downloadDestination);
    }

    /**
     * Removes the whole destination file; it is called only while downloadDestination is set.
     */
    protected void deleteDestinationFileWithInterruptedDownload()
    {
        File destinationFile = getDownloadDestinationFile();

        if (destinationFile.exists())
        {
            destinationFile.delete();
        }
    }

    /**
     * Builds key=value pairs joined by &, URL-encoding both with UTF-8, so a space becomes + and &
     * becomes %26. Pair order follows HashMap iteration. An empty map gives an empty string, which
     * executeRequest treats as no query.
     */
    protected String getQuery(HashMap<String, String> params) throws UnsupportedEncodingException
    {
        if (params == null)
        {
            return null;
        }

        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (String key : params.keySet())
        {
            if (first)
                first = false;
            else
                result.append("&");

            String value = params.get(key);
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value, "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Reached only after a File parameter was set. A PUT with exactly one parameter sends that
     * file's raw bytes with no Content-Type set here; any other request becomes
     * multipart/form-data.
     */
    protected void writeOutputStream(HttpURLConnection httpURLConnection) throws IOException, InterruptedException
    {
        if(method == NetworkRequestMethod.PUT && params.size() == 1){
            String filePath = params.get(params.keySet().iterator().next());
            File file = new File(filePath);
            writeFileContent(file, httpURLConnection.getOutputStream());
        }
        else {
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            OutputStream o = httpURLConnection.getOutputStream();
            DataOutputStream dos = new DataOutputStream(o);
            String delimiter = HYPHENS + BOUNDARY;

            for (String key : params.keySet()) {
                // Any value that names an existing file is sent as a file part, even if it was
                // added as plain text.
                String value = params.get(key);

                //
                // write delimiter
                //
                dos.writeBytes(delimiter);
                dos.writeShort(CRLF);

                File file = new File(value);
                if (file.exists()) {
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"");
                    dos.writeShort(CRLF);
                    dos.writeShort(CRLF);
                    writeFileContent(file, dos);
                    dos.writeShort(CRLF);
                } else {
                    // HashMap allows a null key, and such a part is written without a
                    // Content-Disposition line.
                    if (key != null) {
                        dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
                        dos.writeShort(CRLF);
                        dos.writeShort(CRLF);
                        dos.write(value.getBytes("UTF-8"));
                        dos.writeShort(CRLF);
                    } else {
                        dos.writeShort(CRLF);
                        dos.writeShort(CRLF);
                        dos.write(value.getBytes("UTF-8"));
                        dos.writeShort(CRLF);
                    }
                }

                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            }

            //
            // closing delimiter
            //
            dos.writeBytes(delimiter + HYPHENS);
        }
    }

    /**
     * Copies the file in reads of up to 1 KB while available reports unread bytes, and checks for
     * cancel after each block; the caller's stream is left open.
     */
    protected void writeFileContent(File file, OutputStream outputStream) throws IOException, InterruptedException
    {
        FileInputStream fis = new FileInputStream(file);
        BufferedInputStream bis = new BufferedInputStream(fis);

        byte[] buf = new byte[1024];
        int b = 0;
        try
        {
            while (bis.available() > 0)
            {
                b = bis.read(buf);
                outputStream.write(buf, 0, b);

                if (Thread.interrupted())
                {
                    throw new InterruptedException();
                }
            }
        }
        finally
        {
            fis.close();
            bis.close();
        }
    }

    protected String getContentType(File f)
    {
        if (f.isDirectory())
        {
            throw new InvalidParameterException("File reference for network request can not be a directory.");
        }

        String ext = f.getName().substring(f.getName().lastIndexOf(".") + 1).toLowerCase();

        if ("jpg".equals(ext) || "jpeg".equals(ext))
        {
            return "image/jpeg";
        } else if ("png".equals(ext))
        {
            return "image/png";
        } else if ("mp4".equals(ext))
        {
            return "video/mp4";
        } else if ("m4a".equals(ext))
        {
            return "audio/mp4";
        } else if ("txt".equals(ext))
        {
            return "text/plain";
        }

        return "application/*";
    }

    /**
     * Runs on the main thread; returning false for any other code lets the Handler fall back to
     * its own handling.
     */
    private Handler.Callback mainThreadCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case REQUEST_COMPLETE_WHAT:
                {
                    onRequestCompleted();
                    return true;
                }
                case REQUEST_PROGRESS_WHAT:
                {
                    onProgressUpdate();
                    return true;
                }
            }

            return false;
        }
    };

    /**
     * Error takes priority over success; without a serializer, as in a download with none set,
     * success goes through an overridable hook.
     */
    protected void onRequestCompleted()
    {
        if (error != null)
        {
            completionHandler.onError(error);
        }
        else if (responseSerializer != null)
        {
            completionHandler.onSuccess(responseSerializer.getSerializedResponse());
        }
        else
        {
            dispatchSuccessWithoutResponseSerializer();
        }

        //
        // remove completion ref
        //
        completionHandler = null;
    }

    /**
     * Reports success with a null result; because it is protected, a subclass can change what is
     * passed.
     */
    protected void dispatchSuccessWithoutResponseSerializer()
    {
        completionHandler.onSuccess(null);
    }

    /**
     * Passes the latest counters; bytesTotal stays -1 when the length was unknown and no partial
     * file existed.
     */
    protected void onProgressUpdate()
    {
        progressHandler.onProgress(bytesRead, bytesTotal);
    }

    /**
     * Only DELETE, POST and PUT map to their own verbs; anything else is sent as GET.
     */
    public enum NetworkRequestMethod
    {
        GET, POST, PUT, DELETE
    }
}
