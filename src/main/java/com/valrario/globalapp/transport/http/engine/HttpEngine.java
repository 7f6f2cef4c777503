/*
 * Sends the app's JSON API calls and file uploads, and keeps the login tokens that travel with
 * them. init builds a started, cache-less Volley queue; each ARequest then becomes a form-encoded
 * POST whose URL passes through HttpConstant.toBackend, whose body JsonUtil parses into the
 * caller's TypeToken type, and whose result or VolleyError reaches the HttpListener. Responses
 * refresh the tokens in UserLogInfoPref, and every request rebuilds its Cookie header from them.
 * init must run before any send, since excute uses the queue unchecked; uploadFile posts multipart
 * data synchronously through a separate Apache HttpClient.
 */
package com.valrario.globalapp.transport.http.engine;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.application.AppSettings;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.util.JsonUtil;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.transport.http.constant.HttpConstant;
import com.valrario.globalapp.transport.http.engine.listener.HttpListener;
import com.valrario.globalapp.transport.http.model.request.base.ARequest;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpEngine {

	/**
	 * Used as the log tag and also as a prefix inside each logged response.
	 */
	private static final String TAG = HttpEngine.class.getSimpleName();
	/**
	 * Tag for requests that cancelRequest cannot reach: Volley matches tags by identity and no
	 * caller outside this class holds this object, so only close() drops them.
	 */
	private static final Object NOT_CANCEL = new Object();
	/**
	 * Kept for getHeaders, which reads the channel meta-data through it.
	 */
	private Context mCon;
	/**
	 * Null until init; cancelRequest and close check for that, excute does not.
	 */
	private RequestQueue mHttpRequestQueue;
	/**
	 * Token store that checkSessionCookie writes and addSessionCookie reads.
	 */
	private UserLogInfoPref logPref;
	/**
	 * session id key
	 */
	private static final String SESSION_COOKIE = "PassToken";
	/**
	 * Used both as a response header name and as a cookie name on requests.
	 */
	private static final String BIKE_TOKEN = "BikeToken";
	private static final String EXPERIENCE_TOKEN = "ExperienceToken";

	private static final String COOKIE_KEY = "Cookie";
	/**
	 * header that carries the session cookie
	 */
	private static final String SET_COOKIE_KEY = "Set-Cookie";

    /**
     * Base forms of the two upload targets; uploadFile passes each through toBackend before use.
     */
    private final String UPLOAD_URL = HttpConstant.HOST_STR + "/upload";
    private final String CUSTOMER_SERVICE_URL = HttpConstant.HOST_STR
            + "/ticket/v1/create/pic";


	public void init(Context con) {
		this.mCon = con;
		logPref = new UserLogInfoPref(mCon);

		// With the URL-connection stack and NoCache, every request goes to the network; start()
		// launches the dispatcher threads that process requests added later.
		HttpStack netStack = new HurlStack();
		Network network = new BasicNetwork(netStack);
		mHttpRequestQueue = new RequestQueue(new NoCache(), network);
		mHttpRequestQueue.start();
	}

	/**
	 * read cookie info from the response headers
	 */
	private void checkSessionCookie(Map<String, String> headers) {
		// Save session cookie if available.
		if (headers.containsKey(SET_COOKIE_KEY)
				&& headers.get(SET_COOKIE_KEY).startsWith(SESSION_COOKIE)) {
			// For "PassToken=abc; Path=/" the first split gives "PassToken=abc" and element 1 of
			// the second split gives "abc", which is stored.
			String cookie = headers.get(SET_COOKIE_KEY);
			if(cookie.length() > 0){
				String splitSessionId = cookie.split(";")[0];
				String realSessionId = splitSessionId.split("=")[1];
				logPref.setLoginPassToken(realSessionId);
			}						
		}
		// An empty BikeToken or ExperienceToken header leaves the stored value as it was, so a
		// response cannot clear a token this way.
		if(headers.containsKey(BIKE_TOKEN)){
			String bikeToken = headers.get(BIKE_TOKEN);
			if(bikeToken.length() > 0){
				logPref.setLoginBikeToken(bikeToken);
			}
		}
		if (headers.containsKey(EXPERIENCE_TOKEN)) {
			String experienceToken = headers.get(EXPERIENCE_TOKEN);
			if(experienceToken.length() > 0){
				logPref.setExperienceToken(experienceToken);
			}
		}
	}

	/**
	 * add cookie info to headers
	 */
	private void addSessionCookie(Map<String, String> headers) {
		// Calls length() on each value, so each getter must return a non-null string.
		String sessionId = logPref.getLoginPassToken();
		String sessionBiketoken = logPref.getLoginBikeToken();
		String experienceToken = logPref.getExperienceToken();
		if (sessionId.length() > 0) {
			StringBuilder cookie = new StringBuilder();
			// With pass token "abc", bike token "xyz" and no experience token this builds
			// "PassToken=abc; BikeToken=xyz"; any Cookie entry already in the map is appended
			// after it.
			cookie.append(SESSION_COOKIE).append("=").append(sessionId);
			if(sessionBiketoken.length() > 0){
				cookie.append("; ").append(BIKE_TOKEN).append("=").append(sessionBiketoken);
			}
			if (experienceToken.length() > 0) {
				cookie.append("; ").append(EXPERIENCE_TOKEN).append("=").append(experienceToken);
			}
			if (headers.containsKey(COOKIE_KEY)) { 
				cookie.append("; ").append(headers.get(COOKIE_KEY));
			}
			headers.put(COOKIE_KEY, cookie.toString());
		} else {
			// Without a pass token, any existing Cookie entry is replaced and only the experience
			// token is sent; if that is empty too, the header is just "ExperienceToken=".
			headers.put(COOKIE_KEY, EXPERIENCE_TOKEN + "=" + experienceToken);
		}
	}

	/**
	 * send request that can be canceled
	 * 
	 * @param type
	 *            the type of the response
	 */
	public <T> void excuteCanCancel(final ARequest requestParmas,
			final TypeToken<T> type, final HttpListener<T> listener, Object tag) {

		// Passing the same tag object to cancelRequest later drops this request if it has not been
		// delivered yet.
		excute(requestParmas, type, tag, listener);
	}

	/**
	 * send request that cannot be canceled
	 * 
	 * @param type
	 *            the type of the response
	 */
	public <T> void excuteCannotCancel(final ARequest requestParmas,
			final TypeToken<T> type, final HttpListener<T> listener) {

		// The shared private tag keeps this request out of reach of cancelRequest.
		excute(requestParmas, type, NOT_CANCEL, listener);
	}

	/**
	 * send request to the server
	 * 
	 * @param requestParmas
	 * @param type
	 * @param tag
	 * @param listener
	 *            response listener
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private <T> void excute(final ARequest requestParmas, final TypeToken<T> type,
			final Object tag, final HttpListener<T> listener) {
		// The URL comes from the request object and is retargeted by toBackend before the request
		// is built.
		final String url = HttpConstant.toBackend(requestParmas.getUrl());
		HashMap<String, String> params = null;
		try {
			// Either reflection failure is logged, and the request is still sent with an empty
			// parameter map rather than dropped.
			params = requestParmas.getParams();

		} catch (IllegalAccessException e) {
			e.printStackTrace();
			params = new HashMap<String, String>();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			params = new HashMap<String, String>();

		}

		// Built as a raw type, and the result is cast back to T in onResponse without a runtime
		// check, so a TypeToken that does not match the listener's type is not caught here.
		GsonRequest request = new GsonRequest(url, params, type,
				new Response.Listener() {

					@Override
					public void onResponse(Object response) {
						Log.d(TAG, TAG + ":respose is [" + response + "]");

						if (listener != null) {
							// Both callbacks run on the main thread through Volley's default
							// delivery; with a null listener the outcome is discarded.
							listener.onSuccess((T) response);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onError(error);
						}
					}
				});

		// override the default retry policy
		// time_out(ms),retry times,backoff multiplier
		DefaultRetryPolicy policy = new DefaultRetryPolicy(20000, 1, 1.0f);
		// The first attempt waits 20000 ms; the single retry waits 20000 + 20000 × 1.0 = 40000 ms,
		// and the POST is sent again on that retry.
		request.setRetryPolicy(policy);
		// This tag is what cancelRequest compares against.
		request.setTag(tag);
		mHttpRequestQueue.add(request);

	}

	/**
	 * cancel the requests with the given tag
	 * 
	 * @param tag
	 */
	public void cancelRequest(Object tag) {
		if (mHttpRequestQueue != null) {
			// Matches by identity, so only requests sent with this exact object are cancelled; a
			// cancelled request gets neither callback.
			mHttpRequestQueue.cancelAll(tag);
		}
	}

	/**
	 * close the engine
	 */
	public void close() {
		if (mHttpRequestQueue != null) {
			// requests under way are dropped too, so that no answer arrives after the close
			mHttpRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					// Accepting every request cancels all of them, including those tagged
					// NOT_CANCEL, before stop() halts the dispatchers.
					return true;
				}
			});
			mHttpRequestQueue.stop();
		}
	}

    public String uploadFile(String fileType, String fileStr, String paramKey)
            throws Exception, IOException {
        HttpPost httpPost = null;
        // A non-null paramKey selects the ticket picture endpoint and, for images, names the file
        // part; with null, the file goes to the general upload endpoint as myfile.
        if (paramKey != null) {
            httpPost = new HttpPost(HttpConstant.toBackend(CUSTOMER_SERVICE_URL));
        } else {
            httpPost = new HttpPost(HttpConstant.toBackend(UPLOAD_URL));
        }
		// Unlike the Volley path, this upload takes no tokens from UserLogInfoPref.
		if (UserSession.getCurrent() != null) {
			httpPost.setHeader(COOKIE_KEY, "JSESSIONID=123");
		}
        
        MultipartEntity multiEntity = new MultipartEntity();
        // 参数 app 和 key，给服务器用于安全验证
        multiEntity.addPart("app", new StringBody("bike_app"));
        String key_val = "YOUR_UPLOAD_KEY";
        multiEntity.addPart("key", new StringBody(key_val));

        if (UserSession.getCurrent() != null) {
            if (UserSession.getCurrent().getUserId() != null) {
                multiEntity.addPart("userId",
                        new StringBody(UserSession.getCurrent().getUserId()));
            }
        }
        if ("image".equals(fileType)) {
            File file = new File(fileStr);
            if (paramKey == null) {
                multiEntity.addPart("myfile",// 客户端的
                        // 属性名
                        new FileBody(file, "image/jpeg", "UTF-8"));
            } else {
                multiEntity.addPart(paramKey,
                        new FileBody(file, "image/jpeg", "UTF-8"));
            }
        } else {
            File file = new File(fileStr);
            multiEntity.addPart("myfile", // 客户端的属性名
                    new FileBody(file, "video/*", "UTF-8"));
        }
        httpPost.setEntity(multiEntity);

        HttpClient httpClient = getNewHttpClient();
        // Blocks the calling thread, so Android requires it to run off the main thread; IO
        // failures propagate to the caller.
        HttpResponse response = httpClient.execute(httpPost);
        StatusLine statusLine = response.getStatusLine();
        // The body is URL-decoded as UTF-8 before it is returned, so a literal '+' in it turns
        // into a space.
        if (HttpStatus.SC_OK == statusLine.getStatusCode()) {//访问服务器返回码
            // 解码后才是真正的json字符串
            return URLDecoder.decode(EntityUtils.toString(response.getEntity()), "UTF-8");
        }
        // Any status other than 200 gives null, so callers must check for it.
        return null;
    }

    /**
     * Builds an HTTP/1.1 client with a UTF-8 content charset and a thread-safe connection manager
     * for http on port 80 and https on port 443; a new client is made for each upload.
     */
    private HttpClient getNewHttpClient() {
		DefaultHttpClient client;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);

            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // If any setup step throws, the fallback uses library defaults instead of the settings
            // above.
            client = new DefaultHttpClient();
        }
        return client;
    }

	/**
	 * Volley POST whose body is mParams form-encoded and whose response body is parsed into the
	 * TypeToken type; as an inner class it reaches the engine's token store and context.
	 */
	private class GsonRequest<T> extends Request<T> {

		private TypeToken<T> mTypeToken;
		private Response.Listener<T> mListener;
		private HashMap<String,String> mParams;

		public GsonRequest(String url, HashMap<String,String> paramMap,
				TypeToken<T> typeToken, Response.Listener<T> listener,
				Response.ErrorListener errorListener) {
			super(Method.POST, url, errorListener);
			this.mTypeToken = typeToken;
			this.mListener = listener;
			this.mParams = paramMap;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			Log.d("http", response.toString());
			// Runs on a Volley network thread for each successful HTTP response, so tokens are
			// stored before the body is parsed, even when parsing then fails.
			checkSessionCookie(response.headers);
			Response resp = null;
			try {
				// Volley takes the charset from Content-Type and uses ISO-8859-1 when none is
				// given.
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				// Any exception, whether from decoding or from JsonUtil, becomes a ParseError that
				// reaches the error listener; the cache entry is built but NoCache stores nothing.
				resp = Response.success(JsonUtil.fromJson(jsonString, mTypeToken),
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				resp = Response.error(new ParseError(e));
			}
			return resp;
		}

		@Override
		protected void deliverResponse(T response) {
			// Reached only for successful parses; errors go to the error listener given to the
			// superclass.
			mListener.onResponse(response);
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			// The base class returns an immutable empty map, which is swapped for a HashMap so the
			// puts below do not throw.
			Map<String, String> headers = super.getHeaders();
			if (headers == null
					|| headers.equals(Collections.emptyMap())) {
				headers = new HashMap<String, String>();
			}
			headers.put("appId",AppSettings.getAppId());
			headers.put("system",AppSettings.getSystem());
			headers.put("systemVersion",AppSettings.getSystemVersion());
			headers.put("device",AppSettings.getDevice());
			headers.put("language",AppSettings.getLanguage());
			headers.put("appType",AppSettings.getAppType());
			// Read through the context kept by init, so init must have run.
			headers.put("channel", LocaleUtils.getMetaData(mCon, "channel"));
			headers.put("appVersion",AppSettings.getAppVersion());
			// Called after the fixed headers; it merges with any Cookie entry already in the map.
			addSessionCookie(headers);
			return headers;
		}

        @Override
		protected Map<String, String> getParams() throws AuthFailureError {
			// Volley form-encodes this map into the POST body; the map is empty when getParams
			// failed in excute.
			return mParams;
		}
	}
}
