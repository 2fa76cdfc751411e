/*
 * Feeds a ViewPager with prebuilt page views held in CoverFlowModel entries, and also listens to
 * the pager's own scroll events to scale pages through padding. Pages with no cover path show an
 * audio waveform. Its SoundFile2 comes from the shared SoundFileManager, which loads it on demand
 * with a progress readout, and resetWaveView finishes the setup. Other pages load their cover
 * image. The list passed to the constructor is kept by reference, so the owner edits it and then
 * calls notifyDataSetChanged. The context must be an Activity for the waveform path, because it is
 * cast to one to reach the UI thread and the display metrics.
 */
package com.solmedex.omsdk.views.coverflowviewpager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.ABPlayer;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.SoundFileManager;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.views.waveview.ABWaveFormView;
import com.solmedex.omsdk.views.waveview.soundfile.SoundFile2;

import java.text.DecimalFormat;
import java.util.List;

public class CoverFlowAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private List<CoverFlowModel> models;
    private Context context;
    /**
     * Static, so each new adapter overwrites these with the padding for its own context, and
     * CoverFlowViewPager reads them directly. Both are in pixels, set from 70 dp and 32 dp in the
     * constructor.
     */
    public static int sidePadding;
    public static int verticalPadding;
    private PageSelectListener pageListener;
    /**
     * Last index reported by onPageSelected; starts at the first page.
     */
    int currentPosition = 0;

    public CoverFlowAdapter(List<CoverFlowModel> modelList, Context ctx) {
        models = modelList;
        context = ctx;
        // dpToPx reads context, so the context must be stored before these two lines run. At
        // density 2, for example, sidePadding is 140 px and verticalPadding is 64 px.
        sidePadding = dpToPx(70);
        verticalPadding = dpToPx(32);
    }

    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as changed makes notifyDataSetChanged drop and re-instantiate all
        // pages, so instantiateItem runs again for each model after the list is replaced.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The shared list may have been cleared or shortened before the pager destroys an old
        // page, so the destroyed object itself is removed.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Pages are not built here; the model's existing itemView is reused, so each model can sit
        // in only one container at a time.
        final View view = models.get(position).itemView;
        // A null cover path marks an audio page. The background and wave views are sized to the
        // wave view's pointer height, and the waveform is drawn live until the sound file is
        // ready.
        if(models.get(position).coverPath == null){
            final ABWaveFormView abWaveFormView = (ABWaveFormView) view.findViewById(R.id.audio_wave_view);
            View view1 = view.findViewById(R.id.bg);
            ViewGroup.LayoutParams layoutParams = view1.getLayoutParams();
            layoutParams.height = abWaveFormView.getPointerHeight();
            view1.setLayoutParams(layoutParams);
            abWaveFormView.setWaveColor(Color.parseColor("#03ebf9"));
            ViewGroup.LayoutParams layoutParams2 = abWaveFormView.getLayoutParams();
            layoutParams2.height = abWaveFormView.getPointerHeight();
            abWaveFormView.setLayoutParams(layoutParams2);
            abWaveFormView.setPlayerPointerEnable(false);
            abWaveFormView.setRealTimeDraw(true);
            SoundFileManager soundFileManager = SoundFileManager.getInstance();
            final CoverFlowModel coverFlowModel = models.get(position);
            final String projectPath = coverFlowModel.partDraft.projectPath;
            // No decoded file yet. A load starts only when the manager has no entry for this path,
            // so another page or a re-instantiation does not decode the same file twice. The
            // progress listener is registered either way.
            if(soundFileManager.get(projectPath) == null){
                if(!soundFileManager.containsKey(projectPath))
                    soundFileManager.load(projectPath);
                soundFileManager.registListenter(projectPath, new SoundFile2.ProgressListener2() {
                    @Override
                    public boolean reportProgress(double fractionComplete) {
                        LogUtil.d("CoverFlow_", "reportProgress fractionComplete:" + fractionComplete);
                        if (fractionComplete < 1) {
                            // Percent with two decimals: 0.4567 gives "45.67%". Because the
                            // integer digit is optional, 0.005 gives ".50%".
                            DecimalFormat decimalFormat = new DecimalFormat("#.00");
                            String progress = decimalFormat.format(fractionComplete*100);
                            abWaveFormView.getWaveformView().setHasProgress(progress+"%");
                        }else{
                            // On completion the reset waits 100 ms on a helper thread and is then
                            // posted to the UI thread, because view changes must run there.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        Thread.sleep(100);
                                        ((Activity)context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                resetWaveView(abWaveFormView, projectPath, coverFlowModel);
                                            }
                                        });
                                    }catch (Exception ex){
                                    }

                                }
                            }).start();

                        }

                        return true;
                    }
                });
            }else{
                // Already decoded, so it is attached at once.
                resetWaveView(abWaveFormView, projectPath, coverFlowModel);
            }

        }else{
            ImageLoader.loadImage(container.getContext(), models.get(position).coverPath, models.get(position).coverImage, 4, false);
        }

        // The item view may still sit in the FrameLayout built by setViewList or in an earlier
        // container. A view with a parent cannot be added again, so it is detached first.
        if(view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        // Pages start at full padding, their smallest size; onPageScrolled then reduces the
        // padding of pages coming into view.
        view.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
        return view;

    }

    /**
     * Binds the manager's decoded file for projectPath to the wave view and gives the model a
     * fresh ABPlayer. It does nothing while the file is still missing. Any earlier player is
     * released before it is replaced. The duration comes from the mp3 at projectPath, truncated to
     * int, and live drawing is switched off once the real waveform is set.
     */
    public void resetWaveView(ABWaveFormView abWaveFormView, String projectPath, CoverFlowModel coverFlowModel){
        SoundFile2 sf = SoundFileManager.getInstance().get(projectPath);
        LogUtil.d("CoverFlow_", "resetABView === soundFile:" + sf + "\n abWaveFormView:" + abWaveFormView.getWaveformView());
        if(sf == null)
            return;
        if(coverFlowModel.player != null)
            coverFlowModel.player.release();
        coverFlowModel.player = new ABPlayer(context, coverFlowModel.partDraft.projectPath);
        abWaveFormView.setSoundFile((Activity)context,sf);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        abWaveFormView.getWaveformView().setDensity(displayMetrics.density);
        abWaveFormView.postInvalidate();
        long mp3Duration = VideoUtils.getMp3Duration(projectPath);
        abWaveFormView.setDuration((int)mp3Duration);
        abWaveFormView.setRealTimeDraw(false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LogUtil.d("CoverFlowAdapter=====onPageScrolled");
        // Guards against an empty list or an index past its end.
        if(models.size() <= 0 || position >= models.size())
            return;

        LogUtil.i("info", "重新设置padding position:"+position);
        View cur = models.get(position).itemView;
        // Padding scales linearly with the offset. With sidePadding 140 px and offset 0.25, the
        // page being left gets 35 px sides and the next page gets 105 px, so the outgoing page
        // shrinks while the incoming one grows.
        int vpadding = (int)((float)verticalPadding * positionOffset);
        int hpadding = (int)((float)sidePadding * positionOffset);
        cur.setPadding(hpadding, vpadding, hpadding, vpadding);
        // The last page has no neighbour to its right.
        if(position < models.size()-1) {
            float positionFloat = 1-positionOffset;
            vpadding = (int)((float)verticalPadding * positionFloat);
            hpadding = (int)((float)sidePadding * positionFloat);
            View next = models.get(position+1).itemView;
            next.setPadding(hpadding, vpadding, hpadding, vpadding);
        }

        // A zero pixel offset is the settled state, so listeners hear only real movement.
        if (pageListener != null && positionOffsetPixels != 0){
            pageListener.onPageScrolled();
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageListener != null)
            pageListener.onPageSelected(position);
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(state == ViewPager.SCROLL_STATE_IDLE && pageListener != null)
            pageListener.onScrollIdle(-1);
        if(state == ViewPager.SCROLL_STATE_DRAGGING && pageListener != null)
            pageListener.onScrollDragging(-1);
    }

    public void setPageListener(PageSelectListener listener) {
        pageListener = listener;
    }

    /**
     * Converts dp with the display density and truncates; 70 dp at density 2.75 is 192.5 and
     * becomes 192 px.
     */
    public int dpToPx(int dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Releases and clears the player of each model that has one; the model's soundFile is cleared
     * only in that case.
     */
    public void releasePlayers(){
        for(CoverFlowModel model:models){
            if(model.player != null){
                model.player.release();
                model.soundFile = null;
                model.player = null;
            }
        }
    }
}
