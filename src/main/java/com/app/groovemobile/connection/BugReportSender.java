/*
 * Sends ACRA crash reports to a server as an HTTP form post. For each report, send builds a
 * plain-text crash log, writes the stack trace to the Android log, then posts five fields as a
 * URL-encoded form to the host given to the constructor: Android version, app version name, brand,
 * phone model and stack trace. Any exception during the HTTP exchange is caught and logged, so a
 * failed upload does not propagate out of send.
 */
package com.app.groovemobile.connection;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class BugReportSender implements ReportSender {

	/**
	 * Server part of the post URL; the constructor always replaces this default with its argument.
	 */
	String IP = "203.0.113.7";
	
	public BugReportSender(String IP) {
		this.IP = IP;
	}

	@Override
	public void send(CrashReportData rep) throws ReportSenderException {
		
		createCrashLog(rep);
		
		String stacktrace = rep.get(ReportField.STACK_TRACE);
		Log.e("BUGREPORT", stacktrace);
		
		// These keys are the form field names the upload script receives; each value is taken
		// directly from the report.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("a_version", rep.get(ReportField.ANDROID_VERSION)));
		nameValuePairs.add(new BasicNameValuePair("gm_version", rep.get(ReportField.APP_VERSION_NAME)));
		nameValuePairs.add(new BasicNameValuePair("manuf", rep.get(ReportField.BRAND)));
		nameValuePairs.add(new BasicNameValuePair("model", rep.get(ReportField.PHONE_MODEL)));
		nameValuePairs.add(new BasicNameValuePair("stack", stacktrace));
		
		try{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://" + IP + "/groove/upload_crash_report.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);			
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			
			// The reply is read line by line through an 8-char buffer into sb, with a newline
			// appended after each line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
		    StringBuilder sb = new StringBuilder();
		    sb.append(reader.readLine() + "\n");
		    String line="0";
		    while ((line = reader.readLine()) != null) {
		      sb.append(line + "\n");
		    }
			
		}catch(Exception e){
			Log.e("GAY","Error in http connection"+e.toString());
		}
		
	}
	
	/**
	 * Builds a multi-line text summary in this order: package, version code and name, Android
	 * version, manufacturer (taken from Build, not from the report), model, current date, then a
	 * blank line and the stack trace.
	 */
	private String createCrashLog(CrashReportData report) {
		
		String pn = "Package: "+report.get(ReportField.PACKAGE_NAME)+"\n";
		String vc = "Version: "+report.get(ReportField.APP_VERSION_CODE)+" - "+report.get(ReportField.APP_VERSION_NAME)+"\n";
		String av = "Android: "+report.get(ReportField.ANDROID_VERSION)+"\n";
		String man = "Manufacturer: "+android.os.Build.MANUFACTURER+"\n";
		String model = "Model: "+report.get(ReportField.PHONE_MODEL)+"\n";
		String dt = "Date: "+new Date()+"\n";
		String st = "\n"+report.get(ReportField.STACK_TRACE);
		return pn+vc+av+man+model+dt+st;
	}

}
