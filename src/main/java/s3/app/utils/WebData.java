/*
 * Sends HTTP requests for the app's server calls and returns the response body as text. A
 * WebParameter supplies the endpoint and the form fields. getText goes through getTextByPost,
 * which posts them with getHtmlByPost and posts again while the result is the "error" marker that
 * getHtmlByPost puts in place of a failed request. getHtml (a GET) and the static getJson (a raw
 * POST body) read a URL directly, and getJSONData unwraps a responseData.results array from a
 * reply.
 */
package s3.app.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebData {

	/**
	 * Holds the endpoint and fields for getText. It is null when the object is built with the
	 * no-argument constructor, so getText would then throw a NullPointerException.
	 */
	private WebParameter m_parameter = null;

	public WebData(WebParameter parameter) {
		m_parameter = parameter;
	}

	public WebData() {

	}

	public WebParameter getParameter() {
		return m_parameter;
	}

	/**
	 * Reads the whole response in the given charset, line by line. readLine drops line
	 * terminators, so a body of "a\nb" comes back as "ab".
	 */
	public StringBuilder getHtml(String url, String charset) throws Exception{

		StringBuilder html = new StringBuilder();
		URL siteUrl = new URL(url);
		InputStreamReader isr = new InputStreamReader(siteUrl.openStream(), charset);
		BufferedReader br = new BufferedReader(isr);
		String line;

		while ((line = br.readLine()) != null) {
			html.append(line);
		}
		br.close();
		return html;
	}

	public String getText() throws Exception{
		return getTextByPost();
	}

	public String getTextByPost() throws Exception{

		String text = getHtmlByPost(m_parameter.getURLforPost(), m_parameter.getPostParam()).toString();

		// Makes up to 19 more posts, each after a 500 ms pause, so there are at most 20 attempts
		// and about 9.5 seconds of waiting. If every attempt fails, the caller gets the string
		// "error" rather than an exception. A real response body equal to "error" is treated the
		// same way.
		if (text.equals("error")) {
			for (int k=1; k<20; k++) {
				Log.d("NetworkError", "NetworkError retry"+k);
				Thread.sleep(500);
				text = getHtmlByPost(m_parameter.getURLforPost(), m_parameter.getPostParam()).toString();
				if (!text.equals("error")) {
					break;
				}
			}
		}
		return text;
	}

	public StringBuilder getHtmlByPost(String url, ArrayList<NameValuePair> postParam) throws Exception{

		StringBuilder html = new StringBuilder();

		// Creates a fresh client for each call, with 5 s limits for connecting and for each read.
		// The connection manager is shut down after the try block, so it is released on both the
		// success path and the error path.
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams p = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(p, 5000);
		HttpConnectionParams.setSoTimeout(p, 5000);
		HttpPost httppost = new HttpPost(url);

		try {

			httppost.setEntity(new UrlEncodedFormEntity(postParam, "UTF-8"));
			HttpResponse response = httpClient.execute(httppost);

			HttpEntity entity = response.getEntity();
			// With no entity the builder stays empty, so the caller sees "" rather than "error".
			if(entity != null){
				html.append(EntityUtils.toString(entity));
			}
		} catch (ClientProtocolException e) {
			// Any failure inside the try replaces partial output with the "error" marker that
			// getTextByPost checks for. The HttpPost is built before the try, so a malformed URL
			// throws to the caller instead.
			html = new StringBuilder("error");
			e.printStackTrace();

		} catch (IOException e) {
			html = new StringBuilder("error");
			e.printStackTrace();
		} catch (Exception e) {
			html = new StringBuilder("error");
			e.printStackTrace();
		}
		httpClient.getConnectionManager().shutdown();

		return html;
	}



	public JSONArray getJSONData(String strResult) throws Exception {

		// Expects a shape like {"responseData":{"results":[...]}}. A missing key throws
		// JSONException, and a value of another type throws ClassCastException.
		JSONObject jsonObject = new JSONObject(strResult);
		JSONObject data = (JSONObject) jsonObject.get("responseData");

		return (JSONArray) data.get("results");
	}

	public static String getJson(String url, String param, boolean needToEncode) throws Exception {
		StringBuilder sb = new StringBuilder();

		
		try {
			if (needToEncode == true) {
				// The one-argument URLEncoder.encode uses the platform default charset.
				param = URLEncoder.encode(param);
			}

			URL u = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain");
			// The length is counted in UTF-8 bytes to match the writer below; for "é" it is 2, not
			// 1.
			conn.setRequestProperty("Content-Length", Integer.toString(param.getBytes("UTF-8").length));
			conn.setDoInput(true);

			PrintWriter out = new PrintWriter( new OutputStreamWriter(conn.getOutputStream(), "UTF-8") );

			out.write(param);
			out.flush();
			out.close();

			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

			String json = null;

			while ((json = in.readLine()) != null) {
				sb.append(json);
			}
			in.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			// Each failure is rethrown as a plain Exception that carries only the message, so
			// callers cannot tell the cause by its type.
			throw new Exception( e.getMessage()) ;
		} catch (IOException e) {
			throw new Exception( e.getMessage()) ;
		} catch (Exception e) {
			throw new Exception( e.getMessage()) ;
		}

		return sb.toString();
	}

}
