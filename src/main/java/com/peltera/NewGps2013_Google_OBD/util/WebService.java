/*
 * Builds a SOAP request from a method name and a list of named values, posts it with
 * HttpURLConnection and reads one element's text out of the reply with an XML pull parser. A
 * caller makes one instance per web method, may replace the parameter list through SetProperty,
 * then calls Get with the name of the result element. The host is read from the application object
 * on every Get, so a changed address takes effect on the next call without a new instance. Any
 * failure is logged under the method name and returned as null.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * Calls one web method of the tracking server: a SOAP 1.1 envelope is posted to the address set in
 * AppData (or Constant.HOST when none is set), and Get returns the text of the named result
 * element, which is the JSON reply. Blocking, so it must run off the main thread.
 */
public class WebService {

	private static final String NAMESPACE = "http://tempuri.org/";

	private Context context;
	private String method;
	/**
	 * Starts empty, so a Get without SetProperty sends the method element with no children.
	 */
	private List<WebServiceProperty> properties = new LinkedList<WebServiceProperty>();

	public WebService(Context context, String method) {
		this.context = context;
		this.method = method;
	}

	public void SetProperty(List<WebServiceProperty> list) {
		// The caller's list is kept by reference, so changes made to it later show up in the next
		// Get.
		properties = list;
	}

	/**
	 * Returns null when the server cannot be reached or gives no such element, so the callers'
	 * parsing fails and they show their connection error.
	 */
	public String Get(String resultName) {
		try {
			StringBuilder body = new StringBuilder(
					"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
					.append(method).append(" xmlns=\"").append(NAMESPACE).append("\">");
			for (WebServiceProperty property : properties) {
				// Values go through String.valueOf, so a null value is sent as the text "null";
				// the element names themselves are written unescaped.
				body.append('<').append(property.name).append('>').append(escape(String.valueOf(property.value)))
						.append("</").append(property.name).append('>');
			}
			body.append("</").append(method).append("></soap:Body></soap:Envelope>");

			// The cast needs the application class to be AppData; any other class throws
			// ClassCastException, which the catch below turns into a null result.
			String host = ((AppData) context.getApplicationContext()).getHost();
			if (host == null || host.equals("")) {
				host = Constant.HOST;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(host).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			InputStream in = conn.getInputStream();
			try {
				XmlPullParser parser = Xml.newPullParser();
				// With namespaces processed, getName gives the local name without its prefix, so
				// resultName matches however the server prefixes the element.
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(in, "UTF-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && resultName.equals(parser.getName())) {
						// The first start tag with the wanted name wins, and the finally block
						// still closes the stream and connection before the text is returned.
						return parser.nextText();
					}
				}
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.e("WebService", method + ": " + e);
		}
		return null;
	}

	private static String escape(String text) {
		// The ampersand is replaced first; done later, it would re-escape the ampersands of the
		// entities just written.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
