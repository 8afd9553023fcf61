// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served here): the SDK settings and their builder.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {

    private TTAdConfig() {
    }

    public static final class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            return this;
        }

        public Builder needClearTaskReset(String... activities) {
            return this;
        }

        /**
         * Every setter above ignores its value, so this config is empty; Pangle's builder keeps
         * the settings.
         */
        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
