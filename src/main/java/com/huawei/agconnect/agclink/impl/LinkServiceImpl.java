/*
 * Implements AGConnectLinks as one eagerly created instance that creates short links and resolves
 * incoming links. Creation maps the JSON built by AGCLink.Builder into a CreateLinkRequest, sends
 * it through LinkApi and turns unsuccessful responses into AGCLinksException. Resolution depends
 * on HMS availability: with HMS the URL is posted through AGCLinksApi via GetLinkApiCall,
 * otherwise it is queried through LinkApi.resolveLink. Link data already attached to an intent as
 * JSON is parsed locally instead.
 */
package com.huawei.agconnect.agclink.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.agclink.AGCLinksException;
import com.huawei.agconnect.agclink.AGConnectLinks;
import com.huawei.agconnect.agclink.ResolvedLinkData;
import com.huawei.agconnect.agclink.ShortAGCLink;
import com.huawei.agconnect.agclink.client.AGCLinksApi;
import com.huawei.agconnect.agclink.client.GetLinkApiCall;
import com.huawei.agconnect.agclink.model.AndroidInfo;
import com.huawei.agconnect.agclink.model.CreateLinkRequest;
import com.huawei.agconnect.agclink.model.CreateLinkResponse;
import com.huawei.agconnect.agclink.model.DynamicLinkInfo;
import com.huawei.agconnect.agclink.model.QueryLinkRequest;
import com.huawei.agconnect.agclink.model.QueryLinkResponse;
import com.huawei.agconnect.agclink.model.SocialCard;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.api.HuaweiApiAvailability;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AGConnectLinks impl
 */
public class LinkServiceImpl extends AGConnectLinks {
    /**
     * Created eagerly when the class is first used, so the constructor's context reads happen on
     * the first getInstance or AGConnectLinks.getInstance call.
     */
    private static LinkServiceImpl sharedInstance = new LinkServiceImpl();
    private AGCLinksApi linksApi;
    private HiAnalyticsInstance analytics;

    private LinkServiceImpl() {
        Context ctx = AGConnectInstance.getInstance().getContext();
        linksApi = new AGCLinksApi(ctx);
        analytics = HiAnalytics.getInstance(ctx);
    }

    public static LinkServiceImpl getInstance() {
        return sharedInstance;
    }

    /**
     * Missing fields default rather than fail: agcLink and deepLink become empty strings and the
     * numbers 0, so an absent deepLink gives ResolvedLinkData.getDeepLink an empty Uri instead of
     * null; malformed JSON fails the task with the JSONException.
     */
    private Task<ResolvedLinkData> parseResolvedLinkData(final String json) {
        return Tasks.call(new Callable<ResolvedLinkData>() {
            @Override
            public ResolvedLinkData call() throws JSONException {
                JSONObject obj = new JSONObject(json);
                String agcLink = obj.optString("agcLink");
                String deepLink = obj.optString("deepLink");
                long minVersion = obj.optLong("minVersion");
                long clickTimestamp = obj.optLong("clickTimestamp", 0);
                LinkDataRecord data = new LinkDataRecord(agcLink, deepLink, minVersion, clickTimestamp);
                return new ResolvedLinkData(data);
            }
        });
    }

    /**
     * A long link takes precedence; otherwise the prefix and parameters become a DynamicLinkInfo.
     * region_id, though present in parameters, is not copied into the request.
     */
    private CreateLinkRequest toShortLinkRequest(JSONObject json) {
        CreateLinkRequest request = new CreateLinkRequest();
        request.setAppId(json.optString("appId"));
        request.setClientId(json.optString("clientId"));
        request.setProductId(json.optString("productId"));
        request.setSuffixLength(json.optString("suffix"));
        if (json.opt("agc_long_Link") != null) {
            request.setLongUrl(json.optString("agc_long_Link"));
        } else if (json.optJSONObject("parameters") != null) {
            JSONObject params = json.optJSONObject("parameters");
            DynamicLinkInfo linkInfo = new DynamicLinkInfo();
            linkInfo.setUriPrefix(json.optString("uri_prefix"));
            linkInfo.setDeepLink(params.optString("deeplink"));
            // Android info is sent only when a package name was stored, which both
            // AndroidLinkInfo.Builder constructors do unless the name is null; an unset fallback
            // URL goes out as an empty string.
            if (params.opt("android_package_name") != null) {
                AndroidInfo android = new AndroidInfo();
                android.setPackageName(params.optString("android_package_name"));
                android.setFallbackUrl(params.optString("android_fallback_url"));
                // Checked separately so an unset minimum version is left off instead of sent as 0.
                if (params.opt("android_min_version") != null) {
                    android.setMinVersionCode(params.optLong("android_min_version"));
                }
                linkInfo.setAndroidInfo(android);
            }
            // The social card is keyed on the title: a description or image without a title is
            // dropped.
            if (params.opt("social_title") != null) {
                SocialCard card = new SocialCard();
                card.setTitle(params.optString("social_title"));
                card.setDescription(params.optString("social_desc"));
                card.setImageUrl(params.optString("social_image"));
                linkInfo.setSocialCard(card);
            }
            request.setAGCLinkInfo(linkInfo);
        } else {
            // Only reached if parameters is missing; the request is still returned and sent
            // without link info.
            Logger.e("AGCLinkSDK", "call setUriPrefix() or setLongLink() first.");
        }
        return request;
    }

    /**
     * Posts package name, app version code and url as JSON through AGCLinksApi; putOpt drops a
     * null url or a null version, so those keys are then simply absent.
     */
    private Task<ResolvedLinkData> resolveUrl(final String url) {
        JSONObject requestObj = new JSONObject();
        try {
            Context ctx = AGConnectInstance.getInstance().getContext();
            requestObj.putOpt("packageName", ctx.getPackageName());
            requestObj.putOpt("appVersion", LinkUtils.getAppVersion(ctx));
            requestObj.putOpt("url", url);
        } catch (JSONException e) {
            Logger.e("AGCLinkSDK", "json error", e);
        }
        return linksApi.doWrite(new GetLinkApiCall(requestObj.toString(), analytics));
    }

    /**
     * Resolves through the backend query when HMS is unavailable. A null or empty link yields
     * ResolvedLinkData(null), whose getters return 0 and null, without any network call.
     */
    private Task<ResolvedLinkData> resolveShortLink(final String shortOrLongLink) {
        Task<ResolvedLinkData> result;
        if (shortOrLongLink == null || shortOrLongLink.length() == 0) {
            result = Tasks.call(new Callable<ResolvedLinkData>() {
                @Override
                public ResolvedLinkData call() {
                    return new ResolvedLinkData(null);
                }
            });
        } else {
            AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(AGConnectInstance.getInstance().getContext());
            QueryLinkRequest request = new QueryLinkRequest();
            request.setAppId(config.getString("/client/app_id"));
            request.setClientId(config.getString("/client/client_id"));
            request.setProductId(config.getString("/client/product_id"));
            request.setShortOrLongUrl(shortOrLongLink);
            final TaskCompletionSource<ResolvedLinkData> completionSource = new TaskCompletionSource<>();
            // Taken before the request and reported as the click timestamp of the resolved data.
            final long startTime = System.currentTimeMillis();
            LinkApi.resolveLink(request).addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<QueryLinkResponse>() {
                @Override
                public void onSuccess(QueryLinkResponse resp) {
                    // A successful transport with a failed return code or no link info is turned
                    // into AGCLinksException carrying the server's message and code.
                    if (!resp.isSuccess() || resp.getLinkInfo() == null) {
                        completionSource.setException(new AGCLinksException(resp.getRetMsg(), resp.getRetCode()));
                        return;
                    }
                    AndroidInfo androidInfo = resp.getLinkInfo().getAndroidInfo();
                    // Without Android info the minimum version is 0.
                    long minVersionCode = androidInfo == null ? 0 : androidInfo.getMinVersionCode();
                    LinkDataRecord data = new LinkDataRecord(shortOrLongLink, resp.getLinkInfo().getDeepLink(), minVersionCode, startTime);
                    ResolvedLinkData res = new ResolvedLinkData(data);
                    completionSource.setResult(res);
                }
            }).addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    completionSource.setException(e);
                }
            });
            result = completionSource.getTask();
        }
        return result;
    }

    /**
     * Called by AGCLink.Builder.buildShortAGCLink with its builder JSON. The request is built
     * synchronously before this returns, and an unsuccessful return code fails the task with
     * AGCLinksException.
     */
    public Task<ShortAGCLink> createShortLink(JSONObject json) {
        CreateLinkRequest request = toShortLinkRequest(json);
        final TaskCompletionSource<ShortAGCLink> completionSource = new TaskCompletionSource<>();
        LinkApi.createShortLink(request).addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<CreateLinkResponse>() {
            @Override
            public void onSuccess(CreateLinkResponse resp) {
                if (!resp.isSuccess()) {
                    completionSource.setException(new AGCLinksException(resp.getRetMsg(), resp.getRetCode()));
                    return;
                }
                ShortAGCLink res = new ShortAGCLink(resp.getShortLink(), resp.getTestLink());
                completionSource.setResult(res);
            }
        }).addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                completionSource.setException(e);
            }
        });
        return completionSource.getTask();
    }

    @Override
    public Task<ResolvedLinkData> getAGCLink(Intent data) {
        Task<ResolvedLinkData> result;
        // Link data already attached to the intent as JSON is parsed locally and, when present,
        // decides the returned task in both branches.
        String json = data.getStringExtra("com.huawei.agc.links.AGC_LINK_DATA");
        int hmsStatus = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(AGConnectInstance.getInstance().getContext());
        // With HMS available, the intent's data string goes to resolveUrl; otherwise it goes to
        // the backend query in resolveShortLink, where a null data string yields empty link data.
        if (hmsStatus == com.huawei.hms.api.ConnectionResult.SUCCESS) {
            result = resolveUrl(data.getDataString());
            if (json != null) {
                result = parseResolvedLinkData(json);
            }
        } else {
            if (json == null) {
                result = resolveShortLink(data.getDataString());
            } else {
                result = parseResolvedLinkData(json);
            }
        }
        return result;
    }

    @Override
    public Task<ResolvedLinkData> getAGCLink(Uri uri) {
        // Same HMS-based choice as the Intent overload; a null uri throws NullPointerException at
        // toString.
        int hmsStatus = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(AGConnectInstance.getInstance().getContext());
        if (hmsStatus == com.huawei.hms.api.ConnectionResult.SUCCESS) {
            return resolveUrl(uri.toString());
        } else {
            return resolveShortLink(uri.toString());
        }
    }
}
