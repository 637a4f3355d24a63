package mobi.oneway.sdk;

public enum f_2
{
    READY,

    NOT_AVAILABLE,
    DISABLED,

    WAITING,
    /**
     * The trailing comma is legal Java and adds no constant.
     */
    NO_FILL,
}
