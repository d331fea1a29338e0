// Stand-in for Firebase A/B Testing's AbtRegistrar (com.google.firebase.abt.component): a = its
// component factory; there is no A/B testing here.
package com.google.firebase.abt.component;

public class AbtRegistrar {
    public static Object a(v9.x container) {
        return null;
    }
}
