/*
 * Answers connectivity questions for an Android app: whether a network is active, whether an
 * outside host can be reached, which transport is active and what the device's IP address is. The
 * reachability probe blocks, so internetCheck runs it in an AsyncTask and hands the answer to a
 * consumer on the main thread. Hotspot state and configuration are read by looking up WifiManager
 * methods by name through reflection. getCurrentIpAddress chains the hotspot test, the Wi-Fi
 * connection info and the interface scan, and falls back to DEFAULT_HOTSPOT_IP.
 */
package com.gartaria.android.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtility {
    public static final String TAG = "NetworkUtility";
    public static String DEFAULT_HOTSPOT_IP = "192.168.43.1";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that some network is reported active, not that it reaches the internet.
        return cm != null && (cm.getActiveNetworkInfo() != null);
    }

    public static boolean isInternetAvailable() {
        try{
            // Makes a blocking TCP connect to a fixed host on port 53 with a 1500 ms timeout; any
            // IOException, a timeout included, counts as no internet, so this must not run on the
            // main thread.
            Socket sock = new Socket();
            sock.connect(new InetSocketAddress("8.8.8.8", 53), 1500);
            sock.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static InternetCheck internetCheck(InternetCheck.Consumer  consumer ) {
        InternetCheck task = new InternetCheck(consumer);
        // execute runs doInBackground on a background thread, and the task is returned so the
        // caller can query or cancel it.
        task.execute();
        return task;
    }

    public static boolean useMobileData(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //LOLLIPOP (5.0) and up
            final NetworkRequest.Builder req = new NetworkRequest.Builder();
            req.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            req.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            // Asks the system for a cellular network with internet capability; once one is
            // available, the callback binds the whole process to it, so later sockets go over
            // mobile data.
            cm.requestNetwork(req.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Log.i(TAG, "onAvailable" + network);
                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //API 23
                            // setProcessDefaultNetwork is the call before API 23 for what
                            // bindProcessToNetwork does from API 23 on.
                            ConnectivityManager.setProcessDefaultNetwork(network);
                        } else {
                            cm.bindProcessToNetwork(network);
                        }
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "ConnectivityManager.NetworkCallback.onAvailable: ", e);
                    }
                }
            });
            // Returns true as soon as the request is filed, before any network is granted, so it
            // does not show that mobile data is in use.
            return true;
        } else { //not desired way from 5.0, but fall back to it on older APIs
            cm.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
            return true;
        }
    }


    /**
     * Checks the connectivity available between wifi/mobile data
     *
     * @return 1==Wifi or 0==Mobile or -1=none
     */
    public static int CheckConnectivityType(Context context) {

        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        int netType = -1;
        if (networkInfo != null && networkInfo.isConnected()) {
            // Yields the ConnectivityManager type constant, TYPE_MOBILE 0 or TYPE_WIFI 1; other
            // transports pass through as their own type value, and -1 means nothing is connected.
            netType = networkInfo.getType(); //0==Mobile, 1==Wifi
        }
        return netType;
    }

    public static WifiConfiguration getWifiApState(WifiManager wifimanager) {
        if(wifimanager == null) return null;
        // Scans declared methods by name because getWifiApConfiguration is not public API; a
        // failing call is logged, the scan goes on, and null comes back if nothing succeeds.
        final Method[] methods = wifimanager.getClass().getDeclaredMethods();
        for (Method m : methods) {
            if (m.getName().equals("getWifiApConfiguration")) {
                try {
                    return (WifiConfiguration) m.invoke(wifimanager);
                } catch (Throwable e) {
                    Log.w(TAG, e);
                }
            }
        }
        return null;
    }


    public static boolean isAccessPointEnabled(WifiManager wifiManager) {
        if(wifiManager == null) return false;
        int WIFI_AP_STATE_ENABLED = 13;
        int WIFI_AP_STATE_FAILED = 14;
        // Starts at the failed state, so any reflection error reads as disabled.
        int status = WIFI_AP_STATE_FAILED;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            status = (Integer) method.invoke(wifiManager);
        }
        catch (Throwable e) { }
        return (status == WIFI_AP_STATE_ENABLED);
    }

    public static String getCurrentIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // While hotspot mode is on, the fixed hotspot address is returned without querying the
        // Wi-Fi connection.
        if(isAccessPointEnabled(wm)) return getAccessPointIpAddress();

        if (wm != null) {
            try {
                String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
                if (!ip.isEmpty() && !ip.equals("0.0.0.0")) return ip;
            } catch (Throwable e) {
                Log.d(TAG, e.getMessage(), e);
            }
        }
        // Falls back to the first non-loopback IPv4 address on any interface, and then to the
        // hotspot default if none is found.
        String ip = null;
        try {
            // Try from Java
            ip = getIpAddressFromNetwork(true);
        } catch (SocketException e) {
            Log.d(TAG, e.getMessage(), e);
        }
        if(ip == null) {
            ip = getAccessPointIpAddress();
        }
        return ip;
    }

    /**
     * Get IP address from first non-localhost interface
     * @param useIPv4   true=return ipv4, false=return ipv6
     * @return  address or null
     */
    public static String getIpAddressFromNetwork(boolean useIPv4) throws SocketException {
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        if(networkInterfaces == null) return null;
        List<NetworkInterface> interfaces = Collections.list(networkInterfaces);
        // Interfaces and their addresses are walked in the order the system lists them, and the
        // first match is returned.
        for (NetworkInterface intf : interfaces) {
            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
            for (InetAddress addr : addrs) {
                if (!addr.isLoopbackAddress()) {
                    String sAddr = addr.getHostAddress();
                    // Only IPv6 text contains a colon, so its absence marks IPv4.
                    boolean isIPv4 = sAddr.indexOf(':') < 0;

                    if (useIPv4) {
                        if (isIPv4)
                        {
                            return sAddr;
                        }
                    } else {
                        if (!isIPv4) {
                            int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                            // Cuts any zone suffix starting at '%' and uppercases the rest, so
                            // IPv6 results come in one form.
                            return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                        }
                    }
                }
            }
        }

        return null;

    }

    public static String getAccessPointIpAddress() {
        return DEFAULT_HOTSPOT_IP;
    }

    /**
     * Runs isInternetAvailable off the main thread; onPostExecute then calls the consumer on the
     * main thread, so the consumer must not be null.
     */
    public static class InternetCheck extends AsyncTask<Void,Void,Boolean> {

        public interface Consumer {
            void accept(Boolean internet);
        }

        private Consumer mConsumer;
        public InternetCheck(Consumer consumer) { mConsumer = consumer; }

        @Override
        protected Boolean doInBackground(Void... voids) { return isInternetAvailable(); }

        @Override
        protected void onPostExecute(Boolean internet) { mConsumer.accept(internet); }
    }

    /**
     * Checked exception signalling that no IP address could be found, optionally wrapping the
     * cause.
     */
    public static class NoIpAvailable extends Exception {

        public NoIpAvailable(Exception e) {
            super("No IP available", e);
        }

        public NoIpAvailable() {
            super("No IP available");
        }
    }

}
