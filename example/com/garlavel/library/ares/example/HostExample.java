// The example host: under Robolectric it plays the host app and the game (an Activity, the native
// side's stand-in, the cloud gateway stand-in on this machine), calls each start once and prints what
// comes back. Run it with the README's start command.
package com.garlavel.library.ares.example;

import android.app.Activity;
import android.net.Uri;

import com.garlavel.library.ares.IFAres;
import com.garlavel.library.ares.ShadowIFAres;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.agclink.AGCLink;
import com.huawei.agconnect.agclink.AGConnectLinks;
import com.huawei.agconnect.agclink.ShortAGCLink;
import com.huawei.agconnect.function.AGConnectFunction;
import com.huawei.agconnect.host.CloudGateway;
import com.huawei.hmf.tasks.Tasks;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CloudGateway gateway = new CloudGateway(activity);
        gateway.addFunction("greet-$latest", body -> new JSONObject()
                .put("greeting", "hello " + new JSONObject(body).getString("name")).toString());
        gateway.start();
        try {
            IFAres.initSdk(activity);
            IFAres.getInstance().pay(6.0f, "gem_pack", 1, "60 gems", "Gems");
            System.out.println("pay result on the native side: " + ShadowIFAres.PAY_RESULTS);

            AGConnectInstance.initialize(activity);
            ShortAGCLink link = Tasks.await(new AGCLink.Builder()
                    .setUriPrefix("https://game.example.com/invite")
                    .setDeepLink(Uri.parse("game://invite/42"))
                    .setAndroidLinkInfo(new AGCLink.AndroidLinkInfo.Builder().build())
                    .buildShortAGCLink(), 20, TimeUnit.SECONDS);
            System.out.println("short link: " + link.getShortUrl());
            Uri deepLink = Tasks.await(AGConnectLinks.getInstance().getAGCLink(link.getShortUrl()), 20, TimeUnit.SECONDS)
                    .getDeepLink();
            System.out.println("resolved deep link: " + deepLink);
            String reply = Tasks.await(AGConnectFunction.getInstance().wrap("greet-$latest")
                    .call(Collections.singletonMap("name", "ares")), 20, TimeUnit.SECONDS).getValue();
            System.out.println("function reply: " + reply);
        } finally {
            gateway.stop();
        }
    }
}
