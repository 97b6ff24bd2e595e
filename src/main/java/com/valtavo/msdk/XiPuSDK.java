/*
 * Lazily creates the one shared XiPuSDK instance on first request. At that moment only, it copies
 * ParamUtil.isDebug into SOLogUtil.mDebug, so later changes to the flag are not picked up.
 */
package com.valtavo.msdk;

import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.util.ParamUtil;

public class XiPuSDK extends BXiPuSDK{

    private static XiPuSDK instance = null;

    public static final int SENSOR_FREEDOM = 4;
    public static final int SENSOR_PORTRAIT = 7;
    public static final int SENSOR_LANDSCAPE = 6;
    private static final String TAG = XiPuSDK.class.getName();

    private XiPuSDK() {
    }

    public static synchronized XiPuSDK getInstance() {
        if (instance == null){
            instance = new XiPuSDK();

            SOLogUtil.mDebug = ParamUtil.isDebug;
        }
        return instance;
    }
}
