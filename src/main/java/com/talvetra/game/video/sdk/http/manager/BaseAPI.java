/*
 * Base class for API classes that send form POSTs and GETs and download files, returning response
 * bodies as strings. Each request picks NewHttpClient or LegacyHttpClient from StrategyManager's
 * flag at call time. It then maps timeout and SSL exceptions to MDKException with specific error
 * codes and wraps anything else. The shorter doPost, doPostWithToken and doGet overloads fill in
 * null files and headers, and all of them end in the four-argument doPost or the three-argument
 * doGet.
 */
package com.talvetra.game.video.sdk.http.manager;

import com.talletra.exception.MDKException;
import com.talletra.http.FormFile;
import com.talletra.sdk.utils.IOUtils;
import com.talvetra.game.video.sdk.log.MDKError;
import com.talvetra.game.video.sdk.log.MoMoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.security.cert.CertificateException;

import org.json.JSONArray;

public abstract class BaseAPI {

	/**
	 * Subclasses append endpoint paths to this prefix, e.g. "/2/videoInfo/upload" in the
	 * statistics uploader.
	 */
	protected String GAMEAPIURL = ApiConfig.BASE_URL + "/game";
	
	/**
	 * Logs the error code and rethrows the same exception unchanged.
	 */
	protected String doPost(String urlString, Map<String, String> formData) throws MDKException {
		try {
			return doPost(urlString, formData, null,null);
		}catch (MDKException e) {
			MoMoLog.i("捕获异常===="+e.getErrorCode());
			throw e;
		}
	}

	protected String doPost(String urlString, Map<String, String> formData, FormFile[] files, Map<String, String>headers) throws MDKException {

		byte[] resultBytes = null;
		
		try {
			MoMoLog.i("urlString: " + urlString+" "+formData);
			// The strategy is read on every call, so a flag change applies to the next request
			// without creating a new instance.
			if (StrategyManager.getInstance().isNewStrategy()) {
				resultBytes = NewHttpClient.request(urlString, formData, files, headers);
				MoMoLog.i("使用新策略======");
			} else {
                MoMoLog.i("使用旧策略======");
				resultBytes = LegacyHttpClient.request(urlString, formData, files, headers);
			}
		} catch (InterruptedIOException e) {
			throw new MDKException(MDKError.CLIENT_TIMEOUT,MDKError.EMSG_REQUEST_TIMEOUT,e);
		}  catch (SSLException e) {
			MoMoLog.i("SSLException e is instance of " + e.getClass()
					+ ", message = " + e.getMessage());
			throw new MDKException(MDKError.CLIENT_SSL,MDKError.EMSG_SSL,e);
		}catch (MDKException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new MDKException(e);
		}

		// Bytes are decoded with the platform default charset.
		String result = new String(resultBytes);
		MoMoLog.i("[urlString] Result : " + result);
		return result;
	}

	protected String doPostWithToken(String urlString, Map<String, String> formData) throws MDKException {
		try {
			return doPostWithToken(urlString, formData, null);
		} catch (MDKException e){
			MoMoLog.i("捕获异常===="+e.getErrorCode());
			throw e;
		}

	}

	protected String doPostWithToken(String urlString, Map<String, String> formData, FormFile[] files ) throws MDKException {
		return doPost(urlString, formData, files);
	}

	protected String doPost(String urlString, Map<String, String> formData, FormFile[] files) throws MDKException {
		return doPost(urlString, formData, files, null);
	}

	protected String doGet(String urlString, Map<String, String> params) throws MDKException {
		return doGet(urlString, params, null);
	}

	protected String doGet(String urlString, Map<String, String> params, Map<String, String> headers) throws MDKException {
		byte[] resultBytes = null;

		try{
			if (StrategyManager.getInstance().isNewStrategy()) {
				resultBytes = NewHttpClient.request(urlString, params, headers);
			} else {
				resultBytes = LegacyHttpClient.request(urlString, params, headers);
			}
		} catch (InterruptedIOException e) {
			throw new MDKException(MDKError.CLIENT_TIMEOUT,MDKError.EMSG_REQUEST_TIMEOUT);
		} catch (SSLHandshakeException e) {
			throw new MDKException(MDKError.CLIENT_SSL,MDKError.EMSG_SSL);
		} catch (CertificateException e) {
			throw new MDKException(MDKError.CLIENT_SSL,MDKError.EMSG_SSL);
		} catch (SSLException e) {
			throw new MDKException(MDKError.CLIENT_SSL,MDKError.EMSG_SSL_SECURITY);
		} catch (Exception e) {
			throw new MDKException(e);
		}

		String result = new String(resultBytes);
		MoMoLog.i("[urlString] Result : " + result);
		return result;
	}
	
	/**
	 * Streams the response body from the URL into the file, overwriting it. A timeout becomes
	 * CLIENT_TIMEOUT, and any other Throwable, including Errors, is wrapped in MDKException.
	 */
	protected static void downloadFile(String url,File file) throws MDKException {
		
		HttpURLConnection postConnection = null;
		OutputStream os = null;
		try {
			postConnection = NewHttpClient.openConnection(url, null,null);
			// Read timeout of 60000 ms, i.e. 60 seconds waiting for data before a
			// SocketTimeoutException.
			postConnection.setReadTimeout(60000);
			InputStream is = postConnection.getInputStream();
			try {
				os = new FileOutputStream(file);
			    byte[] buffer = new byte[4096];
			    int len = 0;
			    // read returns -1 at end of stream. Only the len bytes actually read are written,
			    // so a short final chunk, e.g. 1000 of 4096, writes no leftover buffer data.
			    while ((len = is.read(buffer)) != -1) {
			            os.write(buffer, 0, len);
			    }
			    os.close();
			    is.close();
			}catch (Exception e) {
				throw e;
			}


		} catch (InterruptedIOException e) {
			throw new MDKException(MDKError.CLIENT_TIMEOUT,MDKError.EMSG_REQUEST_TIMEOUT,e);
		} catch(Throwable e){
			throw new MDKException(e);
		} finally {
			IOUtils.closeQuietly(os);
			if (postConnection != null) {
				postConnection.disconnect();
			}
		}
	}

	/**
	 * Converts each element with optString; a null array yields an empty array rather than null.
	 */
	protected static String[] toJavaArray(JSONArray jsonArray) {

		if (jsonArray != null) {

			String[] result = new String[jsonArray.length()];

			for (int i = 0; i < jsonArray.length(); i++) {
				result[i] = jsonArray.optString(i);
			}

			return result;

		} else {

			return new String[0];
		}
	}
}
