/*
 * Sends HTTP POST and GET requests and returns the trimmed UTF-8 body of a 200 response, or null
 * for any other status or a protocol or I/O error. The public post overloads turn their input (no
 * body, a JSON object, a string map, or strings plus files) into an entity and all end in the
 * synchronized post(url, HttpEntity). A static CookieStore links every call: each new client
 * starts with the cookies kept from the last 200 response, and each 200 response replaces them, so
 * a session carries across requests. Multipart uploads compress each file first and delete the
 * temporary copies after sending.
 */
package org.jalnetia.akhome.teacher.utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 提供post和get请求，有cookie持久化功能
 */
public class HttpUtils {

    /**
     * Null until the first 200 response; afterwards it holds the store of the last client that got
     * a 200.
     */
    private static CookieStore cookieStore;

    public static final String post(String url) {

        // The cast selects the List overload, and a null list means the POST carries no body.
        return post(url, (List<NameValuePair>)null );

    }

    public static final String post(String url, JSONObject json) {

        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // The whole JSON object is sent as one form field named "json"; a null json throws on
        // toString.
        param.add(new BasicNameValuePair("json", json.toString()));

        return post(url, param);

    }

    public static final String post(String url, Map<String, String> map) {

        // getForm returns null for a null or empty map, so such a call posts with no body.
        List<NameValuePair> param = getForm(map);

        return post(url, param);

    }

	/**
	 * Builds a multipart body: params are text parts in UTF-8, skipped when the value is null;
	 * files maps field name to local path, each non-empty path is compressed by
	 * ImageUtils.compressImage and the returned file is uploaded.
	 */
	public static final String post(String url, Map<String, String> params, Map<String, String> files) {
		
		MultipartEntity entity = new MultipartEntity();
		
	    try {
	    	
	    	if (params != null) {
	    		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String key = entry.getKey();
					String val = entry.getValue();
					if (val != null) {
						entity.addPart(key, new StringBody(val, Charset.forName("UTF-8")));
					}
				}
			}

	    	if (files != null) {
	    		Iterator<Map.Entry<String, String>> iterf = files.entrySet().iterator();
				while (iterf.hasNext()) {
					Map.Entry<String, String> entry = iterf.next();
					String key = entry.getKey();
					String val = entry.getValue();
					if (!StringUtils.isEmpty(val)) {
						File f = new File(ImageUtils.compressImage(val));
						entity.addPart(key, new FileBody(f));
					}
				}
			}
	    	
	    } catch (UnsupportedEncodingException e) {
			// Parts added before the error stay in the entity and the request is still sent.
			e.printStackTrace();
		}
	    
	    String result = post(url, entity);
	    
	    // 删除压缩时生成的临时文件
	    if (files != null) {
	    	// Runs after the request whatever its result, deleting the file that
	    	// AnkangUtils.findTemFilePath gives for each non-empty path.
	    	Iterator<Map.Entry<String, String>> iterf = files.entrySet().iterator();
			while (iterf.hasNext()) {
				Map.Entry<String, String> entry = iterf.next();
				String val = entry.getValue();
				if (!StringUtils.isEmpty(val)) {
					File f = new File(AnkangUtils.findTemFilePath(val));
					f.delete();
				}
			}
	    }

        return result;

    }
	
	/**
	 * A null list, or a failed encoding, leaves entity null, which sends a POST without a body.
	 */
	private static final String post(String url, List<NameValuePair> param) {

		HttpEntity entity = null;
		if (param != null) {
			try {
				entity = new UrlEncodedFormEntity(param, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return post(url, entity);
	}
	
    /**
     * Synchronized, so POSTs run one at a time and do not interleave their reads and writes of
     * cookieStore; get does not take this lock.
     */
    private synchronized static final String post(String url, HttpEntity entity) {

        String result = null;
        try {

            HttpPost request = new HttpPost(url);
            if (entity != null) {
                request.setEntity(entity);
            }

            // A fresh client per call, with 15000 ms limits for connecting and for waiting on
            // socket data.
            DefaultHttpClient client = new DefaultHttpClient();
            if (cookieStore != null) {
                client.setCookieStore(cookieStore);
            }
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);

            System.out.println("APP调试:HttpUrils->post->url:" + url);
            HttpResponse response = client.execute(request);
            L.logi("APP调试:HttpUrils->post->getStatusCode:",response.getStatusLine().getStatusCode());

            // Only status 200 yields a body and keeps cookies; any other status returns null and
            // leaves cookieStore unchanged.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
                L.logi("APP调试:HttpUrils->post->resultjoin:", "json=" + result);
                cookieStore = client.getCookieStore();
            }
            client.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            System.out.println("APP调试:HttpUrils->post->EXCEPTION:" + e.getMessage());

        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("APP调试:HttpUrils->post->EXCEPTION:" + e.getMessage());
        }

        return result;
    }

    /**
     * Same flow as post(url, HttpEntity), without a body and without the class lock.
     */
    public static final String get(String url) {

        String result = null;
        try {

            HttpGet request = new HttpGet(url);

            DefaultHttpClient client = new DefaultHttpClient();
            if (cookieStore != null) {
                client.setCookieStore(cookieStore);
            }
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);

            System.out.println("APP调试:HttpUrils->get->url:" + url);
            HttpResponse response = client.execute(request);
            L.logi("APP调试:HttpUrils->get->getStatusCode: ",response.getStatusLine().getStatusCode());

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
                L.logi("APP调试:HttpUrils->get->resultjson:", "json=" + result);
                cookieStore = client.getCookieStore();
            }
            client.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            System.out.println("APP调试:HttpUrils->get->EXCEPTION:" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("APP调试:HttpUrils->get->EXCEPTION:" + e.getMessage());
        }

        return result;
    }

    /**
     * 普通form表单参数
     */
    private static final List<NameValuePair> getForm(Map<String, String> params) {
    	// Returns null for a null or empty map; entries with null values are dropped, so
    	// {"a":"1","b":null} yields only a=1.
    	List<NameValuePair> form = null;
		if (params != null && params.size() > 0) {
			form = new ArrayList<NameValuePair>();
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();
				if (val != null) {
					form.add(new BasicNameValuePair(key, val));
				}
				
			}
		}
		
		return form;
	}

}
