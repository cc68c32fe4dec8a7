// Stand-in for the Douyin open SDK's share request and response.
package unnamed;

public class Share {
    public static class Request {
        public MediaContent content;
        public String type;
        public String entryClass;
    }

    public static class Response extends BaseResp {
        public String state;

        @Override
        public int getType() {
            return 4;
        }
    }
}
