// Stand-in for the core library's sign-in token.
package com.huawei.agconnect.core.service.auth;

public interface Token {
    String getTokenString();
}
