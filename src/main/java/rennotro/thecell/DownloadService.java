/*
 * Downloads one sound file for the track number given in the "song" extra and reports progress by
 * broadcast. Each start request launches a DownloadThread, which maps the number to a server URL
 * and a path in the sdcard folder, then streams the response to disk. Progress values go to
 * mHandler as "currOffSet" in a Bundle. The handler rebroadcasts each value with the
 * "download_receiver" action and stops the service on 100 or -1, so a final message from any
 * thread ends the service.
 */
package rennotro.thecell;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadService extends Service {

	/**
	 * Both timeouts are in milliseconds: 20 seconds to connect, and 20 seconds without data on a
	 * read before an IOException is thrown.
	 */
	public static final int TIMEOUT_CONNECTION = 20000;
	public static final int TIMEOUT_SOCKET = 20000;
	/**
	 * Every download URL starts with this; each case in run appends a file name to it.
	 */
	public static String BASE_URL="http://mobile.app.example/thecell";

	
	/**
	 * This Handler is built with no Looper argument, so it is bound to the thread that creates the
	 * service. handleMessage therefore runs there, not on the download thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Receivers get the same Bundle that the download thread built, with its "currOffSet"
			// key.
			Intent intent = new Intent("download_receiver");
			intent.putExtras(bundle);
			sendBroadcast(intent);
			// 100 and -1 end a download, and the service then stops.
			int currOffSet = bundle.getInt("currOffSet");
			if (currOffSet == 100 || currOffSet == -1) {
				stopSelf();
			}
		}
	};	

	@Override
	public void onStart(Intent intent, int startid) {
		// A null intent can arrive when the system restarts the service, and nothing is downloaded
		// then.
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();

		// A new thread for each start request keeps network work off the thread that calls
		// onStart.
		DownloadThread downloadThread = new DownloadThread(bundle);
		downloadThread.start();
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public class DownloadThread extends Thread {

		/**
		 * These are the extras from the start intent; run reads the "song" int from them.
		 */
		Bundle data;
		/**
		 * Holds the last computed percent, from 0 to 100, truncated by the int cast.
		 */
		int currOffSet;
		
		public DownloadThread(Bundle data) {
			this.data 		  = data;
		}

		public void run() {
			int song = data.getInt("song");
			String downloadLink = null;
			String localPath = "/sdcard/RennoTro/The Cell/";
			
			
			// Some remote names differ in case from their local names, such as "/Smart.mp3" being
			// saved as "smart.mp3".
			switch (song) {
			case SoundPlayerService.SLEEP_SOUND:
				downloadLink = BASE_URL + "/sleep.mp3";
				localPath += "Sleep deeper/sleep.mp3";
				break;

			case SoundPlayerService.BRAIN_SOUND:
				downloadLink = BASE_URL + "/Smart.mp3";
				localPath += "Smart up/smart.mp3";
				break;

			case SoundPlayerService.MAN_SOUND:
				downloadLink = BASE_URL + "/man.mp3";
				localPath += "Man up/man.mp3";
				break;

			case SoundPlayerService.WOMAN_SOUND:
				downloadLink = BASE_URL + "/Sex.mp3";
				localPath += "Sex drive up/sex.mp3";
				break;

			case SoundPlayerService.VITALITY_SOUND:
				downloadLink = BASE_URL + "/energy.mp3";
				localPath += "Energy drive up/energy.mp3";
				break;

			case SoundPlayerService.ROCK_SOUND:
				downloadLink = BASE_URL + "/drugs.mp3";
				localPath += "Audio drugs/drugs.mp3";
				break;

			case SoundPlayerService.MEMORY_SOUND:
				downloadLink = BASE_URL + "/memory.mp3";
				localPath += "Brain memory/memory.mp3";
				break;

			case SoundPlayerService.HEADACHE_SOUND:
				downloadLink = BASE_URL + "/headache.mp3";
				localPath += "Headache/headache.mp3";
				break;

			case SoundPlayerService.WEIGHT_SOUND:
				downloadLink = BASE_URL + "/loss.mp3";
				localPath += "Weight loss/loss.mp3";
				break;

			default:
				break;
			}
			
			connect(downloadLink, localPath);
		}

		public void connect(String url, String localPath) {
			InputStream is = null;
			OutputStream fos = null;
			
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpRequest = new HttpGet(url);

			HttpResponse response = null;
		
			try {
				response = httpClient.execute(httpRequest);
				// Any status other than 200 is reported as -1, and the body is not read.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					
					is =  entity.getContent();

					// This is -1 when the server sends no length. Any value of 0 or less skips
					// writing and is reported as a failure.
					int fileLength = (int) entity.getContentLength();

					if (fileLength > 0) {
						int readLength = 0;
						int byteNum = 0;
						byte[] bs = new byte[1024];
						int tempOffSet = -1;
						
						// The parent folder is the path up to the last '/', for example
						// "/sdcard/RennoTro/The Cell/Sleep deeper".
						File newFile = new File(localPath.substring(0, localPath.lastIndexOf("/")));
						if (!newFile.exists()) {
							newFile.mkdirs();
						}

						fos = new FileOutputStream(localPath);
						while ((byteNum = is.read(bs)) != -1) {
							readLength += byteNum;
							fos.write(bs, 0, byteNum);

							// report progress in steps of ten percent
							if (this.currOffSet % 10 == 0 && tempOffSet != this.currOffSet) {
								tempOffSet = this.currOffSet;

								Message msg = mHandler.obtainMessage();
								Bundle bundle = new Bundle();
								bundle.putInt("currOffSet", this.currOffSet);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}

							// For example, 512000 of 1024000 bytes gives 100.0 * 0.5 = 50.
							this.currOffSet = (int) (100.0 * ((double) readLength / (double) fileLength));
						}

						// The file is closed here so it is complete before 100 is reported; the
						// finally block closes it again.
						fos.close();

						Message msg = mHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putInt("currOffSet", 100);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					} else {
						// This lands in the catch below, which reports -1.
						throw new IOException("no content length");
					}
					is.close();
				} else {
					Message msg = mHandler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putInt("currOffSet", -1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			} catch (IOException e) {
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("currOffSet", -1);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				// The stack trace goes to standard error; the receiver learns only of the -1.
				e.printStackTrace();
			} finally {
				// The file and the connection are released on success, on a non-200 status and
				// on an IOException.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Shutting down the manager releases the connection held by this client, which is
				// made for one request only.
				httpClient.getConnectionManager().shutdown();
			}
		}

		
	}
}
