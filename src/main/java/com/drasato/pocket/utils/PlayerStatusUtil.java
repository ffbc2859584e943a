/*
 * Turns a course's start and end strings, parsed as yyyy-MM-dd HH:mm, plus a current time in
 * seconds into display values for a live-course list. showTime builds the time label and picks
 * today, tomorrow or full-date wording. showPlayerStatus and getStatusValue run the same decision
 * over courseState, appoint and hasWare. The first returns a mipmap resource id and the second the
 * matching Chinese label, so the two must be edited together to stay in step.
 */
package com.drasato.pocket.utils;

import com.drasato.pocket.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 根据课程时间和当前时间显示 时间文字图片等
 */

public class PlayerStatusUtil {
    /**
     * Ten minutes in milliseconds; a course counts as live from this long before its start.
     */
    private static final int TEN_MIN = 10 * 60 * 1000;

    /**
     * @param courseTime      课程时间
     * @param courseEndTime   课程结束时间
     * @param currentTime     当前时间
     * @param showEndString   是否显示已结束
     */
    public static String showTime(String courseTime, String courseEndTime, long currentTime, boolean showEndString) {
        long startTime = TimeUtils.stringToLong(courseTime, "yyyy-MM-dd HH:mm");
        // currentTime arrives in seconds while the parsed course times are milliseconds, so it is
        // scaled before any comparison.
        long cTime = currentTime * 1000;
        long endTime = TimeUtils.stringToLong(courseEndTime, "yyyy-MM-dd HH:mm");
        String tvTime = "";
        if (cTime > endTime) {
            if (showEndString) {
                tvTime = TimeUtils.getMonthsDayHourAndMin(startTime) + "已结束";
            } else {
                tvTime = TimeUtils.getMonthsDayHourAndMin(startTime);
            }
        } else if (-2 * 86400000L < cTime - startTime && cTime - startTime < 2 * 86400000L) {
            SimpleDateFormat format = new SimpleDateFormat("dd");
            Date courseEndDate = new Date(cTime);
            Date courseStartDate = new Date(startTime);

            // Compares day-of-month numbers only, in the default time zone. Now on the 10th and a
            // start on the 11th gives 10 - 11 = -1, which is tomorrow. Across a month boundary the
            // difference is large (1 - 31 = -30) and falls to the full-date label, as does a start
            // one day back (1).
            int compareValue = Integer.parseInt(format.format(courseEndDate)) - Integer.parseInt(format.format(courseStartDate));
            switch (compareValue) {
                case 0:
                    if (showEndString) {
                        tvTime = "今天 " + TimeUtils.getHourAndMin(startTime) + "开播";
                    } else {
                        tvTime = "今天 " + TimeUtils.getHourAndMin(startTime);
                    }

                    break;
                case -1:
                    if (showEndString) {
                        tvTime = "明天 " + TimeUtils.getHourAndMin(startTime) + "开播";
                    } else {
                        tvTime = "明天 " + TimeUtils.getHourAndMin(startTime);
                    }

                    break;
                default:
                    if (showEndString) {
                        tvTime = TimeUtils.getMonthsDayHourAndMin(startTime) + "开播";
                    } else {
                        tvTime = TimeUtils.getMonthsDayHourAndMin(startTime);
                    }
                    break;
            }
        } else {
            if (showEndString) {
                tvTime = TimeUtils.getMonthsDayHourAndMin(startTime) + "开播";
            } else {
                tvTime = TimeUtils.getMonthsDayHourAndMin(startTime);
            }
        }
        return tvTime;
    }

    /**
     * Returns a mipmap id, or -1 when no branch sets one, for example a course past its end whose
     * state is neither "1" nor "3".
     */
    public static int showPlayerStatus(String courseTime, String courseEndTime, long currentTime, String courseState, int appoint, int hasWare) {
        int ivPlayerStatus = -1;
        long startTime = TimeUtils.stringToLong(courseTime, "yyyy-MM-dd HH:mm");
        long endTime = TimeUtils.stringToLong(courseEndTime, "yyyy-MM-dd HH:mm");
        long cTime = currentTime * 1000;
        //预约/已预约：课程状态为"2"，或当前时间早于开课前10分钟

        //直播中：课程状态为"1"，或当前时间在开课前10分钟到结束时间之间

        //回看（不区分是否预约）
        //1、课程状态为已结束
        //2、有回看文件
        if (!"2".equals(courseState) && cTime >= (startTime - TEN_MIN)) {
            // State "1" shows live only once the ten-minute window has opened; earlier it falls to
            // the booking branch below.
            if ("1".equals(courseState)) {
                ivPlayerStatus = R.mipmap.btn_live_playing;
            } else {
                // The outer test already guarantees cTime >= startTime - TEN_MIN, so only cTime >=
                // endTime can make this true. Before the end, the course shows as live whatever
                // its state.
                if (startTime - TEN_MIN > cTime || cTime >= endTime) {
                    if ("3".equals(courseState)) {//已结束
                        ivPlayerStatus = R.mipmap.btn_live_over;
                        if (hasWare == 1) {
                            ivPlayerStatus = R.mipmap.btn_live_back;
                        }
                    }
                } else {
                    ivPlayerStatus = R.mipmap.btn_live_playing;
                }
            }
        } else {
            // Reached for state "2" at any time, or for any state before the ten-minute window;
            // appoint == 1 selects the already-booked icon.
            if (appoint == 1) {
                ivPlayerStatus = R.mipmap.btn_live_hasyuyue;
            } else {
                ivPlayerStatus = R.mipmap.btn_live_yuyue;
            }
        }
        return ivPlayerStatus;
    }

    /**
     * Same branches as showPlayerStatus, yielding the text label instead; an empty string plays
     * the role of -1.
     */
    public static String getStatusValue(String courseTime, String courseEndTime, long currentTime, String courseState, int appoint, int hasWare) {
        String tvPlayerStatus = "";
        long startTime = TimeUtils.stringToLong(courseTime, "yyyy-MM-dd HH:mm");
        long endTime = TimeUtils.stringToLong(courseEndTime, "yyyy-MM-dd HH:mm");
        long cTime = currentTime * 1000;
        //预约/已预约：课程状态为"2"，或当前时间早于开课前10分钟

        //直播中：课程状态为"1"，或当前时间在开课前10分钟到结束时间之间

        //回看（不区分是否预约）
        //1、课程状态为已结束
        //2、有回看文件
        if (!"2".equals(courseState) && cTime >= (startTime - TEN_MIN)) {
            if ("1".equals(courseState)) {
                tvPlayerStatus = "直播中";
            } else {
                if (startTime - TEN_MIN > cTime || cTime >= endTime) {
                    if ("3".equals(courseState)) {//已结束
                        tvPlayerStatus = "已结束";
                        if (hasWare == 1) {
                            tvPlayerStatus = "看回放";
                        }
                    }
                } else {
                    tvPlayerStatus = "直播中";
                }
            }
        } else {
            if (appoint == 1) {
                tvPlayerStatus = "已预约";
            } else {
                tvPlayerStatus = "预约";
            }
        }
        return tvPlayerStatus;
    }
}
