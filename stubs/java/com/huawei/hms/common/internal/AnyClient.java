// Stand-in for the device services' (com.huawei.hms) client type.
package com.huawei.hms.common.internal;

public interface AnyClient {
}
