// Stand-in for Firebase's ComponentContainer (obfuscated v9.x).
package v9;

public class x {
}
