/*
 * Runs one HTTP request on its own thread and reports the result through callbacks. A caller sets
 * the url, parameters and callbacks through a constructor or setters, then calls post(), get(),
 * getByte() or upload(). Each of these records the request type and starts the thread, and run()
 * hands off to the matching send method. The send methods share the connection and stream fields
 * with closeIO() and cancelHttpRequest(). Every result goes through onSuccess/onFailed or their
 * byte variants, which drop it once canceled is set. Because start() swallows the error from a
 * second start, each instance runs at most one request.
 */
package com.qihoo.livecloud.network;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.UrlSafeEncode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class LiveCloudHttp extends Thread {
    /**
     * Connect and read timeout in milliseconds (15 s). It is used only when a constructor receives
     * no param object.
     */
    private static final int DEFAULT_TIMEOUT = 15 * 1000;
    private static final int DEFAULT_RETRY = 1;

    /**
     * Request kinds recorded by post(), get() and getByte(), and read by run() on the worker
     * thread to pick the send method.
     */
    private static final int REQUEST_GET = 1;
    private static final int REQUEST_POST = 2;
    private static final int REQUEST_GET_BYTE = 3;

    private String mUrl;
    private int mTimeout;
    protected LiveCloudHttpParam mParam;
    private HttpCallBack mCallBack;
    private HttpByteCallBack mByteCallBack;
    /**
     * Upload body source set by upload(). When it is non-null, a POST gets the multipart headers
     * and the stream is copied into the body. closeIO() closes and clears it.
     */
    private InputStream mInputStream;
    private HttpURLConnection mConnection = null;
    private DataOutputStream mDos = null;
    private InputStream mResponseIn = null;
    private BufferedReader bReader = null;
    private ByteArrayOutputStream bos = null;

    /**
     * Set by cancelHttpRequest before it disconnects. The callback wrappers check it, so a
     * cancelled request reports nothing, including any failure its own disconnect causes on the
     * worker thread.
     */
    private AtomicBoolean canceled = new AtomicBoolean(false);
    private int currRequestType = REQUEST_POST;
    //这个字段用于上传数据的大小
    private int uploadTotalLength;

    private boolean mTrustAllCerts = false;
    public void setTrustAllCerts(boolean trustAllCerts) {
        mTrustAllCerts = trustAllCerts;
    }

    public LiveCloudHttp(String url) {
        this(url, null, null);
    }

    public LiveCloudHttp(String url, LiveCloudHttpParam params) {
        this(url, params, null);
    }

    /**
     * With null params a default param object is created and the default timeout is used.
     * Otherwise the timeout is copied from params once, so later changes to the params timeout
     * have no effect.
     */
    public LiveCloudHttp(String url, LiveCloudHttpParam params, HttpCallBack callBack) {
        this.mUrl = url;
        this.mParam = params;
        this.mCallBack = callBack;
        if (mParam != null) {
            mTimeout = mParam.getTimeout();
        } else {
            mParam = new LiveCloudHttpParam();
            mTimeout = DEFAULT_TIMEOUT;
        }
    }

    /**
     * Same as the three-argument constructor, but it also stores the byte callback that the
     * getByte() path requires.
     */
    public LiveCloudHttp(String url, LiveCloudHttpParam params, HttpCallBack callBack, HttpByteCallBack callBack1) {
        this.mUrl = url;
        this.mParam = params;
        this.mCallBack = callBack;
        this.mByteCallBack = callBack1;
        if (mParam != null) {
            mTimeout = mParam.getTimeout();
        } else {
            mParam = new LiveCloudHttpParam();
            mTimeout = DEFAULT_TIMEOUT;
        }
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * Replaces only the params; mTimeout keeps the value chosen at construction. If null is
     * passed, the send methods fail when they read parameters and report -605.
     */
    public void setLiveCloudHttpParam(LiveCloudHttpParam params) {
        this.mParam = params;
    }

    public void setCallBack(HttpCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void setCallBack(HttpByteCallBack callBack) {
        this.mByteCallBack = callBack;
    }

    /**
     * The type is set before start() because run() reads it on the new thread.
     */
    public void post() {
        currRequestType = REQUEST_POST;
        start();
    }

    public void get() {
        currRequestType = REQUEST_GET;
        start();
    }

    public void getByte(){
        currRequestType = REQUEST_GET_BYTE;
        start();
    }

    /**
     * 上传文件
     *
     * @param data
     */
    public void upload(final byte[] data) {
        // Wrapping the array routes it through the stream path. Its length fills
        // uploadTotalLength, which fixed-length streaming needs.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        uploadTotalLength = data.length;
        upload(byteArrayInputStream);
    }

    /**
     * No method is set here, so the upload relies on currRequestType, which is REQUEST_POST unless
     * get() or getByte() ran first. Without chunk mode or post parameters, the body length is
     * uploadTotalLength, which only upload(byte[]) sets. A stream passed directly then needs chunk
     * mode or exactly that many bytes. This class closes the stream in closeIO().
     */
    public void upload(final InputStream inputStream) {

        mInputStream = inputStream;
        start();
    }


    /**
     * Any throwable from Thread.start, such as the IllegalThreadStateException from a second
     * start, is printed and swallowed. A reused instance therefore sends nothing and calls no
     * callback.
     */
    @Override
    public synchronized void start() {
        try {
            super.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * True only after a send method has assigned mConnection and while the thread is alive. Before
     * the connection is opened, it returns false even though the thread is running.
     */
    public boolean isRunning() {
        return (mConnection != null && isAlive());
    }

    /**
     * Does nothing unless isRunning would return true. The canceled flag is set before disconnect
     * so the wrappers drop whatever the worker reports next. The shared streams are then closed
     * from the calling thread.
     */
    public void cancelHttpRequest() {
        if (mConnection != null && isAlive()) {
            if (mConnection != null) {
                try {
                    canceled.set(true);
                    mConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            closeIO();
        }
    }

    public boolean isCanceled() {
        return canceled.get();
    }

    protected String addParameterForUrl(String url) {
        String ret = url;
        HashMap<String, String> params = mParam.getParameter();
        if (params != null && params.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(entry.getValue());
                builder.append("&");
            }
            // Removes the trailing '&' left by the loop. The map is non-empty here, so there is
            // always one to remove.
            builder.delete(builder.length() - 1, builder.length());
            if (url.indexOf("?") > 0) {
                ret += "&" + builder.toString();
            } else {
                ret += "?" + builder.toString();
            }
        }
        return ret;
    }

    /**
     * Builds the url for a GET request with the query parameters appended.
     *
     * @return url with query
     */
    private String createUrlForGet(String url) {
        HashMap<String, String> params = mParam.getParameter();
        StringBuffer buffer = new StringBuffer();
        String query = null;
        String ret = url;
        Set<String> set = null;
        if (params != null && params.size() > 0) {
            set = params.keySet();
            if (set != null) {
                for (String key : set) {
                    buffer.append(key + "=" + params.get(key) + "&");
                }
                // Drops the final '&'. The result matches what addParameterForUrl builds from the
                // same map.
                buffer.delete(buffer.length() - 1, buffer.length());
            }
            query = buffer.toString();
            if (url.indexOf("?") > 0) {
                ret += "&" + query;
            } else {
                ret += "?" + query;
            }
        }
        return ret;
    }

    private void sendPostRequest() {
        //if user not implements HttpCallBack and then throw the NullPointerException
        if (mCallBack == null) {
            // Thrown on the worker thread outside the try, so it ends the thread and no callback
            // runs.
            throw new NullPointerException("HttpCallBack is null!");
        }
        try {
            // For POST, the query parameters still go into the url; the post parameters go into
            // the body below.
            URL url = new URL(addParameterForUrl(mUrl));
            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setDoInput(true);
            mConnection.setDoOutput(true);
            mConnection.setUseCaches(false);
            mConnection.setRequestMethod("POST");
            mConnection.setReadTimeout(mTimeout);
            mConnection.setConnectTimeout(mTimeout);

            // Caller headers are applied first. In chunk or upload mode, the Connection, Charset
            // and Content-Type values set below replace any headers with the same names.
            if (mParam.getRequestProperty() != null) {
                HashMap<String, String> map = mParam.getRequestProperty();
                for (String key : map.keySet()) {
                    String value = map.get(key);
                    mConnection.setRequestProperty(key, value);
                }
            }

            boolean isUseChunkMode;
            //是否使用分段传输编码,默认false不使用
            isUseChunkMode = mParam != null && mParam.isUseChunkMode();
            boolean hasPostParameter = mParam.getPostParameter() != null && !mParam.getPostParameter().isEmpty();
            if (isUseChunkMode || mInputStream != null) {
                mConnection.setRequestProperty("Connection", "Keep-Alive");
                mConnection.setRequestProperty("Charset", "UTF-8");
                mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=1a2b3c");
            }
            //如果是分段传输编码
            if (isUseChunkMode) {
                // A chunk length of -1 makes HttpURLConnection use its default chunk size.
                // connect() is skipped because getOutputStream() opens the connection itself.
                mConnection.setChunkedStreamingMode(-1);
            } else {
                // The post parameters go into the same body, so with them the body is buffered
                // and its length counted when it is sent.
                if (mInputStream != null && !hasPostParameter) {
                    // Fixed-length mode has to be set before connect() is called just below.
                    mConnection.setFixedLengthStreamingMode(uploadTotalLength);
                }
                //如果不使用分段传输，而是一次性传输
                mConnection.connect();
            }

            // Keys are written raw and values go through UrlSafeEncode. substring(1) removes the
            // leading '&', so {x=1,y=2} is sent as x=1&y=2.
            if (hasPostParameter) {
                StringBuilder builder = new StringBuilder();
                //设置HTTP POST参数
                for (Map.Entry<String, String> entry : mParam.getPostParameter().entrySet()) {
                    builder.append("&");
                    builder.append(entry.getKey()).append("=").append(UrlSafeEncode.encode(entry.getValue()));
                }
                PrintWriter out = new PrintWriter(mConnection.getOutputStream());
                out.write(builder.toString().substring(1));
                out.flush();
            }

            // Copies the stream in reads of up to 10 KB and reports each count to onProgressAdd. A
            // 25600-byte array stream reports 10240, 10240 and 5120.
            if (mInputStream != null) {
                mDos = new DataOutputStream(mConnection.getOutputStream());
                //设置每次写入10KB
                int bufferSize = 10 * 1024;
                byte[] buff = new byte[bufferSize];
                int len = -1;
                //流内容写入outputSteam
                while ((len = mInputStream.read(buff)) != -1) {
                    mDos.write(buff, 0, len);
                    //每次写入buff.length长度后,通知mCallBack当前上传的长度
                    mCallBack.onProgressAdd(len);
                }
                //outputSteam flush
                mDos.flush();
            }
            //这里是respone
            int response = mConnection.getResponseCode();
            // Only 200 counts as success. Any other status, including other 2xx codes, reads the
            // error stream and is passed to onFailed with that status code.
            if (response == HttpURLConnection.HTTP_OK) {
                mResponseIn = mConnection.getInputStream();
            } else {
                mResponseIn = mConnection.getErrorStream();
            }
            StringBuffer result = new StringBuffer();
            String line = null;
            // Reads with the platform default charset and ends every line with '\n', so '\r\n'
            // endings become '\n' and a non-empty result always ends in a newline.
            bReader = new BufferedReader(new InputStreamReader(mResponseIn));
            while ((line = bReader.readLine()) != null) {
                result.append(line).append("\n");
            }
            String resultStr = result.toString();
            if (response == HttpURLConnection.HTTP_OK) {
                onSuccess(resultStr);
            } else {
                onFailed(response, resultStr);
            }

        } catch (MalformedURLException mle) {
            // Exceptions map to fixed negative codes so they can be told apart from HTTP statuses:
            // -602 malformed url, -603 protocol, -604 other I/O, -605 anything else. The
            // subclasses must be caught before IOException. Stack traces print only when logging
            // is enabled.
            if (Logger.LOG_ENABLE) {
                mle.printStackTrace();
            }
            onFailed(-602, mle.getMessage());

        } catch (ProtocolException pe) {
            if (Logger.LOG_ENABLE) {
                pe.printStackTrace();
            }
            onFailed(-603, pe.getMessage());

        } catch (IOException ie) {
            if (Logger.LOG_ENABLE) {
                ie.printStackTrace();
            }
            onFailed(-604, ie.getMessage());

        } catch (Exception e) {
            if (Logger.LOG_ENABLE) {
                e.printStackTrace();
            }
            onFailed(-605, e.getMessage());

        } finally {
            // Runs on every outcome inside the try. Because closeIO() also closes mInputStream,
            // the caller's upload stream is closed after the attempt.
            closeIO();
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }

    }

    /**
     * Same flow as the POST path but with no body: parameters go only into the url. A
     * ProtocolException falls under IOException and reports -604. Every other Throwable reports
     * -605. Stack traces always print.
     */
    private void sendGetRequest() {
        //if user not implements HttpCallBack and then throw the NullPointerException
        if (mCallBack == null) {
            throw new NullPointerException("HttpCallBack is null!");
        }
        try {
            URL url = new URL(createUrlForGet(mUrl));
            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setUseCaches(false);
            mConnection.setReadTimeout(mTimeout);
            mConnection.setConnectTimeout(mTimeout);

            if (mParam.getRequestProperty() != null) {
                HashMap<String, String> map = mParam.getRequestProperty();
                for (String key : map.keySet()) {
                    String value = map.get(key);
                    mConnection.setRequestProperty(key, value);
                }
            }
            mConnection.connect();
            int response = mConnection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                mResponseIn = mConnection.getInputStream();
            } else {
                mResponseIn = mConnection.getErrorStream();
            }
            StringBuffer result = new StringBuffer();
            String line = null;
            bReader = new BufferedReader(new InputStreamReader(mResponseIn));
            while ((line = bReader.readLine()) != null) {
                result.append(line).append("\n");
            }
            String resultStr = result.toString();
            if (response == HttpURLConnection.HTTP_OK) {
                onSuccess(resultStr);
            } else {
                onFailed(response, resultStr);
            }
        } catch (MalformedURLException mle) {
            onFailed(-602, mle.getMessage());
            mle.printStackTrace();
        } catch (IOException ie) {
            onFailed(-604, ie.getMessage());
            ie.printStackTrace();
        } catch (Throwable t) {
            onFailed(-605, t.getMessage());
            t.printStackTrace();
        } finally {
            // Cleanup errors are swallowed so they cannot escape the worker thread.
            try {
                closeIO();
                if (mConnection != null) {
                    mConnection.disconnect();
                }
            } catch (Throwable e) {
            }

        }

    }

    /**
     * GET variant that keeps the body as raw bytes and reports through mByteCallBack rather than
     * mCallBack. Unlike sendGetRequest, it applies no caller request properties.
     */
    private void sendGetByteRequest(){

        if (mByteCallBack == null) {
            throw new NullPointerException("HttpCallBack is null!");
        }
        try {
            URL url = new URL(createUrlForGet(mUrl));
            mConnection = (HttpURLConnection) url.openConnection();
            mConnection.setUseCaches(false);
            mConnection.setReadTimeout(mTimeout);
            mConnection.setConnectTimeout(mTimeout);
            mConnection.connect();
            int response = mConnection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                mResponseIn = mConnection.getInputStream();
            } else {
                mResponseIn = mConnection.getErrorStream();
            }
            // The whole body, or the error body for a non-200 status, is collected in memory
            // before any callback runs.
            bos = new ByteArrayOutputStream();
            int len;
            while ((len = mResponseIn.read()) != -1) {
                bos.write(len);
            }
            bos.flush();
            if (response == HttpURLConnection.HTTP_OK) {
                onSuccessByte(bos.toByteArray());
            } else {
                onFailedByte(response, bos.toByteArray());
            }
        } catch (MalformedURLException mle) {
            // String.valueOf turns a null message into the text "null" before getBytes, which uses
            // the platform default charset.
            onFailedByte(-602, String.valueOf(mle.getMessage()).getBytes());
            mle.printStackTrace();
        } catch (IOException ie) {
            onFailedByte(-604, String.valueOf(ie.getMessage()).getBytes());
            ie.printStackTrace();
        } catch (Exception e) {
            onFailedByte(-605, String.valueOf(e.getMessage()).getBytes());
            e.printStackTrace();
        } finally {
            closeIO();
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
    }

    /**
     * These wrappers run on the worker thread, so callbacks must hand work to other threads
     * themselves. They skip a missing callback and stay silent once canceled is set.
     */
    private void onSuccessByte(byte[] m){
        //add check canceled
        if (!canceled.get()) {
            if (mByteCallBack != null){
                mByteCallBack.onSuccess(m);
            }
        }
    }

    private void onFailedByte(int resultCode,byte[] errorMsg){
        if (!canceled.get()) {
            if (mByteCallBack != null){
                mByteCallBack.onFailed(resultCode,errorMsg);
            }
        }
    }

    /**
     * Same cancel and null checks as the byte variants, applied to mCallBack.
     */
    private void onSuccess(String msg) {
        //add check canceled
        if (!canceled.get()) {
            if (mCallBack != null)
                mCallBack.onSuccess(msg);
        }

    }

    /**
     * Public, so code outside this class can also report a failure through mCallBack, subject to
     * the same cancel check.
     */
    public void onFailed(int resultCode, String errorMsg) {
        if (!canceled.get()) {
            if (mCallBack != null)
                mCallBack.onFailed(resultCode, errorMsg);
        }

    }

    /**
     * Each field is set to null after it is closed, so a repeated call, such as cancelHttpRequest
     * followed by the worker's finally, skips streams already handled.
     */
    private void closeIO() {
        try {

            if (mInputStream != null) {
                mInputStream.close();
            }
            mInputStream = null;

            if (mResponseIn != null) {
                mResponseIn.close();
            }
            mResponseIn = null;

            if (bReader != null) {
                bReader.close();
            }
            bReader = null;

            if (mDos != null) {
                mDos.close();
            }
            mDos = null;

            if (bos != null) {
                bos.close();
            }
            bos = null;

        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }


    /**
     * Runs on the worker thread started by start(). Only the three type constants are ever
     * assigned, so exactly one branch runs.
     */
    @Override
    public void run() {
        if (currRequestType == REQUEST_POST) {
            sendPostRequest();
        } else if (currRequestType == REQUEST_GET) {
            sendGetRequest();
        } else if(currRequestType == REQUEST_GET_BYTE){
            sendGetByteRequest();
        }
    }

    /**
     * Inclusive range check: 404 gives true, 399 and 500 give false.
     */
    public static boolean isHttpStatus4XX(int statusCode) {
        return statusCode >= 400 && statusCode <= 499;
    }
}
