/*
 * Holds a titled group of name entries; toString prints the title, a CRLF line break, then the
 * list's own text.
 */
package app.data;

public final class NameGroup {
    public NameList names = new NameList();
    public final String title;

    public NameGroup(String str) {
        this.title = str;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.title);
        sb.append("\r\n");
        sb.append(this.names.toString());
        return sb.toString();
    }
}
