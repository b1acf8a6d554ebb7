// Stand-in for gr.entersoft.guard.AuthorityConfig (outside PIN authority client, not available here): where and how the authority would be asked.
package gr.entersoft.guard;

import androidx.collection.ArrayMap;

/**
 * The authority's address, the method to call there and the parameters to send with it.
 */
public class AuthorityConfig {

    private final String authority;
    private final String method;
    private final ArrayMap<String, String> params;

    private AuthorityConfig(Builder builder) {
        this.authority = builder.authority;
        this.method = builder.method;
        this.params = builder.params;
    }

    String getAuthority() {
        return authority;
    }

    String getMethod() {
        return method;
    }

    ArrayMap<String, String> getParams() {
        return params;
    }

    public static class Builder {

        private String authority;
        private String method;
        private ArrayMap<String, String> params;

        /**
         * @param authority the authority's URL
         */
        public Builder authority(String authority) {
            this.authority = authority;
            return this;
        }

        /**
         * @param method the method to call at the authority
         */
        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder params(ArrayMap<String, String> params) {
            this.params = params;
            return this;
        }

        public AuthorityConfig build() {
            return new AuthorityConfig(this);
        }
    }
}
