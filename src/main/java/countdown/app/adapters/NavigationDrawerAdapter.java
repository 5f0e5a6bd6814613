/*
 * Binds a list of countdown events to drawer rows, one row per event. For each row,
 * onBindViewHolder first calls getTimerModel to fill in the unit counts, phrase and text sizes. It
 * then starts an asynchronous Glide load for the background bitmap and applies the event's stored
 * background color, font color and typeface. The adapter holds the caller's list by reference, so
 * delete removes the item from that same list.
 */
package countdown.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import countdown.app.R;
import countdown.app.models.CountDownEventModel;
import countdown.app.utils.CountDownUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Seconds;
import org.joda.time.Weeks;
import org.joda.time.Years;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    /**
     * Starts as an empty list but is replaced by whatever list the constructor or
     * updateNavigationDrawer receives; getItemCount calls size() without a null check, so the list
     * must not be null.
     */
    List<CountDownEventModel> data = Collections.emptyList();
    private Context context;

    public NavigationDrawerAdapter(Context context, List<CountDownEventModel> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Removes from the shared list and notifies only that slot so the row animates out; later rows
     * shift down by one. An out-of-range position throws before any notification is sent.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Swaps the reference instead of copying and rebinds every visible row; no diffing is done.
     */
    public void updateNavigationDrawer(List<CountDownEventModel> modelList) {
        data = modelList;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.custom_navigation_drawer_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if (data != null && data.size() > 0) {
            final CountDownEventModel currentData = data.get(position);
            if (currentData != null) {
                getTimerModel(currentData, holder);

                String imageName = currentData.getEventBGImage();
                // Target size in pixels handed to SimpleTarget so Glide decodes the bitmap at that
                // size: 50x90 on tablets, 30x80 otherwise.
                int width = 0, height = 0;
                if (CountDownUtils.isTablet(context)) {
                    width = 50;
                    height = 90;
                } else {
                    width = 30;
                    height = 80;
                }
                // The bitmap arrives later, through the callback, and is set as the view's
                // background, not as its image content. A recycled row first drops the load it
                // started for its earlier event.
                if (holder.mImageTarget != null) {
                    Glide.clear(holder.mImageTarget);
                }
                // The target is kept on the holder so a later bind of this recycled row can cancel
                // it with Glide.clear.
                holder.mImageTarget = Glide.with(context).load((imageName)).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Drawable drawable = new BitmapDrawable(resource);
                        // setBackground exists from API 16; older devices use the deprecated
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            holder.mEventIV.setBackground(drawable);
                        } else {
                            holder.mEventIV.setBackgroundDrawable(drawable);
                        }
                    }
                });


                // Colors are stored as "a-r-g-b"
                String bgColor = currentData.getEventBGColor();
                if (bgColor != null) {
                    // For example "255-0-128-255" gives alpha 255, red 0, green 128, blue 255.
                    // Fewer than four parts throws ArrayIndexOutOfBoundsException and a
                    // non-numeric part throws NumberFormatException.
                    String[] rgbArray = bgColor.split("-");
                    if (rgbArray != null) {
                        holder.mTimerRL.setBackgroundColor(Color.argb(Integer.parseInt(rgbArray[0]), Integer.parseInt(rgbArray[1]), Integer.parseInt(rgbArray[2]), Integer.parseInt(rgbArray[3])));
                    }
                }

                // Color and typeface are applied only when both are present. If either is missing,
                // a recycled row keeps the styling from the event it showed before.
                Typeface typeface = CountDownUtils.getTextTypeface(context, currentData.getEventFontStyle());
                String fontColor = currentData.getEventFontColor();
                if (fontColor != null && typeface != null) {

                    String[] rgbArray = fontColor.split("-");
                    if (rgbArray != null) {

                        int a = Integer.parseInt(rgbArray[0]);
                        int r = Integer.parseInt(rgbArray[1]);
                        int g = Integer.parseInt(rgbArray[2]);
                        int b = Integer.parseInt(rgbArray[3]);

                        // The same color goes to every value view and every title view.
                        holder.mYearTV.setTextColor(Color.argb(a, r, g, b));
                        holder.mMonthTV.setTextColor(Color.argb(a, r, g, b));
                        holder.mWeekTV.setTextColor(Color.argb(a, r, g, b));
                        holder.mDayTV.setTextColor(Color.argb(a, r, g, b));
                        holder.mHoursTV.setTextColor(Color.argb(a, r, g, b));
                        holder.mMinuteTV.setTextColor(Color.argb(a, r, g, b));
                        holder.mSecondTV.setTextColor(Color.argb(a, r, g, b));
                        holder.mHeartBeatTV.setTextColor(Color.argb(a, r, g, b));
                        holder.mEventPhraseTV.setTextColor(Color.argb(a, r, g, b));

                        holder.mTitleYearTV.setTextColor(Color.argb(a, r, g, b));
                        holder.mTitleMonthTV.setTextColor(Color.argb(a, r, g, b));
                        holder.mTitleWeekTV.setTextColor(Color.argb(a, r, g, b));
                        holder.mTitleDayTV.setTextColor(Color.argb(a, r, g, b));
                        holder.mTitleHoursTV.setTextColor(Color.argb(a, r, g, b));
                        holder.mTitleMinuteTV.setTextColor(Color.argb(a, r, g, b));
                        holder.mTitleSecondTV.setTextColor(Color.argb(a, r, g, b));
                        holder.mTitleHeartBeatTV.setTextColor(Color.argb(a, r, g, b));

                        holder.mYearTV.setTypeface(typeface);
                        holder.mMonthTV.setTypeface(typeface);
                        holder.mWeekTV.setTypeface(typeface);
                        holder.mDayTV.setTypeface(typeface);
                        holder.mHoursTV.setTypeface(typeface);
                        holder.mMinuteTV.setTypeface(typeface);
                        holder.mSecondTV.setTypeface(typeface);
                        holder.mHeartBeatTV.setTypeface(typeface);
                        holder.mEventPhraseTV.setTypeface(typeface);

                        holder.mTitleYearTV.setTypeface(typeface);
                        holder.mTitleMonthTV.setTypeface(typeface);
                        holder.mTitleWeekTV.setTypeface(typeface);
                        holder.mTitleDayTV.setTypeface(typeface);
                        holder.mTitleHoursTV.setTypeface(typeface);
                        holder.mTitleMinuteTV.setTypeface(typeface);
                        holder.mTitleSecondTV.setTypeface(typeface);
                        holder.mTitleHeartBeatTV.setTypeface(typeface);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up every row view once, so binding does no findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView mYearTV, mMonthTV, mDayTV, mWeekTV, mHoursTV, mMinuteTV, mSecondTV, mHeartBeatTV;
        private TextView mTitleYearTV, mTitleMonthTV, mTitleDayTV, mTitleWeekTV, mTitleHoursTV, mTitleMinuteTV, mTitleSecondTV, mTitleHeartBeatTV;
        private LinearLayout mYearLL, mMonthLL, mWeekLL, mDayLL, mHoursLL, mMinuteLL, mSecondLL, mHeartbeatLL;
        private TextView mEventPhraseTV;
        private ImageView mEventIV;
        private RelativeLayout mTimerRL;
        /**
         * The Glide load currently pending for this row, or null before the first bind.
         */
        private SimpleTarget<Bitmap> mImageTarget;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTimerRL = (RelativeLayout) itemView.findViewById(R.id.timer_relativelayout);
            mYearTV = (TextView) itemView.findViewById(R.id.unit_year_textview);
            mMonthTV = (TextView) itemView.findViewById(R.id.unit_month_textview);
            mDayTV = (TextView) itemView.findViewById(R.id.unit_days_textview);
            mWeekTV = (TextView) itemView.findViewById(R.id.unit_week_textview);
            mHoursTV = (TextView) itemView.findViewById(R.id.unit_hours_textview);
            mMinuteTV = (TextView) itemView.findViewById(R.id.unit_minute_textview);
            mSecondTV = (TextView) itemView.findViewById(R.id.unit_second_textview);
            mHeartBeatTV = (TextView) itemView.findViewById(R.id.unit_heartbeat_textview);
            mEventPhraseTV = (TextView) itemView.findViewById(R.id.event_phrase_textview);
            mEventIV = (ImageView) itemView.findViewById(R.id.event_imageview);
            // Forced visible on creation; nothing here hides it again.
            mEventIV.setVisibility(View.VISIBLE);

            mTitleYearTV = (TextView) itemView.findViewById(R.id.title_year_textview);
            mTitleMonthTV = (TextView) itemView.findViewById(R.id.title_month_textview);
            mTitleDayTV = (TextView) itemView.findViewById(R.id.title_days_textview);
            mTitleWeekTV = (TextView) itemView.findViewById(R.id.title_week_textview);
            mTitleHoursTV = (TextView) itemView.findViewById(R.id.title_hours_textview);
            mTitleMinuteTV = (TextView) itemView.findViewById(R.id.title_minute_textview);
            mTitleSecondTV = (TextView) itemView.findViewById(R.id.title_second_textview);
            mTitleHeartBeatTV = (TextView) itemView.findViewById(R.id.title_heartbeat_textview);

            mYearLL = (LinearLayout) itemView.findViewById(R.id.year_linearlayout);
            mMonthLL = (LinearLayout) itemView.findViewById(R.id.month_linearlayout);
            mWeekLL = (LinearLayout) itemView.findViewById(R.id.week_linearlayout);
            mDayLL = (LinearLayout) itemView.findViewById(R.id.day_linearlayout);
            mHoursLL = (LinearLayout) itemView.findViewById(R.id.hours_linearlayout);
            mMinuteLL = (LinearLayout) itemView.findViewById(R.id.minutes_linearlayout);
            mSecondLL = (LinearLayout) itemView.findViewById(R.id.seconds_linearlayout);
            mHeartbeatLL = (LinearLayout) itemView.findViewById(R.id.heartbeat_linearlayout);
        }
    }

    /**
     * Parses the event date as epoch milliseconds, so a non-numeric string throws
     * NumberFormatException. It sets the until/since phrase, collects the units to show, then
     * splits the span between now and the event across those units from largest to smallest. The
     * event phrase must be non-null.
     */
    public void getTimerModel(CountDownEventModel currentModel, MyViewHolder holder) {

        TextView phraseTV = holder.mEventPhraseTV;
        Calendar eventCalendar = Calendar.getInstance();
        eventCalendar.setTimeInMillis(Long.parseLong(currentModel.getEventDate()));
        Calendar nowCalendar = Calendar.getInstance();
        // Both instants are turned into local date-time fields and back into DateTime values in
        // the default zone before the unit math runs.
        LocalDateTime nowLocalDateTime = LocalDateTime.fromCalendarFields(nowCalendar);
        LocalDateTime eventLocalDateTime = LocalDateTime.fromCalendarFields(eventCalendar);

        // Strictly after now reads "until"; an event at exactly now, or earlier, reads "since".
        if (eventCalendar.after(nowCalendar)) {
            phraseTV.setText("until " + currentModel.getEventPhrase().toLowerCase());
        } else {
            phraseTV.setText("since " + currentModel.getEventPhrase().toLowerCase());
        }

        Date calendarDate = nowLocalDateTime.toDateTime().toDate();
        Date eventDate = eventLocalDateTime.toDateTime().toDate();

        DateTime eventDateTime = new DateTime(eventDate.getTime());
        DateTime nowDateTime = new DateTime(calendarDate.getTime());

        boolean isYear = false;
        boolean isMonth = false;
        boolean isWeeks = false;
        boolean isDays = false;
        boolean isHours = false;
        boolean isMinutes = false;
        boolean isSecond = false;
        boolean isHeartbeat = false;

        // One entry per shown unit; its size picks the text size on tablets
        List<Boolean> unitList = new ArrayList<>();
        // Only the value 1 marks a unit visible; any other value hides it.
        if (currentModel.getIsYearVisible() == 1) {
            isYear = true;
            unitList.add(isYear);
        }

        if (currentModel.getIsMonthVisible() == 1) {
            isMonth = true;
            unitList.add(isMonth);
        }

        if (currentModel.getIsWeekVisible() == 1) {
            isWeeks = true;
            unitList.add(isWeeks);
        }

        if (currentModel.getIsDayVisible() == 1) {
            isDays = true;
            unitList.add(isDays);
        }

        if (currentModel.getIsHoursVisible() == 1) {
            isHours = true;
            unitList.add(isHours);
        }

        if (currentModel.getIsMinuteVisible() == 1) {
            isMinutes = true;
            unitList.add(isMinutes);
        }
        if (currentModel.getIsSecondVisible() == 1) {
            isSecond = true;
            unitList.add(isSecond);
        }
        if (currentModel.getIsHeartBeatVisible() == 1) {
            isHeartbeat = true;
            unitList.add(isHeartbeat);
        }

        // When the random option is on, one extra unit is picked by index from the unit array
        // after its first entry is dropped. For example, getRandomNumber 0 selects the array's
        // second entry. The index must be within the shortened list, or get throws.
        if (currentModel.getIsRandomVisible() == 1) {
            String[] unitArray = context.getResources().getStringArray(R.array.unit_array);
            List<String> randomUnitList = new ArrayList<>(Arrays.asList(unitArray));
            randomUnitList.remove(0);
            String value = null;
            if (randomUnitList != null) {
                int randomNumber = currentModel.getRandomNumber();
                value = randomUnitList.get(randomNumber);
                // A random pick adds one entry here and another when the name matches below, so it
                // counts as two units for tablet text sizing.
                unitList.add(true);
                // Names are matched ignoring case; a value that matches none of these eight names
                // adds no unit flag. Picking a unit that is already visible just sets its flag
                // again.
                if (value.equalsIgnoreCase("Years")) {
                    isYear = true;
                    unitList.add(isYear);
                }

                if (value.equalsIgnoreCase("Months")) {
                    isMonth = true;
                    unitList.add(isMonth);
                }

                if (value.equalsIgnoreCase("Weeks")) {
                    isWeeks = true;
                    unitList.add(isWeeks);
                }

                if (value.equalsIgnoreCase("Days")) {
                    isDays = true;
                    unitList.add(isDays);
                }

                if (value.equalsIgnoreCase("Hours")) {
                    isHours = true;
                    unitList.add(isHours);
                }

                if (value.equalsIgnoreCase("Minutes")) {
                    isMinutes = true;
                    unitList.add(isMinutes);
                }
                if (value.equalsIgnoreCase("Seconds")) {
                    isSecond = true;
                    unitList.add(isSecond);
                }
                if (value.equalsIgnoreCase("Heartbeats")) {
                    isHeartbeat = true;
                    unitList.add(isHeartbeat);
                }
            }

        }
        // Each shown unit takes its share off the remaining span before the next smaller one
        DateTime newDate = eventDateTime;
        int year = 0, months = 0, week = 0, days = 0, hours = 0, minutes = 0, seconds = 0;

        // For example, with now at 2020-01-01 00:00 and the event at 2021-03-15 06:00, showing
        // years, days and hours: years = 1 and newDate becomes 2020-03-15 06:00. Days = 74 and
        // newDate becomes 2020-01-01 06:00. Hours = 6.
        if (isYear) {
            Years y = Years.yearsBetween(nowDateTime, newDate);
            year = y.getYears();
            newDate = eventDateTime.minusYears(year);
            // For a past event each count comes out negative; only the magnitude is shown, and the
            // phrase carries the direction. This rule holds for every unit below.
            if (year < 0) {
                holder.mYearTV.setText(-year + "");
            } else {
                holder.mYearTV.setText(year + "");
            }
            holder.mYearLL.setVisibility(View.VISIBLE);
        } else {
            holder.mYearLL.setVisibility(View.GONE);
        }
        if (isMonth) {
            Months m = Months.monthsBetween(nowDateTime, newDate);
            months = m.getMonths();
            newDate = newDate.minusMonths(months);
            if (months < 0) {
                holder.mMonthTV.setText(-months + "");
            } else {
                holder.mMonthTV.setText(months + "");
            }
            holder.mMonthLL.setVisibility(View.VISIBLE);
        } else {
            holder.mMonthLL.setVisibility(View.GONE);
        }
        if (isWeeks) {
            Weeks w = Weeks.weeksBetween(nowDateTime, newDate);
            week = w.getWeeks();
            newDate = newDate.minusWeeks(week);
            if (week < 0) {
                holder.mWeekTV.setText(-week + "");
            } else {
                holder.mWeekTV.setText(week + "");
            }
            holder.mWeekLL.setVisibility(View.VISIBLE);
        } else {
            holder.mWeekLL.setVisibility(View.GONE);
        }
        if (isDays) {
            Days d = Days.daysBetween(nowDateTime, newDate);
            days = d.getDays();
            newDate = newDate.minusDays(days);
            if (days < 0) {
                holder.mDayTV.setText(-days + "");
            } else {
                holder.mDayTV.setText(days + "");
            }
            holder.mDayLL.setVisibility(View.VISIBLE);
        } else {
            holder.mDayLL.setVisibility(View.GONE);
        }
        if (isHours) {
            Hours h = Hours.hoursBetween(nowDateTime, newDate);
            hours = h.getHours();
            newDate = newDate.minusHours(hours);
            if (hours < 0) {
                holder.mHoursTV.setText(-hours + "");
            } else {
                holder.mHoursTV.setText(hours + "");
            }
            holder.mHoursLL.setVisibility(View.VISIBLE);
        } else {
            holder.mHoursLL.setVisibility(View.GONE);
        }
        if (isMinutes) {
            Minutes mi = Minutes.minutesBetween(nowDateTime, newDate);
            minutes = mi.getMinutes();
            newDate = newDate.minusMinutes(minutes);
            if (minutes < 0) {
                holder.mMinuteTV.setText(-minutes + "");
            } else {
                holder.mMinuteTV.setText(minutes + "");
            }
            holder.mMinuteLL.setVisibility(View.VISIBLE);
        } else {
            holder.mMinuteLL.setVisibility(View.GONE);
        }
        if (isSecond) {
            Seconds s = Seconds.secondsBetween(nowDateTime, newDate);
            seconds = s.getSeconds();
            newDate = newDate.minusSeconds(seconds);
            if (seconds < 0) {
                holder.mSecondTV.setText(-seconds + "");
            } else {
                holder.mSecondTV.setText(seconds + "");
            }
            holder.mSecondLL.setVisibility(View.VISIBLE);
        } else {
            holder.mSecondLL.setVisibility(View.GONE);
        }
        // Counts heartbeats over whatever seconds remain after the larger units were taken off.
        // For example, a heartbeat of 72 over 3600 remaining seconds gives 72 / 60 * 3600 = 4320,
        // shown as "4,320". If the seconds unit is also shown, the remainder is already near zero.
        if (isHeartbeat) {

            // The pattern groups digits by thousands and drops any fraction.
            DecimalFormat df_single = new DecimalFormat("###,###,###,###,##0");

            Seconds secondsInEvent = Seconds.secondsBetween(nowDateTime, newDate);
            int seconds_single = secondsInEvent.getSeconds();

            String unitValue = df_single.format(Math.abs((currentModel.getEventHeartbeat() / 60.0) * seconds_single));

            holder.mHeartBeatTV.setText(unitValue + "");

            holder.mHeartbeatLL.setVisibility(View.VISIBLE);
        } else {
            holder.mHeartbeatLL.setVisibility(View.GONE);
        }
        // Phones always use 10/23. On tablets, one or two entries in unitList give 15/30, three or
        // four give 12/26, and more fall back to 10/23. setTextSize takes these values in sp.
        int titleTextSize = 10;
        int textSize = 23;
        if (CountDownUtils.isTablet(context)) {
            if(unitList.size() == 1 || unitList.size() == 2){
                titleTextSize = 15;
                textSize = 30;
            }
            else if(unitList.size() == 3 || unitList.size() == 4){
                titleTextSize = 12;
                textSize = 26;
            }else{
                titleTextSize = 10;
                textSize = 23;
            }
        }

        // Sizes are set on hidden units too, so a unit shown on a later bind already has the right
        // size.
        holder.mYearTV.setTextSize(textSize);
        holder.mMonthTV.setTextSize(textSize);
        holder.mWeekTV.setTextSize(textSize);
        holder.mDayTV.setTextSize(textSize);
        holder.mHoursTV.setTextSize(textSize);
        holder.mMinuteTV.setTextSize(textSize);
        holder.mSecondTV.setTextSize(textSize);
        holder.mHeartBeatTV.setTextSize(textSize);

        holder.mTitleYearTV.setTextSize(titleTextSize);
        holder.mTitleMonthTV.setTextSize(titleTextSize);
        holder.mTitleWeekTV.setTextSize(titleTextSize);
        holder.mTitleDayTV.setTextSize(titleTextSize);
        holder.mTitleHoursTV.setTextSize(titleTextSize);
        holder.mTitleMinuteTV.setTextSize(titleTextSize);
        holder.mTitleSecondTV.setTextSize(titleTextSize);
        holder.mTitleHeartBeatTV.setTextSize(titleTextSize);

    }
}
