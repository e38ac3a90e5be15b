/*
 * Wraps Apache HttpClient requests for Android. The public getters check the URL and network
 * first, then build a GET or POST request and execute it. They return the body as a string or an
 * in-memory stream, and "" or null on any failure. Each call creates its own client and closes it
 * in a finally block, so no connection state is shared between calls. Request building also
 * applies a fixed WAP proxy on some mobile networks. Helpers append the map as an encoded query
 * string and collect device and network details into a map.
 */
package com.zalsalin.common.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.ZalsalinTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 功能：封装请求数据
 */
public class HttpClientUtility {
	
	   /**
	    * 获取返回数据
	    * @param c
	    * @param url
	    * @param hashMap
	    * @param method[POST GET]
	    * @return
	    * @throws Exception
	    */
	public static String getResponseStr(Context c, String url, HashMap<String,String> hashMap, String method) throws Exception{
        // Returns "" for an empty URL, no active network, a null response, a non-200 status or any
        // exception, so callers cannot tell these cases apart.
        if(TextUtils.isEmpty(url))
            return "";

        if(!isNetActive(c))
            return "" ;

        AndroidHttpClient hc;
        hc = getHttpClient();
        HttpRequestBase httpRequest = null;
        try {
            httpRequest = getRequest(hc, c, url, hashMap, method, false);
            HttpResponse response = getHttpResponse(hc, httpRequest, method);
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(response.getEntity());
                AppLogger.i("host result = "+result);
                return result;
            }
        } catch (Exception e) {
            AppLogger.e(e.getMessage());
        }finally{
        	// The body has already been read into a String before this runs. Aborting an
        	// unfinished request and closing the client frees the connection whatever the outcome.
        	if(httpRequest!=null && !httpRequest.isAborted())
        		httpRequest.abort();
            hc.close();
        }
		
        return "";
		
	}

	/**
	 * 获取gzip数据
	 * @param c
	 * @param url
	 * @param hashMap
	 * @param method
	 * @return
	 * @throws Exception
	 */
	public static String getGzipResponseStr(Context c, String url, HashMap<String,String> hashMap, String method) throws Exception{
        // Differs from getResponseStr only by passing isGzip true, which changes only POST bodies;
        // GET requests are built the same way.
        if(TextUtils.isEmpty(url))
            return "";

        if(!isNetActive(c))
            return "";
        
        AndroidHttpClient hc = getHttpClient();
        HttpRequestBase httpRequest = null;
        try {
            httpRequest = getRequest(hc, c, url, hashMap, method, true);
            HttpResponse response = getHttpResponse(hc, httpRequest, method);
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	
                String result = EntityUtils.toString(response.getEntity());
                AppLogger.i("host result = "+result);
                return result;
            }
        } catch (Exception e) {
            AppLogger.e(e.getMessage());
        } finally{
        	if(httpRequest!=null && !httpRequest.isAborted())
        		httpRequest.abort();
            hc.close();
        }
		
        return "";
		
	}	
	
	/**
	 * Returns null under the same conditions in which getResponseStr returns "". The body is read
	 * into memory before the finally block closes the client.
	 */
	public static InputStream getResponseStream(Context c, String url, HashMap<String,String> hashMap, String method) throws Exception{
        if(TextUtils.isEmpty(url))
            return null;

        if(!isNetActive(c))
            return null;

        AndroidHttpClient hc=null;
        hc = getHttpClient();
        HttpRequestBase httpRequest = null;
        try {
            httpRequest = getRequest(hc, c, url, hashMap, method, false);
            HttpResponse response = getHttpResponse(hc, httpRequest, method);
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
            }
        } catch (Exception e) {
            AppLogger.e(e.getMessage());
        } finally {
        	if(httpRequest!=null && !httpRequest.isAborted())
        		httpRequest.abort();
            hc.close();
        }
		
        return null;
		
	}    
	
    /**
     * Returns false when there is no active network, otherwise whether that network reports itself
     * available.
     */
    public static boolean isNetActive(Context c) {
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
         if(network!=null)
         	return network.isAvailable();
        else
        	return false;
    }    
	
	/**
	 * 获取请求返回数据
	 * @param hc
	 * @param httpRequest
	 * @param method[POST GET]
	 * @return
	 */
    private static HttpResponse getHttpResponse(HttpClient hc, HttpRequestBase httpRequest, String method) {
        // Protocol and I/O failures are logged and turned into a null response after aborting the
        // request. Other runtime exceptions still reach the caller's catch.
        HttpResponse response = null;
        try {
            response = hc.execute(httpRequest);
        } catch (ClientProtocolException e) {
            AppLogger.e(e.getMessage());
            httpRequest.abort();
        } catch (IOException e) {
            AppLogger.e(e.getMessage());
            httpRequest.abort();
        }
        return response;
	 }	
	 
	 /**
	  * 构建请求参数
	  * @param hc
	  * @param c
	  * @param url
	  * @param hashMap
	  * @param method
	  * @param isGzip
	  * @return
	  * @throws UnsupportedEncodingException
	  * @throws URISyntaxException
	  */
	private static HttpRequestBase getRequest(HttpClient hc, Context c, 
			String url, HashMap<String,String> hashMap, String method, 
			boolean isGzip) throws UnsupportedEncodingException, URISyntaxException {
		HttpRequestBase httpRequest = null;
		setProxy(c, hc);
		// The method is compared ignoring case; any other value, null included, builds a GET.
		if("POST".equalsIgnoreCase(method)){
		    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		    if( null != hashMap ){
		        Set<String> keys = hashMap.keySet();
		        for(String key : keys) {
		        	String value = hashMap.get(key);
		        	// Null or empty map values are sent as empty form fields, so every key is
		        	// kept; a null map gives an empty form.
		        	if(TextUtils.isEmpty(value))
		        		value = "";
		        	params.add(new BasicNameValuePair(key, value));
		        }
		        AppLogger.d("post params = "+params.toString());
		    }
		    
			AbstractHttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			if(isGzip){
				AppLogger.d("gzip start entity length = "+entity.getContentLength());
				
				// The encoded form is read into bytes and replaced by the compressed entity. If
				// reading fails, the uncompressed entity stays and is sent.
				try {
					entity = AndroidHttpClient
					.getCompressedEntity(
							ZalsalinTools.inputStreamTobyte(entity
									.getContent()), null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				AppLogger.d("gzip end entity length = "+entity.getContentLength());				
			}
			
			HttpPost hp = new HttpPost();
			hp.setURI(new URI(url));
		    hp.setEntity(entity);
		    hp.setHeader("Charset", HTTP.UTF_8);
			httpRequest = hp;
		}else{
			// For GET the map goes into the query string instead of a body.
			url = getHost(url, hashMap);
			HttpGet hg = new HttpGet(url);
			hg.setHeader("Charset", HTTP.UTF_8);
			httpRequest = hg;
		}
		
		return httpRequest;
	}    
	
	/**
	 * 获取http链接
	 * @return
	 */
    public static AndroidHttpClient getHttpClient () {
        // Returns a new client on each call with the fixed argument "iSEAL"; the caller owns it
        // and must close it, as the getters above do.
        return AndroidHttpClient.newInstance("iSEAL");
    }
    
    /**
     * 设置代理
     * @param c
     * @param hc
     */
	private static void setProxy(Context  c, HttpClient hc){
		if(isNetActive(c)){
			ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				int type = activeNetInfo.getType();
				if (type == ConnectivityManager.TYPE_MOBILE) {
					String netType = activeNetInfo.getExtraInfo();
					// Only mobile networks whose extra info contains "wap" are proxied, except
					// exactly "3gwap". "ctwap", compared ignoring case, gets the second host; all
					// others use the first, always on port 80.
					if( netType != null && netType.contains("wap")&& !"3gwap".equals(netType) ) {

						HttpHost proxy = new HttpHost("10.0.0.172", 80);
						if("ctwap".equalsIgnoreCase(netType))
							proxy = new HttpHost("10.0.0.200", 80);
						hc.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy) ;                        
					}
				}
			}
		}		
	}
	

     
     /**
      * 获取用户代理参数
      * @return
      */
	public static HashMap<String,String> getUA(Context context) {
		// ver stays "" if the package lookup fails.
		String ver = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			ver = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        //当前的连接类型 network
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        String curType = "";
        if(network!=null){
            String type = network.getTypeName();
            // A Wi-Fi type name gives "wifi"; otherwise type name and extra info are joined, e.g.
            // "MOBILE" and "apn" give "MOBILE_apn", and a null extra info gives "MOBILE_null".
            // With no active network the value is "".
            if("wifi".equalsIgnoreCase(type))
                curType = "wifi";
            else
                curType = network.getTypeName() + "_"+ network.getExtraInfo();
        }
        
		HashMap<String,String> ua = new HashMap<String,String>();
		// E.g. release "9" gives "andr_9".
		ua.put("os", "andr_"+Build.VERSION.RELEASE);
		ua.put("brand", Build.BRAND);
		ua.put("ver", ver);
		ua.put("network", curType);
		return ua;
	}
	
	// 请求链接拼接参数
	public static String getHost(String host, HashMap<String,String> hashMap){
		if(host.contains("?")){
			if(!host.endsWith("?"))
				host = host+"&"+handlerURLParams(hashMap);
			else
				host = host+handlerURLParams(hashMap);
		}else
			host = host+"?"+handlerURLParams(hashMap);
		return host;
	}
	
	private static String handlerURLParams(HashMap<String,String> hashMap){
		// A null or empty map yields "" rather than throwing.
		if(hashMap==null || hashMap.size()==0)
			return "";
		StringBuilder sb = new StringBuilder();
		
        Iterator<Entry<String, String>> it = hashMap.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry<String, String> entry = it.next();
          String value = entry.getValue();
          if(TextUtils.isEmpty(value)){
        	  value = "";
          }
          // Keys and values are URL-encoded (UTF-8), each pair followed by "&".
          sb.append(Uri.encode(entry.getKey())+"="+Uri.encode(value)+"&");
        }
        
        // Drops the final "&". E.g. {a: "1", b: null} builds "a=1&b=&" and returns "a=1&b=", with
        // pairs in HashMap iteration order.
        if(sb.length()>0)
        	sb.deleteCharAt(sb.length()-1); 
		return sb.toString();
	}
	
}
