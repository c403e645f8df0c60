/*
 * Streams a remote file over an HTTP GET into a local file in 4 KB chunks, and reports percent
 * progress either to a DownTask or to a ProgressBar. downloadFile is the public entry and hands
 * off to downloadFileClose, which the download service's task calls on its background thread.
 * downloadFileWithProgress also dismisses a dialog and opens the installer for the saved file once
 * the stream ends. Both paths turn a read timeout into an MDKException with the timeout code, wrap
 * any other failure in MDKException, and always disconnect the connection.
 */
package com.talletra.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;

import com.talletra.exception.MDKException;
import com.talletra.sdk.utils.IOUtils;
import com.talletra.sdk.utils.Log4Android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 
 * 下载远程文件到本地
 * 
 */
public class DownLoadHttpManager {
	/**
	 * Last percentage computed by downloadFileWithProgress. It is a field so the posted Runnable
	 * can read it, and it keeps its value between calls on the same instance.
	 */
	private int curr = 0;
	/** log输出 */
	private Log4Android log = new Log4Android("DownLoadHttpManager");

	/**
	 * 通过GET请求下载文件，并通过task更新进度
	 * 
	 * @param url
	 *            远程请求地址
	 * @param file
	 *            本地存储文件
	 * @throws MDKException 
	 * */
	public void downloadFile(String url, File file,DownTask<Object, Object, File> task) throws MDKException {
		downloadFileClose(url, file,task);
	}

	/**
	 * 通过GET请求下载文件，并通过task更新进度
	 * 
	 * @param file
	 *            本地存储文件
	 * @param url
	 *            远程请求地址
	 * @throws MDKException 
	 */
	private void downloadFileClose(String url, File file,DownTask<Object, Object, File> task) throws MDKException {
		HttpURLConnection postConnection = null;
		log.i("url = " + url);
		try {
			postConnection = HttpRequester.requestGet(url, null, null);
			log.i("--------------111");
			// A read that stalls for 60000 ms raises an InterruptedIOException subclass, and the
			// outer catch maps it to CLIENT_TIMEOUT.
			postConnection.setReadTimeout(60000);
			log.i("--------------22");
			long currCount = 0;// 总共读取的内容长度
			// 将资源中的数据流取出来
			InputStream is = postConnection.getInputStream();
			// 文件大小
			int contentLength = postConnection.getContentLength();
			// 将资源中的数据流写入指定文件
			OutputStream os = null;
			try {
				// getContentLength gives -1 when the server sends no length, so the fileLen check
				// below turns off progress reporting for unknown sizes.
				long fileLen = contentLength;
				os = new FileOutputStream(file);
				log.i("--------------");
				byte buffer[] = new byte[1024 * 4];
				int len = 0;
				log.i("============" + len);
				while ((len = is.read(buffer)) != -1) {
					log.i("1 = ");
					os.write(buffer, 0, len);// 写文件
					currCount += len;
					// Checked after each chunk is written, so a cancelled task stops within one 4
					// KB read; the finally blocks still close os and disconnect.
					if(task.isCancelled()){
						return;
					}
					log.i("2 = ");
					// 文件长度未知或过小时不计算进度
					if (fileLen >= 100) {
						// Percent is bytes read over one hundredth of the length. With fileLen
						// 2,000,000 each percent is 20,000 bytes, so 100,000 bytes read gives 5.
						int currentPro = (int) (currCount / (fileLen / 100));
						log.i("currentPro = " + currentPro);
						// Only multiples of 5 are published. One percent spans several 4 KB
						// chunks, so a value such as 5 can be sent more than once.
						if (currentPro % 5 == 0) {
							task.updateProgress(currentPro);
						}
					}
				}
				os.close();
				is.close();
			}catch (Exception e) {
				e.printStackTrace();
				// Rethrown so the outer handlers can sort timeouts from other failures; the
				// finally still closes os.
				throw e;
			} finally {
				IOUtils.closeQuietly(os);
			}
		}catch(InterruptedIOException e){
			e.printStackTrace();
			throw new MDKException(MDKError.CLIENT_TIMEOUT,MDKError.EMSG_REQUEST_TIMEOUT,e);
		}catch(Throwable e){
			e.printStackTrace();
			throw new MDKException(e);
		}finally {
			// 关闭请求
			if (postConnection != null) {
				postConnection.disconnect();
			}
		}
	}

	/**
	 * 下载文件并用进度条显示进度，下载完成后关闭进度框并打开安装界面
	 * 
	 * @param file
	 *            本地存储文件
	 * @param url
	 *            远程请求地址
	 * @param progressBar
	 *            进度工具条
	 * @param dialog
	 *            进度框
	 * @throws MDKException 
	 */
	void downloadFileWithProgress(String url, File file,
			final ProgressBar progressBar, final Dialog dialog,
			final Activity activity) throws MDKException {
		HttpURLConnection postConnection = null;
		log.i("url = " + url);
		try {
			postConnection = HttpRequester.requestGet(url, null, null);
			postConnection.setReadTimeout(60000);
			long currCount = 0;// 总共读取的内容长度
			// 将资源中的数据流取出来
			InputStream is = postConnection.getInputStream();
			// 文件大小
			int contentLength = postConnection.getContentLength();
			// 将资源中的数据流写入指定文件
			OutputStream os = null;
			try {
				long fileLen = contentLength;
				os = new FileOutputStream(file);
				byte buffer[] = new byte[1024 * 4];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);// 写文件
					currCount += len;
					// 文件长度未知或过小时不计算进度
					if (fileLen >= 100) {
						// Same percent formula as the task path. When the length is unknown or
						// under 100, curr keeps its previous value, which starts at 0.
						curr = (int) (currCount / (fileLen / 100));
					}
					log.i("curr = " + curr);
					// setProgress must run on the view's UI thread, so each chunk posts a
					// Runnable. The Runnable reads curr when it runs, not when it is posted.
					progressBar.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(curr);
						}
					});
				}
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// APK MIME type, so the VIEW intent on the saved file is handled by the package
				// installer.
				final String type = "application/vnd.android.package-archive";
				intent.setDataAndType(Uri.fromFile(file), type);
				activity.startActivity(intent);
				os.close();
				is.close();
			} catch (Exception e) {
				throw e;
			} finally {
				IOUtils.closeQuietly(os);
			}
		}catch(InterruptedIOException e){
			throw new MDKException(MDKError.CLIENT_TIMEOUT,MDKError.EMSG_REQUEST_TIMEOUT,e);
		}catch(Throwable e){
			throw new MDKException(e);
		}finally {
			// 关闭请求
			if (postConnection != null) {
				postConnection.disconnect();
			}
		}
	}
}
