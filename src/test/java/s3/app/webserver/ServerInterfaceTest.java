/*
 * Runs each ServerInterface call once against the local API server that the test base holds as
 * server, and checks both the parsed answers and what that server recorded. The user's phone
 * number and AID are set before getInstance() is first called. Several calls build on earlier
 * ones: agreement, ad reveal counts and the account are kept by the server between calls.
 */
package s3.app.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import s3.app.AppTestBase;
import s3.app.UserContext;

public class ServerInterfaceTest extends AppTestBase {

    @Test
    public void everyCallIsAnsweredByTheServer() throws Exception {
        UserContext.sUserPhoneNumber = "01012345678";
        UserContext.sAID = s3.app.utils.Util.encrypt("9device");
        ServerInterface api = ServerInterface.getInstance();

        assertTrue(api.isServerOK());
        assertEquals("https://service.example/main", api.getCacheTabMenu().getJSONArray("menu").getJSONObject(0).getString("url"));
        // lastCalls holds each method's last parameters after the server has turned any encp into
        // mphone, so the plain number here is the decrypted one.
        assertEquals("01012345678", server.lastCalls.get("getTabMenuHttps").get("mphone"));
        // The server keys agreements by phone and answers N until setTermAgreement has come from
        // that phone.
        assertEquals("N", api.getTermAgreement());
        api.setTermAgreement();
        assertEquals("Y", api.getTermAgreement());
        assertEquals(Arrays.asList("prime_grade", "premium_month"), api.getIAPProductList());
        assertEquals("https://service.example/share", api.getShareLink());
        assertTrue(api.isNeedToUpdatePkg());
        assertEquals("https://service.example/ad/1.png", api.getAdImgJSON().getJSONObject(0).getString("img"));
        assertEquals("https://service.example/ad/1.png", api.getAdImgPath());
        assertEquals("https://service.example/ad/1", api.getAdImgLinkURL());
        api.setAdRevealCnt(1, 2);
        // The server sums reveals per uid, so 2 and then 3 for uid 1 gives 5 as the answer to the
        // second call.
        assertEquals("5", api.setAdRevealCnt(1, 3));
        api.setExLoginAccountInfo("kakao", "77", "nick", null, null);
        // The server keys accounts by the decrypted sekey, so the key 9device matches the AID
        // encrypted above.
        assertTrue(server.accounts.get("9device").contains("\"userid\":\"77\""));
        api.setAcquiredItemInfo("prime_grade");
        assertEquals("prime_grade", server.purchases.get(0).get("sku"));
    }
}
