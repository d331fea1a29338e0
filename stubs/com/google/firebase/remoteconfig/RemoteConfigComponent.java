// Stand-in for Firebase Remote Config's RemoteConfigComponent
// (com.google.firebase.remoteconfig.RemoteConfigComponent).
package com.google.firebase.remoteconfig;

public final class RemoteConfigComponent {
}
