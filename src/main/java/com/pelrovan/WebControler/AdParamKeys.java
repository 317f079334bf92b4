/*
 * Holds the key names that ClickWebView looks up in the JSON object it builds from a clicked ad
 * link. Each value must match the key text in that link exactly, because the JSON lookups are
 * case-sensitive.
 */
package com.pelrovan.WebControler;

public class AdParamKeys {
    /**
     * The fields are static but not final. Reassigning one changes what every later lookup in
     * ClickWebView searches for.
     */
    public static String adId="adId";
    public static String adType="adType";
    public static String intentType="intentType";
    public static String intent="intent";
    public static String smsEmailText="SmsEmailText";
    public static String notiImageNumber="NotiImageNumber";
    public static String notiTitle="NotiTitle";
    public static String notiToast="NotiToast";
    public static String apkToInstallPackagname="ApkToInstallPackagname";
    public static String dialogTitle="DialogTitle";
    public static String dialogText="DialogText";
    public static String dialogYesBtnText="DialogYesBtnText";
    public static String dialogNoBtnText="DialogNoBtnText";
}
