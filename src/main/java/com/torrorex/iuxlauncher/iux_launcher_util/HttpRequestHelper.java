/*
 * Sends HTTP or HTTPS requests to a router at a configurable host, port and path, either in the
 * background through submit or blocking through send and download. submit picks a URI shape by
 * action code and starts an AsyncLoader thread. That thread runs the GET, parses the body with the
 * line-based parsers below, and stores results in this object's fields or in Global. It then posts
 * the matching listener callback to the main looper. setParam builds a query parameter list that
 * later submit and send calls share, and useHttps decides both the URI prefix and whether clients
 * come from getExemptedHttpClient.
 */
package com.torrorex.iuxlauncher.iux_launcher_util;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;

public class HttpRequestHelper {
	protected HttpRequestBase mRequest;
	protected AsyncLoader mAsyncLoader;
	protected OnLoadFinishListener mLoadFinishListener;
	protected String mAuthority;
	protected String mHost;
	protected int mPort;
	/**
	 * Defaults to empty, and setPath keeps it either empty or starting with a slash, so it can be
	 * appended directly after the port.
	 */
	protected String mPath = "";
	protected boolean mSupportAPCP = false;
	protected boolean mPkgInstalled = false;
	/**
	 * Kept in insertion order and reused by every later submit and send; nothing in this class
	 * clears it, so parameters set for one action stay for the next.
	 */
	protected List<NameValuePair> mParams = new ArrayList<NameValuePair>();
	/**
	 * Filled only by QUERY_HOSTINFO_AUTH2 on a 200 response and handed to the listener; otherwise
	 * it keeps its previous value.
	 */
	protected String receivedData;
	protected boolean ReturnBool = false;
	/**
	 * Replaced only when QUERY_APCPSEARCH gets a 200, so a failed search delivers the previous
	 * list, or null before any successful search.
	 */
	protected ArrayList<EFMRouter> arrAPCPRouter;
	protected Boolean useHttps = false;
	protected String scheme;

	public HttpRequestHelper(OnLoadFinishListener loadFinishListener, String host, int port, String path, boolean useHttps) {
		this.useHttps = useHttps;
		// Fixed once here; every URI built later, including the captcha image URI and the Referer
		// header, starts with this prefix.
		scheme = this.useHttps ? "https://" : "http://";
		mLoadFinishListener = loadFinishListener;

		setUri(host, port, path);
	}

	/**
	 * Each setter normalises its own argument independently, so the call order does not affect the
	 * result.
	 */
	public void setUri(String host, int port, String path) {
		setHost(host);
		setPath(path);
		setPort(port);
	}

	public void setHost(String host) {
		if (host == null)
			mHost = "";
		else
			mHost = host;
	}

	public void setPort(int port) {
		// A negative port falls back to 80 even when useHttps is set, e.g. setPort(-1) gives 80,
		// while 0 is kept as given.
		if (port < 0)
			mPort = 80;
		else
			mPort = port;
	}

	public void setPath(String path) {
		if (path == null)
			mPath = "";
		else {
			// Adds the missing leading slash, e.g. "cgi/status" becomes "/cgi/status", so
			// "host:80" plus the path forms a valid URI.
			if (path.startsWith("/") == true)
				mPath = path;
			else
				mPath = "/" + path;
		}
	}

	public void setParam(String key, String value) {
		/*
		 * check if the mParams exit. if the key exit, then replace the value;
		 * else, add a new NameValuePair into mParam.
		 */
		if (mParams != null) {
			// Linear scan by name; the first match is swapped for a new pair because
			// BasicNameValuePair has no setter, so a key set twice keeps one entry with the latest
			// value.
			for (int i = 0; i < mParams.size(); i++) {
				if ((mParams.get(i).getName()).equals(key)) {
					mParams.set(i, new BasicNameValuePair(key, value));
					return;
				}
			}
			mParams.add(new BasicNameValuePair(key, value));
		}

	}

	/**
	 * Returns at once; the result arrives later on the main thread through the listener.
	 */
	public void submit(int action) {
		URI anyUri = null;
		switch (action) {
			case Constants.QUERY_CHECK_USE_APCPSEARCH:
			case Constants.QUERY_GET_FIRMWARE_ALIAS_STRING:
			case Constants.QUERY_CHECK_ROUTER_VERSION:
			case Constants.QUERY_NEW_FIRMWARE_VERSION_CHECK:
			case Constants.QUERY_GET_NOIUXLIST:
			case Constants.QUERY_HOSTINFO2:
			case Constants.QUERY_GET_PACKAGE_INSTALLLIST:
			case Constants.QUERY_HOSTINFO2_GET_MODEL_NAME:
				anyUri = URI.create(scheme + mHost + ":" + mPort + mPath);
				break;
			case Constants.QUERY_APCPSEARCH:
			case Constants.QUERY_HOSTINFO_AUTH:
			case Constants.QUERY_LOGIN_GET_CAPTCHAIMG:
			case Constants.QUERY_HOSTINFO_AUTH2:
				// Encodes with Global.CurrentEncode and always appends "?", even with no
				// parameters; e.g. a=1 and b="x y" become "a=1&b=x+y".
				String params = URLEncodedUtils.format(mParams, Global.CurrentEncode);
				anyUri = URI.create(scheme + mHost + ":" + mPort + mPath + "?" + params);
				break;
			default:
				break;
		}
		// Each call replaces mRequest and mAsyncLoader; an earlier loader thread keeps running and
		// still reports through the same listener.
		mRequest = new HttpGet(anyUri);
		mAsyncLoader = new AsyncLoader(mRequest, action);
		mAsyncLoader.start();
	}

	/**
	 * 펌웨어 업그레이드, 패키지 설치: 작업 스레드에서 호출.
	 * file 이 없으면 GET, 있으면 POST 로 올리며 progress 에 % 를 보여준다.
	 * 200 이면 응답 첫 줄, 아니면 null
	 */
	public String send(String header, String value, final File file, final TextView progress) throws IOException {
		// Unlike submit, "?" and the encoded parameters are added only when mParams is non-empty.
		String uri = scheme + mHost + ":" + mPort + mPath;
		if (!mParams.isEmpty())
			uri += "?" + URLEncodedUtils.format(mParams, Global.CurrentEncode);
		HttpRequestBase request;
		if (file == null) {
			request = new HttpGet(uri);
		} else {
			HttpPost post = new HttpPost(uri);
			// writeTo is overridden so the file is streamed in 8 KB chunks, with a progress update
			// after each chunk instead of one write of the whole file.
			post.setEntity(new FileEntity(file) {
				@Override
				public void writeTo(OutputStream out) throws IOException {
					try (InputStream in = new FileInputStream(file)) {
						byte[] buffer = new byte[8192];
						long sent = 0;
						int read;
						while ((read = in.read(buffer)) > 0) {
							out.write(buffer, 0, read);
							sent += read;
							// Computed in long arithmetic after every chunk, e.g. 1,500,000 of
							// 3,000,000 bytes sent gives 50, and the last chunk gives 100.
							final long percent = sent * 100 / file.length();
							if (progress != null) {
								// writeTo runs on the caller's worker thread, so the TextView is
								// only touched through post on its own thread; a null progress
								// skips the updates.
								progress.post(new Runnable() {
									public void run() {
										progress.setText(percent + "%");
									}
								});
							}
						}
					}
				}
			});
			request = post;
		}
		// At most one extra header; value is ignored when header is null.
		if (header != null)
			request.addHeader(header, value);
		// Failures to connect or read surface to the caller as IOException rather than through the
		// listener.
		HttpResponse response = newHttpClient().execute(request);
		// Only the first body line is read, whatever the status, and it is returned only for 200.
		String line = Getstring(response.getEntity().getContent());
		return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? line : null;
	}

	/** 작업 스레드에서 호출: 파일을 받아 file 에 저장한다. */
	public boolean download(File file) throws IOException {
		// Uses host, port and path only; mParams are not appended here.
		HttpResponse response = newHttpClient().execute(new HttpGet(scheme + mHost + ":" + mPort + mPath));
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			// The body is consumed so the connection is released, and the target file is not
			// opened on a non-200 status.
			response.getEntity().consumeContent();
			return false;
		}
		// FileOutputStream truncates an existing file, and try-with-resources closes both streams
		// even if the copy throws.
		try (InputStream in = response.getEntity().getContent(); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		}
		return true;
	}

	/**
	 * Same timeout setup that AsyncLoader.run applies inline; both use Constants.DEFAULT_TIMEOUT
	 * for connect and for socket reads.
	 */
	private DefaultHttpClient newHttpClient() {
		DefaultHttpClient httpClient = useHttps ? getExemptedHttpClient(mPort) : new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Constants.DEFAULT_TIMEOUT);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, Constants.DEFAULT_TIMEOUT);
		return httpClient;
	}

	/**
	 * One thread per submit call; the Handler is bound to the main looper in the constructor, so
	 * the loader can be created from any thread and still deliver callbacks on the main thread.
	 */
	protected class AsyncLoader extends Thread {
		HttpResponse httpResp = null;
		private final HttpRequestBase request;
		private final Handler uiHandler;
		private final int requestCode;
		/**
		 * Stays 0 until a response arrives, and later holds the status of the most recent
		 * response, which for the captcha action is the image request.
		 */
		int httpStatus = 0;

		public AsyncLoader(final HttpRequestBase request, final int requestCode) {
			this.request = request;
			this.requestCode = requestCode;
			uiHandler = new Handler(Looper.getMainLooper());
		}

		@Override
		public void run() {
			try {
				DefaultHttpClient httpClient;
				if(useHttps) {
					httpClient = getExemptedHttpClient(mPort);
				} else {
					httpClient = new DefaultHttpClient();
				}

				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Constants.DEFAULT_TIMEOUT);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, Constants.DEFAULT_TIMEOUT);
				// set referer
				Locale locale = Locale.getDefault();
				String queryStr = String.format(locale, "%s%s:%d", scheme, mHost, mPort);
				request.addHeader("Referer", queryStr);
				// Each case executes the request and parses the body only on 200. Any exception
				// skips finish and posts loadFailed instead, so finish and loadFailed are never
				// both posted for one run.
				switch (requestCode) {
					case Constants.QUERY_CHECK_USE_APCPSEARCH:
						httpResp = httpClient.execute(request);
						httpStatus = httpResp.getStatusLine().getStatusCode();
						if (httpStatus == HttpStatus.SC_OK) {
							//check if APCP enable
							mSupportAPCP = Get_CheckSupportAPCP(httpResp.getEntity().getContent());
						}
						break;
					case Constants.QUERY_APCPSEARCH:
						httpResp = httpClient.execute(request);
						httpStatus = httpResp.getStatusLine().getStatusCode();
						if (httpStatus == HttpStatus.SC_OK) {
							arrAPCPRouter = Get_APCPSearchData(httpResp.getEntity().getContent());
						}
						break;
					case Constants.QUERY_GET_FIRMWARE_ALIAS_STRING:
						httpResp = httpClient.execute(request);
						httpStatus = httpResp.getStatusLine().getStatusCode();
						if (httpStatus == HttpStatus.SC_OK) {
							Global.selectrouterinfo.Alias = Getstring(httpResp.getEntity().getContent());
						}
						break;
					case Constants.QUERY_CHECK_ROUTER_VERSION:
						httpResp = httpClient.execute(request);
						httpStatus = httpResp.getStatusLine().getStatusCode();
						if (httpStatus == HttpStatus.SC_OK) {
							// The first body line must parse as a double, e.g. "9.12" gives 9.12;
							// any other text throws and the request is reported as failed.
							Global.selectrouterinfo.CurrentVersion = Double.valueOf(Getstring(httpResp.getEntity().getContent()));
						}
						break;
					case Constants.QUERY_NEW_FIRMWARE_VERSION_CHECK:
						httpResp = httpClient.execute(request);
						httpStatus = httpResp.getStatusLine().getStatusCode();
						if (httpStatus == HttpStatus.SC_OK) {
							Global.selectrouterinfo.LastVersion = Double.valueOf(Getstring(httpResp.getEntity().getContent()));
						} else {
							// Reset to 0.0 on any non-200 status, whereas CurrentVersion keeps its
							// previous value in that case.
							Global.selectrouterinfo.LastVersion = 0.0;
						}
						break;
					case Constants.QUERY_HOSTINFO_AUTH:
						httpResp = httpClient.execute(request);
						httpStatus = httpResp.getStatusLine().getStatusCode();
						if (httpStatus == HttpStatus.SC_OK) {
							String spystatus = AuthType(httpResp.getEntity().getContent());
							// A null, empty or "0" first line means basic authentication.
							if(TextUtils.isEmpty(spystatus) || "".equals(spystatus) ||"0".equals(spystatus)){
								Global.selectrouterinfo.AuthType = Constants.AUTH_BASIC;
							}else{
								try {
									Boolean BeSpyHost = false;
									// Normalised before comparing, e.g. "ipTIME N104T" becomes
									// "iptime n104t", then " n104t", then "n104t", which is in the
									// list and forces AUTH_BASIC.
									String model = Global.selectrouterinfo.model.toLowerCase().replace("iptime", "").trim();
									if("n5r1".equals(model) || "n104t".equals(model) || "n104r3".equals(model) ||
											"wre1".equals(model) || "mini".equals(model)){
										BeSpyHost = true;
									}
									if(BeSpyHost == true){
										Global.selectrouterinfo.AuthType = Constants.AUTH_BASIC;
									}else{
										// For other models the first line is the auth type itself;
										// a non-numeric line such as "abc" falls into the catch
										// and gives AUTH_BASIC.
										Global.selectrouterinfo.AuthType = Integer.parseInt(spystatus);
									}
								} catch (NumberFormatException e) {
									Global.selectrouterinfo.AuthType = Constants.AUTH_BASIC;
								}
							}
						} else {
							Global.selectrouterinfo.AuthType = Constants.AUTH_BASIC;
						}
						break;
					case Constants.QUERY_LOGIN_GET_CAPTCHAIMG:
						httpResp = httpClient.execute(request);
						httpStatus = httpResp.getStatusLine().getStatusCode();
						if (httpStatus == HttpStatus.SC_OK) {
							// Two steps: the first line of this response names the image file, and
							// the body is consumed before the second request is sent.
							Global.selectrouterinfo.CaptchaFileName = Getstring(httpResp.getEntity().getContent());
							httpResp.getEntity().consumeContent();
							// e.g. file name "k7" gives scheme + host + ":" + port +
							// "/captcha/k7.gif"; mPath is not used.
							URI CaptcahUri = URI.create(scheme + mHost + ":" + mPort + "/captcha/" + Global.selectrouterinfo.CaptchaFileName + ".gif");
							HttpGet anyUri = new HttpGet(CaptcahUri);

							// httpResp is overwritten here, so the finally block releases the
							// image response rather than the name response.
							DefaultHttpClient httpClient2 = newHttpClient();
							httpResp = httpClient2.execute(anyUri);
							httpStatus = httpResp.getStatusLine().getStatusCode();
							if (httpStatus == HttpStatus.SC_OK) {
								HttpEntity httpEntity = httpResp.getEntity();
								// BufferedHttpEntity reads the whole image into memory before
								// decoding; BitmapFactory yields null when the bytes are not a
								// decodable image.
								Global.m_Bitmap = BitmapFactory.decodeStream(new BufferedHttpEntity(httpEntity).getContent());
							}
						}
						break;
					case Constants.QUERY_GET_NOIUXLIST:
						// These lists use 5000 ms timeouts, which replace the defaults set above
						// for this client only.
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
						httpResp = httpClient.execute(request);
						httpStatus = httpResp.getStatusLine().getStatusCode();
						if (httpStatus == HttpStatus.SC_OK) {
							ArrayList<String> arrResponseBuffer = Get_NoiUxList(httpResp.getEntity().getContent());
							// An empty list leaves both the stored preference and
							// Global.arrNoiUXList as they were.
							if (arrResponseBuffer.size() != 0) {
								SharedPreferences _pref = PreferenceManager.getDefaultSharedPreferences(Global.mActivity);
								SharedPreferences.Editor _edit = _pref.edit();
								// Stored as a JSON array string, e.g. lines "a1" and "b2" become
								// ["a1","b2"].
								JSONArray jArray = new JSONArray();
								for (int i = 0; i < arrResponseBuffer.size(); i++) {
									jArray.put(arrResponseBuffer.get(i));
								}
								if (!arrResponseBuffer.isEmpty()) {
									_edit.putString(Constants.CheckListKey_noniux, jArray.toString());
								} else {
									_edit.putString(Constants.CheckListKey_noniux, null);
								}
								// commit writes synchronously, which is acceptable here because
								// this runs on the loader thread.
								_edit.commit();
								// Get_APCPSearchData reads this list to mark models that cannot
								// use the new UI.
								Global.arrNoiUXList = arrResponseBuffer;
							}
						}
						break;
					case Constants.QUERY_HOSTINFO2:
						httpResp = httpClient.execute(request);
						httpStatus = httpResp.getStatusLine().getStatusCode();
						if (httpStatus == HttpStatus.SC_OK) {
							Global.bIuxPkgInstalled = CheckPackageInstalled(httpResp.getEntity().getContent());
						}
						break;
					case Constants.QUERY_GET_PACKAGE_INSTALLLIST:
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
						httpResp = httpClient.execute(request);
						httpStatus = httpResp.getStatusLine().getStatusCode();
						if (httpStatus == HttpStatus.SC_OK) {
							// Same one-entry-per-line parser as the no-UI list; Get_APCPSearchData
							// uses this list to override matches in that one.
							ArrayList<String> arrResponseBuffer = Get_NoiUxList(httpResp.getEntity().getContent());
							if (!arrResponseBuffer.isEmpty()) {
								SharedPreferences _pref = PreferenceManager.getDefaultSharedPreferences(Global.mActivity);
								SharedPreferences.Editor _edit = _pref.edit();
								JSONArray jArray = new JSONArray();
								for (int i = 0; i < arrResponseBuffer.size(); i++) {
									jArray.put(arrResponseBuffer.get(i));
								}
								if (!arrResponseBuffer.isEmpty()) {
									_edit.putString(Constants.CheckListKey_pkg, jArray.toString());
								} else {
									_edit.putString(Constants.CheckListKey_pkg, null);
								}
								_edit.commit();
								Global.arrPkgInstallList = arrResponseBuffer;
							}
						}
						break;
					case Constants.QUERY_HOSTINFO2_GET_MODEL_NAME:
						httpResp = httpClient.execute(request);
						httpStatus = httpResp.getStatusLine().getStatusCode();
						if (httpStatus == HttpStatus.SC_OK) {
							// 404 and 401 are both taken to mean the newer UI; any other non-200
							// status leaves both flags unchanged.
							Global.bQUERY_HOSTINFO2_GET_MODEL_NAME = GetModelName(httpResp.getEntity().getContent());
						} else if (httpStatus == HttpStatus.SC_NOT_FOUND || httpStatus == HttpStatus.SC_UNAUTHORIZED) {
							Global.bQUERY_HOSTINFO2_GET_MODEL_NAME = true;
							Global.bNextRouterUI = true;
						}
						break;
					case Constants.QUERY_HOSTINFO_AUTH2:
						httpResp = httpClient.execute(request);
						httpStatus = httpResp.getStatusLine().getStatusCode();
						if (httpStatus == HttpStatus.SC_OK) {
							receivedData = AuthType(httpResp.getEntity().getContent());
						}
						break;
				}
				// Reached only when no exception was thrown, including for an action code with no
				// case in the switch.
				finish();
			} catch (IllegalStateException e) {
				loadFailed(e);
				e.printStackTrace();
			} catch (Exception e) {
				loadFailed(e);
				e.printStackTrace();
			} finally {
				// Releases the connection of whichever response httpResp last held; errors during
				// release are only printed.
				try {
					if (httpResp.getEntity() != null) {
						httpResp.getEntity().consumeContent();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * The overload chosen depends on the action. The APCP check gets the flag, host and port,
		 * the search gets the list, and AUTH2 gets the string; the other actions pass only the
		 * code, and listeners read their results from Global. A code with no case here posts no
		 * callback.
		 */
		protected void finish() {
			uiHandler.post(new Runnable() {
				public void run() {
					switch (requestCode) {
						case Constants.QUERY_CHECK_USE_APCPSEARCH:
							mLoadFinishListener.onLoadFinish(requestCode, mSupportAPCP, mHost, mPort);
							break;
						case Constants.QUERY_APCPSEARCH:
							mLoadFinishListener.onLoadFinish(requestCode, arrAPCPRouter);
							break;
						case Constants.QUERY_GET_FIRMWARE_ALIAS_STRING:
						case Constants.QUERY_CHECK_ROUTER_VERSION:
						case Constants.QUERY_NEW_FIRMWARE_VERSION_CHECK:
						case Constants.QUERY_HOSTINFO_AUTH:
						case Constants.QUERY_LOGIN_GET_CAPTCHAIMG:
						case Constants.QUERY_GET_NOIUXLIST:
						case Constants.QUERY_HOSTINFO2:
						case Constants.QUERY_GET_PACKAGE_INSTALLLIST:
						case Constants.QUERY_HOSTINFO2_GET_MODEL_NAME:
							mLoadFinishListener.onLoadFinish(requestCode);
							break;
						case Constants.QUERY_HOSTINFO_AUTH2:
							mLoadFinishListener.onLoadFinish(requestCode, receivedData);
							break;
					}
				}
			});
		}

		protected void loadFailed() {
			uiHandler.post(new Runnable() {
				public void run() {
					mLoadFinishListener.onLoadFail(requestCode, null);
					Global.LastError = Constants.QUERY_ERROR_CONNECTION;
				}
			});
		}

		/**
		 * LastError is set after onLoadFail returns, so the listener still sees the previous
		 * value.
		 */
		protected void loadFailed(final Exception exp) {
			uiHandler.post(new Runnable() {
				public void run() {
					mLoadFinishListener.onLoadFail(requestCode, exp);
					Global.LastError = Constants.QUERY_ERROR_CONNECTION;
				}
			});
		}
	}

	/**
	 * Reads key=value lines and splits on "="; only the text between the first and second "=" is
	 * kept as the value. Returns true when product_name is present and non-empty, storing it as
	 * the model. Otherwise it returns true when the concatenated lines, joined without separators,
	 * contain "ipTIME Router", and it sets bNextRouterUI. A read error returns whatever was
	 * decided so far, which is false when it happens before the checks.
	 */
	protected boolean GetModelName(InputStream Content) {
		String get_line = "";
		Map<String, String> ModelNameMap = new HashMap<String, String>();
		StringBuilder resultStringBuilder = new StringBuilder();
		boolean isNexusModel = false;
		try {
			InputStreamReader is = new InputStreamReader(Content, StandardCharsets.UTF_8);
			BufferedReader statusBR = new BufferedReader(is);

			while ((get_line = statusBR.readLine()) != null) {
				String strs[] = get_line.split("=");
				if (strs.length >= 2)
					ModelNameMap.put(strs[0], strs[1]);

				resultStringBuilder.append(get_line);
			}
			statusBR.close();
			String ModelName_ = ModelNameMap.get("product_name");
			if (ModelName_ == null || ModelName_.isEmpty()) {
				if(resultStringBuilder.toString().contains("ipTIME Router")) {
					Global.bNextRouterUI = true;
					isNexusModel = true;
				} else {
					isNexusModel = false;
				}
			} else {
				Global.selectrouterinfo.model = ModelName_;
				isNexusModel = true;
			}
		} catch (Exception ioe) {

		}
		return isNexusModel;
	}

	/**
	 * true only when key iux_package_installed maps to exactly "1"; a repeated key keeps its last
	 * value, and a read error gives false.
	 */
	protected boolean CheckPackageInstalled(InputStream Content) {
		String iux_package_installed = "";
		Map<String, String> ErrorMsgMap = new HashMap<String, String>();
		try {
			InputStreamReader is = new InputStreamReader(Content, "utf-8");
			BufferedReader statusBR = new BufferedReader(is);

			while ((iux_package_installed = statusBR.readLine()) != null) {
				String status[] = iux_package_installed.split("=");
				if (status.length >= 2)
					ErrorMsgMap.put(status[0], status[1]);
			}
			statusBR.close();
			iux_package_installed = ErrorMsgMap.get("iux_package_installed");
			if ("1".equals(iux_package_installed))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same key=value parsing as CheckPackageInstalled, returning true only when "iux" maps to
	 * exactly "1".
	 */
	protected boolean Get_CheckSupportAPCP(InputStream Content) {
		String iux = "";
		Map<String, String> ErrorMsgMap = new HashMap<String, String>();
		try {
			InputStreamReader is = new InputStreamReader(Content, "utf-8");
			BufferedReader statusBR = new BufferedReader(is);

			while ((iux = statusBR.readLine()) != null) {
				String status[] = iux.split("=");
				if (status.length >= 2)
					ErrorMsgMap.put(status[0], status[1]);
			}
			statusBR.close();
			iux = ErrorMsgMap.get("iux");
			if ("1".equals(iux))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * One entry per body line, blank lines included; a read error returns the lines read so far.
	 */
	protected ArrayList<String> Get_NoiUxList(InputStream Content) {
		ArrayList<String> _ArrayList = new ArrayList<String>();
		String info = "";
		try {
			InputStreamReader is = new InputStreamReader(Content, "utf-8");
			BufferedReader statusBR = new BufferedReader(is);

			while ((info = statusBR.readLine()) != null) {
				_ArrayList.add(info);
			}
			statusBR.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _ArrayList;
	}

	/**
	 * Each line is comma separated with at least four fields. The first field is the model, and
	 * models containing "nas", "Extender" or "Ring-AP", or not containing "ipTIME", are dropped.
	 * An exception while handling one line, such as a bad port or a null Global list, drops only
	 * that line.
	 */
	protected ArrayList<EFMRouter> Get_APCPSearchData(InputStream Content) {
		String info = "";
		ArrayList<EFMRouter> arrAPCPRouterList = new ArrayList<EFMRouter>();
		try {
			InputStreamReader is = new InputStreamReader(Content, "utf-8");
			BufferedReader statusBR = new BufferedReader(is);
			while ((info = statusBR.readLine()) != null) {
				try {
					EFMRouter aisprouter = new EFMRouter();
					String[] result = info.split(",");
					if (result.length >= 4) {
						if (!"".equals(result[0])) {
							if (result[0].indexOf("nas") != -1) {
								continue;
							}

							if (result[0].indexOf("Extender") != -1) {
								continue;
							}
							//for ringAP
							if (result[0].indexOf("Ring-AP") != -1) {
								continue;
							}

							aisprouter.model = result[0];
							if (aisprouter.model.contains("ipTIME")) {
								aisprouter.name = result[1];
								String[] iplist2 = result[2].split(":");
								if (iplist2.length == 2) {
									aisprouter.ip = iplist2[0];
									aisprouter.port = Integer.parseInt(iplist2[1]);
								} else {
									aisprouter.ip = result[2];
									aisprouter.port = 80;
								}
								// An optional fifth field equal to "iux" marks the router as
								// supporting the new UI.
								if (result.length >= 5) {
									if ("iux".equals(result[4])) {
										aisprouter.supportiux = Constants.IUXSUPPORT_POSSIBLE;
									}
								}

								//check from noiux
								boolean bnoiux = false;
								// e.g. "ipTIME A3004" becomes "a3004", which is compared without
								// case against both lists. A match in the no-UI list sets the
								// flag, and a match in the package list clears it again.
								String _ModelName = aisprouter.model.replace("ipTIME ", "");
								_ModelName = _ModelName.toLowerCase();
								for (int j = 0; j < Global.arrNoiUXList.size(); j++) {
									if (_ModelName.equalsIgnoreCase(Global.arrNoiUXList.get(j).toString())) {
										bnoiux = true;
										break;
									}
								}
								for (int j = 0; j < Global.arrPkgInstallList.size(); j++) {
									if (_ModelName.equalsIgnoreCase(Global.arrPkgInstallList.get(j).toString())) {
										bnoiux = false;
										break;
									}
								}
								if (bnoiux) {
									aisprouter.supportiux = Constants.IUXSUPPORT_IMPOSSIBLE;
								} else {
									// A router neither listed as unsupported nor flagged by the
									// fifth field is marked as needing an upgrade.
									if (aisprouter.supportiux != Constants.IUXSUPPORT_POSSIBLE) {
										aisprouter.supportiux = Constants.IUXSUPPORT_NEEDTOUPGRADE;
									}
								}
								arrAPCPRouterList.add(aisprouter);
							}
						}
					}
				} catch (Exception ioe) {

				}
			}
			statusBR.close();
		} catch (Exception ioe) {

		}

		return arrAPCPRouterList;
	}

	/**
	 * Returns the first line decoded with the platform default charset, null for an empty body,
	 * and "" if reading throws.
	 */
	protected String AuthType(InputStream Content) {
		String result = "";
		InputStreamReader is = new InputStreamReader(Content);
		BufferedReader statusBR = new BufferedReader(is);
		try {
			result = statusBR.readLine();
		} catch (IOException e) {
		}

		return result;
	}

	/**
	 * Same first-line read as AuthType, except that a read error is printed.
	 */
	protected String Getstring(InputStream Content) {
		String result = "";
		InputStreamReader is = new InputStreamReader(Content);
		BufferedReader statusBR = new BufferedReader(is);
		try {
			result = statusBR.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Both socket creation paths, layered over an existing connection or unconnected, go through
	 * sslContext instead of the parent factory's own context.
	 */
	class MySSLSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws Exception {
			super(truststore);

			TrustManager tm = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			};

			// Initialised with no key managers and the default random source, so no client
			// certificate is offered.
			sslContext.init(null, new TrustManager[] { tm }, null);
		}

		@Override public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	/**
	 * The returned client registers only the "https" scheme, on httpsPort, using the factory below
	 * and a thread-safe connection manager. If any setup step throws, a default client is returned
	 * instead.
	 */
	public DefaultHttpClient getExemptedHttpClient(int httpsPort){
		try{
			KeyStore truststore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty keystore, which only satisfies the parent
			// constructor.
			truststore.load(null, null);
			SSLSocketFactory sf = new MySSLSocketFactory(truststore);
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("https", sf, httpsPort));
			HttpParams params = new BasicHttpParams();
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			DefaultHttpClient httpClient = new DefaultHttpClient(ccm, params);

			return httpClient;
		}catch(Exception e){
			e.printStackTrace();
		}

		return new DefaultHttpClient();
	}
}
