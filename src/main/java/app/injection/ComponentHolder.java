/*
 * Holds a Firebase app, its installations API, and lazy providers for the remote-config and
 * transport-factory components, so all four can be passed around as one object. Every field is
 * final and is set once by the constructor.
 */
package app.injection;

import com.google.android.datatransport.TransportFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

public final class ComponentHolder {
    public final FirebaseApp firebaseApp;

    public final FirebaseInstallationsApi firebaseInstallations;

    public final Provider<RemoteConfigComponent> remoteConfigComponentProvider;

    public final Provider<TransportFactory> transportFactoryProvider;

    public ComponentHolder(FirebaseApp firebaseApp, FirebaseInstallationsApi firebaseInstallations, Provider<RemoteConfigComponent> remoteConfigComponentProvider, Provider<TransportFactory> transportFactoryProvider) {
        this.firebaseApp = firebaseApp;
        this.firebaseInstallations = firebaseInstallations;
        this.remoteConfigComponentProvider = remoteConfigComponentProvider;
        this.transportFactoryProvider = transportFactoryProvider;
    }
}
