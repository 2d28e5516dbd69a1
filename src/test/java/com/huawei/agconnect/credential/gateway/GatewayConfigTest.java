package com.huawei.agconnect.credential.gateway;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;

import com.huawei.agconnect.agclink.AGConnectLinks;
import com.huawei.agconnect.host.GatewayCase;

import java.security.InvalidParameterException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GatewayConfigTest extends GatewayCase {
    @Test
    public void redirectsLocalhostToMainOrChosenBackupUrl() throws Exception {
        Uri link = Uri.parse("https://game.example.com/p/none");
        // The lookup fails because the link does not exist; only the Host header of the recorded
        // request matters here.
        failure(AGConnectLinks.getInstance().getAGCLink(link));
        assertEquals("localhost:47443", gateway.received.get(0).getHeader("Host"));
        GatewayConfig.setUseBackUrl(true);
        try {
            failure(AGConnectLinks.getInstance().getAGCLink(link));
        } finally {
            // Reset in finally because setUseBackUrl is a static setting that would otherwise
            // carry into later tests.
            GatewayConfig.setUseBackUrl(false);
        }
        assertEquals("127.0.0.1:47443", gateway.received.get(1).getHeader("Host"));
    }

    @Test(expected = InvalidParameterException.class)
    public void loadConfigNeedsAGatewayUrl() {
        // Swapping in the system assets leaves loadConfig without the app's config, and the test
        // expects an InvalidParameterException.
        GatewayConfig.loadConfig(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
    }
}
