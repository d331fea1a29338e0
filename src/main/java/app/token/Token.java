/*
 * Wraps a single string as a value object: equality, hashing and toString all depend only on
 * value, which may be null.
 */
package app.token;

import java.util.Objects;

import java.util.Arrays;

public final class Token {
    public String value;

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Token)) {
            return false;
        }
        Token token = (Token) obj;
        return Objects.equals(this.value, token.value);
    }

    @Override
    public final int hashCode() {
        // Hashing a one-element array keeps hashCode consistent with equals, including for a null
        // value.
        return Arrays.hashCode(new Object[]{this.value});
    }

    @Override
    public final String toString() {
        StringBuilder helper = new StringBuilder("Token{");
        helper.append("token=").append(this.value).append("}");
        return helper.toString();
    }

    public Token(String str) {
        this.value = str;
    }
}
