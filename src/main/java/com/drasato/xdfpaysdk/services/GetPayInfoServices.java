/*
 * Requests payment info and, unless Contants.appWho is "zsxdf", replaces the parsed result with a
 * map of PayOrderId, PlatformId and Token read from it.
 */
package com.drasato.xdfpaysdk.services;

import com.drasato.xdfpaysdk.Contants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPayInfoServices extends BaseDataService {

	public GetPayInfoServices(DataServiceResponder responder, String requestURL, String action, Map<String, Object> params, String httpRequestMethod) {
		super(responder, requestURL, action, params, httpRequestMethod);
	}
	
	@Override
	public DataServiceResult preprocessResult(DataServiceResult dataServiceResult) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			if (!Contants.appWho.equals("zsxdf")) {
				// The result is turned back into text and reparsed; an array, plain string or null
				// fails here, the JSONException is printed and result stays unchanged. Keys absent
				// from the object are simply left out of the map.
				JSONObject jSObject = new JSONObject("" + dataServiceResult.result);
				if (jSObject.has("PayOrderId")) {
					map.put("PayOrderId", jSObject.getString("PayOrderId"));
				}
				if (jSObject.has("PlatformId")) {
					map.put("PlatformId", jSObject.getString("PlatformId"));
				}

				if (jSObject.has("Token")) {
					map.put("Token", jSObject.getString("Token"));
				}

				dataServiceResult.result = map;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataServiceResult;
	}
}
