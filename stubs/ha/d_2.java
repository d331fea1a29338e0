// Stand-in for Firebase Crashlytics' SettingsProvider (obfuscated ha.d_2).
package ha;

public class d_2 {
}
