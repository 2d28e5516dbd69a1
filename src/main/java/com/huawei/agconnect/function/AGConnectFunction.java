package com.huawei.agconnect.function;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.function.internal.Function;

/**
 * AGConnectFunction, which contains method for connecting to the function hosting platform.
 */
public class AGConnectFunction {
    /**
     * Created when the class loads, so AGConnectInstance must already be initialized before this
     * class is first used.
     */
    private static final AGConnectFunction INSTANCE = new AGConnectFunction();
    private Function function;

    private AGConnectFunction() {
        function = AGConnectInstance.getInstance().getService(Function.class);
    }

    /**
     * Get the AGConnectFunction instance
     *
     * @return The AGConnectFunction instance
     */
    public static AGConnectFunction getInstance() {
        return INSTANCE;
    }

    public FunctionCallable wrap(String httpTriggerURI) {
        // Delegates to whichever Function service AGConnectInstance returned.
        return function.wrap(httpTriggerURI);
    }
}
