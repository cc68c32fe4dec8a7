// Stand-in for the AppLog engine's records: a play period, a queued event and the send statistics.
package unnamed;

import org.json.JSONObject;

public class PeriodRecord {
    public static class Period {
        public long id;
        public long startTime;
        public long endTime;

        public Period(long now) {
            this.startTime = now;
            this.endTime = now;
        }
    }

    public static class Entry {
        final JSONObject event;

        Entry(JSONObject event) {
            this.event = event;
        }
    }

    public static class Stats {
    }
}
