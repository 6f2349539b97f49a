package com.mitetra.sdk.core.main;

import com.mitetra.sdk.core.own.account.login.UserAccounts;

/**
 * The SDK's shared state, set by the rest of the SDK or by the game.
 */
public final class SDKData {
    /** The SDK server's base URL, no trailing slash. */
    private static String serverUrl = "";
    /** The notice that the login dialog scrolls. */
    private static String userHorsePrompt;
    /** Whether guest login is offered. */
    private static boolean guestLoginSwitchStatus;
    /** The stored Google account, as user JSON. */
    private static String googleUserRecord;
    /** The stored Facebook account, as user JSON. */
    private static String facebookUserRecord;
    /** The signed-in user. */
    private static UserAccounts.UserRecord sdkUser;
    /** The current order id. */
    private static String currentMPayOrder;
    /** The current order's money, a plain decimal. */
    private static String currentMPayMoney;
    /** The AppsFlyer id. */
    private static String afID;
    /** The wallet app's package. */
    private static String pkgid_wallet;
    /** Whether payment must go through the wallet. */
    private static boolean walletMust;
    /** Whether the wallet app was found. */
    private static boolean walletInstall;
    /** The wallet tip's title. */
    private static String wat_title;
    /** The wallet tip's content. */
    private static String wat_content;
    /** Where to get the wallet app. */
    private static String walletUrl;

    private SDKData() {
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String serverUrl) {
        SDKData.serverUrl = serverUrl;
    }

    public static String getUserHorsePrompt() {
        return userHorsePrompt;
    }

    public static void setUserHorsePrompt(String userHorsePrompt) {
        SDKData.userHorsePrompt = userHorsePrompt;
    }

    public static boolean getGuestLoginSwitchStatus() {
        return guestLoginSwitchStatus;
    }

    public static void setGuestLoginSwitchStatus(boolean guestLoginSwitchStatus) {
        SDKData.guestLoginSwitchStatus = guestLoginSwitchStatus;
    }

    public static String getGoogleUserRecord() {
        return googleUserRecord;
    }

    public static void setGoogleUserRecord(String googleUserRecord) {
        SDKData.googleUserRecord = googleUserRecord;
    }

    public static String getFacebookUserRecord() {
        return facebookUserRecord;
    }

    public static void setFacebookUserRecord(String facebookUserRecord) {
        SDKData.facebookUserRecord = facebookUserRecord;
    }

    public static UserAccounts.UserRecord getSdkUser() {
        return sdkUser;
    }

    public static void setSdkUser(UserAccounts.UserRecord sdkUser) {
        SDKData.sdkUser = sdkUser;
    }

    public static String getCurrentMPayOrder() {
        return currentMPayOrder;
    }

    public static void setCurrentMPayOrder(String currentMPayOrder) {
        SDKData.currentMPayOrder = currentMPayOrder;
    }

    public static String getCurrentMPayMoney() {
        return currentMPayMoney;
    }

    public static void setCurrentMPayMoney(String currentMPayMoney) {
        SDKData.currentMPayMoney = currentMPayMoney;
    }

    public static String getAfID() {
        return afID;
    }

    public static void setAfID(String afID) {
        SDKData.afID = afID;
    }

    public static String getPkgid_wallet() {
        return pkgid_wallet;
    }

    public static void setPkgid_wallet(String pkgid_wallet) {
        SDKData.pkgid_wallet = pkgid_wallet;
    }

    public static boolean isWalletMust() {
        return walletMust;
    }

    public static void setWalletMust(boolean walletMust) {
        SDKData.walletMust = walletMust;
    }

    public static boolean isWalletInstall() {
        return walletInstall;
    }

    public static void setWalletInstall(boolean walletInstall) {
        SDKData.walletInstall = walletInstall;
    }

    public static String getWat_title() {
        return wat_title;
    }

    public static void setWat_title(String wat_title) {
        SDKData.wat_title = wat_title;
    }

    public static String getWat_content() {
        return wat_content;
    }

    public static void setWat_content(String wat_content) {
        SDKData.wat_content = wat_content;
    }

    public static String getWalletUrl() {
        return walletUrl;
    }

    public static void setWalletUrl(String walletUrl) {
        SDKData.walletUrl = walletUrl;
    }
}
