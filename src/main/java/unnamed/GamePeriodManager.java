/*
 * Tracks one play period at a time, storing its start and end times through a DAO and sending
 * "play_session" analytics events. recordGamePeriod(false) opens a period by inserting a row, or
 * extends the open period's end time by updating it. recordGamePeriod(true) stamps the end time,
 * updates the row, sends a final report, deletes the row and resets the session counter. init must
 * run first, because it sets the static DAO and reloads the latest stored period, so a period left
 * by an earlier process can still be closed. Periodic reports are throttled by comparing
 * mLastRecordTime against SESSION_INTERVAL.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class GamePeriodManager {
    private static GamePeriodManager INSTANCE;
    /**
     * The static DAO is set only by init, and every insert, update, delete and query goes through
     * it.
     */
    private static GamePeriodDao mDao;
    // Minimum interval between periodic play-session reports; shorter in debug builds.
    private static final long SESSION_INTERVAL = Logger.isDebug() ? 20000L : 60000L;
    /**
     * The counter starts at 1 and each periodic report increments it before sending, so the first
     * periodic report carries 2. A final report sends the current value and then resets it to 0,
     * so the next period's first report carries 1.
     */
    private static AtomicLong sSessionNumber = new AtomicLong(1L);
    /**
     * Time of the last report, or of the first recordGamePeriod call; 0 means neither has happened
     * yet.
     */
    private long mLastRecordTime;
    /**
     * The open period, or null when none is open.
     */
    private PeriodRecord.Period mCurrentPeriod;

    private GamePeriodManager() {
    }

    /**
     * Lazily creates the single shared instance under a class lock.
     */
    public static GamePeriodManager getInstance() {
        if (INSTANCE == null) {
            synchronized (GamePeriodManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GamePeriodManager();
                }
            }
        }
        return INSTANCE;
    }

    private void insertPeriod(PeriodRecord.Period period) {
        // A non-positive id from the DAO leaves period.id as it was, and later update and delete
        // calls use that value.
        long id = mDao.insert(period.startTime, period.endTime);
        if (id > 0L) {
            period.id = id;
        }

        Logger.debug("GamePeriodManager", ("insertGamePeriod id: " + id));
    }

    private void loadLastPeriod() {
        // Replaces the in-memory period with the latest stored one, so an end recorded after a
        // restart closes the period that was left open.
        this.mCurrentPeriod = mDao.queryLatest();
    }

    private void updatePeriod(PeriodRecord.Period period) {
        Logger.debug("GamePeriodManager", ("update GamePeriod result: " + mDao.update(period.id, period.startTime, period.endTime)));
    }

    private void reportPlaySession(boolean isEnd) {
        // Final reports are always sent. Periodic ones are sent only once SESSION_INTERVAL has
        // passed since the last report. For example, with a 60000 ms interval and calls every
        // 15000 ms after a first call at t=0, the first report goes out at t=60000.
        long now = System.currentTimeMillis();
        long elapsed = now - (this.mLastRecordTime);
        if (isEnd || elapsed >= SESSION_INTERVAL) {
            // The event is built before mLastRecordTime moves to now, because a final report's
            // duration is measured from the previous report.
            JSONObject event = this.buildPlaySession(isEnd);
            // The timestamp advances even when building the event failed, so a failed build is not
            // retried until the interval passes again.
            this.mLastRecordTime = now;
            if (event != null) {
                AppLog.onEvent(SdkConfig.getInstance().getContext(), "umeng", "Light_GAME", "play_session", 0L, 0L, false, event);
            }
        }
    }

    private JSONObject buildPlaySession(boolean isEnd) {
        JSONObject result = null;
        try {
            JSONObject playTime = new JSONObject();
            // A periodic report always claims a full SESSION_INTERVAL. A final report claims only
            // the time since the last report: if the last report was at 120000 and the period ends
            // at 150000, it claims 30000.
            playTime.put("duration", isEnd ? this.mCurrentPeriod.endTime - this.mLastRecordTime : SESSION_INTERVAL);
            String startTime = DateUtil.format(new Date(this.mCurrentPeriod.startTime), "yyyy-MM-dd HH:mm:ss");
            playTime.put("start_time", startTime);
            // The formatted start time doubles as the session id, so every report from one period
            // shares the same id.
            playTime.put("play_session_id", startTime);
            // A final report puts the AtomicLong itself without incrementing it; periodic reports
            // increment it first.
            playTime.put("session_number", isEnd ? sSessionNumber : Long.valueOf(sSessionNumber.incrementAndGet()));
            result = new JSONObject();
            result.put("sdk_play_time", playTime);
        }
        catch (Exception e) {
            // Any failure while filling the JSON makes the method return null, and the caller then
            // skips the event.
            Logger.error("GamePeriodManager", e.getMessage(), e);
        }
        return result;
    }

    private void deletePeriod(PeriodRecord.Period period) {
        try {
            // Delete errors are printed and swallowed, so the in-memory period is cleared and the
            // counter reset even if the row stays.
            mDao.delete(period.id);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(Context context) {
        mDao = AppLogDeviceStore.getInstance(context);
        this.loadLastPeriod();
    }

    void recordGamePeriod(boolean isEnd) {
        if (Logger.isDebug()) {
            Log.e("GamePeriodManager", ("recordGamePeriod: " + isEnd));
        }

        long now = System.currentTimeMillis();
        // The first call seeds the throttle clock, so the first periodic report comes one full
        // interval after this call.
        if (this.mLastRecordTime == 0L) {
            this.mLastRecordTime = now;
        }

        if (isEnd) {
            // An end with no open period does nothing, so repeated end calls while in the
            // background are harmless.
            if (this.mCurrentPeriod != null) {
                this.mCurrentPeriod.endTime = now;
                this.updatePeriod(this.mCurrentPeriod);
                this.reportPlaySession(true);
                this.deletePeriod(this.mCurrentPeriod);
                this.mCurrentPeriod = null;
                // The counter is reset to 0 so that the next period's first periodic report
                // increments it to 1.
                sSessionNumber.set(0L);
            }
        } else {
            // With no open period, a new one starts at now and is inserted; otherwise the open
            // period's end time moves to now.
            if (this.mCurrentPeriod == null) {
                this.mCurrentPeriod = new PeriodRecord.Period(now);
                this.insertPeriod(this.mCurrentPeriod);
            } else {
                this.mCurrentPeriod.endTime = now;
                this.updatePeriod(this.mCurrentPeriod);
            }
            this.reportPlaySession(false);
        }
    }
}
