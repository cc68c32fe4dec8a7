// Stand-in for the Douyin open SDK's image content.
package unnamed;

import java.util.ArrayList;

public class ImageObject {
    public ArrayList<String> paths;
}
