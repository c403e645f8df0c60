/*
 * Base class for API clients. It wraps HttpRequester GET and POST calls, maps timeout, SSL and
 * other failures to MDKException with MDKError codes, and rejects any JSON reply whose "ec" field
 * is positive. Token-based posts first check that the SDK holds a login token, then add appid and
 * token to the URL and a "ua" form field before taking the plain post path. Static helpers
 * download images or files and convert between second-based API timestamps and Date.
 */
package com.talletra.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talletra.exception.MDKException;
import com.talletra.sdk.ChannelSDK;
import com.talletra.sdk.utils.IOUtils;
import com.talletra.sdk.utils.Log4Android;
import com.talletra.sdk.utils.SDKTools;
import com.talletra.sdk.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.security.cert.CertificateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAPI {

    protected Log4Android log = new Log4Android("channelsdk");

    /**
     * post请求（不需要Authtoken）
     */
    protected  String doPost(String urlString, Map<String, String> options) throws MDKException {
        String result = null;
        try {
            result = doPost(urlString, options, null, null);
        } catch (MDKException error) {
            log.i("捕获异常====" + error.getErrorCode());
            throw error;
        }
        return result;
    }

    /**
     * post请求（不需要Authtoken）
     */
    protected String doPost(String urlString, Map<String, String> formData, FormFile[] files, Map<String, String> header)
            throws MDKException {
        byte[] resultBytes = null;
        try {
            log.i("urlString: " + urlString+" "+formData);
            // Exceptions are mapped in order: timeouts and SSL errors get their own codes, an
            // MDKException from the requester passes through unchanged, and anything else is
            // wrapped with the default code.
            resultBytes = HttpRequester.post(urlString, formData, files, header);
        } catch (InterruptedIOException e) {
            throw new MDKException(MDKError.CLIENT_TIMEOUT, MDKError.EMSG_REQUEST_TIMEOUT, e);
        } catch (SSLException e) {
            log.i("SSLException e is instance of " + e.getClass() + ", message = " + e.getMessage());
            throw new MDKException(MDKError.CLIENT_SSL, MDKError.EMSG_SSL, e);
        } catch (MDKException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MDKException(e);
        }

        // Decodes the body with the platform default charset. parseError then throws for a body
        // that is not a JSON object or that has a positive "ec".
        String result = new String(resultBytes);
        log.i("[urlString] Result : " + result);
        parseError(result);
        return result;
    }

    /**
     * post请求（需要Authtoken）
     */
    protected String doPostWithToken(String urlString, Map<String, String> options) throws MDKException {
        String result = null;
        try {
            result = doPostWithToken(urlString, options, null);
        } catch (MDKException error) {
            log.i("捕获异常====" + error.getErrorCode());
            throw error;
        }
        return result;
    }

    /**
     * post请求（需要Authtoken）
     */
    protected String doPostWithToken(String urlString, Map<String, String> options, FormFile[] files)
            throws MDKException {
        // Throws before any request is made when no login token is stored.
        checkAuthToken();
        String url = URLProcessUtil.appendParameter(urlString, "appid", ChannelSDK.getInstance().getSDKVersionInfo().appid);
        url = URLProcessUtil.appendParameter(url, "token", ChannelSDK.getInstance().getLoginResult().getToken());
        String result = null;
        // A map passed in by the caller gets the ua entry added in place; a null map is replaced
        // by a new map that holds only ua.
        if(options !=null){
            options.put("ua",SDKTools.getUserAgentStr(SDKTools.activity));
            result = doPost(url, options,files);
        }else{
            Map<String, String> data = new HashMap<String, String>();
            data.put("ua",SDKTools.getUserAgentStr(SDKTools.activity));
            result = doPost(url, data,files);
        }

        return result;
    }

    protected String doPost(String urlString, Map<String, String> formData, FormFile[] files) throws MDKException {
    	
        return doPost(urlString,formData,files,null);
    }

    /**
     * get请求
     */
    protected  String doGet(String urlString, Map<String, String> params) throws MDKException {
        return doGet(urlString, params, null);
    }

    /**
     * get请求
     */
    protected  String doGet(String urlString, Map<String, String> params, Map<String, String> header) throws MDKException {
        // Unlike doPost, handshake and certificate failures map to EMSG_SSL while other SSL errors
        // map to EMSG_SSL_SECURITY. The cause is attached only for generic errors.
        byte[] resultBytes = null;
        try {
            resultBytes = HttpRequester.get(urlString, params, header);
        } catch (InterruptedIOException e) {
            throw new MDKException(MDKError.CLIENT_TIMEOUT, MDKError.EMSG_REQUEST_TIMEOUT);
        } catch (SSLHandshakeException e) {
            throw new MDKException(MDKError.CLIENT_SSL, MDKError.EMSG_SSL);
        } catch (CertificateException e) {
            throw new MDKException(MDKError.CLIENT_SSL, MDKError.EMSG_SSL);
        } catch (SSLException e) {
            throw new MDKException(MDKError.CLIENT_SSL, MDKError.EMSG_SSL_SECURITY);
        } catch (Exception e) {
            throw new MDKException(e);
        }
        String result = new String(resultBytes);

        log.i("[urlString] Result : " + result);

        parseError(result);
        return result;
    }

    /**
     * 错误解析
     * 
     * @throws MDKException
     */
    protected  void parseError(String result) throws MDKException {
        // Only a top-level JSON object is accepted; any other text raises JSONException and
        // becomes CLIENT_JSONFORMAT. For example, {"ec":5,"em":"x"} throws code 5 with message x,
        // while a missing or zero "ec" passes, since optInt yields 0.
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("ec") > 0) {
                int errcode = json.optInt("ec");
                String errmsg = json.optString("em");
                throw new MDKException(errcode, errmsg);
            }
        }catch (JSONException e) {
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "服务器错误", e);
        }
    }

    protected static final String HOST ="https://game-api.talvetra.com";

    /** 图片根目录 */
    protected static final String ImageHost = "http://img.talvetra.com";

    /**
     * 获取网络图像
     */
    protected static Bitmap downloadImage(String url) throws MDKException {
        // Reads the whole response into memory in 4 KB chunks and then decodes it. An empty body
        // yields null, and BitmapFactory also returns null for bytes it cannot decode. The
        // connection is disconnected in finally.
        HttpURLConnection postConnection = null;
        Bitmap bitmap = null;
        try {

            postConnection = HttpRequester.requestGet(url, null, null);
            postConnection.setReadTimeout(60000);

            InputStream is = postConnection.getInputStream();
            try {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                is.close();
                byte[] arr = outStream.toByteArray();
                if (arr != null && arr.length > 0) {
                    bitmap = BitmapFactory.decodeByteArray(arr, 0, arr.length);
                }
                return bitmap;
            } catch (Exception e) {
                throw e;
            }
        } catch (InterruptedIOException e) {
            throw new MDKException(MDKError.CLIENT_TIMEOUT, MDKError.EMSG_REQUEST_TIMEOUT, e);
        } catch (Throwable e) {
            throw new MDKException(e);
        } finally {
            if (postConnection != null) {
                postConnection.disconnect();
            }
        }
    }

    /**
     * 下载文件
     */
    protected static void downloadFile(String url, File file) throws MDKException {
        // Streams the response straight into the file in 4 KB chunks. The finally block closes the
        // output stream quietly, which covers a copy that failed partway, and disconnects the
        // connection.
        HttpURLConnection postConnection = null;
        OutputStream os = null;
        try {

            postConnection = HttpRequester.requestGet(url, null, null);
            postConnection.setReadTimeout(60000);

            InputStream is = postConnection.getInputStream();
            try {
                os = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.close();
                is.close();
            } catch (Exception e) {
                throw e;
            }
        } catch (InterruptedIOException e) {
            throw new MDKException(MDKError.CLIENT_TIMEOUT, MDKError.EMSG_REQUEST_TIMEOUT, e);
        } catch (Throwable e) {
            throw new MDKException(e);
        } finally {
            IOUtils.closeQuietly(os);
            if (postConnection != null) {
                postConnection.disconnect();
            }
        }
    }

    /**
     * API timestamps are in seconds: 1500000000 becomes a Date at 1500000000000 ms. Zero or a
     * negative value yields null.
     */
    protected static Date toJavaDate(long timestamp) {
        try {
            if (timestamp > 0) {
                return new Date(timestamp * 1000);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Inverse of toJavaDate that drops the milliseconds: 1500000000999 ms gives 1500000000, and
     * null gives 0.
     */
    protected static long toApiDate(Date date) {
        try {
            if (date != null) {
                return date.getTime() / 1000;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Each element is converted with optString, so entries that are not strings become their
     * string form; a null array gives an empty array, not null.
     */
    protected static String[] toJavaArray(JSONArray jsonArray) {
        String[] result;
        if (jsonArray != null) {
            result = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                result[i] = jsonArray.optString(i);
            }
        } else {
            result = new String[0];
        }
        return result;
    }

    /**
     * 检测是否登录
     * 
     * @throws MDKException
     */
    protected void checkAuthToken() throws MDKException {
        // Reads the token from the SDK's stored login result; an empty token raises
        // CLIENT_AUTH_UNKNOWN.
        if (StringUtils.isEmpty(ChannelSDK.getInstance().getLoginResult().getToken())) {
            throw new MDKException(MDKError.CLIENT_AUTH_UNKNOWN, MDKError.EMSG_AUTH);
        }
    }

}
