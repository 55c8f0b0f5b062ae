// Stand-in for Firebase Dynamic Links (Firebase's servers can't be had here): see internal/DynamicLinksApi.
// A dynamic link and its builders: each parameters builder fills a bundle the link's builder
// takes into its "parameters".
package com.google.firebase.dynamiclinks;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;

public final class a_2 {
    public final Bundle a;

    public a_2(Bundle bundle) {
        a = bundle;
    }

    /** The link's builder: its links service, its own bundle and the link parameters within it. */
    public static final class b_2 {
        public final com.google.firebase.dynamiclinks.internal.e a;
        public final Bundle b = new Bundle();
        public final Bundle c = new Bundle();

        b_2(com.google.firebase.dynamiclinks.internal.e links) {
            a = links;
            b.putBundle("parameters", c);
            String apiKey = FirebaseApp.getInstance().getApiKey();
            if (apiKey != null) {
                b.putString("apiKey", apiKey);
            }
        }
    }

    public static class Parameters {
        public final Bundle a;

        Parameters(Bundle bundle) {
            a = bundle;
        }
    }

    public static class ParametersBuilder {
        public final Bundle a = new Bundle();
    }

    /** Navigation info. */
    public static final class f extends Parameters {
        public f(Bundle bundle, byte unused) {
            super(bundle);
        }

        public static final class a_3 extends ParametersBuilder {
        }
    }

    /** Android parameters. */
    public static final class a_3 extends Parameters {
        public a_3(Bundle bundle, byte unused) {
            super(bundle);
        }

        public static final class a_4 extends ParametersBuilder {
            public a_4(String packageName) {
                a.putString("apn", packageName);
            }
        }
    }

    /** Campaign (Google Analytics) parameters. */
    public static final class c_2 extends Parameters {
        public c_2(Bundle bundle, byte unused) {
            super(bundle);
        }

        public static final class a_3 extends ParametersBuilder {
        }
    }

    /** iTunes Connect analytics parameters. */
    public static final class e extends Parameters {
        public e(Bundle bundle, byte unused) {
            super(bundle);
        }

        public static final class a_3 extends ParametersBuilder {
        }
    }

    /** Social meta-tag parameters. */
    public static final class g extends Parameters {
        public g(Bundle bundle, byte unused) {
            super(bundle);
        }

        public static final class a_3 extends ParametersBuilder {
        }
    }

    /** iOS parameters. */
    public static final class d_2 extends Parameters {
        public d_2(Bundle bundle, byte unused) {
            super(bundle);
        }

        public static final class a_3 extends ParametersBuilder {
            public a_3(String bundleId) {
                a.putString("ibi", bundleId);
            }
        }
    }
}
