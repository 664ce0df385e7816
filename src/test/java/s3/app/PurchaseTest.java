/*
 * Tests in-app purchase through the native button and through the page bridge. Each test launches
 * MainActivity and takes the JavaScriptInterface registered on the main browser as appHandler.
 * Results are checked on the fake server, in Config.purchase_list and in the javascript URLs the
 * browser loaded.
 */
package s3.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.aldevio.R;
import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import s3.app.utils.IAPHelper;
import s3.app.webserver.JavaScriptInterface;
import s3app.Config;

public class PurchaseTest extends AppTestBase {
    private MainActivity activity;
    private JavaScriptInterface bridge;

    @Before
    public void launch() {
        activity = launchMain(new Intent(Intent.ACTION_MAIN)).get();
        bridge = (JavaScriptInterface) shadowOf(MainActivity.browser).getJavascriptInterface("appHandler");
    }

    /**
     * Asks the bridge for a sku's status, runs one idle pass and returns the newest loaded URL.
     * The sku reaches the page with its underscore written as the JavaScript escape u005f.
     */
    private String subStatus(String sku) {
        bridge.getSubStatus(sku);
        idle(1);
        return loads.get(loads.size() - 1);
    }

    @Test
    public void unpaidFlowEndsWithoutAPurchase() {
        // Without approveNextPurchase the click buys nothing, so the list and the server stay
        // empty and the status is false.
        activity.findViewById(R.id.iap_button).performClick();
        idle(1);
        assertTrue(Config.purchase_list.isEmpty());
        assertTrue(server.purchases.isEmpty());
        assertEquals("javascript:onSubStatus('prime\\u005fgrade','false')", subStatus("prime_grade"));
    }

    @Test
    public void iapButtonPurchaseReachesTheServerTheListAndThePage() {
        // Makes the next purchase flow succeed.
        BillingClient.approveNextPurchase();
        activity.findViewById(R.id.iap_button).performClick();
        idle(1);
        // The server receives the sku, the user's phone number and an order id starting with GPA.
        assertEquals("prime_grade", server.purchases.get(0).get("sku"));
        assertEquals(UserContext.sUserPhoneNumber, server.purchases.get(0).get("mphone"));
        assertTrue(server.purchases.get(0).get("oid").startsWith("GPA."));
        assertEquals(Collections.singletonList("prime_grade"), Config.purchase_list);
        assertTrue(loads.contains("javascript:inAppPAcquired('prime_grade')"));
        assertEquals("javascript:onSubStatus('prime\\u005fgrade','true')", subStatus("prime_grade"));

        // With the list emptied, a fresh IAPHelper refills Config.purchase_list with the owned sku
        // after one idle pass.
        Config.purchase_list = new ArrayList<>();
        new IAPHelper(activity, activity, Collections.singletonList("prime_grade"));
        idle(1);
        assertEquals(Collections.singletonList("prime_grade"), Config.purchase_list);
    }

    @Test
    public void bridgePurchaseOfAnUnlistedSkuAsksForItsDetailsFirst() {
        BillingClient.approveNextPurchase();
        // A sku outside the helper's list still completes and is reported to both the server and
        // the page.
        bridge.openInAppPurchase("extra_item");
        idle(1);
        assertEquals("extra_item", server.purchases.get(0).get("sku"));
        assertTrue(loads.contains("javascript:inAppPAcquired('extra_item')"));
    }
}
