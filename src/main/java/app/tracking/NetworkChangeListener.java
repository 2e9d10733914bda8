/*
 * Keeps the "_network_type" preset property in step with connectivity callbacks: Wi-Fi stores 9,
 * cellular stores a generation code read from TelephonyManager, and a lost network stores 0. The
 * cellular code is also kept in the networkType field, which the static setNetworkType and
 * getNetworkType write and read. Capability changes are handled on a worker thread, while onLost
 * writes directly on the callback's thread.
 */
package app.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkChangeListener extends ConnectivityManager.NetworkCallback {

    /**
     * Stays -1 until a cellular change is handled; only the cellular branch writes it, so
     * switching to Wi-Fi or losing the network leaves the last cellular value.
     */
    public int networkType = -1;

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        if (app.util.ObjectUtils.isNotNull(networkCapabilities)) {
            // Each capability change gets its own new executor, so tasks from quick successive
            // changes can run at the same time and finish in any order; whichever write finishes
            // last is what remains. Each executor is shut down once its task is handed over, so
            // its thread ends when the task is done.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {
                @Override
                @SuppressLint("MissingPermission")
                public void run() {
                    int lastNetworkType = getNetworkType(NetworkChangeListener.this);
                    if (lastNetworkType != -1) {
                        getNetworkType(NetworkChangeListener.this);
                    }

                    try {
                        // Wi-Fi is tested first, so a network reporting both Wi-Fi and cellular
                        // transports is recorded as 9 and no telephony lookup happens.
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            app.solar.PresetProperties.put("_network_type", 9);
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            Context context = SdkGlobal.getInstance().getContext();
                            // Stays -1 when READ_PHONE_STATE is not granted or no TelephonyManager
                            // is returned; -1 matches no case below, so -1 is what gets stored.
                            int telephonyNetworkType = -1;
                            if (app.solar.AppUtils.hasCallingPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
                                TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                if (telManager != null) {
                                    telephonyNetworkType = telManager.getNetworkType();
                                }
                            }
                            // Mapping: NR gives 5, LTE 4, the 3G family 3, the 2G family 2, IWLAN
                            // 6, and NETWORK_TYPE_UNKNOWN 1; any value not listed leaves -1.
                            int networkType = -1;
                            switch (telephonyNetworkType) {
                                case TelephonyManager.NETWORK_TYPE_NR:
                                    //5G
                                    networkType = 5;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    //4G
                                    networkType = 4;
                                    break;
                                // A permitted lookup that reports unknown gives 1, which stays
                                // distinct from -1, the value used when no lookup could be made.
                                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                    networkType = 1;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_GSM:
                                    //2G 2.75G
                                    networkType = 2;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                    //3G 3.5G 3.75G 3.9G
                                    networkType = 3;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_IWLAN:
                                    //IWLAN
                                    networkType = 6;
                                    break;
                            }
                            app.solar.PresetProperties.put("_network_type", networkType);
                            setNetworkType(NetworkChangeListener.this, networkType);
                        }
                    } catch (Exception e) {
                        // Exceptions from the lookup or the property write are logged through the
                        // data reporter instead of being left in the unread Future.
                        SdkGlobal.getInstance()
                                .getDataReporter()
                                .logError("SolarEngineSDK.SENetworkChangeListener",
                                        e.toString());
                    }
                }
            });
            executor.shutdown();
        }
    }

    @Override
    public void onAvailable(Network network) {
    }

    @Override
    public void onLost(Network network) {
        // Sets 0 without touching the networkType field; onAvailable does nothing, so the property
        // changes only here and in onCapabilitiesChanged.
        app.solar.PresetProperties.put("_network_type", 0);
    }

    /**
     * Setting network type for instance
     */
    public static int setNetworkType(NetworkChangeListener networkChangeListener, int networkType) {
        // Returns the value it stored.
        networkChangeListener.networkType = networkType;
        return networkType;
    }

    /**
     * Checking network type for current
     */
    public static int getNetworkType(NetworkChangeListener networkChangeListener) {
        return networkChangeListener.networkType;
    }
}
