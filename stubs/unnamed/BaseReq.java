// Stand-in for the Douyin open SDK's request from the Douyin app.
package unnamed;

public class BaseReq {
}
