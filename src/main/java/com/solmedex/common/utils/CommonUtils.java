/*
 * Grab bag of static helpers: tab layout tweaks through reflection, view measuring, intent
 * resolution, clock-text parsing, list comparison, Chinese character checks, number formatting,
 * PNG saving and deep list copying. The methods share no state and do not call one another, so
 * each can be changed on its own.
 */
package com.solmedex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Posts the work so it runs after the TabLayout has been laid out and its tab views exist. It
     * then reads each tab view's private mTextView field by reflection, so it depends on that
     * field name inside the tab view class.
     */
    public static void resizeTabItems(final TabLayout layout){
        layout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout mTabStripLayout = (LinearLayout) layout.getChildAt(0);

                    // space serves both as each tab's left and right margin and as extra width
                    // when the text has not been measured yet. Both values come from ScreenUtils
                    // as pixels.
                    int space = ScreenUtils.dpToPx(layout.getContext(), 10f);
                    int textSize = ScreenUtils.spToPx(layout.getContext(), 20f);

                    for (int i = 0; i < mTabStripLayout.getChildCount(); i++) {
                        View tabView = mTabStripLayout.getChildAt(i);
                        Field mTextView = tabView.getClass().getDeclaredField("mTextView");
                        mTextView.setAccessible(true);
                        TextView textView = (TextView) mTextView.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);

                        //计算tab的真实宽度
                        int width = textView.getWidth();
                        // A text view that is not yet laid out reports width 0, so it is measured
                        // with unspecified size and padded by space. A laid-out text view keeps
                        // its own width without the extra space.
                        if (width == 0) {
                            textView.measure(0, 0);
                            width = textView.getMeasuredWidth() + space;
                        }

                        //设置tab左右间距
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = space;
                        params.rightMargin = space;
                        tabView.setLayoutParams(params);
                        // The unit is raw pixels because textSize already holds a pixel value.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when at least one installed activity resolves an ACTION_VIEW intent for the
     * parsed URI, for example a browser for an http link.
     */
    public static boolean canOpenUri(Context context, String uri) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (packageManager.queryIntentActivities(intent, 0).isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Returns the measured height when isHorizontal is true and the measured width otherwise. A
     * null view gives 0.
     */
    public static int measureViewSize(View view, boolean isHorizontal) {
        int measureSpec;
        if (view == null) {
            return 0;
        }
        if (isHorizontal) {
            // A raw 0 spec equals UNSPECIFIED mode with size 0, so both dimensions are
            // unconstrained and the view reports its natural size.
            measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(measureSpec, 0);
            return view.getMeasuredHeight();
        }
        measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(0, measureSpec);
        return view.getMeasuredWidth();
    }

    /**
     * Gives every tab an equal share of the strip width (width 0, weight 1, full height) with the
     * given left and right margins, and removes tab padding.
     */
    public static void setTabStripMargins(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            // Relies on TabLayout having a private slidingTabIndicator field that holds the
            // LinearLayout of tab views.
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        tabStrip.setAccessible(true);
        LinearLayout llTabs = null;
        try {
            llTabs = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Dips are converted with the system display metrics and truncated to int. For example, 16
        // dip at density 2.0 becomes 32 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources
                .getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources
                .getSystem().getDisplayMetrics());
        for (int i = 0; i < llTabs.getChildCount(); i++) {
            View child = llTabs.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Parses the chronometer's visible text into a decimal string of total seconds. Seven
     * characters are read as H:MM:SS ("1:02:03" gives "3723"), five as MM:SS ("02:30" gives
     * "150"), and any other length gives "0".
     */
    public static String chronometerToSeconds(Chronometer chronometer) {
        String time = chronometer.getText().toString();
        if(time.length() == 7) {
            String[] timeArr = time.split(":");
            return String.valueOf(Integer.parseInt(timeArr[0]) * 60 * 60 + Integer.parseInt(timeArr[1]) * 60 + Integer.parseInt(timeArr[2]));
        }
        else if(time.length() == 5) {
            String[] timeArr = time.split(":");
            return String.valueOf(Integer.parseInt(timeArr[0]) * 60 + Integer.parseInt(timeArr[1]));
        }
        else {
            return String.valueOf(0);
        }
    }

    /**
     * Same parsing as chronometerToSeconds, applied to a plain string. A null argument throws, and
     * a non-numeric part such as "ab:cd" throws NumberFormatException.
     */
    public static String timeStringToSeconds(String timeStr) {
        if(timeStr.length() == 7) {
            String[] timeArr = timeStr.split(":");
            return String.valueOf(Integer.parseInt(timeArr[0]) * 60 * 60 + Integer.parseInt(timeArr[1]) * 60 + Integer.parseInt(timeArr[2]));
        }
        else if(timeStr.length() == 5) {
            String[] timeArr = timeStr.split(":");
            return String.valueOf(Integer.parseInt(timeArr[0]) * 60 + Integer.parseInt(timeArr[1]));
        }
        else {
            return String.valueOf(0);
        }
    }

    /**
     * 判断两个列表是否包含相同的元素
     */
    public static boolean isSameElements(List l1, List l2) {
        if (l1 == l2) {
            return true;
        }
        if (l1 == null && l2 == null) {
            return true;
        }
        if (l1 == null || l2 == null) {
            return false;
        }
        // Equal sizes plus containment both ways, tested with equals. Order is ignored and so are
        // duplicate counts, so [a, a, b] and [a, b, b] compare as the same.
        if (l1.size() != l2.size()) {
            return false;
        }
        for (Object object : l1) {
            if (!l2.contains(object)) {
                return false;
            }
        }
        for (Object object : l2) {
            if (!l1.contains(object)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts characters in the range U+4E00 to U+9FA5; for example, "ab中文" gives 2. The pattern
     * has no groups, so groupCount is 0 and the inner loop adds exactly one per match. A null
     * string throws.
     */
    public static final int countChineseChars(String str){
        int count=0;
        String lvstr="[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(lvstr);
        Matcher m = p.matcher(str);
        while(m.find())
        {
            for(int   i=0;i<=m.groupCount();i++)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * True only when the whole string is exactly one character from that range. An empty or longer
     * string gives false.
     */
    public static final boolean isChineseChar(String word){
        String lvstr="[\\u4e00-\\u9fa5]";
        return Pattern.matches(lvstr,word);
    }

    /**
     * Formats to one decimal place using DecimalFormat's default half-even rounding and the
     * default locale's separator; for example, 3.14159 gives "3.1". Zero, including -0.0, returns
     * "0.0" directly.
     */
    public static String formatOneDecimal(double d){
        if(d!=0){
            return new DecimalFormat("0.0").format(d);
        }else{
            return "0.0";
        }
    }

    /**
     * Writes the bitmap as PNG to path, replacing any existing file and creating missing parent
     * directories. A path with no parent throws, because new File(null) is rejected. Open and
     * write failures are printed and swallowed, so the caller gets no signal.
     */
    public static void saveBitmap(Bitmap bitmap, String path){
        File file = new File(path);
        File parentFile = new File(file.getParent());
        if(file.exists()){
            file.delete();
        }else{
            if(!parentFile.exists()){
                parentFile.mkdirs();
            }
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing again here releases the stream even when compress or flush threw. A second
            // close of an already closed stream has no effect.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deep-copies a list by serializing it to a byte array and reading it back, so the list and
     * every element must be Serializable. Otherwise the NotSerializableException, which is an
     * IOException, is printed and null is returned.
     */
    public static <T> List<T> copyList(List<T> src) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(src);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(
                    byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            @SuppressWarnings("unchecked")
            List<T> dest = (List<T>) in.readObject();
            return dest;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

}
