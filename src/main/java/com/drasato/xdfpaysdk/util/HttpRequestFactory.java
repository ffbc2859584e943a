package com.drasato.xdfpaysdk.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * *封装Http请求类（基于Apache Http包） {关于HTTP请求，具体可另外参考RFC文档}
 */
public class HttpRequestFactory {
	private Map<String, Object> params;
	private String md5Value;
	private DefaultHttpClient httpClient;

	/**
	 * *构造函数
	 * 
	 * @param params
	 *            请求参数
	 * @param md5Value
	 *            密文Key的字符串
	 */
	public HttpRequestFactory(Map<String, Object> params, String md5Value) {
		this.params = params;
		this.md5Value = md5Value;
	}

	/**
	 * *关于Http协议的GET请求方法
	 * 
	 * @param url
	 *            请求url
	 * @return 请求响应的内容（常用语Json字符串）
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String httpGetRequest(String url) throws ClientProtocolException, IOException, SocketTimeoutException, UnknownHostException {
		// Parameters travel in the query string, each value URL-encoded as UTF-8.
		String finalUrl = generateFinalUrl(url);
		Logs.i("Get method url = " + finalUrl);

		// 建立GET请求对象
		HttpGet httpGet = new HttpGet(finalUrl);
		return httpRequest(httpGet);
	}

	/**
	 * *关于HTTP协议的Post请求方法
	 * 
	 * @param url
	 *            请求Url
	 * @return 请求响应内容（常用语Json字符串）
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String httpPostRequest(String url) throws ClientProtocolException, IOException, SocketTimeoutException, UnknownHostException {
		// 创建HttpPost请求对象
		HttpPost httpPost = new HttpPost(url);
		Logs.i("Post method url = " + url);

		// 向HttpPost对象添加请求参数实体和编码格式
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(generateEntityForNameValuePair(), "UTF-8");
		httpPost.setEntity(entity);
		// Builds the pair list a second time only for the log line.
		Logs.i("Post Entity = " + generateEntityForNameValuePair().toString());

		return httpRequest(httpPost);
	}

	/**
	 * *关于HTTP协议的Put请求方法(包括了路径参数，以及参数的Entity实体)
	 * 
	 * @param url
	 *            请求url
	 * @return 请求响应的内容（常用语Json字符串）
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String httpPutRequest(String url) throws ClientProtocolException, IOException, SocketTimeoutException, UnknownHostException {
		String finalUrl = generateFinalUrl(url);

		Logs.i("Put method url = " + finalUrl);

		// Values are already URL-encoded; this only encodes spaces left in the url or the keys.
		String tmp = finalUrl.replaceAll(" ", "%20");
		// 建立Put请求对象
		HttpPut httpPut = new HttpPut(tmp);
		// PUT sends the parameters twice, in the query string and as a form body.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(generateEntityForNameValuePair(), "UTF-8");
		// 向HttpPut对象添加请求Entity实体
		httpPut.setEntity(entity);

		Logs.i("Put Entity = " + generateEntityForNameValuePair().toString());
		return httpRequest(httpPut);
	}

	/**
	 * *关于HTTP请求的Key-Value结果提取
	 * 
	 * @param httpRequest
	 *            请求（HttpGet或HttpPost）
	 * @return 请求响应内容（常用语Json字符串）
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnknownHostException
	 * @throws SocketTimeoutException
	 */
	private String httpRequest(HttpUriRequest httpRequest) throws ClientProtocolException, IOException, UnknownHostException {

		// A new client is made per call and kept in httpClient so shutDownConnection can close it.
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 15000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 35000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpProtocolParams.setUserAgent(httpParameters, System.getProperty("http.agent"));
		httpClient = new DefaultHttpClient(httpParameters);

		String responseString = "";

		// Non-2xx statuses do not throw; their body is returned like a success.
		HttpResponse response = httpClient.execute(httpRequest);// SocketTimeoutException
		
		HttpEntity responseEntity = response.getEntity();
		Logs.i("Reponse Header StatusLine:" + response.getStatusLine());
		// A response without a body yields "".
		if (responseEntity != null) {
			responseString = EntityUtils.toString(responseEntity, "UTF-8"); // 编码
			Logs.i(HttpProtocolParams.getUserAgent(httpParameters) + "\r\n return raw result：" + responseString);
		}
		return responseString;
	}

	private Header[] getHeaders(String value) {
		return SHA1.getSQBSha(value);
	}

	/**
	 * * 关于Http请求链接的正常断开
	 */
	public void shutDownConnection() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * * 生成完整的Url
	 * 
	 * @param url
	 *            请求Url
	 * @return 全地址Url
	 */
	private String generateFinalUrl(String url) throws UnsupportedEncodingException {
		// Example: params {a=1, b=x} give "&a=1&b=x", then "?a=1&b=x". A url that already has a
		// "?" gets a second one.
		String paramStr = "";

		Iterator<Map.Entry<String, Object>> i = params.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, Object> entry = i.next();
			String key = entry.getKey();
			// Concatenation turns a null value into the text "null".
			String value = entry.getValue() + "";
			paramStr += ("&" + key + "=" + URLEncoder.encode(value, "UTF-8")); // 添加参数
		}

		if (!paramStr.equals("")) {
			paramStr = paramStr.replaceFirst("&", "?"); // 替掉首个'&'为'?'
			url += paramStr; // 添加到url之后
		}
		return url;
	}

	/**
	 * * 生成Entity
	 * 
	 * @return 实体Entity对象
	 */
	private ArrayList<NameValuePair> generateEntity() {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			// The cast throws ClassCastException for any value that is not a String.
			String value = (String) entry.getValue();
			paramList.add(new BasicNameValuePair(key, value));
		}
		return paramList;
	}

	/**
	 * * 生成Entity
	 * 
	 * @return 实体Entity对象
	 */
	private ArrayList<NameValuePair> generateEntityForNameValuePair() {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			// An ArrayList value is spliced in as ready-made pairs and its own map key is ignored;
			// any other value is sent as its string form.
			if (entry.getValue() instanceof ArrayList) {
				ArrayList<NameValuePair> nvpList = (ArrayList<NameValuePair>) entry.getValue();
				for (NameValuePair nameValuePair : nvpList) {
					paramList.add(nameValuePair);
				}
			} else {
				String value = entry.getValue() + "";
				paramList.add(new BasicNameValuePair(key, value));
			}
		}
		return paramList;
	}
}
