/*
 * Builds and sends one request to the service at AppConfig.getServiceUrl(). Callers add
 * parameters, then run(method) appends the method name to the URL and takes one of two paths. The
 * unsigned path sends a GET with the parameters in the query string. The signed path fetches or
 * reuses a session, adds ssid and an MD5 sign, and sends a form POST. Parameters live in a
 * TreeMap, so they are always walked in key order, which the signature relies on. run appends to
 * the instance's URL, so one instance serves one call, and setContext must come before signed
 * calls or file access. Responses come back as one line with line breaks removed, or null on
 * failure.
 */
package cn.xs8.app.network;

import android.content.Context;
import android.text.format.Time;

import cn.xs8.app.content.JsonData;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.log.Xs8_Log;
import cn.xs8.app.utils.MD5util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;

public class Xapi{

	/**
	 * Base URL; run appends the method name here and the GET path also appends the query pairs, so
	 * the field only ever grows.
	 */
	private String requestUri = AppConfig.getServiceUrl();
	/**
	 * Sorted by key so that addSign concatenates pairs in one fixed order.
	 */
	private SortedMap<String,String> params = new TreeMap<String, String>();
	/**
	 * Set only through run(method, needSign); false selects the unsigned GET path.
	 */
	private Boolean needSign = false;
	private String client_key = AppConfig.getClientKey();;
	private Context context;
	public void setContext(Context context){
		this.context = context;
	}

	/**
	 * A null key or value is dropped silently; both are trimmed, and a repeated key replaces the
	 * earlier value.
	 */
	public void addParam(String key,String value){
		if(key==null||value == null)return;
		key = key.trim();
		value = value.trim();
		this.params.put(key, value);
	}
	
	/**
	 * Discards every parameter added so far, leaving only this pair, or none if either argument is
	 * null.
	 */
	public void setParam(String key,String value){
		params.clear();
		this.addParam(key, value);
	}


	/**
	 * Adds ssid first so the signature covers it. It then hashes client_key, every key and value
	 * in key order with no separators, and the session's sskey. Example: with method=user.info and
	 * ssid=42 the hashed text is client_key + "methoduser.infossid42" + sskey. The sign is added
	 * after hashing, so it is not part of its own input.
	 */
	private void addSign(JsonData.Session ssion){
		
		addParam("ssid", String.valueOf(ssion.getSsid()));
		
		String paramStr = "";
		Set<Entry<String, String>> entrys = params.entrySet();
		for(Entry<String,String> entry:entrys){
			paramStr +=entry.getKey()+entry.getValue();
		}
		addParam("sign",MD5util.getMD5(client_key+paramStr+ssion.getSskey()));
		return;
	}

	/**
	 * Reads a private app file as UTF-8; any failure is printed and yields an empty string instead
	 * of an exception.
	 */
	public String readFile(String path) throws IOException{
		String result = "";
	    try{
	        FileInputStream fin = context.openFileInput(path);
	        int length = fin.available();
	        byte [] buffer = new byte[length];
	        fin.read(buffer);
	        result = EncodingUtils.getString(buffer, "UTF-8");
	        fin.close();
	    }catch(Exception e){
	       e.printStackTrace();
	    }
	    return result;
	}

	/**
	 * Overwrites the private file with the string's bytes in the platform default charset;
	 * failures are printed, not thrown.
	 */
	public void writeFile(String path, String result) throws IOException{
	    try{
	        FileOutputStream  fout = context.openFileOutput(path, Context.MODE_PRIVATE);
	        byte [] bytes = result.getBytes();
	        fout.write(bytes);
	        fout.close();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}


	/**
	 * Returns the stored session if it is no more than a day old, otherwise asks the server for a
	 * new one; returns null when the reply can't be parsed or has a non-zero err_code.
	 */
	private JsonData.Session getSession(){
		
		
		JsonData.Session mSession = null;
	
		mSession = DataCenterHelper.getSsion(context);

		long stamp =getTimeStamp();

		// 60*60*24*1000 is 86,400,000 ms, one day; a dateline that far from now in either
		// direction forces a refresh.
		if(mSession==null||Math.abs(mSession.getDateline()-stamp)>(60*60*24*1000)){
			// A separate instance leaves this request's URL and parameters untouched; its needSign
			// is false, so session.get goes out as an unsigned GET.
			Xapi api =new Xapi();
			
			
			String json = api.run("session.get");
			
			
			JsonData.Response response = FastJsonHelper.getObject(json,JsonData.Response.class);
			if(response==null){
				return null;
			}
			if(response.getErr_code()==0){

				mSession = FastJsonHelper.getObject(response.getResponse(),JsonData.Session.class);
				// The dateline is the local fetch time, which is what the one-day check compares
				// against.
				mSession.setDateline(stamp);
				DataCenterHelper.addSsion(context, mSession);
			}else{
				return null;
			}
		}
		
		return mSession;
		
	};
	
	
	private long getTimeStamp(){
		Time t = new Time();
		t.setToNow();
		return t.normalize(true);

	}
	
	/**
	 * URL-encodes each parameter as UTF-8 onto requestUri and sends a GET; only HTTP 200 yields a
	 * body, any other status or exception leaves null.
	 */
	private String getUriContent(){


		HttpGet httpRequest = null;
		HttpResponse httpResponse = null;
		String strResult = null;
		try {
			
		for(String key : params.keySet()){
			if(key=="method")continue;
			requestUri += "&"+URLEncoder.encode(key, "UTF-8")+"="+ URLEncoder.encode(params.get(key), "UTF-8")+"&";
		}
		
		Xs8_Log.log_v(this,"requestUri:"+requestUri);
		httpRequest = new HttpGet(requestUri);           

		httpResponse = new DefaultHttpClient().execute(httpRequest);
		
		
		
		if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
		{
			strResult = EntityUtils.toString(httpResponse.getEntity());
			// Strips every line break so callers get the reply on one line.
			strResult = eregi_replace("(\r\n|\r|\n|\n\r)","", strResult);
			Xs8_Log.log_v(this,"strResult:"+strResult);
		}
		} catch (ClientProtocolException e) {
		e.printStackTrace();
		} catch (IOException e) {
		e.printStackTrace();
		} catch (Exception e) {
		e.printStackTrace();
		}
		return strResult;
		
		
		
	}
	
	/**
	 * Sends the parameters as a UTF-8 form body to requestUri, which already ends with the method
	 * name; like the GET path, only HTTP 200 yields a body.
	 */
	private String postUriContent(){
		HttpPost request =null;
		HttpResponse response =null;
		String strResult = null;
		try{
			request = new HttpPost(requestUri);
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			for(String key : params.keySet()){
				if(key=="method")continue;
				paramList.add(new BasicNameValuePair(key,params.get(key)));
				Xs8_Log.log_v(this,"requestUri:key:"+key+"; value:"+params.get(key));
			}
			Xs8_Log.log_v(this,"requestUri:"+requestUri);
			request.setEntity(new UrlEncodedFormEntity(paramList,"UTF-8"));

            // Turns off Expect: 100-continue so the body goes out with the headers instead of
            // waiting for an interim reply.
            request.getParams().setBooleanParameter("http.protocol.expect-continue", false);

			response = new DefaultHttpClient().execute(request);

			Xs8_Log.log_v(this,""+response.getStatusLine().getStatusCode());
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				strResult = EntityUtils.toString(response.getEntity());
				strResult = eregi_replace("(\r\n|\r|\n|\n\r)","", strResult);
			}

			} catch (ClientProtocolException e) {

			e.printStackTrace();
			
			} catch (IOException e) {

			e.printStackTrace();

			} catch (Exception e) {

			e.printStackTrace();

			}
		Xs8_Log.log_v(this,"strResult:"+strResult);
		return 	strResult;
	
	}

	
	/**
	 * Returns str unchanged when nothing matches; otherwise every match is replaced.
	 */
	public String eregi_replace (String pattern, String replace, String str){
		Pattern p=Pattern.compile("(?i)"+pattern);
		Matcher m=p.matcher(str);
		if (m.find()) 
		{
		return str.replaceAll(pattern,replace);
		}else
		return str;
	}



	/**
	 * The method is stored as a parameter as well, so a signed call covers it in the hash.
	 */
	public String run(String method){
		requestUri +=method;
		addParam("method",method);
		
        if(needSign){
        	JsonData.Session mSession = getSession(); 
        	
        	if(mSession==null){
        		// After a failed first try, up to ten more session.get round trips are made;
        		// eleven failures make run return null.
        		for(int i=0;i<10;++i){
        			mSession = getSession();
        			if(mSession!=null){
        				break;
        			}
        		}
        	}
        	
        	if(mSession==null){
        		return null;
        	}
        	
        	// Must follow adding method and getting the session, since both feed the hash.
        	addSign(mSession);
        	return postUriContent();
        }else{
        	return getUriContent();
        }
	}
	
	/**
	 * Only this overload trims the method name.
	 */
	public String run(String method,Boolean needSign){
		this.needSign = needSign;
		method = method.trim();
		return run(method);
	}
}
