// Stand-in for FirebaseInstallationsApi (com.google.firebase.installations.FirebaseInstallationsApi).
package com.google.firebase.installations;

public interface FirebaseInstallationsApi {
}
