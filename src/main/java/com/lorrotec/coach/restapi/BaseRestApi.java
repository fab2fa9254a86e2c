/*
 * Runs one HTTP call for a subclass and turns the reply into listener callbacks. call picks the
 * thread: async runs request on the shared AsyncTask pool and reports in onPostExecute, while sync
 * runs and reports inline. request gets the body from simulateResponse or from send, stores code
 * and msg in the shared fields, and then lets parseResponseData decide success. report maps the
 * outcome to exactly one listener method. Subclasses shape the request by overriding requestData,
 * getFile and requestStream.
 */
package com.lorrotec.coach.restapi;

import android.os.AsyncTask;

import com.lorrotec.coach.enums.RestApiCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.droidparts.net.http.HTTPException;
import org.droidparts.util.IOUtils;
import org.json.JSONObject;

/**
 * One server call. POST sends requestData() as a form, GET puts it in the query string; when
 * getFile() is not null the call is a multipart POST with the file under "headImg" and the
 * requestData() fields as text parts. The reply {"code", "msg", "data"} sets code and msg, then
 * parseResponseData gets the whole body whatever the code: true reports onSuccessed, false
 * onFailed. Any exception reports onError, a time-out onTimeout.
 * <p>
 * Results always arrive later on the main thread, and the listener is read only then, so it may be
 * set after call(). Each call starts a new request.
 */
public abstract class BaseRestApi {
	/**
	 * Used for both the connect time-out and the read time-out, in milliseconds, which is 20
	 * seconds.
	 */
	public static final int DEFAULT_TIMEOUT = 20000;

	public enum HttpMethod {
		GET, POST
	}

	public interface BaseRestApiListener {
		void onSuccessed(BaseRestApi object);

		void onFailed(BaseRestApi object, RestApiCode code, String message);

		void onError(BaseRestApi object, Exception e);

		void onCancelled(BaseRestApi object);

		void onTimeout(BaseRestApi object);
	}

	/**
	 * Set by request before parseResponseData runs, so subclasses can read it there. It stays null
	 * until the first reply.
	 */
	protected RestApiCode code;
	/**
	 * The reply's msg, or an empty string when the key is missing, because optString is used.
	 */
	public String msg;

	private String url;
	private HttpMethod method;
	private BaseRestApiListener listener;

	public BaseRestApi(String url) {
		this(url, HttpMethod.POST);
	}

	public BaseRestApi(String url, HttpMethod method) {
		this.url = url;
		this.method = method;
	}

	public void setListener(BaseRestApiListener listener) {
		this.listener = listener;
	}

	/**
	 * Read once per send, and the same map feeds the form body, the query string or the multipart
	 * text parts.
	 */
	protected Map<String, String> requestData() {
		return new HashMap<String, String>();
	}

	protected File getFile() {
		return null;
	}

	/**
	 * The file part's content; null sends getFile() itself.
	 */
	protected InputStream requestStream() {
		return null;
	}

	/**
	 * When true, send is skipped and simulateResponse must return a complete reply in JSON.
	 */
	protected boolean isSimulate() {
		return false;
	}

	protected String simulateResponse() {
		return null;
	}

	protected abstract boolean parseResponseData(String responseString);

	public void call() {
		call(true);
	}

	public void call(boolean async) {
		call(async, DEFAULT_TIMEOUT);
	}

	/**
	 * async false runs the request on the calling thread and reports before returning.
	 */
	public void call(boolean async, final int timeoutMillis) {
		if (async) {
			new MyAsyncTask<Boolean>() {
				@Override
				protected Boolean onExecute(Void... params) throws Exception {
					return request(timeoutMillis);
				}

				@Override
				protected void onPostExecute(Boolean success, Exception e) {
					report(success, e);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// success stays null when request throws, and report checks e first, so the null is
			// never unboxed.
			Boolean success = null;
			Exception error = null;
			try {
				success = request(timeoutMillis);
			} catch (Exception e) {
				error = e;
			}
			report(success, error);
		}
	}

	private boolean request(int timeoutMillis) throws Exception {
		String body = isSimulate() ? simulateResponse() : send(timeoutMillis);
		JSONObject root = new JSONObject(body);
		// A missing or non-integer code throws JSONException, which is reported through onError. A
		// number that is not registered maps to RestApi_Failed.
		code = RestApiCode.valueOf(root.getInt("code"));
		msg = root.optString("msg");
		return parseResponseData(body);
	}

	private void report(Boolean success, Exception e) {
		// Read once into a local, so the callbacks below all go to one listener even if it is
		// replaced meanwhile.
		BaseRestApiListener l = listener;
		if (l == null) {
			return;
		}
		// Checked before the general error case because SocketTimeoutException is also an
		// Exception. A server slower than the time-out therefore gives onTimeout, not onError.
		if (e instanceof SocketTimeoutException) {
			l.onTimeout(this);
		} else if (e != null) {
			l.onError(this, e);
		} else if (success) {
			l.onSuccessed(this);
		} else {
			// Reached when parseResponseData returns false, and code and msg hold the values that
			// request stored.
			l.onFailed(this, code, msg);
		}
	}

	private String send(int timeoutMillis) throws Exception {
		Map<String, String> data = requestData();
		StringBuilder form = new StringBuilder();
		// Entries are joined with "&" and both key and value are URL-encoded, so {a: "x y"} gives
		// a=x+y. Because the map is a HashMap, the order of the fields is not fixed.
		for (Map.Entry<String, String> e : data.entrySet()) {
			// A null value (e.g. no token yet) is left out.
			if (e.getValue() != null) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		File file = getFile();
		// A file forces a request body, so a GET with a file still sends multipart, and only a GET
		// without a file puts the form in the URL.
		boolean query = method == HttpMethod.GET && file == null;
		HttpURLConnection conn = (HttpURLConnection) new URL(
				query && form.length() > 0 ? url + "?" + form : url).openConnection();
		try {
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			if (file != null) {
				// Taking the boundary from the current time makes it different for each request,
				// and the boundary must not appear inside the part data.
				String boundary = "----coach" + System.currentTimeMillis();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				StringBuilder head = new StringBuilder();
				for (Map.Entry<String, String> e : data.entrySet()) {
					if (e.getValue() != null) {
						head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
								.append(e.getKey()).append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
					}
				}
				// The file part comes after every text part, and its header ends with the blank
				// line, so the raw bytes follow directly.
				head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"headImg\"; filename=\"")
						.append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				InputStream in = requestStream();
				if (in == null) {
					in = new FileInputStream(file);
				}
				try {
					IOUtils.copy(in, out);
				} finally {
					in.close();
				}
				// The closing delimiter with its trailing "--" ends the multipart body, and
				// without it the body would be incomplete.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			} else if (!query) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request if it has not been sent yet and waits for the
			// status line.
			int status = conn.getResponseCode();
			// Any status other than 200, other 2xx codes included, becomes an HTTPException and
			// therefore reaches onError.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HTTPException(status, conn.getResponseMessage());
			}
			return IOUtils.readToString(conn.getInputStream());
		} finally {
			// Disconnecting in finally releases the connection both on success and on every
			// exception path.
			conn.disconnect();
		}
	}
}
