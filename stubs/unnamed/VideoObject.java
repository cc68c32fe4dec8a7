// Stand-in for the Douyin open SDK's video content.
package unnamed;

import java.util.ArrayList;

public class VideoObject {
    public ArrayList<String> paths;
}
