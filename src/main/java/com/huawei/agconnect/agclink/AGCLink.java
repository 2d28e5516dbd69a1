/*
 * Collects deep-link settings as JSON and turns them into either a long link Uri built on the
 * device or a short-link request sent through LinkServiceImpl. The nested SocialCardInfo and
 * AndroidLinkInfo builders each fill a private JSONObject. The outer Builder copies their entries
 * into agcLinkParameters, which sits under the "parameters" key of builderParameters next to ids
 * read from the services config. Both build methods need setUriPrefix or setLongLink to have been
 * called first, and a stored long link takes precedence over the prefix and parameters.
 */
package com.huawei.agconnect.agclink;

import android.net.Uri;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.agclink.impl.LinkServiceImpl;
import com.huawei.agconnect.agclink.impl.LinkUtils;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.Task;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AGCLink includes a long link as a Uri object
 */
public class AGCLink {
    private Uri uri;

    private AGCLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return this.uri;
    }

    /**
     * Social information about a long link
     */
    public static final class SocialCardInfo {
        private JSONObject parameters;

        private SocialCardInfo(JSONObject p) {
            parameters = p;
        }

        /**
         * Private, but reachable from AGCLink.Builder because nested classes share access to the
         * private members of their enclosing class.
         */
        private JSONObject getParameters() {
            return parameters;
        }

        /**
         * Builder of the social information
         */
        public static final class Builder {
            /**
             * set social description
             */
            public Builder setDescription(String description) {
                // putOpt skips a null value, so setDescription(null) leaves any earlier
                // description in place; a JSONException is only logged and the builder is still
                // returned.
                try {
                    parameters.putOpt("social_desc", description);
                } catch (JSONException e) {
                    Logger.e("AGCLinkSDK", "json error", e);
                }
                return this;
            }

            /**
             * set social image url
             */
            public Builder setImageUrl(String imageUrl) {
                try {
                    parameters.putOpt("social_image", imageUrl);
                } catch (JSONException e) {
                    Logger.e("AGCLinkSDK", "json error", e);
                }
                return this;
            }

            /**
             * set social title
             */
            public Builder setTitle(String title) {
                try {
                    parameters.putOpt("social_title", title);
                } catch (JSONException e) {
                    Logger.e("AGCLinkSDK", "json error", e);
                }
                return this;
            }

            /**
             * build social information
             */
            public SocialCardInfo build() {
                // The built object shares this builder's JSONObject rather than a copy, so setters
                // called after build also change the instance already returned.
                return new SocialCardInfo(parameters);
            }

            /**
             * Field initializers run before any method body uses the field, so declaring it after
             * the methods is harmless.
             */
            private final JSONObject parameters = new JSONObject();
        }
    }

    /**
     * Android information about a long link
     */
    public static final class AndroidLinkInfo {
        private JSONObject parameters;

        private AndroidLinkInfo(JSONObject p) {
            parameters = p;
        }

        private JSONObject getParameters() {
            return parameters;
        }

        /**
         * Builder of the Android information
         */
        public static final class Builder {
            /**
             * Default constructor, use the application package name as the default package name
             */
            public Builder() {
                // Defaults the package name to the running app's, taken from the AGConnect
                // context; toShortLinkRequest only sends Android info when this key is present.
                try {
                    parameters.putOpt("android_package_name",
                        AGConnectInstance.getInstance().getContext().getPackageName());
                } catch (JSONException e) {
                    Logger.e("AGCLinkSDK", "json error", e);
                }
            }

            /**
             * Constructor, use the specified package name
             */
            public Builder(String packageName) {
                try {
                    parameters.putOpt("android_package_name", packageName);
                } catch (JSONException e) {
                    Logger.e("AGCLinkSDK", "json error", e);
                }
            }

            /**
             * set android smallest version code
             */
            public Builder setMinimumVersion(int version) {
                try {
                    // Stored as an Integer; toShortLinkRequest reads it back with optLong and
                    // sends it only when the key exists.
                    parameters.putOpt("android_min_version", version);
                } catch (JSONException e) {
                    Logger.e("AGCLinkSDK", "json error", e);
                }
                return this;
            }

            /**
             * set the url when the application fails to start
             */
            public Builder setFallbackUrl(String url) {
                try {
                    parameters.putOpt("android_fallback_url", url);
                } catch (JSONException e) {
                    Logger.e("AGCLinkSDK", "json error", e);
                }
                return this;
            }

            public AndroidLinkInfo build() {
                return new AndroidLinkInfo(parameters);
            }

            private JSONObject parameters = new JSONObject();
        }
    }

    /**
     * Builder of an AGCLink object
     */
    public static final class Builder {
        /**
         * Top-level request fields: appId, clientId, productId, uri_prefix, agc_long_Link, the
         * nested parameters object and, once a short link is requested, suffix.
         */
        private final JSONObject builderParameters = new JSONObject();
        /**
         * Settings such as region_id, deeplink and the copied Android and social keys; these
         * become query parameters of a long link or the DynamicLinkInfo of a short-link request.
         */
        private final JSONObject agcLinkParameters = new JSONObject();

        /**
         * Default Builder, reads app id, client id, product id and region from the services config
         */
        public Builder() {
            try {
                AGConnectServicesConfig config =
                    AGConnectServicesConfig.fromContext(AGConnectInstance.getInstance().getContext());
                builderParameters.putOpt("appId", config.getString("/client/app_id"));
                builderParameters.putOpt("clientId", config.getString("/client/client_id"));
                builderParameters.putOpt("productId", config.getString("/client/product_id"));
                // The same JSONObject instance is stored, so region_id and keys added by later
                // setters still appear under "parameters".
                builderParameters.putOpt("parameters", agcLinkParameters);

                // Maps the configured region code to its id string, for example "DE" gives "1" and
                // an unknown or missing region gives "0".
                agcLinkParameters.putOpt("region_id", LinkUtils.getRegionId(config.getString("/region")));
            } catch (JSONException e) {
                Logger.e("AGCLinkSDK", "json error", e);
            }
        }

        /**
         * opt returns null for an absent key, and the setters use putOpt, so passing null to
         * setUriPrefix or setLongLink still counts as not set and makes this throw
         * IllegalArgumentException.
         */
        private void checkDomainUriPrefix() {
            Object agcLongLink = builderParameters.opt("agc_long_Link");
            Object uriPrefix = builderParameters.opt("uri_prefix");
            if (agcLongLink == null && uriPrefix == null) {
                throw new IllegalArgumentException("call setUriPrefix() or setLongLink() first.");
            }
        }

        /**
         * set deeplink in AGCLink
         */
        public Builder setDeepLink(Uri uri) {
            try {
                // A null uri throws NullPointerException at toString, outside the try block.
                agcLinkParameters.putOpt("deeplink", uri.toString());
            } catch (JSONException e) {
                Logger.e("AGCLinkSDK", "json error", e);
            }
            return this;
        }

        /**
         * set uri prefix in AGCLink
         */
        public Builder setUriPrefix(String prefix) {
            try {
                builderParameters.putOpt("uri_prefix", prefix);
            } catch (JSONException e) {
                Logger.e("AGCLinkSDK", "json error", e);
            }
            return this;
        }

        /**
         * set long link in AGCLink
         */
        public Builder setLongLink(Uri uri) {
            try {
                // The mixed-case key "agc_long_Link" must match the spelling read in
                // checkDomainUriPrefix, buildAGCLink and LinkServiceImpl.toShortLinkRequest.
                builderParameters.putOpt("agc_long_Link", uri.toString());
            } catch (JSONException e) {
                Logger.e("AGCLinkSDK", "json error", e);
            }
            return this;
        }

        /**
         * set android info in AGCLink
         */
        public Builder setAndroidLinkInfo(AndroidLinkInfo androidInfo) {
            JSONObject androidParams = androidInfo.getParameters();
            try {
                // Copies key by key into agcLinkParameters, so a key already set, for example by
                // an earlier call, is overwritten while keys missing from the new info keep their
                // old values.
                Iterator<String> keys = androidParams.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = androidParams.opt(key);
                    agcLinkParameters.putOpt(key, value);
                }
            } catch (JSONException e) {
                Logger.e("AGCLinkSDK", "json error", e);
            }
            return this;
        }

        /**
         * set social card in AGCLink
         */
        public Builder setSocialCardInfo(SocialCardInfo socialCardInfo) {
            JSONObject socialCardParams = socialCardInfo.getParameters();
            try {
                // Same merge as setAndroidLinkInfo; the social keys share the flat
                // agcLinkParameters namespace with the Android keys and deeplink.
                Iterator<String> keys = socialCardParams.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = socialCardParams.opt(key);
                    agcLinkParameters.putOpt(key, value);
                }
            } catch (JSONException e) {
                Logger.e("AGCLinkSDK", "json error", e);
            }
            return this;
        }

        /**
         * build a long AGCLink object
         *
         * @return the AGCLink object
         */
        public AGCLink buildAGCLink() {
            checkDomainUriPrefix();
            // optString yields an empty string when no long link was set, which selects the prefix
            // branch.
            String longLink = builderParameters.optString("agc_long_Link");
            if (longLink.length() > 0) {
                return new AGCLink(Uri.parse(longLink));
            } else {
                // Only the scheme, authority and path of the prefix are copied, so any query or
                // fragment on the prefix is dropped.
                Uri.Builder uriBuilder = new Uri.Builder();
                Uri prefixUri = Uri.parse(builderParameters.optString("uri_prefix"));
                uriBuilder.scheme(prefixUri.getScheme());
                uriBuilder.authority(prefixUri.getAuthority());
                uriBuilder.path(prefixUri.getPath());

                // Each stored setting becomes one query parameter named by its key; for example a
                // deep link and region CN add deeplink=<encoded deep link> and region_id=0 after
                // the prefix path.
                JSONObject parameters = builderParameters.optJSONObject("parameters");
                if (parameters != null) {
                    Iterator<String> keys = parameters.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = parameters.opt(key);
                        if (value != null) {
                            uriBuilder.appendQueryParameter(key, value.toString());
                        }
                    }
                }

                return new AGCLink(uriBuilder.build());
            }
        }

        /**
         * build a short AGCLink object with the short suffix length
         *
         * @return the Task object, get the ShortAGCLink object on success.
         */
        public Task<ShortAGCLink> buildShortAGCLink() {
            return buildShortAGCLink(ShortAGCLink.LENGTH.SHORT);
        }

        /**
         * build a short AGCLink object with the given suffix length
         *
         * @param length The length of the link suffix
         * @return the Task object, get the ShortAGCLink object on success.
         */
        public Task<ShortAGCLink> buildShortAGCLink(ShortAGCLink.LENGTH length) {
            checkDomainUriPrefix();
            // Only LONG maps to "LONG"; SHORT and a null length both send "SHORT".
            String suffix = (length == ShortAGCLink.LENGTH.LONG) ? "LONG" : "SHORT";
            try {
                // put overwrites the suffix left by any earlier call on this builder, since
                // builderParameters itself is mutated and passed on.
                builderParameters.put("suffix", suffix);
            } catch (JSONException e) {
                Logger.e("AGCLinkSDK", "json error", e);
            }
            return LinkServiceImpl.getInstance().createShortLink(builderParameters);
        }
    }
}
