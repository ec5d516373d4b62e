/*
 * Runs a background HTTP GET that reads the whole response body as text and reports it on the UI
 * thread. doInBackground ignores its params and uses the URL given to the constructor or setUrl.
 * It stores any exception in a field, and onPostExecute then calls the success callback for
 * non-null text, or the failure callback with that stored exception.
 */
package mobi.alriro.lib.resource.view;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WBAsyncTextHttp extends AsyncTask<String, Void, String> {
	private String url;

	private AsyncTextHttpTaskListener listener;

	private Exception error;

	/**
	 * Connect and read timeouts are in milliseconds, so each is 5 seconds.
	 */
	int mConnectionTimeout = 5 * 1000;

	int mSocketTimeout = 5 * 1000;

	public WBAsyncTextHttp(String url) {
		this.url = url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public AsyncTextHttpTaskListener getListener() {
		return listener;
	}

	public void setListener(AsyncTextHttpTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection urlConnection = null;
			BufferedReader reader = null;
			StringBuilder buffer = null;
			try {
				URL baseUrl = new URL(url);
				urlConnection = (HttpURLConnection) baseUrl.openConnection();
				urlConnection.setConnectTimeout(mConnectionTimeout);
				urlConnection.setReadTimeout(mSocketTimeout);
				reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				buffer = new StringBuilder();
				String line;
				// readLine strips line endings, so a newline is added back after each line, and a
				// body with no final newline gains one.
				while (null != (line = reader.readLine())) {
					buffer.append(line).append("\n");
				}
			} catch (MalformedURLException e) {
				error = e;
				e.printStackTrace();
			} catch (IOException e) {
				error = e;
				e.printStackTrace();
			} finally {
				// Closing the reader and disconnecting happen whether or not reading failed.
				if (null != reader) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != urlConnection) {
					urlConnection.disconnect();
				}
			}
			// a read error after the stream was opened still yields the text read so far
			return buffer != null ? buffer.toString() : null;
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String baseJson) {
		super.onPostExecute(baseJson);
		// If no listener is set, the result is dropped.
		if (null != listener) {
			// An empty body gives an empty string, which still counts as success.
			if (null != baseJson) {
				listener.onRequestDidFinishLoad(baseJson);
			} else {
				listener.onRequestDidFailedStatus(error);
			}
		}
	}
}
