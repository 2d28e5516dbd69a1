// Stand-in for the device services' (com.huawei.hms) API base: builds the client through the given
// builder and has it answer each call.
package com.huawei.hms.common;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.Api;
import com.huawei.hms.common.internal.AbstractClientBuilder;
import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.common.internal.ClientSettings;
import com.huawei.hms.common.internal.HmsClient;
import com.huawei.hms.common.internal.TaskApiCall;

public class HuaweiApi<TOption extends Api.ApiOptions> {
    private final Context context;
    private final Api<TOption> api;
    private final AbstractClientBuilder clientBuilder;

    public HuaweiApi(Context context, Api<TOption> api, TOption options, AbstractClientBuilder clientBuilder) {
        this.context = context;
        this.api = api;
        this.clientBuilder = clientBuilder;
    }

    public <TResult, TClient extends AnyClient> Task<TResult> doWrite(TaskApiCall<TClient, TResult> call) {
        HmsClient client = (HmsClient) clientBuilder.buildClient(context,
                new ClientSettings(context.getPackageName(), api.getApiName()), null, null);
        return client.execute(call);
    }
}
