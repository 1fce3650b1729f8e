/*
 * Checks for updates and installs them. getNewVersion posts to the version endpoint, and its
 * callback saves the server's version in settings and sets downUrl. When that version is newer
 * than the installed one, it shows dl, whose OK button runs the caller's listener. downLoadApk
 * streams the package into app storage on a background thread, moves an optional progress dialog,
 * then hands the file to the installer. downUrl and dl stay null until a reply sets them.
 */
package com.gartezo.android.version;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gartezo.android.activity.R;
import com.gartezo.android.base.Constants;
import com.gartezo.android.entity.HttpResult;
import com.gartezo.android.util.ContextUtil;
import com.gartezo.android.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;

/**
 * 版本更新: 向服务器查询最新版本, 比已安装的新时提示下载, 下载后打开安装
 */
public class VersionUpdate {
	private Context context;
	// 发现新版本的提示框
	public AlertDialog dl;
	// 新版本的下载地址
	public String downUrl;

	public VersionUpdate(Context context) {
		this.context = context;
	}

	/**
	 * 查询最新版本, 存入配置 version; 有新版本时弹框, 确定按钮执行 listener(由它关闭对话框)
	 */
	public void getNewVersion(final View.OnClickListener listener) {
		HttpUtil.post(Constants.GET_VERSION, new RequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				HttpResult result = HttpUtil.buildResult(responseBody);
				String version = result.getValueFromData("version");
				// Saved before the comparison, so the setting reflects the server even when no
				// dialog appears.
				ContextUtil.setValue(context, "version", version);
				// 相对地址按服务器地址补全
				String url = result.getValueFromData("url");
				// A full http or https address is used as given; anything else counts as a path
				// and HttpUtil.getAbsoluteUrl joins it to the server address.
				downUrl = url.startsWith("http://") || url.startsWith("https://") ? url : HttpUtil.getAbsoluteUrl(url);
				if (isNewer(version, ContextUtil.getVersionName(context))) {
					dl = new AlertDialog.Builder(context).setTitle("发现新版本")
							.setMessage("最新版本为 " + version + ", 是否下载更新?")
							.setPositiveButton(R.string.ok, null)
							.setNegativeButton(R.string.cancel, null).create();
					// AlertDialog builds its buttons only once it is shown, so show() has to come
					// before getButton.
					dl.show();
					dl.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(listener);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed check is only logged: no dialog appears, and the stored version and
				// downUrl keep their earlier values.
				Log.e("VersionUpdate", "get version failed: " + statusCode);
			}
		});
	}

	/** 按点分的各段数字比较, server 比 local 新时为 true */
	private boolean isNewer(String server, String local) {
		// The escaped dot splits on a literal dot and the parts are compared as numbers. 1.10
		// against 1.9 gives 10 > 9 and true. 1.2 against 1.2.0 pads the missing part with 0 and
		// gives false. Equal versions give false.
		String[] serverParts = server.split("\\.");
		String[] localParts = local.split("\\.");
		for (int i = 0; i < Math.max(serverParts.length, localParts.length); i++) {
			int serverPart = part(serverParts, i);
			int localPart = part(localParts, i);
			if (serverPart != localPart) {
				return serverPart > localPart;
			}
		}
		return false;
	}

	/** 第 i 段的数字, 缺少或非数字按 0 */
	private int part(String[] parts, int i) {
		// A part holding anything but digits, such as 2-beta, counts as 0.
		return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
	}

	/**
	 * 后台下载安装包到应用的外部文件目录(没有时用缓存目录), 完成后打开安装
	 * @param pd 显示下载进度, 可为 null
	 */
	public void downLoadApk(final String url, final ProgressDialog pd) {
		// Network and file work run on a new thread, not the caller's.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = download(url, pd);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// NEW_TASK is needed because this context need not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (IOException e) {
					Log.e("VersionUpdate", "download failed: " + url, e);
				} finally {
					// Runs after success and failure alike, so the progress dialog does not stay
					// open.
					if (pd != null) {
						pd.dismiss();
					}
				}
			}
		}.start();
	}

	private File download(String url, ProgressDialog pd) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(HttpUtil.TIMEOUT_LIMIT);
		// Any status other than 200 becomes an IOException, which downLoadApk logs.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		if (pd != null) {
			// The maximum is the Content-Length, which is -1 when the server sends none.
			pd.setMax(conn.getContentLength());
		}
		// getExternalFilesDir returns null when external storage is unavailable, hence the
		// fallback to the cache directory.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// With a fixed name, each download overwrites the one before it.
		File file = new File(dir, "update.apk");
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			int total = 0;
			// read returns -1 at end of stream; the running byte total drives the progress bar.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
				if (pd != null) {
					pd.setProgress(total);
				}
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		return file;
	}
}
