// Stand-in for the Douyin open SDK's response from the Douyin app.
package unnamed;

public abstract class BaseResp {
    public int errorCode;

    public abstract int getType();
}
