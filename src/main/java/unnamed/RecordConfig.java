/*
 * Plain holder for a recording request: the Activity, image paths, caller class name and an output
 * type that defaults to VIDEO.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;

public class RecordConfig {
    public Activity activity;
    public ArrayList<String> imagePaths = new ArrayList<>();
    public String callerClassName;
    public OutputType type = OutputType.VIDEO;


    public enum OutputType {
        PICTURE("ww"),
        VIDEO("ss");

        String name;

        private OutputType(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }


}
