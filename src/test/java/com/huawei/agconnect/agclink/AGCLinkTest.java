/*
 * Exercises link building and resolution against the local gateway that the base class provides.
 * Links are built from a shared builder, shortened through the gateway, then resolved from a Uri
 * or an Intent. Header and path checks read the gateway's received list by position, so they
 * depend on the order of requests within a test, and a test that needs a fresh view clears that
 * list first. Task results come from await and task errors from failure.
 */
package com.huawei.agconnect.agclink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.huawei.agconnect.host.CloudGateway;
import com.huawei.agconnect.host.GatewayCase;
import com.huawei.hms.api.HuaweiApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AGCLinkTest extends GatewayCase {
    private static AGCLink.Builder level3() {
        return new AGCLink.Builder()
                .setUriPrefix("https://game.example.com/p")
                .setDeepLink(Uri.parse("game://level/3"))
                .setAndroidLinkInfo(new AGCLink.AndroidLinkInfo.Builder().setMinimumVersion(5).build())
                .setSocialCardInfo(new AGCLink.SocialCardInfo.Builder().setTitle("Level 3").build());
    }

    @Test
    public void buildsLongLinkFromPrefixOrGivenLongLink() {
        Uri uri = level3().buildAGCLink().getUri();
        // Rebuilds scheme, authority and path to show that the long link is based on the prefix,
        // with every other setting carried as a query parameter.
        assertEquals("https://game.example.com/p", uri.getScheme() + "://" + uri.getAuthority() + uri.getPath());
        assertEquals("game://level/3", uri.getQueryParameter("deeplink"));
        assertEquals("com.garlavel.library.ares", uri.getQueryParameter("android_package_name"));
        assertEquals("5", uri.getQueryParameter("android_min_version"));
        assertEquals("Level 3", uri.getQueryParameter("social_title"));
        assertEquals("0", uri.getQueryParameter("region_id"));

        // A given long link wins over the prefix: the built Uri equals it unchanged, even though
        // level3 also set a prefix and deep link.
        Uri given = Uri.parse("https://other.example.com/x?deeplink=game%3A%2F%2Fshop");
        assertEquals(given, level3().setLongLink(given).buildAGCLink().getUri());
    }

    @Test
    public void needsPrefixOrLongLink() {
        // Neither a prefix nor a long link is set, so building must throw, and the message must
        // name setUriPrefix.
        try {
            new AGCLink.Builder().setDeepLink(Uri.parse("game://level/3")).buildAGCLink();
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("setUriPrefix"));
        }
    }

    @Test
    public void createsShortLinksThatResolveThroughTheGateway() throws Exception {
        ShortAGCLink shortLink = await(level3().buildShortAGCLink());
        String path = shortLink.getShortUrl().getPath();
        assertTrue(shortLink.getShortUrl().toString(), shortLink.getShortUrl().toString().startsWith("https://game.example.com/p/"));
        // The default suffix is 4 characters: the path length minus "/p/", e.g. "/p/abcd" gives 7
        // - 3 = 4.
        assertEquals(4, path.length() - "/p/".length());
        // The first recorded request is the shortening call, and it must carry the bearer token
        // and the appId header.
        assertEquals("Bearer 281526618479851200", gateway.received.get(0).getHeader("Authorization"));
        assertEquals("104433557", gateway.received.get(0).getHeader("appId"));

        ShortAGCLink longSuffix = await(level3().buildShortAGCLink(ShortAGCLink.LENGTH.LONG));
        // LENGTH.LONG asks for a 17-character last path segment instead of the default 4.
        assertEquals(17, longSuffix.getShortUrl().getLastPathSegment().length());

        ResolvedLinkData data = await(AGConnectLinks.getInstance().getAGCLink(shortLink.getShortUrl()));
        assertEquals(Uri.parse("game://level/3"), data.getDeepLink());
        assertEquals(5, data.getMinimumAppVersion());
        assertTrue(data.getClickTimestamp() > 0);
        // A link built without Android info still resolves, with a minimum version of 0.
        Uri noAndroidInfo = await(new AGCLink.Builder().setUriPrefix("https://game.example.com/p")
                .setDeepLink(Uri.parse("game://map")).buildShortAGCLink()).getShortUrl();
        data = await(AGConnectLinks.getInstance().getAGCLink(noAndroidInfo));
        assertEquals(Uri.parse("game://map"), data.getDeepLink());
        assertEquals(0, data.getMinimumAppVersion());

        // The test URL of the long-suffix link, passed as a VIEW intent's data, resolves to the
        // same deep link.
        Intent intent = new Intent(Intent.ACTION_VIEW, longSuffix.getTestUrl());
        assertEquals(Uri.parse("game://level/3"), await(AGConnectLinks.getInstance().getAGCLink(intent)).getDeepLink());
    }

    @Test
    public void serviceFailureIsAnAGCLinksException() throws Exception {
        // A long link the gateway does not know fails with an AGCLinksException whose code is
        // LINK_NOT_FOUND, both when shortening and when resolving.
        Exception e = failure(new AGCLink.Builder().setLongLink(Uri.parse("https://game.example.com/none")).buildShortAGCLink());
        assertEquals(CloudGateway.LINK_NOT_FOUND, ((AGCLinksException) e).getCode());
        e = failure(AGConnectLinks.getInstance().getAGCLink(Uri.parse("https://game.example.com/p/none")));
        assertEquals(CloudGateway.LINK_NOT_FOUND, ((AGCLinksException) e).getCode());
    }

    @Test
    public void resolvesThroughTheDeviceServiceWhenInstalled() throws Exception {
        PackageInfo services = new PackageInfo();
        services.packageName = HuaweiApiAvailability.SERVICES_PACKAGE;
        // With the services package installed in the shadow package manager, resolution is
        // expected on the "/hms/AGCLink.GetAGCLink" path, as checked below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
        Uri shortUrl = await(level3().buildShortAGCLink()).getShortUrl();
        // Drops the shortening request so that received.get(0) below is the resolve call.
        gateway.received.clear();

        ResolvedLinkData data = await(AGConnectLinks.getInstance().getAGCLink(shortUrl));
        assertEquals(Uri.parse("game://level/3"), data.getDeepLink());
        assertEquals(5, data.getMinimumAppVersion());
        assertEquals("/hms/AGCLink.GetAGCLink", gateway.received.get(0).getPath());

        Intent intent = new Intent(Intent.ACTION_VIEW, shortUrl)
                .putExtra("com.huawei.agc.links.AGC_LINK_DATA", "{\"deepLink\":\"game://shop\",\"minVersion\":2}");
        assertEquals(Uri.parse("game://shop"), await(AGConnectLinks.getInstance().getAGCLink(intent)).getDeepLink());
    }

    @Test
    public void emptyLinkGivesEmptyData() throws Exception {
        // An intent with no data and no extra resolves to empty data: a null deep link and a click
        // time of 0.
        ResolvedLinkData data = await(AGConnectLinks.getInstance().getAGCLink(new Intent()));
        assertNull(data.getDeepLink());
        assertEquals(0, data.getClickTimestamp());
        assertNull(await(AGConnectLinks.getInstance().getAGCLink(Uri.EMPTY)).getDeepLink());
        Intent intent = new Intent().putExtra("com.huawei.agc.links.AGC_LINK_DATA", "{\"deepLink\":\"game://gift\"}");
        assertEquals(Uri.parse("game://gift"), await(AGConnectLinks.getInstance().getAGCLink(intent)).getDeepLink());
        // None of the three lookups, including the one from the extra alone, sent a request to the
        // gateway.
        assertTrue(gateway.received.isEmpty());
    }
}
