/*
 * Downloads one file over HTTP into a ".tmp" file in the entity's target folder, resuming from the
 * bytes already cached by sending a Range header, and renames it to name.extension once complete.
 * download() starts a background thread that runs startDownload, which streams the body into a
 * RandomAccessFile, updates mEntity's sizes and state, and reports progress through mCallback or,
 * for the AD_BROADCAST type, through a broadcast intent. Most endings pass through dealCallback,
 * which notifies the caller, shows a notification and writes mEntity to the database, and most
 * also post the entity to mHandler. Failures are logged to statistics and to a daily crash log,
 * and theme downloads are retried on fallback URLs.
 */
package com.jalmelio.downloader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.downloader.control.NotificationManager;
import com.jalmelio.downloader.db.FileEntityDao;
import com.jalmelio.downloader.entity.DownTask;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.Method;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.downloader.util.BroadcastUtil;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.MimeUtils;
import com.jalmelio.downloader.util.NetUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载任务
 */
public class FileDownloader {

	private static final String TAG = "ZGP";
	private Context mContext;
	/** 文件下载实体*/
	public FileEntity mEntity;
	/** 下载回调*/
	public Callback mCallback;

	// 数据库操作实例
	private FileEntityDao mEntityDao;

	private NotificationManager mNotifyManager;

	/**
	 * Default failure text; specific branches overwrite it before dealCallback reads it for
	 * STATE_FAIL and default-state reports.
	 */
	private String mErrorMsg = "下载失败，出现未知错误";

	private Handler mHandler = null;

	/**
	 * Day-level pattern, so writeFile names one log per day and every crash of that day is
	 * appended to the same file.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 构造方法
	 */
	public FileDownloader(Handler handler, DownTask task, Context context) {
		// 创建实体
		mEntity = task.getEntity();
		// The entity comes from the task and is mutated by the download thread, so the task sees
		// state and size changes.
		mCallback = task.getCallback();
		this.mHandler = handler;
		this.mContext = context;
		// Fields start null in a new instance, so both checks pass and each downloader builds its
		// own DAO and notification manager.
		if (mEntityDao == null) {
			mEntityDao = new FileEntityDao(context);
		}
		if (mNotifyManager == null) {
			mNotifyManager = new NotificationManager(context);
		}
	}

	/**
	 * 开启线程准备下载
	 */
	public void download() {
		// Each call starts a new thread; anything startDownload throws, such as a RemoteException
		// from a callback inside its catch block, ends here as a printed stack trace.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (this) {
						startDownload();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 开启下载
	 */
	private void startDownload() throws RemoteException {
		// The retry calls in the catch block re-enter this lock on the same thread, which Java
		// monitors allow.
		synchronized (this) {
			LogUtils.e("开启线程准备下载：");
			if (mCallback != null) {
				mCallback.onStart();
			}
			// The 10-second timeouts apply per operation; a stalled read throws and is handled by
			// the catch block below.
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.retryOnConnectionFailure(true);
			builder.connectTimeout(10L, TimeUnit.SECONDS);
			builder.readTimeout(10L, TimeUnit.SECONDS);
			builder.writeTimeout(10L, TimeUnit.SECONDS);
			builder.retryOnConnectionFailure(true);
			OkHttpClient httpClient = builder.build();
			InputStream is = null;
			RandomAccessFile raf = null;
			try {
				// 初始化文件句柄
				LogUtils.e("文件路径:" + mEntity.targetFolder + mEntity.name + ".tmp");
				// 获得文件的句柄
				File mFile = getFilePath(mEntity.targetFolder, mEntity.name + ".tmp");
				// initFile creates the tmp file and returns 0 if it is missing, otherwise returns
				// its length, which becomes the resume offset.
				long tmpLocalSize = initFile(mFile);
				LogUtils.e("本地缓存文件大小:" + tmpLocalSize);
				// The request asks for "bytes=<offset>-" with identity encoding, so the body is
				// uncompressed and its length counts the file bytes written.
				Request request = getRequest(tmpLocalSize, Method.GET);

				byte[] buf = new byte[4096];

				// 远程打开连接
				Response response = httpClient.newCall(request).execute();

				ResponseBody body = response.body();
				LogUtils.e("body" + body);
				int responseStatuCode = response.code();
				LogUtils.e("状态码：" + responseStatuCode);
				// A non-2xx status throws, so retry and failure handling happen in the catch
				// block.
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("HTTP " + responseStatuCode);
				}
				// A server that ignores the range header sends the whole file, so the download
				// starts over from the beginning.
				if (tmpLocalSize > 0 && responseStatuCode != 206) {
					// With 300 cached bytes and a plain 200 reply, the offset becomes 0 and
					// setLength below truncates the stale bytes.
					tmpLocalSize = 0;
				}
				LogUtils.e("文件类型：" + body.contentType());

				long responseSize = 0;
				responseSize = body.contentLength();
				is = body.byteStream();

				// For AD_BROADCAST the MIME type picks the extension later used by renameFile; an
				// empty guess keeps the existing one.
				if (mEntity.downType == DownType.AD_BROADCAST && body.contentType() != null) {
					String ext = MimeUtils.guessExtensionFromMimeType(body.contentType().toString());
					if (!TextUtils.isEmpty(ext)) {
						mEntity.extension = ext;
						LogUtils.i("exet->" + mEntity.extension);
					}
				}

				// The body holds only the bytes after the cached part, so the total is local
				// length plus body length. For example, 300 cached bytes plus a 700-byte body
				// gives 1000.
				// An unknown body length keeps the total at -1 until the stream ends.
				mEntity.totalSize = responseSize < 0 ? -1 : tmpLocalSize + responseSize;
				LogUtils.e("文件总大小------>" + mEntity.totalSize);
				// An empty local file with an empty body is reported as a failure.
				if (0 == mEntity.totalSize) {
					mEntity.fileState = FileState.STATE_FAIL;
					mErrorMsg = "文件大小为0，下载失败";
					dealCallback();
					notifyService();
					return;
				}
				// setLength cuts off anything past the offset, so a restart from 0 drops the old
				// cached content before writing.
				raf = new RandomAccessFile(mFile, "rw");
				LogUtils.e("raf------>" + raf);
				raf.setLength(tmpLocalSize);
				// 移动到本地已缓存的位置
				raf.seek(tmpLocalSize);
				// count holds the last whole percent that triggered a report; integer division
				// makes it start at 0 unless the cached part already equals the total.
				long count = tmpLocalSize / mEntity.totalSize;
				LogUtils.e("count------>" + count);
				long lastNotifyTime = System.currentTimeMillis();
				LogUtils.e("进来没------>" + mEntity.fileState);
				int len = -1;
				// The loop stops at end of stream, on a zero-length read, or once
				// mEntity.fileState is no longer STATE_DOWNLOADING, as the entity is public and
				// shared with the task.
				while ((-1 != (len = is.read(buf)))
						&& FileState.STATE_DOWNLOADING.equals(mEntity.fileState) && (0 != len)) {
					if (mFile.exists()) {
						// 读写文件
						raf.write(buf, 0, len);
						// 更新进度
						mEntity.downloadSize = raf.length();
						LogUtils.e("downProgress:" + mEntity.downloadSize + "/" + mEntity.totalSize);

						long nowTime = System.currentTimeMillis();
						// 做个间隔通知
						if ((100 * mEntity.downloadSize / mEntity.totalSize) > count
								&& (nowTime - lastNotifyTime >= 500)) {
							if (mEntity.downType != DownType.AD_BROADCAST) {
								if (mCallback != null) {
									mCallback.onProgress(raf.length(), mEntity.totalSize);
								}
							} else {
								// AD_BROADCAST progress goes out as a broadcast limited to this
								// app's package, carrying the entity.
								mEntity.fileState = FileState.STATE_DOWNLOADING;
								Intent intent = new Intent();
								// This percent is measured against totalSize.
								intent.putExtra("filedownloadprogress",
										100 * raf.length() / mEntity.totalSize);
								intent.setAction("com.jalmelio.http.download.task.state");
								intent.putExtra("itemdata", mEntity);
								intent.setPackage(mContext.getPackageName());
								mContext.sendBroadcast(intent);
							}
							// 只显示进度类型的通知
							if (NotificationType.PROGRESS.equals(mEntity.notificationType)) {
								count = (100 * mEntity.downloadSize / mEntity.totalSize);
								mNotifyManager.showNotification(mEntity);
								lastNotifyTime = nowTime;
							}
						}

					} else {
						mEntity.fileState = FileState.STATE_FAIL;
						mErrorMsg = "缓存文件不存在，下载失败";
						break;
					}
				}
				LogUtils.e("下载被中止：");
				// With an unknown length, a clean end of stream while still downloading sets the
				// total to the written length, so the completion check below passes.
				if (responseSize < 0 && -1 == len
						&& FileState.STATE_DOWNLOADING.equals(mEntity.fileState)) {
					mEntity.downloadSize = raf.length();
					mEntity.totalSize = mEntity.downloadSize;
				}

				// PHOTO downloads are renamed and marked successful whenever the loop ends still
				// downloading, without comparing sizes.
				if (mEntity.downType == DownType.PHOTO
						&& FileState.STATE_DOWNLOADING.equals(mEntity.fileState)) {
					renameFile(mFile, mEntity);
					mEntity.fileState = FileState.STATE_SUCCESS;
				}
				// 下载完成后的回调处理
				if (mEntity.totalSize == mEntity.downloadSize) {
					LogUtils.e("文件下载成功，mEntity.downloadSize->：" + mEntity.downloadSize);
					LogUtils.e("file->" + mFile);
					File file = renameFile(mFile, mEntity);
					LogUtils.e("file1->" + file);
					mEntity.fileState = FileState.STATE_SUCCESS;
				}

				// 清理通知栏
				if (mEntity.downType == DownType.PHOTO) {
					notifyServiceClear();
				}
				dealCallback();
				notifyService();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("异常:" + e.toString());
				mErrorMsg = e.toString();
				// The catch path waits 800 ms, then records the error to statistics and the crash
				// log before choosing the final state.
				SystemClock.sleep(800);
				statisticInfo("DownloadSDK_Down_Normal_Fail_ZGP", e.toString());
				saveCrashInfoFile(e);
				// A storage-full failure is reported once here; the network checks below are skipped.
				if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("ENOSPC")) {
					mEntity.fileState = FileState.STATE_FAIL;
					LogUtils.e("存储空间不够异常");
					notifyServiceClear();
					dealCallback();
					notifyService();
					return;
				}
				// Without a network the download is paused rather than failed, and the tmp file is
				// kept for a later resume; no handler message is posted here.
				if (!NetUtils.isConnected(mContext)) {
					LogUtils.e("无网络异常");
					mEntity.fileState = FileState.STATE_PAUSE;
					dealCallback();
				} else if (!TextUtils.isEmpty(e.toString())
						&& e.toString().contains("DeadObjectException")) {
					LogUtils.e("出现DeadObjectException异常");
					mEntity.fileState = FileState.STATE_CANCEL;
					notifyServiceClear();
					notifyService();
				} else {
					// 主题下载失败时依次换用备用地址重试
					if (DownType.THEME.equals(mEntity.downType)) {
						// A URL without either suffix switches to retryUrl; if that URL ends with
						// "&incr=2", its failure switches to retryUrl with "&incr=3"; a failure on
						// that gives up. Each retry re-runs startDownload and returns, so this
						// call reports nothing itself.
						if (!mEntity.url.endsWith("&incr=2") && !mEntity.url.endsWith("&incr=3")) {
							Log.e(TAG, "mEntity.url1:" + mEntity.url);
							mEntity.url = mEntity.retryUrl;
							startDownload();
							return;
						}
						if (mEntity.url.endsWith("&incr=2")) {
							Log.e(TAG, "mEntity.url2:" + mEntity.url);
							mEntity.url = mEntity.retryUrl.replaceAll("&incr=2", "&incr=3");
							startDownload();
							return;
						}
						// The message set here is reported by dealCallback below.
						if (mEntity.url.endsWith("&incr=3")) {
							Log.e(TAG, "mEntity.url3:" + mEntity.url);
							statisticInfo("DownloadSDK_Down_Final_Fail_ZGP", e.toString());
							mEntity.fileState = FileState.STATE_FAIL;
							mErrorMsg = "网络不稳定，请稍后再来下载~";
						}
					}
					// Every other error, and theme downloads that ran out of fallbacks, end as
					// STATE_FAIL.
					LogUtils.e("下载有异常么：" + e.toString());
					mEntity.fileState = FileState.STATE_FAIL;
					if (mEntity.downType == DownType.PHOTO) {
						notifyServiceClear();
					}
					dealCallback();
					notifyService();
				}
			} finally {
				// Runs on every exit above, including early returns and after a nested retry has
				// already closed its own streams.
				if (raf != null) {
					try {
						raf.close();
					} catch (Exception e) {
						LogUtils.e(e.toString());
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						LogUtils.e(e.toString());
					}
				}
			}
		}
	}

	/**
	 * Sends a key for the download type plus the generic fail_info and fail_url; types without a
	 * case get only the generic two.
	 */
	private void statisticInfo(String event, String failinfo) {
		if (mEntity != null) {
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			switch (mEntity.downType) {
			case AD:
				params.put("fail_info_ad", failinfo);
				break;
			case THEME:
				params.put("fail_info_theme", failinfo);
				break;
			case PLUGIN:
				params.put("fail_info_plugin", failinfo);
				break;
			case OTHER:
				params.put("fail_info_other", failinfo);
				break;
			case AD_BROADCAST:
				params.put("fail_info_ad_broadcast", failinfo);
				break;
			default:
				break;
			}
			params.put("fail_info", failinfo);
			params.put("fail_url", mEntity.url);
			MxStatisticsAgent.onEvent(event, params);

		}
	}

	/**
	 * 保存错误日志
	 */
	private String saveCrashInfoFile(Exception e) {
		// Builds a timestamp header followed by the exception's stack trace and returns the log
		// file name from writeFile, or null if building failed.
		String cjson = null;
		String timeString = null;
		StringBuffer sb = new StringBuffer();
		try {
			Date date = new Date();
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			timeString = formatter.format(date);
			sb.append("\r\n" + timeString + "\n");
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Throwable cause = e.getCause();
			// 循环着把所有的异常信息写入writer中
			while (cause != null) {
				cause.printStackTrace(pw);
				cause = cause.getCause();
			}
			pw.flush();
			pw.close();
			// 保存文件
			sb.append(sw.toString());
			cjson = writeFile(sb.toString());
		} catch (Exception e1) {
			Log.e(TAG, "an error occured while writing file...", e1);
			sb.append("an error occured while writing file...\r\n");
			// On failure, whatever header was gathered is still written with a note appended.
			writeFile(sb.toString());
			cjson = null;
		}
		return cjson;
	}

	/**
	 * 写入错误日志
	 */
	private String writeFile(String sb) {
		// Appends to the day's file and creates the folder if needed; IOExceptions are only
		// printed, and the computed name is returned even if the write failed.
		FileOutputStream fos = null;
		String fileName = null;
		try {
			Date date = new Date();
			fileName = "crash-" + formatter.format(date) + ".log";
			File dir = new File(Constants.JALMELIO_FOLDER_ERROR_LOG);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			fos = new FileOutputStream(Constants.JALMELIO_FOLDER_ERROR_LOG + fileName, true);
			// getBytes uses the platform default charset.
			fos.write(sb.getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileName;
	}

	/**
	 * 获取文件句柄
	 */
	private File getFilePath(String targetFolder, String name) {
		File file = null;
		// makeRootDirectory uses mkdir, so only the last folder level is created and its parent
		// must already exist.
		makeRootDirectory(targetFolder);
		try {
			// Folder and name are joined directly, so targetFolder must end with a path separator.
			file = new File(targetFolder + name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 创建目录
	 */
	private void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化文件
	 * 
	 * @return 文件已下载的总大小
	 */
	private long initFile(File file) throws IOException {
		long totalSize = 0L;
		// A null file yields 0, i.e. a download from the start.
		if (file != null) {
			if (!file.exists()) {
				file.createNewFile();
			} else {
				totalSize = file.length();
			}
		}
		return totalSize;
	}

	/**
	 * 构造Request对象
	 * 
	 * @param finishedSize
	 *            该参数用于Range属性的设置
	 * @param method
	 *            请求方式
	 * @return 请求对象
	 */
	private Request getRequest(long finishedSize, Method method) {
		Request request = null;
		// GET and POST send the same Range and identity headers; a null URL or another method
		// yields a null request.
		if (mEntity.url != null) {
			switch (method) {
			case GET:
				request = new Request.Builder().url(mEntity.url)
						.addHeader("RANGE", "bytes=" + finishedSize + "-")
						.addHeader("Accept-Encoding", "identity").build();
				break;
			case POST:
				request = new Request.Builder().url(mEntity.url)
						.addHeader("RANGE", "bytes=" + finishedSize + "-")
						.addHeader("Accept-Encoding", "identity").post((RequestBody) null).build();
				break;
			default:
				break;
			}
		}
		return request;
	}

	/**
	 * 下载的状态回调处理
	 */
	private void dealCallback() throws RemoteException {
		LogUtils.e("dealCallback():" + mEntity.fileState);
		// AD_BROADCAST never uses mCallback; the other types use it only when it is set. Each
		// named state also shows a notification with fixed text, while the default branch shows
		// none.
		switch (mEntity.fileState) {
		case STATE_PAUSE:
			if (mEntity.downType == DownType.AD_BROADCAST) {
				BroadcastUtil.sendFileBroadcast(this.mContext, null, mEntity);
			} else if (mCallback != null) {
				mCallback.onPause();
			}
			mNotifyManager.showNotify(mEntity, "下载暂停");
			break;
		case STATE_CANCEL:
			if (mEntity.downType == DownType.AD_BROADCAST) {
				BroadcastUtil.sendFileBroadcast(this.mContext, null, mEntity);
			} else if (mCallback != null) {
				mCallback.onStop();
			}
			mNotifyManager.showNotify(mEntity, "取消下载");
			break;
		case STATE_FAIL:
			LogUtils.e("STATE_FAIL:");
			if (mEntity.downType == DownType.AD_BROADCAST) {
				BroadcastUtil.sendFileBroadcast(this.mContext, mErrorMsg, mEntity);
			} else if (mCallback != null) {
				mCallback.onFail(mErrorMsg);
			}
			mNotifyManager.showNotify(mEntity, "下载失败");
			break;
		case STATE_SUCCESS:
			if (mEntity.downType == DownType.AD_BROADCAST) {
				BroadcastUtil.sendFileBroadcast(this.mContext, null, mEntity);
			} else if (mCallback != null) {
				mCallback.onSuccess();
			}
			mNotifyManager.showNotify(mEntity, "下载完成");
			break;
		default:
			LogUtils.e("default:");
			if (mEntity.downType == DownType.AD_BROADCAST) {
				BroadcastUtil.sendFileBroadcast(this.mContext, mErrorMsg, mEntity);
			} else if (mCallback != null) {
				mCallback.onFail(mErrorMsg);
			}
			break;
		}
		// 数据库同步更新
		mEntityDao.updateRecord(mEntity);
	}

	/**
	 * 文件重命名
	 */
	private File renameFile(File file, FileEntity entity) {
		LogUtils.e("renameFile:" + file.getPath());
		// Built with File(parent, child), so unlike getFilePath no trailing separator is needed
		// here.
		File newFile = new File(entity.targetFolder, entity.name + "." + entity.extension);
		file.renameTo(newFile);
		return newFile;
	}

	private void notifyService() {
		LogUtils.e("notifyService()");
		// Posts the entity with what code 5001; nothing is sent when no handler was given.
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = 5001;
			msg.obj = mEntity;
			mHandler.sendMessage(msg);
		}
	}

	private void notifyServiceClear() {
		LogUtils.e("notifyService()");
		// Same as notifyService except for the what code.
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = 50010;
			msg.obj = mEntity;
			mHandler.sendMessage(msg);
		}
	}
}
