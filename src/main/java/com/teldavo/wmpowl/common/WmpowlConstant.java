/*
 * Holds shared constants: status and warning-state codes, operation flags, the MongoDB collection
 * count, one minute in milliseconds, and the DingDing and warning URLs.
 */
package com.teldavo.wmpowl.common;

public final class WmpowlConstant {

    public static final String DEFAULT_GROUP_ID = "WMPOWL_GROUP";

    public enum BusinessTypeEnum {
        WMS_ORDER_CONFIRM
    }


    public static int MONGODB_COLLECTION_NUM = 128;

    /**
     * 60 * 1000 = 60000 ms, one minute.
     */
    public static int MILLISECOND_RULE = 60 * 1000;

    public static int STATUS_SUCCESS = 1;

    public static int STATUS_FAILURE = -1;
    public static int STATUS_NORMAL = 0;
    public static int WARNING_STATUS_ON = 1;
    public static int WARNING_STATUS_OFF = 0;
    /**
     * The merger reads 1 as warning on (ERROR), -1 as vanish (SUCCESS) and 0 as off.
     */
    public static int WARNING_STATUS_VANISH = -1;

    public static boolean OPERATION_FOR_ADD = true;
    public static boolean OPERATION_FOR_LESS = false;

    /**
     * 钉钉机器人url; the system property wmpowl.dingding.url replaces it.
     */
    public static String DINGDING_URL = System.getProperty("wmpowl.dingding.url", "https://oapi.dingtalk.com/robot/send?access_token=YOUR_ACCESS_TOKEN");

    public static String WARNING_URL = "http://10.10.111.12:9494/warning?businessType=";

}
