package com.drasato.pocket.live;

import static org.junit.Assert.assertEquals;

import com.drasato.pocket.R;
import com.drasato.pocket.utils.PlayerStatusUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The live-course state (label and icon) and time text from the start, end and current times. */
@RunWith(RobolectricTestRunner.class)
public class PlayerStatusTest {
    /**
     * END is 90 minutes after START, matching end below.
     */
    private static final String START = "2024-05-14 10:00", END = "2024-05-14 11:30";

    @Test
    public void stateAndTimeTextFollowTheTimes() throws Exception {
        // The util takes times in seconds, hence the division by 1000.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(START).getTime() / 1000;
        // 90 * 60 = 5400 seconds after start, which is END.
        long end = start + 90 * 60;
        // upcoming: book, or booked; "2" stays bookable even past the start
        check("预约", R.mipmap.btn_live_yuyue, start - 3600, "2", 0, 0);
        check("已预约", R.mipmap.btn_live_hasyuyue, start - 3600, "2", 1, 0);
        check("预约", R.mipmap.btn_live_yuyue, start + 60, "2", 0, 0);
        // live from ten minutes before the start until the end, or whenever the course says "1"
        check("直播中", R.mipmap.btn_live_playing, start - 9 * 60, "3", 0, 0);
        // Eleven minutes before the start is outside the ten-minute window, so the course is still
        // bookable.
        check("预约", R.mipmap.btn_live_yuyue, start - 11 * 60, "3", 0, 0);
        check("直播中", R.mipmap.btn_live_playing, end + 60, "1", 0, 1);
        // ended: replay when there is a recording
        check("已结束", R.mipmap.btn_live_over, end, "3", 1, 0);
        check("看回放", R.mipmap.btn_live_back, end + 60, "3", 0, 1);

        // One hour before on the same day gives "今天"; true adds the "开播" or "已结束" suffix.
        assertEquals("今天 10:00开播", PlayerStatusUtil.showTime(START, END, start - 3600, true));
        // A day earlier gives "明天"; false leaves off the suffix.
        assertEquals("明天 10:00", PlayerStatusUtil.showTime(START, END, start - 86400, false));
        assertEquals("05月14日 10:00已结束", PlayerStatusUtil.showTime(START, END, end + 60, true));
        // Five days before falls back to the month and day form.
        assertEquals("05月14日 10:00开播", PlayerStatusUtil.showTime(START, END, start - 5 * 86400, true));
    }

    /**
     * Label and icon must agree for the same inputs.
     */
    private static void check(String label, int icon, long now, String state, int booked, int replay) {
        assertEquals(label, PlayerStatusUtil.getStatusValue(START, END, now, state, booked, replay));
        assertEquals(icon, PlayerStatusUtil.showPlayerStatus(START, END, now, state, booked, replay));
    }
}
