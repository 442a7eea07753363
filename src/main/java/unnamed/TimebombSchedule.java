package unnamed;

import com.google.gson.Gson;
import android.text.TextUtils;

/**
 * Fields are package-private because TimebombScheduler reads them directly. Gson serializes
 * all four fields, so renaming them changes the stored format.
 */
public class TimebombSchedule {
    long startTimeMillis;
    long days;
    long expiredDays;
    String action;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public long getDays() {
        return days;
    }

    public void setDays(long days) {
        this.days = days;
    }

    /**
     * The whole inactivity allowance the schedule was made for: the days still scheduled plus the
     * days already expired when it was made, i.e. the policy's inactivity days.
     */
    public long getExpiryDays() {
        return days + expiredDays;
    }

    public void setExpiredDays(long expiredDays) {
        this.expiredDays = expiredDays;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @SuppressWarnings("ReturnOfNull")
    public final static TimebombSchedule fromJson(final String jsonString) {
        return TextUtils.isEmpty(jsonString) ? null : new Gson().fromJson(jsonString, TimebombSchedule.class);
    }

    @Override
    public String toString() {
        return "TimebombSchedule [startTimeMillis=" + startTimeMillis + ", days=" + days + ", expiredDays=" + expiredDays + ", action=" + action + "]";
    }
}
