/*
 * Collects the endpoint, a class/method pair and named values for one server call. It renders them
 * either as a GET URL or as a POST address plus form fields for WebData.
 */
package s3.app.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import s3.app.UserContext;

public class WebParameter {


	public WebParameter(String url, String className, String methodName)
	{
		m_url = url;
		m_class = className;
		m_method = methodName;
	}

	private String m_url = "";
	private String m_class = "";
	private String m_method = "";

	private Map<String, String> m_parameterMap = new HashMap<String, String>();

	/**
	 * Keeps every setParameter call in order, duplicates included, whereas the map keeps only the
	 * last value for each name.
	 */
	ArrayList<NameValuePair> m_post = new ArrayList<NameValuePair>();

	public void setParameter(String name, String value) {

		if (name.equals("mphone")) {

			try {
				// the phone number is sent encrypted under a different key
				name = "encp";
				value = Util.encrypt(value);

			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
		}

		m_parameterMap.put(name, value);
		m_post.add(new BasicNameValuePair(name, value));
	}

	public static String urlEncode(String s) {
		String result = null;

		try {
			// Yields null only if UTF-8 were unsupported, and every Java platform is required to
			// support it.
			result = URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		return result;
	}

	public String getURL() {

		// HashMap iteration order is unspecified, so the order of parameters in the URL can vary.
		// For example, a="x y" is appended as &a=x+y.
		Object[] objectArray = m_parameterMap.keySet().toArray();
		String params = m_url + "?class=" + m_class + "&method=" + m_method;

		for (int i = 0; i < objectArray.length; i++) {
			String param = urlEncode(m_parameterMap.get(objectArray[i]));
			params += "&" + objectArray[i]  + "=" + param;
		}
		return params;
	}

	public String getURLforPost() {
		String addr = m_url + "?class=" + m_class + "&method=" + m_method;

		return addr;
	}


	/**
	 * Works on a copy, so repeated calls never add to the stored list. The sekey value is read
	 * from UserContext on each call, so it reflects the value current at that moment.
	 */
	public ArrayList<NameValuePair> getPostParam() {
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>(m_post);
		post.add(new BasicNameValuePair("sekey", UserContext.sAID));
		return post;
	}

}
