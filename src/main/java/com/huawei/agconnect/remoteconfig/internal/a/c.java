/*
 * Fetches remote configuration as a task. getConfigFromRemote first gets tokens from the
 * CredentialsProvider service. It then fills a d instance from the services config, package
 * version, default locale, current time, instance id and flattened user properties, adds a Bearer
 * authorization and sends it through Backend.call. A successful e response becomes a
 * ConfigContainer; an unsuccessful one becomes an AGCConfigException from its ret message and
 * code. Token or call failures pass their exception through unchanged. The returned task comes
 * from a TaskCompletionSource and is handed back before any network work completes.
 */
package com.huawei.agconnect.remoteconfig.internal.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.Backend;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.agconnect.remoteconfig.AGCConfigException;
import com.huawei.agconnect.remoteconfig.internal.ConfigContainer;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;
import com.huawei.hms.aaid.HmsInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class c {

    /**
     * Private constructor; the class holds only static helpers.
     */
    private c() {
    }

    /**
     * Returns null when the package lookup fails, and that null is then set as the app version.
     */
    private static String appVersion(Context context) {
        String versionName = null;
        try {
            String packageName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("RemoteConfig", "package name not found", e);
        }

        return versionName;
    }

    /**
     * Every value is read at call time, so locale, time and instance id reflect the moment the
     * token arrives, not when getConfigFromRemote was called.
     */
    private static d buildRequest(final Map<String, Object> userProperties,
                                  final String tag) {
        final Context context = AGConnectInstance.getInstance().getContext();
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
        d request = new d();
        request.setClientId(config.getString("/client/client_id"));
        request.setAppId(config.getString("/client/app_id"));
        request.setProductId(config.getString("/client/product_id"));
        request.setTag(tag);
        request.setAppVersion(appVersion(context));
        request.setOsType("ANDROID");
        request.setLanguage(Locale.getDefault().getLanguage());
        // Locale.getScript exists only from API 21, so on older devices the script is left unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            request.setScript(Locale.getDefault().getScript());
        }

        request.setCountry(Locale.getDefault().getCountry());
        request.setDateTime(System.currentTimeMillis());
        request.setAaId(HmsInstanceId.getInstance(context).getId());
        request.setUserProperties(getUserProperties(userProperties));

        return request;
    }

    /**
     * Listeners use the immediate executor, so each runs on whatever thread completes the
     * preceding task. Exactly one of setResult or setException is reached on each path.
     */
    public static Task<ConfigContainer> getConfigFromRemote(final Map<String, Object> userProperties,
                                                            final String tag) {
        final TaskCompletionSource<ConfigContainer> source = new TaskCompletionSource<>();
        CredentialsProvider credentialsProvider = AGConnectInstance.getInstance()
                .getService(CredentialsProvider.class);
        credentialsProvider.getTokens()
                .addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<Token>() {
                    @Override
                    public void onSuccess(Token token) {
                        d request = buildRequest(userProperties, tag);
                        // The token is only available inside this callback, so the authorization
                        // is added after the other fields are built.
                        request.setAuthorization("Bearer " + token.getTokenString());
                        Backend.call(request, 1, e.class)
                                .addOnSuccessListener(TaskExecutors.immediate(),
                                        new OnSuccessListener<e>() {
                                            @Override
                                            public void onSuccess(e response) {
                                                if (response.isSuccess()) {
                                                    ConfigContainer container = new ConfigContainer(response.getParameters(),
                                                            response.getExperiments(), response.getTag());
                                                    source.setResult(container);
                                                } else {
                                                    AGCConfigException exception =
                                                            new AGCConfigException(response.getRet().getMsg(),
                                                                    response.getRet().getCode());
                                                    source.setException(exception);
                                                }
                                            }
                                        })
                                .addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception exception) {
                                        source.setException(exception);
                                    }
                                });
                    }
                }).addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                source.setException(exception);
            }
        });
        return source.getTask();
    }

    /**
     * Flattens each entry into a two-key map, e.g. {"level": 5} becomes [{key=level, value=5}], in
     * the map's iteration order. An empty map gives an empty list, and a null value throws a
     * NullPointerException from toString.
     */
    private static List<Map<String, String>> getUserProperties(final Map<String, Object> userProperties) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, Object> entry : userProperties.entrySet()) {
            Map<String, String> map = new HashMap<>(10);
            map.put("key", entry.getKey());
            map.put("value", entry.getValue().toString());
            list.add(map);
        }
        return list;
    }
}
