/*
 * Obtains an access token with a client-credentials request and downloads the city list, with a
 * built-in JSON list as a fallback. getSearchClassToken is the entry point. It fetches cities at
 * once with a token cached in UIUtils storage, then always refreshes the token on the long pool.
 * getAuthToken stores the new token in Constants and starts CityTask. CityTask reads that token,
 * fetches the list, keeps it in memory and CacheDao, and reports through the single static
 * callback, which callers register with setGetCityInfoCallBack before starting.
 */
package com.drasato.pocket.manger;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.drasato.pocket.dao.CacheDao;
import com.drasato.pocket.model.SearchClassCityInfo;
import com.drasato.pocket.model.SearchClassCityResult;
import com.drasato.pocket.model.SearchClassTokenInfo;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.HttpsUtil;
import com.drasato.pocket.utils.JsonUtil;
import com.drasato.pocket.utils.StreamTools;
import com.drasato.pocket.utils.TimeUtils;
import com.drasato.pocket.utils.UIUtils;
import com.drasato.pocket.utils.UrlConstants;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class CityInfoManager {
	private static CityInfoManager manager;
	/**
	 * Last city list loaded, replaced by getDefaultValue or by a successful CityTask; it is shared
	 * static state with no lock around it.
	 */
	private static List<SearchClassCityInfo> cityInfos;
	/**
	 * Only one callback is held: registering another replaces it, and while it is null results are
	 * not reported.
	 */
	private static CityInfoCallBack mCallBack;
	/**
	 * Built-in JSON with the same shape as the server reply, parsed by getDefaultValue. CityTask
	 * overwrites it with the serialized server result, so after a successful fetch getDefaultValue
	 * loads that list instead of this one.
	 */
	public static String cityInfo = "{\"ResponseData\":[{\"Id\":1,\"Code\":\"BJ\",\"Name\":\"北京\",\"EnglishName\":\"beijing\",\"Text\":\"北京\"},{\"Id\":2,\"Code\":\"SH\",\"Name\":\"上海\",\"EnglishName\":\"shanghai\",\"Text\":\"上海\"},{\"Id\":3,\"Code\":\"GZ\",\"Name\":\"广州\",\"EnglishName\":\"guangzhou\",\"Text\":\"广州\"},{\"Id\":4,\"Code\":\"WH\",\"Name\":\"武汉\",\"EnglishName\":\"wuhan\",\"Text\":\"武汉\"},{\"Id\":5,\"Code\":\"TJ\",\"Name\":\"天津\",\"EnglishName\":\"tianjin\",\"Text\":\"天津\"},{\"Id\":7,\"Code\":\"NJ\",\"Name\":\"南京\",\"EnglishName\":\"nanjing\",\"Text\":\"南京\"},{\"Id\":6,\"Code\":\"XA\",\"Name\":\"西安\",\"EnglishName\":\"xian\",\"Text\":\"西安\"},{\"Id\":10,\"Code\":\"CQ\",\"Name\":\"重庆\",\"EnglishName\":\"chongqing\",\"Text\":\"重庆\"},{\"Id\":9,\"Code\":\"SY\",\"Name\":\"沈阳\",\"EnglishName\":\"shenyang\",\"Text\":\"沈阳\"},{\"Id\":11,\"Code\":\"CD\",\"Name\":\"成都\",\"EnglishName\":\"chengdu\",\"Text\":\"成都\"},{\"Id\":8,\"Code\":\"SZ\",\"Name\":\"深圳\",\"EnglishName\":\"shenzhen\",\"Text\":\"深圳\"},{\"Id\":15,\"Code\":\"HEB\",\"Name\":\"哈尔滨\",\"EnglishName\":\"haerbin\",\"Text\":\"哈尔滨\"},{\"Id\":16,\"Code\":\"CS\",\"Name\":\"长沙\",\"EnglishName\":\"changsha\",\"Text\":\"长沙\"},{\"Id\":22,\"Code\":\"JN\",\"Name\":\"济南\",\"EnglishName\":\"jinan\",\"Text\":\"济南\"},{\"Id\":20,\"Code\":\"ZZ\",\"Name\":\"郑州\",\"EnglishName\":\"zhengzhou\",\"Text\":\"郑州\"},{\"Id\":19,\"Code\":\"HZ\",\"Name\":\"杭州\",\"EnglishName\":\"hangzhou\",\"Text\":\"杭州\"},{\"Id\":25,\"Code\":\"HF\",\"Name\":\"合肥\",\"EnglishName\":\"hefei\",\"Text\":\"合肥\"},{\"Id\":18,\"Code\":\"CC\",\"Name\":\"长春\",\"EnglishName\":\"changchun\",\"Text\":\"长春\"},{\"Id\":27,\"Code\":\"KM\",\"Name\":\"昆明\",\"EnglishName\":\"kunming\",\"Text\":\"昆明\"},{\"Id\":26,\"Code\":\"FZ\",\"Name\":\"福州\",\"EnglishName\":\"fuzhou\",\"Text\":\"福州\"},{\"Id\":35,\"Code\":\"NC\",\"Name\":\"南昌\",\"EnglishName\":\"nanchang\",\"Text\":\"南昌\"},{\"Id\":36,\"Code\":\"DL\",\"Name\":\"大连\",\"EnglishName\":\"dalian\",\"Text\":\"大连\"},{\"Id\":21,\"Code\":\"TY\",\"Name\":\"太原\",\"EnglishName\":\"taiyuan\",\"Text\":\"太原\"},{\"Id\":24,\"Code\":\"SJZ\",\"Name\":\"石家庄\",\"EnglishName\":\"shijiazhuang\",\"Text\":\"石家庄\"},{\"Id\":40,\"Code\":\"LZ\",\"Name\":\"兰州\",\"EnglishName\":\"lanzhou\",\"Text\":\"兰州\"},{\"Id\":41,\"Code\":\"XM\",\"Name\":\"厦门\",\"EnglishName\":\"xiamen\",\"Text\":\"厦门\"},{\"Id\":44,\"Code\":\"QD\",\"Name\":\"青岛\",\"EnglishName\":\"qingdao\",\"Text\":\"青岛\"},{\"Id\":45,\"Code\":\"NN\",\"Name\":\"南宁\",\"EnglishName\":\"nanning\",\"Text\":\"南宁\"},{\"Id\":46,\"Code\":\"XZ\",\"Name\":\"徐州\",\"EnglishName\":\"xuzhou\",\"Text\":\"徐州\"},{\"Id\":23,\"Code\":\"SZS\",\"Name\":\"苏州\",\"EnglishName\":\"suzhou\",\"Text\":\"苏州\"},{\"Id\":38,\"Code\":\"NB\",\"Name\":\"宁波\",\"EnglishName\":\"ningbo\",\"Text\":\"宁波\"},{\"Id\":49,\"Code\":\"ZJ\",\"Name\":\"镇江\",\"EnglishName\":\"zhenjiang\",\"Text\":\"镇江\"},{\"Id\":14,\"Code\":\"XF\",\"Name\":\"襄阳\",\"EnglishName\":\"xiangfan\",\"Text\":\"襄阳\"},{\"Id\":29,\"Code\":\"ZZX\",\"Name\":\"株洲\",\"EnglishName\":\"zhuzhou\",\"Text\":\"株洲\"},{\"Id\":31,\"Code\":\"YC\",\"Name\":\"宜昌\",\"EnglishName\":\"yichang\",\"Text\":\"宜昌\"},{\"Id\":28,\"Code\":\"AS\",\"Name\":\"鞍山\",\"EnglishName\":\"anshan\",\"Text\":\"鞍山\"},{\"Id\":30,\"Code\":\"FS\",\"Name\":\"佛山\",\"EnglishName\":\"foshan\",\"Text\":\"佛山\"},{\"Id\":32,\"Code\":\"WX\",\"Name\":\"无锡\",\"EnglishName\":\"wuxi\",\"Text\":\"无锡\"},{\"Id\":34,\"Code\":\"JZ\",\"Name\":\"荆州\",\"EnglishName\":\"jingzhou\",\"Text\":\"荆州\"},{\"Id\":37,\"Code\":\"HS\",\"Name\":\"黄石\",\"EnglishName\":\"huangshi\",\"Text\":\"黄石\"},{\"Id\":48,\"Code\":\"XT\",\"Name\":\"湘潭\",\"EnglishName\":\"xiangtan\",\"Text\":\"湘潭\"},{\"Id\":50,\"Code\":\"JL\",\"Name\":\"吉林\",\"EnglishName\":\"jilin\",\"Text\":\"吉林\"},{\"Id\":52,\"Code\":\"NT\",\"Name\":\"南通\",\"EnglishName\":\"nantong\",\"Text\":\"南通\"},{\"Id\":53,\"Code\":\"LY\",\"Name\":\"洛阳\",\"EnglishName\":\"luoyang\",\"Text\":\"洛阳\"},{\"Id\":55,\"Code\":\"WLMQ\",\"Name\":\"乌鲁木齐\",\"EnglishName\":\"wulumuqi\",\"Text\":\"乌鲁木齐\"},{\"Id\":56,\"Code\":\"TS\",\"Name\":\"唐山\",\"EnglishName\":\"tangshan\",\"Text\":\"唐山\"},{\"Id\":57,\"Code\":\"GY\",\"Name\":\"贵阳\",\"EnglishName\":\"guiyang\",\"Text\":\"贵阳\"},{\"Id\":54,\"Code\":\"HHHT\",\"Name\":\"呼和浩特\",\"EnglishName\":\"huhehaote\",\"Text\":\"呼和浩特\"},{\"Id\":58,\"Code\":\"SYE\",\"Name\":\"十堰\",\"EnglishName\":\"shiyan\",\"Text\":\"十堰\"},{\"Id\":59,\"Code\":\"WZ\",\"Name\":\"温州\",\"EnglishName\":\"wenzhou\",\"Text\":\"温州\"},{\"Id\":60,\"Code\":\"YT\",\"Name\":\"烟台\",\"EnglishName\":\"yantai\",\"Text\":\"烟台\"},{\"Id\":61,\"Code\":\"WF\",\"Name\":\"潍坊\",\"EnglishName\":\"weifang\",\"Text\":\"潍坊\"},{\"Id\":64,\"Code\":\"ZH\",\"Name\":\"珠海\",\"EnglishName\":\"zhuhai\",\"Text\":\"珠海\"},{\"Id\":66,\"Code\":\"YZ\",\"Name\":\"扬州\",\"EnglishName\":\"yangzhou\",\"Text\":\"扬州\"},{\"Id\":68,\"Code\":\"BD\",\"Name\":\"保定\",\"EnglishName\":\"baoding\",\"Text\":\"保定\"},{\"Id\":130300,\"Code\":\"130300\",\"Name\":\"秦皇岛\",\"EnglishName\":\"qinhuangdao\",\"Text\":\"秦皇岛\"},{\"Id\":130900,\"Code\":\"130900\",\"Name\":\"沧州\",\"EnglishName\":\"cangzhou\",\"Text\":\"沧州\"},{\"Id\":410500,\"Code\":\"410500\",\"Name\":\"安阳\",\"EnglishName\":\"anyang\",\"Text\":\"安阳\"},{\"Id\":130400,\"Code\":\"130400\",\"Name\":\"邯郸\",\"EnglishName\":\"handan\",\"Text\":\"邯郸\"},{\"Id\":69,\"Code\":\"CQYC\",\"Name\":\"永川\",\"EnglishName\":\"yongchuan\",\"Text\":\"永川\"}],\"Status\":1,\"Error\":\"\"}";
	private static Gson gson = new Gson();
	/**
	 * Non-static inner class so run can call the instance method getAuthToken on the manager that
	 * created it.
	 */
	private class GetTokenTask implements Runnable{

		@Override
		public void run() {
			getAuthToken();
		}
		
	}
	
	/**
	 * Lazily creates the shared instance; the second null check inside the lock stops two threads
	 * that both saw null from each creating one.
	 */
	public static CityInfoManager getInstance(){
		if(manager==null){
			synchronized (CityInfoManager.class) {
				if(manager==null){
					manager = new CityInfoManager();
				}
			}
		}
		return manager;
	}
	
	/**
	 * With a usable cached token, the city list is requested twice (once now, once after the
	 * refresh), so the callback can fire more than once per call.
	 */
	public void getSearchClassToken(){
		//先从缓存获取Token,若已缓存Token,则直接获取城市信息；之后总是重新获取Token再获取城市信息
		String cacheInfo = UIUtils.getString("search_class_token_info");
		SearchClassTokenInfo tokenInfo = null;
		if(!TextUtils.isEmpty(cacheInfo)){
			try{
				Gson gson = new Gson();
				// A parse failure leaves tokenInfo null, so only the refresh below runs.
				tokenInfo = gson.fromJson(cacheInfo,SearchClassTokenInfo.class);
			}catch(Exception e){
				
			}
			if(tokenInfo!=null){
				Constants.SEARCH_CLASS_TOKEN = tokenInfo.access_token;
				Constants.SEARCH_CLASS_TOKEN_EXPIRES_IN = tokenInfo.expires_in;
				//若缓存Token中可以获取后，直接进行获取城市信息
				getCityList();
			}
		}
		// Runs even when the cached token was used, so Constants and the cache end up holding the
		// freshly issued token.
		ThreadManager.getLongPool().execute(new GetTokenTask());
	}
	
	/**
	 * Blocks on the network, so it is only run from GetTokenTask on the long pool.
	 */
	private void getAuthToken(){
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(UrlConstants.GET_SEARCH_CALSS_TOKEN);
		String clientId,clientSecret;
		// The host string picks which client id and secret pair is sent.
		if(UrlConstants.SEARCH_CLASS_HOST.contains("staff")){
			clientId = "0";//测试环境id
			clientSecret = "YOUR_TEST_CLIENT_SECRET";
		}else{
			clientId = "YOUR_CLIENT_ID";
			clientSecret = "YOUR_CLIENT_SECRET";
		}
		//拼装Authorization的Value
		String defaultValue = clientId+":"+clientSecret;
		// Example: id "a" and secret "b" give "a:b", which becomes "Basic YTpi". NO_WRAP stops the
		// encoder from adding a line break that would corrupt the header value.
		String Authorization = "Basic "+ Base64.encodeToString(EncodingUtils.getAsciiBytes(defaultValue), Base64.NO_WRAP);
		//将Authorization添加到httppost的请求头中
		httpPost.addHeader("Authorization",Authorization);
		//提交表单构造,将grant_type值添加
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// The client_credentials grant carries no user; the app is identified only by the
		// Authorization header.
		parameters.add(new BasicNameValuePair("grant_type","client_credentials"));
		try {
			//将表单添加到post请求中
			httpPost.setEntity(new UrlEncodedFormEntity(parameters));
			//发送请求
			HttpResponse response = client.execute(httpPost);
			if(response!=null){
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 sets no token; without a cached one the failure is
				// reported below.
				if(statusCode==200){
					//成功
					InputStream is = response.getEntity().getContent();
					//将输入流转换成String
					String result = StreamTools.readFromStream(is);
					//缓存Token
					UIUtils.putString("search_class_token_info", result);
					Gson gson = new Gson();
					// The raw body was cached before parsing, and it is what getSearchClassToken
					// parses next time. If parsing yields null, the field access below throws and
					// is caught, leaving the token unset.
					SearchClassTokenInfo tokenInfo = gson.fromJson(result, SearchClassTokenInfo.class);
					Constants.SEARCH_CLASS_TOKEN = tokenInfo.access_token;
					Constants.SEARCH_CLASS_TOKEN_EXPIRES_IN = tokenInfo.expires_in;
					// Starts a city fetch even if one was already started from the cached token.
					getCityList();
				}
			}
		} catch (Exception e) {
			// Parse and network failures end here; without a cached token the failure is reported
			// below.
			e.printStackTrace();
		}
		//没有可用的Token时通知获取失败
		if(Constants.SEARCH_CLASS_TOKEN==null&&mCallBack!=null)
			mCallBack.OnFaild();
	}
	
	/**
	 * Returns at once; all network work happens in CityTask.
	 */
	public static void getCityList(){
		ThreadManager.getLongPool().execute(new CityTask());
	}
	public static void setGetCityInfoCallBack(CityInfoCallBack callBack){
		mCallBack = callBack;
	}
	public static interface CityInfoCallBack{
		public void OnFaild();
		public void OnSuccessed();
	}
	/**
	 * Runs on the caller's thread. Unlike CityTask, a database exception here is not caught: it
	 * reaches the caller and OnSuccessed is skipped.
	 */
	public void getDefaultValue(){
		SearchClassCityResult cityResult = JsonUtil.fromJson(cityInfo, SearchClassCityResult.class);
		cityInfos = cityResult.ResponseData;
		CacheDao dao = CacheDao.getInstance(UIUtils.getContext());
		dao.insertCityInfo(cityInfos);
		if(mCallBack!=null)
			mCallBack.OnSuccessed();
	}
	/**
	 * OnSuccessed and OnFaild are called from inside run, so on whatever thread the long pool
	 * uses, not necessarily the UI thread.
	 */
	private static class CityTask implements Runnable{

		@Override
		public void run() {
			//取出Token
			if(Constants.SEARCH_CLASS_TOKEN==null){
				// Reached when neither the cache nor the refresh produced a token.
				if(mCallBack!=null)
					mCallBack.OnFaild();
				return;
			}
			// Encoding keeps reserved characters intact. For example, a token "a+b" is sent as
			// "a%2Bb", so the plus is not read as a space.
			String param = "?access_token="+URLEncoder.encode(Constants.SEARCH_CLASS_TOKEN)+"&timestamp="+URLEncoder.encode(TimeUtils.getCurrentDate());
			String path = UrlConstants.SEARCH_CLASS_GET_CITY + param;
			SearchClassCityResult cityResult = HttpsUtil.doGetNotEntryptGetJsonObject(path, SearchClassCityResult.class);
			// Status 1 marks success, as in the built-in sample; a null result or any other status
			// is reported as a failure.
			if(cityResult!=null&&cityResult.Status==1){
				// Keeping the serialized reply makes later getDefaultValue calls use the latest
				// server list.
				cityInfo = JsonUtil.toJson(cityResult);
				cityInfos = cityResult.ResponseData;
				//将城市信息存入数据库
				CacheDao dao = CacheDao.getInstance(UIUtils.getContext());
				try{
					// A database failure is ignored and success is still reported, because
					// cityInfos already holds the new list.
					dao.insertCityInfo(cityInfos);
				}catch(Exception e){
					
				}
				if(mCallBack!=null){
					mCallBack.OnSuccessed();
				}
				
			}else{
				if(mCallBack!=null)
					mCallBack.OnFaild();
			}
		}
	}
}
