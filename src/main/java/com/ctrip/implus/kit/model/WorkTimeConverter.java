/*
 * Converts a weekly working schedule between the per-day string lists held by WorkingScheduleInfo
 * and a list of WorkTimeModel rows, one per day, and renders schedules and date lists as display
 * text. getWorkTimeModels splits each day's "start-end" entries into up to two spans, and
 * parseWorkTimeModel joins edited rows back into such entries on the same schedule object. Both
 * directions map days through the position of the day name in WorkTimeModel.WEEK_NAME, Monday at 0
 * through Sunday at 6, so the name stored on a row is what ties it to a day. getWeeksToAdd lists
 * the days that have no entries yet, and formatWorkTime and formatDates build multi-line text with
 * blank lines between groups.
 */
package com.ctrip.implus.kit.model;

import android.text.TextUtils;

import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;

import java.util.ArrayList;
import java.util.List;

public class WorkTimeConverter {
    /**
     * Builds one row per day whose list is non-null and non-empty, in Monday-to-Sunday order. Days
     * with no entries produce no row, so a schedule with only Wednesday and Friday filled gives
     * two rows. Only the first two entries of a day are read, into span A and span B, and any
     * further entries are ignored. The schedule must be non-null because it is dereferenced
     * without a check. Each day block below repeats the same steps with its own getter and
     * WEEK_NAME index.
     */
    public static List<WorkTimeModel> getWorkTimeModels(WorkingScheduleInfo workingScheduleInfo) {
        List<WorkTimeModel> workTimeModelList = new ArrayList<>();
        if (workingScheduleInfo.getMon() != null && workingScheduleInfo.getMon().size() > 0) {
            WorkTimeModel timeModel = new WorkTimeModel();
            timeModel.setWeek(WorkTimeModel.WEEK_NAME.get(0));
            String timeA = workingScheduleInfo.getMon().get(0);
            // An empty or null first entry is skipped here, which leaves span A unset while the
            // row is still added for the day.
            if (!TextUtils.isEmpty(timeA)) {
                // Splits on every "-" and trims each piece, so "09:00 - 18:00" gives start "09:00"
                // and end "18:00". Only the first two pieces are used.
                String[] array = timeA.split("-");
                timeModel.setWorkTimeA(array[0].trim());
                // An entry without "-" yields a single piece, so only the start is set and the end
                // stays null.
                if (array.length > 1) {
                    timeModel.setOffWorkTimeA(array[1].trim());
                }
            }
            // A second entry fills span B with the same parsing. If that entry is empty, span B
            // stays null.
            if (workingScheduleInfo.getMon().size() > 1) {
                String timeB = workingScheduleInfo.getMon().get(1);
                if (!TextUtils.isEmpty(timeB)) {
                    String[] array = timeB.split("-");
                    timeModel.setWorkTimeB(array[0].trim());
                    if (array.length > 1) {
                        timeModel.setOffWorkTimeB(array[1].trim());
                    }
                }
            }

            workTimeModelList.add(timeModel);
        }

        if (workingScheduleInfo.getTue() != null && workingScheduleInfo.getTue().size() > 0) {
            WorkTimeModel timeModel = new WorkTimeModel();
            timeModel.setWeek(WorkTimeModel.WEEK_NAME.get(1));
            String timeA = workingScheduleInfo.getTue().get(0);
            if (!TextUtils.isEmpty(timeA)) {
                String[] array = timeA.split("-");
                timeModel.setWorkTimeA(array[0].trim());
                if (array.length > 1) {
                    timeModel.setOffWorkTimeA(array[1].trim());
                }
            }
            if (workingScheduleInfo.getTue().size() > 1) {
                String timeB = workingScheduleInfo.getTue().get(1);
                if (!TextUtils.isEmpty(timeB)) {
                    String[] array = timeB.split("-");
                    timeModel.setWorkTimeB(array[0].trim());
                    if (array.length > 1) {
                        timeModel.setOffWorkTimeB(array[1].trim());
                    }
                }
            }

            workTimeModelList.add(timeModel);
        }

        if (workingScheduleInfo.getWed() != null && workingScheduleInfo.getWed().size() > 0) {
            WorkTimeModel timeModel = new WorkTimeModel();
            timeModel.setWeek(WorkTimeModel.WEEK_NAME.get(2));
            String timeA = workingScheduleInfo.getWed().get(0);
            if (!TextUtils.isEmpty(timeA)) {
                String[] array = timeA.split("-");
                timeModel.setWorkTimeA(array[0].trim());
                if (array.length > 1) {
                    timeModel.setOffWorkTimeA(array[1].trim());
                }
            }
            if (workingScheduleInfo.getWed().size() > 1) {
                String timeB = workingScheduleInfo.getWed().get(1);
                if (!TextUtils.isEmpty(timeB)) {
                    String[] array = timeB.split("-");
                    timeModel.setWorkTimeB(array[0].trim());
                    if (array.length > 1) {
                        timeModel.setOffWorkTimeB(array[1].trim());
                    }
                }
            }

            workTimeModelList.add(timeModel);
        }

        if (workingScheduleInfo.getThu() != null && workingScheduleInfo.getThu().size() > 0) {
            WorkTimeModel timeModel = new WorkTimeModel();
            timeModel.setWeek(WorkTimeModel.WEEK_NAME.get(3));
            String timeA = workingScheduleInfo.getThu().get(0);
            if (!TextUtils.isEmpty(timeA)) {
                String[] array = timeA.split("-");
                timeModel.setWorkTimeA(array[0].trim());
                if (array.length > 1) {
                    timeModel.setOffWorkTimeA(array[1].trim());
                }
            }
            if (workingScheduleInfo.getThu().size() > 1) {
                String timeB = workingScheduleInfo.getThu().get(1);
                if (!TextUtils.isEmpty(timeB)) {
                    String[] array = timeB.split("-");
                    timeModel.setWorkTimeB(array[0].trim());
                    if (array.length > 1) {
                        timeModel.setOffWorkTimeB(array[1].trim());
                    }
                }
            }

            workTimeModelList.add(timeModel);
        }

        if (workingScheduleInfo.getFri() != null && workingScheduleInfo.getFri().size() > 0) {
            WorkTimeModel timeModel = new WorkTimeModel();
            timeModel.setWeek(WorkTimeModel.WEEK_NAME.get(4));
            String timeA = workingScheduleInfo.getFri().get(0);
            if (!TextUtils.isEmpty(timeA)) {
                String[] array = timeA.split("-");
                timeModel.setWorkTimeA(array[0].trim());
                if (array.length > 1) {
                    timeModel.setOffWorkTimeA(array[1].trim());
                }
            }
            if (workingScheduleInfo.getFri().size() > 1) {
                String timeB = workingScheduleInfo.getFri().get(1);
                if (!TextUtils.isEmpty(timeB)) {
                    String[] array = timeB.split("-");
                    timeModel.setWorkTimeB(array[0].trim());
                    if (array.length > 1) {
                        timeModel.setOffWorkTimeB(array[1].trim());
                    }
                }
            }

            workTimeModelList.add(timeModel);
        }

        if (workingScheduleInfo.getSat() != null && workingScheduleInfo.getSat().size() > 0) {
            WorkTimeModel timeModel = new WorkTimeModel();
            timeModel.setWeek(WorkTimeModel.WEEK_NAME.get(5));
            String timeA = workingScheduleInfo.getSat().get(0);
            if (!TextUtils.isEmpty(timeA)) {
                String[] array = timeA.split("-");
                timeModel.setWorkTimeA(array[0].trim());
                if (array.length > 1) {
                    timeModel.setOffWorkTimeA(array[1].trim());
                }
            }
            if (workingScheduleInfo.getSat().size() > 1) {
                String timeB = workingScheduleInfo.getSat().get(1);
                if (!TextUtils.isEmpty(timeB)) {
                    String[] array = timeB.split("-");
                    timeModel.setWorkTimeB(array[0].trim());
                    if (array.length > 1) {
                        timeModel.setOffWorkTimeB(array[1].trim());
                    }
                }
            }

            workTimeModelList.add(timeModel);
        }

        if (workingScheduleInfo.getSun() != null && workingScheduleInfo.getSun().size() > 0) {
            WorkTimeModel timeModel = new WorkTimeModel();
            timeModel.setWeek(WorkTimeModel.WEEK_NAME.get(6));
            String timeA = workingScheduleInfo.getSun().get(0);
            if (!TextUtils.isEmpty(timeA)) {
                String[] array = timeA.split("-");
                timeModel.setWorkTimeA(array[0].trim());
                if (array.length > 1) {
                    timeModel.setOffWorkTimeA(array[1].trim());
                }
            }
            if (workingScheduleInfo.getSun().size() > 1) {
                String timeB = workingScheduleInfo.getSun().get(1);
                if (!TextUtils.isEmpty(timeB)) {
                    String[] array = timeB.split("-");
                    timeModel.setWorkTimeB(array[0].trim());
                    if (array.length > 1) {
                        timeModel.setOffWorkTimeB(array[1].trim());
                    }
                }
            }

            workTimeModelList.add(timeModel);
        }

        return workTimeModelList;
    }

    /**
     * Writes rows back into the schedule. Each row's week name is looked up in WEEK_NAME, and the
     * matching day's list is replaced with a new list of one or two "start-end" strings. Days with
     * no row are left as they were, and if two rows share a day the later one wins. A row whose
     * week is not in WEEK_NAME gets index -1, matches no branch and is skipped.
     */
    public static void parseWorkTimeModel(List<WorkTimeModel> workTimeModelList, WorkingScheduleInfo workingScheduleInfo) {
        // Either argument being null makes this a no-op rather than an exception.
        if (workTimeModelList == null || workingScheduleInfo == null) return;

        for (WorkTimeModel workTimeModel : workTimeModelList) {
            if (WorkTimeModel.WEEK_NAME.indexOf(workTimeModel.getWeek()) == 0) {
                List<String> timeList = new ArrayList<>();
                // Span A is always written, joined with "-" and no spaces, so start "09:00" and
                // end "18:00" give "09:00-18:00". This is the form the split in getWorkTimeModels
                // reads back.
                timeList.add(String.format("%s-%s", workTimeModel.getWorkTimeA(), workTimeModel.getOffWorkTimeA()));
                // Span B is added only when both its start and end are non-null, so a half-filled
                // span B is dropped instead of being written as a one-sided entry.
                if (workTimeModel.getWorkTimeB() != null && workTimeModel.getOffWorkTimeB() != null) {
                    timeList.add(String.format("%s-%s", workTimeModel.getWorkTimeB(), workTimeModel.getOffWorkTimeB()));
                }
                // Setting a fresh list replaces everything the day held before, including any
                // entries past the second that getWorkTimeModels ignored.
                workingScheduleInfo.setMon(timeList);
            } else if (WorkTimeModel.WEEK_NAME.indexOf(workTimeModel.getWeek()) == 1) {
                List<String> timeList = new ArrayList<>();
                timeList.add(String.format("%s-%s", workTimeModel.getWorkTimeA(), workTimeModel.getOffWorkTimeA()));
                if (workTimeModel.getWorkTimeB() != null && workTimeModel.getOffWorkTimeB() != null) {
                    timeList.add(String.format("%s-%s", workTimeModel.getWorkTimeB(), workTimeModel.getOffWorkTimeB()));
                }
                workingScheduleInfo.setTue(timeList);
            } else if (WorkTimeModel.WEEK_NAME.indexOf(workTimeModel.getWeek()) == 2) {
                List<String> timeList = new ArrayList<>();
                timeList.add(String.format("%s-%s", workTimeModel.getWorkTimeA(), workTimeModel.getOffWorkTimeA()));
                if (workTimeModel.getWorkTimeB() != null && workTimeModel.getOffWorkTimeB() != null) {
                    timeList.add(String.format("%s-%s", workTimeModel.getWorkTimeB(), workTimeModel.getOffWorkTimeB()));
                }
                workingScheduleInfo.setWed(timeList);
            } else if (WorkTimeModel.WEEK_NAME.indexOf(workTimeModel.getWeek()) == 3) {
                List<String> timeList = new ArrayList<>();
                timeList.add(String.format("%s-%s", workTimeModel.getWorkTimeA(), workTimeModel.getOffWorkTimeA()));
                if (workTimeModel.getWorkTimeB() != null && workTimeModel.getOffWorkTimeB() != null) {
                    timeList.add(String.format("%s-%s", workTimeModel.getWorkTimeB(), workTimeModel.getOffWorkTimeB()));
                }
                workingScheduleInfo.setThu(timeList);
            } else if (WorkTimeModel.WEEK_NAME.indexOf(workTimeModel.getWeek()) == 4) {
                List<String> timeList = new ArrayList<>();
                timeList.add(String.format("%s-%s", workTimeModel.getWorkTimeA(), workTimeModel.getOffWorkTimeA()));
                if (workTimeModel.getWorkTimeB() != null && workTimeModel.getOffWorkTimeB() != null) {
                    timeList.add(String.format("%s-%s", workTimeModel.getWorkTimeB(), workTimeModel.getOffWorkTimeB()));
                }
                workingScheduleInfo.setFri(timeList);
            } else if (WorkTimeModel.WEEK_NAME.indexOf(workTimeModel.getWeek()) == 5) {
                List<String> timeList = new ArrayList<>();
                timeList.add(String.format("%s-%s", workTimeModel.getWorkTimeA(), workTimeModel.getOffWorkTimeA()));
                if (workTimeModel.getWorkTimeB() != null && workTimeModel.getOffWorkTimeB() != null) {
                    timeList.add(String.format("%s-%s", workTimeModel.getWorkTimeB(), workTimeModel.getOffWorkTimeB()));
                }
                workingScheduleInfo.setSat(timeList);
            } else if (WorkTimeModel.WEEK_NAME.indexOf(workTimeModel.getWeek()) == 6) {
                List<String> timeList = new ArrayList<>();
                timeList.add(String.format("%s-%s", workTimeModel.getWorkTimeA(), workTimeModel.getOffWorkTimeA()));
                if (workTimeModel.getWorkTimeB() != null && workTimeModel.getOffWorkTimeB() != null) {
                    timeList.add(String.format("%s-%s", workTimeModel.getWorkTimeB(), workTimeModel.getOffWorkTimeB()));
                }
                workingScheduleInfo.setSun(timeList);
            }
        }
    }

    /**
     * Returns the names of days whose list is null or empty, in Monday-to-Sunday order. These are
     * exactly the days for which getWorkTimeModels makes no row. A fully filled schedule gives an
     * empty list.
     */
    public static List<String> getWeeksToAdd(WorkingScheduleInfo workingScheduleInfo) {
        List<String> weekList = new ArrayList<>();

        // A null schedule yields an empty list rather than null.
        if (workingScheduleInfo == null) return weekList;

        if (workingScheduleInfo.getMon() == null || workingScheduleInfo.getMon().size() == 0) {
            weekList.add(WorkTimeModel.WEEK_NAME.get(0));
        }
        if (workingScheduleInfo.getTue() == null || workingScheduleInfo.getTue().size() == 0) {
            weekList.add(WorkTimeModel.WEEK_NAME.get(1));
        }
        if (workingScheduleInfo.getWed() == null || workingScheduleInfo.getWed().size() == 0) {
            weekList.add(WorkTimeModel.WEEK_NAME.get(2));
        }
        if (workingScheduleInfo.getThu() == null || workingScheduleInfo.getThu().size() == 0) {
            weekList.add(WorkTimeModel.WEEK_NAME.get(3));
        }
        if (workingScheduleInfo.getFri() == null || workingScheduleInfo.getFri().size() == 0) {
            weekList.add(WorkTimeModel.WEEK_NAME.get(4));
        }
        if (workingScheduleInfo.getSat() == null || workingScheduleInfo.getSat().size() == 0) {
            weekList.add(WorkTimeModel.WEEK_NAME.get(5));
        }
        if (workingScheduleInfo.getSun() == null || workingScheduleInfo.getSun().size() == 0) {
            weekList.add(WorkTimeModel.WEEK_NAME.get(6));
        }

        return weekList;
    }

    /**
     * Renders one line per day that has entries, in Monday-to-Sunday order, with days separated by
     * a blank line. Each line is the day name, the first entry, the second entry if present, and
     * the schedule's time zone, joined by three spaces. Entries past the second are not shown. A
     * schedule with no entries at all gives an empty string.
     */
    public static String formatWorkTime(WorkingScheduleInfo workingScheduleInfo) {
        // Null input gives null, unlike the empty string returned for a schedule that has no
        // entries.
        if (workingScheduleInfo == null) return null;
        
        StringBuilder sBuilder = new StringBuilder();

        if (workingScheduleInfo.getMon() != null && workingScheduleInfo.getMon().size() > 0) {
            // With one entry and time zone "GMT+8", this gives the Monday name, then
            // "09:00-18:00", then "GMT+8", separated by three spaces each. The next statement
            // replaces this text when a second entry exists.
            String mon = String.format("%s   %s   %s", WorkTimeModel.WEEK_NAME.get(0), workingScheduleInfo.getMon().get(0), workingScheduleInfo.getTimeZone());
            if (workingScheduleInfo.getMon().size() > 1) {
                mon = String.format("%s   %s   %s   %s", WorkTimeModel.WEEK_NAME.get(0), workingScheduleInfo.getMon().get(0), workingScheduleInfo.getMon().get(1), workingScheduleInfo.getTimeZone());
            }
            // Monday is always the first day written, so it needs no leading separator.
            sBuilder.append(mon);
        }

        if (workingScheduleInfo.getTue() != null && workingScheduleInfo.getTue().size() > 0) {
            String tue = String.format("%s   %s   %s", WorkTimeModel.WEEK_NAME.get(1), workingScheduleInfo.getTue().get(0), workingScheduleInfo.getTimeZone());
            if (workingScheduleInfo.getTue().size() > 1) {
                tue = String.format("%s   %s   %s   %s", WorkTimeModel.WEEK_NAME.get(1), workingScheduleInfo.getTue().get(0), workingScheduleInfo.getTue().get(1), workingScheduleInfo.getTimeZone());
            }
            // The blank-line separator goes before each day after the first one written, so the
            // text never starts or ends with a separator.
            if (sBuilder.length() > 0) sBuilder.append("\n\n");
            sBuilder.append(tue);
        }

        if (workingScheduleInfo.getWed() != null && workingScheduleInfo.getWed().size() > 0) {
            String wed = String.format("%s   %s   %s", WorkTimeModel.WEEK_NAME.get(2), workingScheduleInfo.getWed().get(0), workingScheduleInfo.getTimeZone());
            if (workingScheduleInfo.getWed().size() > 1) {
                wed = String.format("%s   %s   %s   %s", WorkTimeModel.WEEK_NAME.get(2), workingScheduleInfo.getWed().get(0), workingScheduleInfo.getWed().get(1), workingScheduleInfo.getTimeZone());
            }
            if (sBuilder.length() > 0) sBuilder.append("\n\n");
            sBuilder.append(wed);
        }

        if (workingScheduleInfo.getThu() != null && workingScheduleInfo.getThu().size() > 0) {
            String thu = String.format("%s   %s   %s", WorkTimeModel.WEEK_NAME.get(3), workingScheduleInfo.getThu().get(0), workingScheduleInfo.getTimeZone());
            if (workingScheduleInfo.getThu().size() > 1) {
                thu = String.format("%s   %s   %s   %s", WorkTimeModel.WEEK_NAME.get(3), workingScheduleInfo.getThu().get(0), workingScheduleInfo.getThu().get(1), workingScheduleInfo.getTimeZone());
            }
            if (sBuilder.length() > 0) sBuilder.append("\n\n");
            sBuilder.append(thu);
        }

        if (workingScheduleInfo.getFri() != null && workingScheduleInfo.getFri().size() > 0) {
            String fri = String.format("%s   %s   %s", WorkTimeModel.WEEK_NAME.get(4), workingScheduleInfo.getFri().get(0), workingScheduleInfo.getTimeZone());
            if (workingScheduleInfo.getFri().size() > 1) {
                fri = String.format("%s   %s   %s   %s", WorkTimeModel.WEEK_NAME.get(4), workingScheduleInfo.getFri().get(0), workingScheduleInfo.getFri().get(1), workingScheduleInfo.getTimeZone());
            }
            if (sBuilder.length() > 0) sBuilder.append("\n\n");
            sBuilder.append(fri);
        }

        if (workingScheduleInfo.getSat() != null && workingScheduleInfo.getSat().size() > 0) {
            String sat = String.format("%s   %s   %s", WorkTimeModel.WEEK_NAME.get(5), workingScheduleInfo.getSat().get(0), workingScheduleInfo.getTimeZone());
            if (workingScheduleInfo.getSat().size() > 1) {
                sat = String.format("%s   %s   %s   %s", WorkTimeModel.WEEK_NAME.get(5), workingScheduleInfo.getSat().get(0), workingScheduleInfo.getSat().get(1), workingScheduleInfo.getTimeZone());
            }
            if (sBuilder.length() > 0) sBuilder.append("\n\n");
            sBuilder.append(sat);
        }

        if (workingScheduleInfo.getSun() != null && workingScheduleInfo.getSun().size() > 0) {
            String sun = String.format("%s   %s   %s", WorkTimeModel.WEEK_NAME.get(6), workingScheduleInfo.getSun().get(0), workingScheduleInfo.getTimeZone());
            if (workingScheduleInfo.getSun().size() > 1) {
                sun = String.format("%s   %s   %s   %s", WorkTimeModel.WEEK_NAME.get(6), workingScheduleInfo.getSun().get(0), workingScheduleInfo.getSun().get(1), workingScheduleInfo.getTimeZone());
            }
            if (sBuilder.length() > 0) sBuilder.append("\n\n");
            sBuilder.append(sun);
        }

        return sBuilder.toString();
    }

    /**
     * Groups date strings by the text before their first "-", taken as the year, in the order each
     * year first appears, and writes one block per year with a blank line between blocks. Each
     * block is the year, a space and a full-width colon, then every matching date with the year
     * and its following "-" cut off, each preceded by three spaces. For entries "A-x", "A-y" and
     * "B-z" the result is "A ：   x   y", a blank line, then "B ：   z".
     */
    public static String formatDates(List<String> dates) {
        // Null or empty input gives an empty string.
        if (dates == null || dates.size() == 0) return "";

        StringBuilder sBuilder = new StringBuilder();

        // Collecting the distinct years first fixes the block order by first appearance, even when
        // the input mixes years.
        List<String> yearList = new ArrayList<>();
        for (String date : dates) {
            String[] array = date.split("-");
            if (!yearList.contains(array[0])) {
                yearList.add(array[0]);
            }
        }

        for (int i = 0; i < yearList.size(); ++i) {
            String year = yearList.get(i);
            String yearStr = String.format("%s ：", year);
            // The blank line goes before every block but the first, so the text never starts with
            // a separator.
            if (i > 0) {
                sBuilder.append("\n\n");
            }
            sBuilder.append(yearStr);

            for (String date : dates) {
                // A date joins a block when its text contains the year anywhere. Within a block,
                // dates keep their input order.
                if (date.contains(year)) {
                    // Drops the year plus one character for the "-", so "A-x" becomes "x".
                    String newDate = date.substring(year.length() + 1);
                    sBuilder.append(String.format("   %s", newDate));
                }
            }
        }

        return sBuilder.toString();
    }
}
