/*
 * Holds app-wide settings as public static mutable fields, so any class can read or overwrite them
 * and each change is seen everywhere in the process. Strings cover URLs and deep-link and push
 * data, integers cover recording lengths, question types and page size, and flags start with the
 * values given here.
 */
package com.lorvevia.ergedd.common;

public abstract class AppConfig {

    public static String privacyPolicyUrl = "http://h5.app.example/?page_id=236";
    public static String userAgreementUrl = "http://h5.app.example/?page_id=235";
    public static String collectionListUrl = "https://inner.app.example/help/collectionlist?";
    public static String helpUrl = "https://h5.app.example/?page_id=571";
    public static String deepLinkUrl = "";
    public static String deepLinkSource = "";
    public static String deepLinkBtnName = "";
    public static String deepLinkBackUrl = "";
    public static String followUpBannerUrl = "";
    public static int wordRecordSeconds = 3;
    public static int sentenceRecordSeconds = 5;
    public static int wordQuestionType = 1;
    public static int sentenceQuestionType = 2;
    public static String defaultValue = "0";
    public static int recordSeconds = 5;
    public static int minRecordSeconds = 1;
    public static int wordCardPageSize = 21;
    /**
     * Filled by String.format with two integers, videoId first and albumId second; the arguments
     * 6886 and 67 give videoId=6886&albumId=67.
     */
    public static String shareUrlTemplate = "https://share.video.example?videoId=%1$d&albumId=%2$d";

    public static boolean introSoundStarted = false;
    public static boolean loginRequired = false;
    public static boolean checkPayOnResume = false;
    public static String payListenerUrl = "http://pay.video.example/listener";
    public static String pendingRouteUrl = "";
    public static String payKeyTwo = "";
    public static String pushTaskId = "";
    public static String pushActionId = "";

}
