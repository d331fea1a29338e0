// Stand-in for FirebaseInstallationsApi (obfuscated sa.f_2).
package sa;

public interface f_2 {
}
