/*
 * Runs the cutout panel: four cards (none, red, green, blue), one of which shows a check overlay,
 * and three seek bars. Tapping a card sends a color code to the host activity, which must
 * implement VideoStudioCallback. It also turns the sliders on or off and resets them. The red and
 * blue bar positions are turned into a mask opacity and a threshold, which are sent through
 * onCutoutParamsChanged each time either bar moves. A status stored with setStatus is redrawn by
 * applyStatus in every onResume, because applyStatus needs the views that onCreateView inflates.
 */
package com.solmedex.omsdk.modules.videomovie.studio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.models.ERecorderStatus;
import com.solmedex.omsdk.utils.LogUtil;

public class VideoVSCutoutFragment extends Fragment {
    private CardView noneCard;
    private FrameLayout noneCheck;
    private CardView redCard;
    private FrameLayout redCheck;
    private CardView greenCard;
    private FrameLayout greenCheck;
    private CardView blueCard;
    private FrameLayout blueCheck;
    private SeekBar redSeekBar;
    private SeekBar blueSeekBar;
    private SeekBar greenSeekBar;
    private TextView redProgressText;
    private TextView blueProgressText;
    private TextView greenProgressText;
    private TextView redLabel;
    private TextView blueLabel;
    private TextView greenLabel;
    private TextView resetButton;

    /**
     * Drawn in onResume; the default none shows the none card as checked and the sliders as
     * disabled.
     */
    private ERecorderStatus currentStatus = ERecorderStatus.none;
    private int pageType;

    public void setStatus(ERecorderStatus status) {
        currentStatus = status;
    }

    /**
     * Reads the card and slider views, so it must run only after onCreateView has called
     * initViews. Only the none case dims the sliders; the color cases move the check mark and
     * leave the slider state as it is.
     */
    public void applyStatus(ERecorderStatus status) {
        switch (status) {
            case red:
                updateCheckVisibility(R.id.cv_cutout_red_uncheck);
                break;
            case blue:
                updateCheckVisibility(R.id.cv_cutout_blue_uncheck);
                break;
            case green:
                updateCheckVisibility(R.id.cv_cutout_green_uncheck);
                break;
            case none:
                updateCheckVisibility(R.id.cv_cutout_none_uncheck);
                blueSeekBar.setVisibility(View.INVISIBLE);
                redSeekBar.setVisibility(View.INVISIBLE);
                greenSeekBar.setVisibility(View.INVISIBLE);
                blueLabel.setTextColor(Color.parseColor("#999999"));
                greenLabel.setTextColor(Color.parseColor("#999999"));
                redLabel.setTextColor(Color.parseColor("#999999"));
                blueProgressText.setTextColor(Color.parseColor("#999999"));
                redProgressText.setTextColor(Color.parseColor("#999999"));
                greenProgressText.setTextColor(Color.parseColor("#999999"));
                break;
        }
    }

    /**
     * Shared by all four cards. It first enables and whitens every slider, then the none branch
     * undoes this, so only the color cards end up with live sliders.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VideoStudioCallback callback = (VideoStudioCallback) getActivity();
            blueSeekBar.setVisibility(View.VISIBLE);
            redSeekBar.setVisibility(View.VISIBLE);
            greenSeekBar.setVisibility(View.VISIBLE);
            blueLabel.setTextColor(Color.parseColor("#FFFFFF"));
            greenLabel.setTextColor(Color.parseColor("#FFFFFF"));
            redLabel.setTextColor(Color.parseColor("#FFFFFF"));
            blueProgressText.setTextColor(Color.parseColor("#FFFFFF"));
            redProgressText.setTextColor(Color.parseColor("#FFFFFF"));
            greenProgressText.setTextColor(Color.parseColor("#FFFFFF"));
            int id = v.getId();
            if (id == R.id.cv_cutout_none_uncheck) {
                // Sends the code before the UI is updated. The codes are -1 for none, 1 for red, 2
                // for green and 3 for blue.
                callback.onCutoutSelected(-1);
                updateCheckVisibility(R.id.cv_cutout_none_uncheck);
                blueSeekBar.setVisibility(View.INVISIBLE);
                redSeekBar.setVisibility(View.INVISIBLE);
                greenSeekBar.setVisibility(View.INVISIBLE);
                blueLabel.setTextColor(Color.parseColor("#999999"));
                greenLabel.setTextColor(Color.parseColor("#999999"));
                redLabel.setTextColor(Color.parseColor("#999999"));
                blueProgressText.setTextColor(Color.parseColor("#999999"));
                redProgressText.setTextColor(Color.parseColor("#999999"));
                greenProgressText.setTextColor(Color.parseColor("#999999"));
                // Only the text is set to 0 here; the bars keep their positions while hidden.
                redProgressText.setText(String.valueOf(0));
                blueProgressText.setText(String.valueOf(0));
            } else if (id == R.id.cv_cutout_red_uncheck) {
                callback.onCutoutSelected(1);
                updateCheckVisibility(R.id.cv_cutout_red_uncheck);
                // When a value actually changes, these setProgress calls fire the red and blue
                // listeners, which send new params. For example, red 0 and blue 41 give
                // maskOpacity 0.1 and threshold 0.35535.
                redSeekBar.setProgress(0);
                blueSeekBar.setProgress(41);
                // Set directly because the blue listener does not fire when the bar is already at
                // 41.
                blueProgressText.setText(String.valueOf(41));
            } else if (id == R.id.cv_cutout_green_uncheck) {
                callback.onCutoutSelected(2);
                updateCheckVisibility(R.id.cv_cutout_green_uncheck);
                redSeekBar.setProgress(0);
                blueSeekBar.setProgress(41);
                blueProgressText.setText(String.valueOf(41));
            } else if (id == R.id.cv_cutout_blue_uncheck) {
                callback.onCutoutSelected(3);
                updateCheckVisibility(R.id.cv_cutout_blue_uncheck);
                redSeekBar.setProgress(0);
                blueSeekBar.setProgress(41);
                blueProgressText.setText(String.valueOf(41));
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener redSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // Each progress change sends both params at once, so moving red also resends the
            // current blue threshold.
            redProgressText.setText(progress + "");
            applyCutoutParams();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Logs an analytics event with fixed labels when a drag starts; no value is sent.
            TalkingDataConstants.onEvent(getActivity(), "虚拟演播","抠图范围拖动条");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private SeekBar.OnSeekBarChangeListener greenSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // This bar only updates its own text and feeds nothing into applyCutoutParams.
            greenProgressText.setText(progress + "");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private SeekBar.OnSeekBarChangeListener blueSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            blueProgressText.setText(progress + "");
            applyCutoutParams();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            TalkingDataConstants.onEvent(getActivity(), "虚拟演播","抠图容差拖动条");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Maps slider progress linearly. threshold = 0.3 + 0.00135 × blue, so blue 41 gives 0.35535,
     * and maskOpacity = 0.1 + 0.001 × red, so red 0 gives 0.1.
     */
    private void applyCutoutParams() {
        VideoStudioCallback callback = (VideoStudioCallback) getActivity();
        float threshold = 0.3f + 0.00135f * (float) blueSeekBar.getProgress();
        float maskOpacity = 0.1f + 0.001f * (float) redSeekBar.getProgress();
        callback.onCutoutParamsChanged(maskOpacity, threshold);
    }

    /**
     * Resets all cards to visible and hides all checks, then swaps the matching card for its check
     * overlay. An id with no match leaves no card checked.
     */
    private void updateCheckVisibility(int id) {
        blueCheck.setVisibility(View.GONE);
        greenCheck.setVisibility(View.GONE);
        redCheck.setVisibility(View.GONE);
        noneCheck.setVisibility(View.GONE);
        noneCard.setVisibility(View.VISIBLE);
        redCard.setVisibility(View.VISIBLE);
        greenCard.setVisibility(View.VISIBLE);
        blueCard.setVisibility(View.VISIBLE);
        if (id == R.id.cv_cutout_none_uncheck) {
            noneCheck.setVisibility(View.VISIBLE);
            noneCard.setVisibility(View.GONE);
        } else if (id == R.id.cv_cutout_red_uncheck) {
            redCheck.setVisibility(View.VISIBLE);
            redCard.setVisibility(View.GONE);
        } else if (id == R.id.cv_cutout_green_uncheck) {
            greenCheck.setVisibility(View.VISIBLE);
            greenCard.setVisibility(View.GONE);
        } else if (id == R.id.cv_cutout_blue_uncheck) {
            blueCheck.setVisibility(View.VISIBLE);
            blueCard.setVisibility(View.GONE);
        }
    }

    private void initViews(View root) {
        noneCard = root.findViewById(R.id.cv_cutout_none_uncheck);
        redCard = root.findViewById(R.id.cv_cutout_red_uncheck);
        greenCard = root.findViewById(R.id.cv_cutout_green_uncheck);
        blueCard = root.findViewById(R.id.cv_cutout_blue_uncheck);
        noneCheck = root.findViewById(R.id.fl_cutout_none_check);
        redCheck = root.findViewById(R.id.fl_cutout_red_check);
        greenCheck = root.findViewById(R.id.fl_cutout_green_check);
        blueCheck = root.findViewById(R.id.fl_cutout_blue_check);
        blueSeekBar = root.findViewById(R.id.sb_blue);
        greenSeekBar = root.findViewById(R.id.sb_green);
        redSeekBar = root.findViewById(R.id.sb_red);
        blueProgressText = root.findViewById(R.id.tv_blue_pregress);
        greenProgressText = root.findViewById(R.id.tv_green_progress);
        redProgressText = root.findViewById(R.id.tv_red_progress);
        redLabel = root.findViewById(R.id.tv_red);
        blueLabel = root.findViewById(R.id.tv_blue);
        greenLabel = root.findViewById(R.id.tv_green);
        resetButton = root.findViewById(R.id.tv_reset);
        // Only the blue text is preset; the others keep whatever text the layout gives them.
        blueProgressText.setText(String.valueOf(0));

        noneCard.setOnClickListener(itemClickListener);
        redCard.setOnClickListener(itemClickListener);
        greenCard.setOnClickListener(itemClickListener);
        blueCard.setOnClickListener(itemClickListener);
        blueSeekBar.setOnSeekBarChangeListener(blueSeekListener);
        greenSeekBar.setOnSeekBarChangeListener(greenSeekListener);
        redSeekBar.setOnSeekBarChangeListener(redSeekListener);
        // Touch handling gives press feedback by halving alpha. On release it restores the
        // defaults red 0 and blue 41, which send params through the seek listeners when the values
        // change.
        resetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        resetButton.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        resetButton.setAlpha(1.0f);
                        break;
                    case MotionEvent.ACTION_UP:
                        resetButton.setAlpha(1.0f);
                        redSeekBar.setProgress(0);
                        blueSeekBar.setProgress(41);
                        break;
                }
                return true;
            }
        });
    }

    public static VideoVSCutoutFragment newInstance(int type) {
        VideoVSCutoutFragment fragment = new VideoVSCutoutFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the type when arguments are attached, so the field is set whether newInstance or the
     * framework supplies the Bundle.
     */
    @Override
    public void setArguments(Bundle args) {
        if (args != null && args.containsKey("type")) {
            pageType = args.getInt("type");
        }
        super.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.om_fragment_vs_cutout, container, false);
        initViews(root);
        initData();
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil.d("BackgroundRightFragment", "onAttach");
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
        // Redrawn on each resume, because views rebuilt in onCreateView start out unchecked.
        applyStatus(currentStatus);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void refreshData() {

    }

    public void initData() {

    }

}
