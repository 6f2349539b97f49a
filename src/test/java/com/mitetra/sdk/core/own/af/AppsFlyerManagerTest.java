/*
 * Checks AppsFlyerManager by reading back what it logs under the AppsFlyer tag in Robolectric's
 * ShadowLog, so each call maps to one expected line in order. One test also compares the AppsFlyer
 * UID with the id that SDKData holds once the application has started.
 */
package com.mitetra.sdk.core.own.af;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.mitetra.sdk.core.main.SDKApplication;
import com.mitetra.sdk.core.main.SDKData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerManagerTest {

    /**
     * Collects the message of every entry logged under the AppsFlyer tag, in logging order.
     */
    private static List<String> appsFlyerLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) lines.add(item.msg);
        return lines;
    }

    @Test
    public void theApplicationStartsTrackingAndStoresTheAppsFlyerId() {
        // Robolectric creates the application before the test body runs, and the cast expects it
        // to be an SDKApplication. No SDK call is made here, so the id must already be in SDKData.
        SDKApplication app = (SDKApplication) RuntimeEnvironment.getApplication();
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app), SDKData.getAfID());
    }

    @Test
    public void eventsAreLoggedUnderTheirAppsFlyerNames() {
        AppsFlyerManager manager = AppsFlyerManager.getInstance();
        SDKData.setCurrentMPayOrder("ord-7");
        SDKData.setCurrentMPayMoney("4.99");
        manager.setCustomerUserId("10001");
        manager.logSubmitEvent("sdkLogin");
        manager.logSubmitEvent("sdkReg");
        manager.logSubmitEvent("sdkPay");
        manager.logSubmitEvent("sdkUnknown");
        manager.logPurchase("ord-8", "0.99", "EUR");

        List<String> log = appsFlyerLog();
        // Six calls give five lines, because sdkUnknown has no AppsFlyer name and logs nothing.
        assertEquals(5, log.size());
        assertEquals("setCustomerUserId 10001", log.get(0));
        assertEquals("logEvent af_login", log.get(1));
        assertEquals("logEvent af_complete_registration", log.get(2));
        // Both purchase lines are checked the same way. The sdkPay event takes its order and money
        // from SDKData with USD, while logPurchase uses the order, amount and currency it is
        // given.
        for (String[] purchase : new String[][]{{log.get(3), "ord-7", "4.99", "USD"}, {log.get(4), "ord-8", "0.99", "EUR"}}) {
            assertTrue(purchase[0].startsWith("logEvent af_purchase "));
            assertTrue(purchase[0].contains("af_order_id=" + purchase[1]));
            assertTrue(purchase[0].contains("af_revenue=" + purchase[2]));
            assertTrue(purchase[0].contains("af_currency=" + purchase[3]));
            assertTrue(purchase[0].contains("af_quantity=1"));
        }
    }
}
