package com.app.groovemobile.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;

public class APIutils {

	private static final String TAG = "APIutils";

	/**
	 * Fetches the GrooveFix, the client identity the API accepts, from the app's own server at
	 * ip. The flag and context are not used. Returns null when the server can't be reached.
	 */
	public static String getGroovesharkFix(boolean unused, Context c, String ip)
	{
		try
		{
			HttpURLConnection con = (HttpURLConnection) new URL("http://" + ip + "/groove/get_fix.php").openConnection();
			con.setConnectTimeout(5000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
			reader.close();
			return sb.toString().trim();
		}
		catch (Exception e)
		{
			Log.e(TAG, "No fix: " + e.toString());
			return null;
		}
	}

	/**
	 * The first IPv4 address of this device that is not the loopback one, or null.
	 */
	public static String getLocalIpAddress()
	{
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress a : Collections.list(ni.getInetAddresses()))
				{
					if (!a.isLoopbackAddress() && a.getAddress().length == 4)
					{
						return a.getHostAddress();
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
		}
		return null;
	}
}
