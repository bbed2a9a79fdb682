package okhttp.bean;

/**
 * Identifies one request. cancelRequest matches requests by the int value.
 */
public class OkTag {
    private final int tag;

    public OkTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
