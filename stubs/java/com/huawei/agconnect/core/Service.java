// Stand-in for the core library's service entry: an interface and the class that implements it.
package com.huawei.agconnect.core;

public final class Service {
    private final Class<?> type;
    private final Class<?> implementation;

    private Service(Class<?> type, Class<?> implementation) {
        this.type = type;
        this.implementation = implementation;
    }

    public static Builder builder(Class<?> type, Class<?> implementation) {
        return new Builder(type, implementation);
    }

    public Class<?> getType() {
        return type;
    }

    public Class<?> getImplementation() {
        return implementation;
    }

    public static final class Builder {
        private final Class<?> type;
        private final Class<?> implementation;

        private Builder(Class<?> type, Class<?> implementation) {
            this.type = type;
            this.implementation = implementation;
        }

        public Service build() {
            return new Service(type, implementation);
        }
    }
}
