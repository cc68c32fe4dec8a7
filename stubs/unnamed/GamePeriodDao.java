// Stand-in for the AppLog engine's store, keeping only what the game SDK uses of it: the play periods, stored in
// the preferences "applog_periods" so that they outlive the process.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class GamePeriodDao {
    private final SharedPreferences prefs;

    public GamePeriodDao(Context context) {
        prefs = context.getSharedPreferences("applog_periods", Context.MODE_PRIVATE);
    }

    protected String[] getHeaderKeys() {
        return new String[0];
    }

    public synchronized long insert(long startTime, long endTime) {
        long id = prefs.getLong("next_id", 1);
        prefs.edit().putLong("next_id", id + 1).putString("period_" + id, startTime + "," + endTime).commit();
        return id;
    }

    public synchronized boolean update(long id, long startTime, long endTime) {
        if (!prefs.contains("period_" + id)) {
            return false;
        }
        return prefs.edit().putString("period_" + id, startTime + "," + endTime).commit();
    }

    public synchronized void delete(long id) {
        prefs.edit().remove("period_" + id).commit();
    }

    /** The newest stored period, or null. */
    public synchronized PeriodRecord.Period queryLatest() {
        long latest = -1;
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getKey().startsWith("period_")) {
                latest = Math.max(latest, Long.parseLong(e.getKey().substring(7)));
            }
        }
        if (latest < 0) {
            return null;
        }
        String[] times = prefs.getString("period_" + latest, "").split(",");
        PeriodRecord.Period period = new PeriodRecord.Period(Long.parseLong(times[0]));
        period.id = latest;
        period.endTime = Long.parseLong(times[1]);
        return period;
    }
}
