/*
 * Checked exception raised when a reply body is null; getMessage returns the fixed text.
 */
package app.zodiac.api;

public final class NullResponseException extends Exception
{
    public final String message = "response is null";

    public NullResponseException()
    {
        super("response is null");
    }

    @Override
    public String getMessage()
    {
        return message;
    }
}
