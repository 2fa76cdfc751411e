/*
 * Builds a settings panel inside a given parent with four selectable colour types (none, red,
 * green, blue) and two seek bars whose progress is turned into float smoothing and threshold
 * values. Clicks on the type labels go through applyGreenType, which changes which image and
 * selected marker are visible and reports the stored type to the GreenParamCallback. Any progress
 * change on either bar re-reads both bars and reports the pair through notifyParamsChanged. The
 * callback can only be set after construction, so the defaults applied in initViews reach no
 * listener.
 */
package com.solmedex.omsdk.modules.videomovie;

import android.content.Context;
import android.support.annotation.IntRange;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.omsdk.R;

public class GreenParamAdjustView {


    /**
     * Because inflate is given a non-null parent, this is the parent itself with the layout
     * attached, and every lookup in initViews searches under it.
     */
    private View rootView;
    View noneImage;
    View greenView;
    View redView;
    View blueView;

    TextView smoothingText;
    TextView thresholdText;

    SeekBar smoothingSeekBar;
    SeekBar thresholdSeekBar;

    View blueTextView;
    View blueSelectView;
    View greenTextView;
    View greenSelectView;
    View redTextView;
    View redSelectView;
    View noneTypeView;
    View noneTypeSelectView;

    GreenParamCallback callBack;

    /**
     * Maps each clickable label to a type code: none 0, red 1, green 2, blue 3. The switch in
     * applyGreenType uses the same codes.
     */
    private View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.iv_none_green_type) {
                applyGreenType(0);

            } else if (i == R.id.tv_green) {
                applyGreenType(2);

            } else if (i == R.id.tv_red) {
                applyGreenType(1);

            } else if (i == R.id.tv_blue) {
                applyGreenType(3);
            }
        }
    };
    /**
     * Starts at -1, so the first applyGreenType call always passes the change check. After none is
     * chosen it holds -1, not 0.
     */
    private int currentGreenType = -1;
    /**
     * Both bar listeners refresh their label and report both parameters on every progress change,
     * whether it comes from the user or from setProgress.
     */
    private SeekBar.OnSeekBarChangeListener smoothingChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            smoothingText.setText(progress + "");
            notifyParamsChanged();
            Log.i("GreenSeekBar", "onProgressChanged progress:" + progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    private SeekBar.OnSeekBarChangeListener thresholdChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            thresholdText.setText(progress + "");
            notifyParamsChanged();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public GreenParamAdjustView(Context context, ViewGroup viewGroup) {
        rootView = LayoutInflater.from(context).inflate(R.layout.om_green_param_adjust_view, viewGroup);
        initViews();
    }

    private void initViews() {
        noneImage = rootView.findViewById(R.id.iv_none);
        greenView = rootView.findViewById(R.id.iv_green);
        redView = rootView.findViewById(R.id.iv_red);
        blueView = rootView.findViewById(R.id.iv_blue);


        smoothingText = (TextView) rootView.findViewById(R.id.tv_smoothing);
        thresholdText = (TextView) rootView.findViewById(R.id.tv_thresholdSensitivity);
        smoothingSeekBar = (SeekBar) rootView.findViewById(R.id.sb_smoothing);
        smoothingSeekBar.setOnSeekBarChangeListener(smoothingChangeListener);
        thresholdSeekBar = (SeekBar) rootView.findViewById(R.id.sb_thresholdSensitivity);
        thresholdSeekBar.setOnSeekBarChangeListener(thresholdChangeListener);

        blueTextView = rootView.findViewById(R.id.tv_blue);
        blueSelectView = rootView.findViewById(R.id.tv_blue_select);
        greenTextView = rootView.findViewById(R.id.tv_green);
        greenSelectView = rootView.findViewById(R.id.tv_green_select);
        redTextView = rootView.findViewById(R.id.tv_red);
        redSelectView = rootView.findViewById(R.id.tv_red_select);
        noneTypeView = rootView.findViewById(R.id.iv_none_green_type);
        noneTypeSelectView = rootView.findViewById(R.id.iv_none_green_type_select);
        noneTypeView.setOnClickListener(typeClickListener);
        greenTextView.setOnClickListener(typeClickListener);
        blueTextView.setOnClickListener(typeClickListener);
        redTextView.setOnClickListener(typeClickListener);

        // The listeners are attached above, so any progress change made here also refreshes the
        // matching label. callBack is still null, so nothing is reported. A threshold progress of
        // 41 maps to 0.35535 in notifyParamsChanged.
        thresholdSeekBar.setProgress(41);
        smoothingSeekBar.setProgress(0);

        // Starts with none selected. This runs before setCallBack can be called, so no
        // onTypeChanged is delivered for it.
        selectGreenType(0);
    }


    public void selectGreenType(int type){
        applyGreenType(type);
    }
    /**
     * Does nothing when type equals currentGreenType. Otherwise it hides every colour image and
     * selected marker and shows every plain label, then the switch reveals the chosen type's image
     * and marker and hides its plain label. Type 0 is rewritten to -1 before it is stored and
     * passed to onTypeChanged. Clicking none again therefore compares 0 with -1, and the update
     * and callback run again each time. A type of -1 matches no case and leaves no label selected.
     */
    protected void applyGreenType(@IntRange(from = -1, to = 3) int type) {
        Log.d("ImageMatting", "chooseFilterGreen type:" + type + " mCurGreenType:" + currentGreenType);
        if (type != currentGreenType) {
            // update background
            noneImage.setVisibility(View.GONE);
            greenView.setVisibility(View.GONE);
            redView.setVisibility(View.GONE);
            blueView.setVisibility(View.GONE);
            blueSelectView.setVisibility(View.GONE);
            blueTextView.setVisibility(View.VISIBLE);
            greenSelectView.setVisibility(View.GONE);
            greenTextView.setVisibility(View.VISIBLE);
            redSelectView.setVisibility(View.GONE);
            redTextView.setVisibility(View.VISIBLE);
            noneTypeSelectView.setVisibility(View.GONE);
            noneTypeView.setVisibility(View.VISIBLE);
            switch(type){
                case 0:
                    type = -1;
                    noneImage.setVisibility(View.VISIBLE);
                    noneTypeSelectView.setVisibility(View.VISIBLE);
                    noneTypeView.setVisibility(View.GONE);
                    break;
                case 1:
                    redView.setVisibility(View.VISIBLE);
                    redSelectView.setVisibility(View.VISIBLE);
                    redTextView.setVisibility(View.GONE);
                    break;
                case 2:
                    greenView.setVisibility(View.VISIBLE);
                    greenSelectView.setVisibility(View.VISIBLE);
                    greenTextView.setVisibility(View.GONE);
                    break;
                case 3:
                    blueView.setVisibility(View.VISIBLE);
                    blueSelectView.setVisibility(View.VISIBLE);
                    blueTextView.setVisibility(View.GONE);
                    break;
            }
            currentGreenType = type;
            if (callBack != null) {
                callBack.onTypeChanged(currentGreenType);
            }
        }
    }
    public void setCallBack(GreenParamCallback callBack){
        this.callBack = callBack;
    }
    /**
     * Reads both bars so each call reports the full pair. Progress maps linearly: smoothing = p *
     * 0.001 + 0.1 (0 gives 0.1, 100 gives 0.2), and threshold = p * 0.00135 + 0.3 (41 gives
     * 0.35535).
     */
    private void notifyParamsChanged() {
        float smoothing = smoothingSeekBar.getProgress();
        float threshold = thresholdSeekBar.getProgress();

        smoothing = smoothing * 0.001f + 0.1f;
        threshold = threshold * 0.00135f + 0.3f;
        if(callBack!=null){
            callBack.onParamsChanged(smoothing,threshold);
        }
    }
    /**
     * Receives the converted float parameters and the stored type code, in which none arrives as
     * -1.
     */
    public interface GreenParamCallback{
        void onParamsChanged(float smoothing,float threshold);
        void onTypeChanged(int type);
    }
}
