package app.token;

import g6.l_2;

import java.util.Arrays;

/**
 * Holds one mutable string; equality, hash and text form all depend on value alone.
 */
public final class Token {
    public String value;

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Token)) {
            return false;
        }
        Token token = (Token) obj;
        return l_2.a(this.value, token.value);
    }

    @Override
    public final int hashCode() {
        // Hashes only value, the one field equals passes on for comparison.
        return Arrays.hashCode(new Object[]{this.value});
    }

    @Override
    public final String toString() {
        l_2.a_2 helper = new l_2.a_2(this);
        helper.a("token", this.value);
        return helper.toString();
    }

    public Token(String str) {
        this.value = str;
    }
}
