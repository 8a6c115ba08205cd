package com.talbevel.inshare.help;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.http.AsyncHttpClient;
import com.talbevel.inshare.http.AsyncHttpResponseHandler;
import com.talbevel.inshare.http.PersistentCookieStore;
import com.talbevel.inshare.http.RequestParams;
import com.talbevel.inshare.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 封装HTTP请求
 * 
 */
public class HttpHelper {

	private HttpClient httpClient;

	private static HttpHelper instance = null;

	/**
	 * In milliseconds, so 15 * 1000 is 15 seconds, passed to setTimeout.
	 */
	private static final int TIME_OUT = 15 * 1000;

	public static class APNNet {
		public static String CMWAP = "cmwap";
		public static String CMNET = "cmnet";
		public static String GWAP_3 = "3gwap";
		public static String GNET_3 = "3gnet";
		public static String UNIWAP = "uniwap";
		public static String UNINET = "uninet";
	}

	private AsyncHttpClient asyncHttpClient;

	private String lastUrl;
	// 代理设置
	private Proxy mProxy = null;

	public HttpHelper() {
		initHttpClient();

	}

	/**
	 * Creates the shared instance on the first call; the constructor builds the client and its
	 * default headers.
	 */
	public static HttpHelper getInstance() {
		if (instance == null) {
			synchronized (HttpHelper.class) {
				instance = new HttpHelper();
			}
		}
		return instance;
	}

	public String getHost() {
		return "http://cdn.example";
	}

	private String getURL(String url) {
		return !url.startsWith("http://") ? getHost() + url : url;
	}

	static class GzipDecompressingEntity extends HttpEntityWrapper {
		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException,
				IllegalStateException {

			// the wrapped entity's getContent() decides about repeatability
			InputStream wrappedin = wrappedEntity.getContent();

			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}
	}

	/**
	 * 获取网络类型(移动网络)
	 * 
	 * @param context
	 * @return
	 */
	public String getNetworkType(final Context context) {
		// Returns the active network's extra information, or one of two fixed messages: one when
		// that network reports no extra info, the other when there is no active network.
		String strNetworkType = "";

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			strNetworkType = networkInfo.getExtraInfo();
			if (strNetworkType == null) {
				strNetworkType = "取不到移动网络信息";
			}
		} else {
			strNetworkType = "取不到网络信息";
		}

		return strNetworkType;
	}

	public void setCookie(HttpUriRequest request) {
	}

	public void getCookie(HttpResponse response) {
	}

	/**
	 * Reads the system default proxy; when none is set, getDefaultHost returns null and mProxy
	 * keeps its previous value.
	 */
	public void detectProxy() {
		String proxyHost = android.net.Proxy.getDefaultHost();
		int port = android.net.Proxy.getDefaultPort();
		if (proxyHost != null) {
			InetSocketAddress sa = new InetSocketAddress(proxyHost, port);
			mProxy = new Proxy(Proxy.Type.HTTP, sa);
		}
	}

	/**
	 * 采用HttpGet方式访问网络
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String httpGet(String url) throws ClientProtocolException,
			IOException {
		HttpGet httpGet = new HttpGet(getURL(url));
		return httpExecute(httpGet);
	}

	/**
	 * 向服务器发送HTTP Json请求
	 * 
	 * @param url
	 * @param json
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String httpPostJson(String url, String json)
			throws ClientProtocolException, IOException {
		// The body is sent as UTF-8 text with a JSON content type; the string itself is not
		// checked.
		HttpPost httpPost = new HttpPost(getURL(url));
		// json传递
		httpPost.setEntity(new StringEntity(json, "UTF-8"));
		httpPost.addHeader("content-type", "application/json");
		return httpExecute(httpPost);
	}

	/**
	 * 执行http请求
	 * 
	 * @param httpRequest
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String httpExecute(HttpUriRequest httpRequest)
			throws ClientProtocolException, IOException {
		// The status code is only logged: any response with a body returns that body, error pages
		// included, and a response without an entity returns null.
		HttpResponse response = httpClient.execute(httpRequest);
		int statusCode = response.getStatusLine().getStatusCode();
		LogUtil.d("status code = " + statusCode);

		HttpEntity entity = response.getEntity();
		if (entity != null) {
			// UTF-8 applies only when the entity declares no charset of its own.
			return EntityUtils.toString(entity, "UTF-8");
		}
		return null;
	}

	/**
	 * One PersistentCookieStore is attached to both the async client and its underlying
	 * HttpClient, so cookies set by responses on either path are kept and sent by both.
	 */
	public void UsePersistentCookie(Context context) {
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		asyncHttpClient.setCookieStore(myCookieStore);
		((AbstractHttpClient) asyncHttpClient.getHttpClient())
				.setCookieStore(myCookieStore);
		asyncHttpClient.getHttpMaxRetries();
	}

	public void initHttpClient() {

		// Default headers are fixed here once: the API version, app version and platform values
		// never change, while QAuthor and GEO are read from Constants now and refreshed later by
		// the async methods.
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(TIME_OUT);
		asyncHttpClient.addHeader("QAuthor", Constants.QAuthor());
		asyncHttpClient.addHeader("APIVersion","1.30");
		asyncHttpClient.addHeader("APPVersion", "1.11");
		asyncHttpClient.addHeader("GEO",Constants.UserAgent.latitude+","+Constants.UserAgent.longitude);
		asyncHttpClient.addHeader("Platform","Android");
		// 同步请求与异步请求共用同一个HttpClient(请求头、超时和Cookie相同)
		httpClient = asyncHttpClient.getHttpClient();
	}

	public void asyncHttpSetUserid(int uid) {
		asyncHttpClient.addHeader("QAuthor", Constants.QAuthor());
		asyncHttpClient.getHttpMaxRetries();
	}

	/**
	 * 采用AsyncHttpPost的方式访问网络
	 * 
	 * @param relativeUrl
	 * @param params
	 * @param responseHandler
	 */
	public void asyncHttpPost(String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Headers are added again before each request so the current token and coordinates from
		// Constants go out, not those read at construction.
		asyncHttpClient.addHeader("QAuthor", Constants.QAuthor());
		asyncHttpClient.addHeader("GEO",
				Constants.UserAgent.latitude+","+Constants.UserAgent.longitude);
		asyncHttpClient.post(relativeUrl, params, responseHandler);
	}

	/**
	 * 采用AsyncHttpGet的方式访问网络
	 * 
	 * @param relativeUrl
	 * @param params
	 * @param responseHandler
	 */
	public void asyncHttpGet(String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Same header refresh as asyncHttpPost; params go to the client together with the relative
		// URL.
		asyncHttpClient.addHeader("QAuthor", Constants.QAuthor());
		asyncHttpClient.addHeader("GEO",
				Constants.UserAgent.latitude+","+Constants.UserAgent.longitude);
		asyncHttpClient.get(relativeUrl, params, responseHandler);
	}

}
