/*
 * Appends text, then one character, to a caller's builder and returns its whole contents.
 */
package app.text;

public final class StringAppender {

    public static String appendStringAndChar(StringBuilder builder, String text, char appendChar) {
        return builder.append(text).append(appendChar).toString();
    }
}
