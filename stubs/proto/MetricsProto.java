// Stand-in for the protobuf-lite message base of Firebase Performance's metrics: Builder holds the
// message being built (instance).
package proto;

public abstract class MetricsProto {
    public static class Builder {
        public final MetricsProto instance;

        public Builder(MetricsProto instance) {
            this.instance = instance;
        }

        /** Makes instance writable; the stand-in messages are always writable. */
        public final void copyOnWrite() {
        }

        public final MetricsProto build() {
            return instance;
        }
    }
}
