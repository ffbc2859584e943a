/*
 * Runs one HTTP request on a background thread and hands a parsed result back to a responder. The
 * constructor seeds a shared DataServiceResult with defaults. onLoading fires first, then
 * doInBackground sends the request through HttpRequestFactory. parseResponse fills resultCode,
 * result and msg from the JSON keys "State", "Data" and "Error", and passes the result through
 * preprocessResult so subclasses can reshape it. onResult then delivers it. Network and parse
 * failures become status codes rather than exceptions.
 */
package com.drasato.xdfpaysdk.services;

import android.os.AsyncTask;

import com.drasato.xdfpaysdk.Contants;
import com.drasato.xdfpaysdk.util.HttpRequestFactory;
import com.drasato.xdfpaysdk.util.Logs;
import com.drasato.xdfpaysdk.util.StringUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseDataService extends AsyncTask<Void, Integer, BaseDataService.DataServiceResult> {
	public String action = "";
	public String requestURL = "";
	public Map<String, Object> params;
	public DataServiceResponder responder;
	/**
	 * Must be exactly "get", "post" or "put" (case-sensitive); any other value sends nothing, so
	 * the empty body is reported as the no-data code.
	 */
	private String httpRequestMethod;

	public interface DataServiceResponder {
		public void onLoading();

		public void onResult(DataServiceResult result);
	}

	/**
	 * This single object is mutated by sendRequest, parseResponse and subclass hooks, then
	 * delivered to the responder; nothing in this class sets rlt to true.
	 */
	protected DataServiceResult dsResult;

	public BaseDataService(DataServiceResponder responder, String requestURL, String action, Map<String, Object> params, String httpRequestMethod) {
		this.requestURL = requestURL;
		this.params = params;
		this.responder = responder;
		this.action = action;
		this.httpRequestMethod = httpRequestMethod;
		// Defaults give the responder a non-null msg and resultCode even when the request fails
		// before any response arrives.
		dsResult = new DataServiceResult();
		dsResult.action = this.action;
		dsResult.rlt = false;
		dsResult.msg = "";
		dsResult.resultCode = "";
	}

	@Override
	protected DataServiceResult doInBackground(Void... params) {
		String result = sendRequest(requestURL);
		// Storing the raw body first means result still holds the response text whenever the JSON
		// has no "Data" key or fails to parse.
		dsResult.result = result;
		parseResponse(result);
		return dsResult;
	}

	@Override
	public void onPreExecute() {
		responder.onLoading();
	}

	@Override
	public void onPostExecute(DataServiceResult result) {
		responder.onResult(result);
	}

	public String sendRequest(String requestURL) {
		String responseString = "";
		// A new factory is made per call, and the finally block shuts its connection down on
		// success and failure alike.
		HttpRequestFactory httpRequestFactory = new HttpRequestFactory(params, getMessageDigest());
		try {
			if("get".equals(httpRequestMethod)){
				responseString = httpRequestFactory.httpGetRequest(requestURL);
			}else if("post".equals(httpRequestMethod)){
				responseString = httpRequestFactory.httpPostRequest(requestURL);
			}else if("put".equals(httpRequestMethod)){
				responseString = httpRequestFactory.httpPutRequest(requestURL);
			}
		} catch (SocketTimeoutException e) {
			dsResult.resultCode = Contants.ResponseStatus.STATUSCODE_SOCKET_TIME_OUT.code;
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			dsResult.resultCode = Contants.ResponseStatus.STATUSCODE_NON_NORMAL_ERROR.code;
			e.printStackTrace();
		} catch (UnknownHostException e) {
			dsResult.resultCode = Contants.ResponseStatus.STATUSCODE_UNKNOWN_ERROR.code;
			e.printStackTrace();
		} catch (IOException e) {
			dsResult.resultCode = Contants.ResponseStatus.STATUSCODE_IO_EXC_ERROR.code;
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpRequestFactory.shutDownConnection();
			Logs.i("[finally sendRequest]resultCode:" + dsResult.resultCode);
		}
		return responseString;
	}

	/**
	 * Default hook returns its input unchanged; parseResponse ignores the return value, so
	 * overrides must change the passed object in place.
	 */
	public DataServiceResult preprocessResult(DataServiceResult dataServiceResult) {
		return dataServiceResult;
	}

	public DataServiceResult parseResponse(String responseString) {

		// For an empty body only msg changes, and preprocessResult is skipped.
		if (StringUtil.isNullOrEmpty(responseString)) {
			Logs.e("json：返回无数据");
			dsResult.msg = Contants.ResponseStatus.STATUSCODE_NO_DATA.code;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(responseString);
				if (jsonObj.has("State")) {
					dsResult.resultCode = jsonObj.getString("State");
				}
				if (jsonObj.has("Data")) {
					// Array is tried before object, then the string form; for example "Data":[1,2]
					// gives a JSONArray, "Data":{"a":1} a JSONObject and "Data":"x" the string
					// "x".
					if (jsonObj.optJSONArray("Data") != null)
						dsResult.result = jsonObj.getJSONArray("Data");
					else if (jsonObj.optJSONObject("Data") != null)
						dsResult.result = jsonObj.getJSONObject("Data");
					else if (jsonObj.optString("Data") != null)
						dsResult.result = jsonObj.getString("Data");
					else
						dsResult.result = new JSONObject();
				}
				if (jsonObj.has("Error")) {
					dsResult.msg = jsonObj.getString("Error");
				}
				
			} catch (JSONException e) {
				// On a parse failure result keeps the raw text, and preprocessResult below still
				// runs.
				dsResult.resultCode = Contants.ResponseStatus.STATUSCODE_LOCAL_PARSE_JSON_ERROR.code;
				e.printStackTrace();
			} catch (Exception e) {
				dsResult.resultCode = Contants.ResponseStatus.STATUSCODE_LOCAL_PARSE_JSON_ERROR.code;
				e.printStackTrace();
			} finally {
				Logs.i("[finally parseResponse json]resultCode:" + dsResult.resultCode);
			}

			preprocessResult(dsResult);
		}

		return dsResult;
	}

	/**
	 * Non-static inner class, so each instance is tied to an enclosing BaseDataService.
	 */
	public class DataServiceResult {
		public boolean rlt;
		public String msg = "";
		public Object result;
		public String action;
		public String resultCode;

		public DataServiceResult() {

		}

		public DataServiceResult(String msg, Boolean rlt, Object result, String action, String resultCode) {
			this.msg = msg;
			this.rlt = rlt;
			this.result = result;
			this.action = action;
			this.resultCode = resultCode;
		}
	}

	/**
	 * The concatenated string becomes the factory's md5Value.
	 */
	protected String getMessageDigest() {
		Logs.i("s.message.enc.un.pw.enc");
		return Contants.ENC_UN + Contants.ENC_PW + Contants.ENC_KEY;
	}
}
