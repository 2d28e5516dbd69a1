// Stand-in for the core library's user sign-in (plain): the signed-in user's token.
package com.huawei.agconnect.core.service.auth;

import com.huawei.hmf.tasks.Task;

public interface AuthProvider {
    Task<Token> getTokens();
}
