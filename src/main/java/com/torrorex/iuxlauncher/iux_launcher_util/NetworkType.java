/*
 * Static helpers over Android networking. Two report through ConnectivityManager whether a Wi-Fi
 * or mobile link is connected or connecting. GetDHCPMac looks up the hardware address for an IP in
 * the kernel ARP table and falls back to the connected access point's BSSID.
 */
package com.torrorex.iuxlauncher.iux_launcher_util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class NetworkType {
    public interface Listener {
        public void onNetworkTypeFound(int type);
    }

    public static final int UNKNOWN = 0;
    public static final int LAN = 1;
    public static final int WAN = 2;

    /**
     * Any exception, such as the NullPointerException when getNetworkInfo returns null for an
     * unsupported type, makes the result false.
     */
    public static boolean isWifi(Context context){
    	try{
    		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
    	}
    	catch(Exception e){
    		return false;
    	}
    }
    
    /**
     * True if mobile or WiMAX is up; an exception from either lookup makes the whole result false.
     */
    public static boolean isMobile(Context context){
    	try{
    		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()
					|| ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isConnectedOrConnecting();
    	}
    	catch(Exception e){
    		return false;
    	}
    }
    
    /**
     * Lines are split on runs of spaces: column 0 is the IP and column 3 the hardware address.
     * Each match overwrites strMAC, so the last match wins, and no match returns an empty string.
     */
    public static String GetDHCPMac(Context context, String strIP) 
    {
    	String strMAC = "";
    	
        try 
        {
            BufferedReader br = new BufferedReader(new FileReader(new File("/proc/net/arp")));
            String line;
            while ((line = br.readLine()) != null) 
            {
                String[] splitted = line.split(" +");
                if ((splitted != null) && (splitted.length >= 4)) 
                {
                    String mac = splitted[3];
                    String ip = splitted[0];
                    if(strIP.equals(ip))
                    {
                    	strMAC = mac;    	                        	
                    }
                }
            }
            br.close();         
            return strMAC;
        } 
        catch (Exception e) 
        {
        	// Fall back to the BSSID of the connected access point
        	WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        	// Reached on any exception, including one from a null strIP. Without a manager or
        	// connection info, strMAC is returned as it stood.
        	if (wifiManager != null) 
        	{
        		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        		if (connectionInfo != null) 
        			strMAC = connectionInfo.getBSSID();	
        	}	

            return strMAC;
        } 
    }
}
