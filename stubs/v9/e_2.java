// Stand-in for Firebase's ComponentFactory (obfuscated v9.e_2): c = create.
package v9;

public interface e_2 {
    Object c(x container);
}
