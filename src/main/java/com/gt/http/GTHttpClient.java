package com.gt.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gt.common.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * One request to one url. Parameters are kept as given and URL-encoded (UTF-8) once when the
 * request is sent: as the query string of a GET, as the form body of a POST. Every request needs
 * an active network, otherwise it fails with CONNCTION_STEEING_NOT_OPEN.
 */
public class GTHttpClient {

	private static final String TAG = "GTHttpClient";
	private static final String CHARSET = "UTF-8";

	private String url;
	private Context context;
	protected List<NameValuePair> params = new ArrayList<NameValuePair>();
	private List<Header> headers = new ArrayList<Header>();
	private HttpClient httpClient = new DefaultHttpClient();

	public GTHttpClient(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	/**
	 * A null value adds nothing.
	 */
	public void addParam(String name, String value) {
		if (value != null) {
			params.add(new BasicNameValuePair(name, value));
		}
	}

	public void addParam(String name, Integer value) {
		if (value != null) {
			addParam(name, value.toString());
		}
	}

	/**
	 * Each value is sent under the same name.
	 */
	public void addParam(String name, List<String> values) {
		if (values != null) {
			for (String value : values) {
				addParam(name, value);
			}
		}
	}

	/**
	 * Every value is encoded once when the request is sent, so this adds it as it is.
	 */
	public void addParamEncode(String name, String value) {
		addParam(name, value);
	}

	/**
	 * GET; the body of the reply is written to filePath, replacing what was there.
	 */
	public void get(String filePath) throws ConnectionException {
		save(read(new HttpGet(getUrl())), filePath);
	}

	/**
	 * POST of the parameters as a form; the body of the reply is written to filePath.
	 */
	public void post(String filePath) throws ConnectionException {
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new UrlEncodedFormEntity(params, CHARSET));
		} catch (IOException e) {
			throw new ConnectionException();
		}
		save(read(post), filePath);
	}

	public byte[] getByte() throws ConnectionException {
		return read(new HttpGet(getUrl()));
	}

	public Bitmap getBitmap() throws ConnectionException {
		byte[] data = getByte();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * GET that hands back the reply as it is; the caller reads it, then calls closeHttpClient.
	 */
	public HttpResponse startGetConnection() throws ConnectionException {
		return execute(new HttpGet(getUrl()));
	}

	public void closeHttpClient() {
		httpClient.getConnectionManager().shutdown();
	}

	private String getUrl() {
		if (params.isEmpty()) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(params, CHARSET);
	}

	private HttpResponse execute(HttpUriRequest request) throws ConnectionException {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			throw new ConnectionException(ConnectionException.CONNCTION_STEEING_NOT_OPEN);
		}
		for (Header header : headers) {
			request.addHeader(header);
		}
		Log.d(TAG, request.getMethod() + " " + url);
		try {
			return httpClient.execute(request);
		} catch (Exception e) {
			Log.e(TAG, request.getMethod() + " " + url + " failed: " + e);
			throw new ConnectionException();
		}
	}

	/**
	 * The body of a 200 reply; any other status is a ConnectionException.
	 */
	private byte[] read(HttpUriRequest request) throws ConnectionException {
		try {
			HttpResponse response = execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				throw new IOException("status " + status);
			}
			HttpEntity entity = response.getEntity();
			return entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
		} catch (IOException e) {
			Log.e(TAG, url + " failed: " + e);
			throw new ConnectionException();
		} finally {
			closeHttpClient();
		}
	}

	private void save(byte[] body, String filePath) throws ConnectionException {
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			try {
				out.write(body);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, filePath + " not written: " + e);
			throw new ConnectionException();
		}
	}
}
