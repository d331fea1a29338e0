// Stand-in for Play Core review's component (obfuscated o8.e_2): a.zza_4() gives the ReviewManager.
package o8;

public final class e_2 {
    public final Provider a;

    public e_2(i_2 module) {
        this.a = new Provider(module);
    }

    public static final class Provider {
        private final b_2 manager;

        Provider(i_2 module) {
            this.manager = new b_2(module);
        }

        public final Object zza_4() {
            return manager;
        }
    }
}
