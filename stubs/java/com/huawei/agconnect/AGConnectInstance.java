// Stand-in for the core library's entry point (com.huawei.agconnect core): holds the app context and
// the services of the registrars that the manifest's application meta-data names, beside the
// sign-in stand-ins: the client token is the configured client id, and no user is signed in.
package com.huawei.agconnect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.core.Service;
import com.huawei.agconnect.core.ServiceRegistrar;
import com.huawei.agconnect.core.service.auth.AuthProvider;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class AGConnectInstance {
    private static AGConnectInstance instance;
    private final Context context;
    private final Map<Class<?>, Class<?>> implementations = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();

    private AGConnectInstance(Context context) {
        this.context = context;
        final String clientId = AGConnectServicesConfig.fromContext(context).getString("/client/client_id");
        services.put(CredentialsProvider.class, new CredentialsProvider() {
            @Override
            public Task<Token> getTokens() {
                return completed(new Token() {
                    @Override
                    public String getTokenString() {
                        return clientId;
                    }
                });
            }
        });
        services.put(AuthProvider.class, new AuthProvider() {
            @Override
            public Task<Token> getTokens() {
                return completed(null);
            }
        });
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            for (String name : metaData == null ? new String[0] : metaData.keySet().toArray(new String[0])) {
                if (ServiceRegistrar.class.getName().equals(metaData.get(name))) {
                    ServiceRegistrar registrar = (ServiceRegistrar) Class.forName(name).newInstance();
                    registrar.initialize(context);
                    for (Service service : registrar.getServices(context)) {
                        implementations.put(service.getType(), service.getImplementation());
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            Logger.e("AGConnectInstance", "service registrars not loaded", e);
        }
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new AGConnectInstance(app != null ? app : context);
        }
    }

    public static synchronized AGConnectInstance getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null && implementations.containsKey(type)) {
            try {
                service = implementations.get(type).newInstance();
                services.put(type, service);
            } catch (ReflectiveOperationException e) {
                Logger.e("AGConnectInstance", "service not created: " + type.getName(), e);
            }
        }
        return (T) service;
    }

    private static Task<Token> completed(Token token) {
        TaskCompletionSource<Token> source = new TaskCompletionSource<>();
        source.setResult(token);
        return source.getTask();
    }
}
