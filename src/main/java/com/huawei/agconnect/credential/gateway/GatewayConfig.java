/*
 * Holds the primary and backup gateway hosts read from the app's services config and rewrites
 * outgoing requests to them. loadConfig must run before the interceptor handles a localhost
 * request, because the interceptor reads the static fields that loadConfig sets. setUseBackUrl
 * lets callers switch between the two hosts at runtime.
 */
package com.huawei.agconnect.credential.gateway;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;

import java.io.IOException;
import java.security.InvalidParameterException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class GatewayConfig {
  private static String gatewayUrl;
  private static String backGatewayUrl;
  private static Boolean useBackUrl = false;

  public static Boolean getUseBackUrl() {
    return useBackUrl;
  }

  public static void loadConfig(Context context) {
    AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
    gatewayUrl = config.getString("agcgw/url");
    backGatewayUrl = config.getString("agcgw/backurl");
    // Fails only when both keys are empty, since either one is enough.
    if (TextUtils.isEmpty(gatewayUrl) && TextUtils.isEmpty(backGatewayUrl)) {
      throw new InvalidParameterException(
          "Please check the agconnect-services.json, make sure the agcgw/url exist, or you can re-download the json file again");
    }
    if (TextUtils.isEmpty(gatewayUrl)) {
      // Never set back to false here, so once the backup host is chosen it stays chosen until
      // setUseBackUrl is called.
      useBackUrl = true;
    }
  }

  public static void setUseBackUrl(Boolean useBackUrl) {
    GatewayConfig.useBackUrl = useBackUrl;
  }

  // Rewrites requests aimed at http://localhost to the configured gateway host.
  public static final Interceptor redirectInterceptor =
      new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
          Request originRequest = chain.request();
          String originHost =
              originRequest.url().scheme() + "://" + originRequest.url().host();
          Response response;
          if (!"http://localhost".equals(originHost)) {
            response = chain.proceed(originRequest);
          } else {
            String gwHost = "https://" + (useBackUrl ? backGatewayUrl : gatewayUrl);
            String url = originRequest.url().toString().replace(originHost, gwHost);
            Request newRequest = originRequest.newBuilder().url(url).build();
            response = chain.proceed(newRequest);
          }
          return response;
        }
      };

}
