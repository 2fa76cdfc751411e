/*
 * Hosts the poster canvas: a background image, a front overlay image and, between them, a
 * MovableView that holds draggable picture stickers and text elements. On view setup, bindViews
 * wires the views and sizes the canvas through setSketchPadType. Then, 500 ms later, loadPoster
 * rebuilds the editable elements from the poster held by posterOpListener, scaling each one from
 * output pixels to canvas pixels. addPic and addTextWithRotation replace any element with the same
 * id while keeping its placement, and the setText* methods change text elements by id. Taps and
 * gestures on the canvas update selectedObject and switch the bottom bar type through
 * posterOpListener, and deletions go through a confirmation dialog.
 */
package com.solmedex.omsdk.modules.poster.fragment;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.poster.BasePosterFragment;
import com.solmedex.omsdk.modules.poster.IMainPosterOpListener.EnumBottmType;
import com.solmedex.omsdk.modules.videomovie.sticker.widget.BitmapSticker;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.yytext.movable.MovableText;
import com.solmedex.yytext.movable.MovableView;
import com.jallefen.poster.model.ESketchPadType;
import com.jallefen.poster.model.Poster;
import com.jallefen.poster.model.PosterElement;
import com.jallefen.poster.model.PosterPicElement;
import com.jallefen.poster.model.PosterTextElement;

import java.io.File;
import java.util.List;

/**
 * 海报编辑界面
 */
public class PosterEditFragment extends BasePosterFragment {

    ImageView bgImage,closeButton,frontImage;
    MovableView movableContainer;
    /**
     * Canvas size in screen pixels, computed by setSketchPadType and copied onto each sticker and
     * text element when it is added.
     */
    private int sketchpadWidth,sketchpadHeight;
    TipsDialog tipsDialog;

    /**
     * When false, the next onMovableDeleted call is swallowed without a dialog and the flag
     * returns to true; addPic clears it just before removing a sticker it is replacing.
     */
    private boolean suppressDeleteTip = true;

    public ESketchPadType sketchPadType = ESketchPadType.TYPE_9_16;//图片比例类型，默认是9:16


    /**
     * The element last tapped or added. It is null after a tap on empty canvas or on the body, or
     * after a confirmed delete; onMovableClicked compares against it to detect a repeat tap on the
     * same text.
     */
    private Object selectedObject;
    public Object getSelectedObject() {
        return selectedObject;
    }

    /**
     * Shifts the whole fragment view down and does nothing before the view exists; the root view's
     * layout params must be FrameLayout params or the cast fails.
     */
    public void setTopMargin(int topMargin){
        if(rootView==null)
            return;

        FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)rootView.getLayoutParams();
        layoutParams.topMargin=topMargin;
        rootView.setLayoutParams(layoutParams);
    }

    public void setBgImage(String uri, boolean isLoadFromAssets) {
        if(getActivity() == null){
            return;
        }
        LogUtil.d("PosterEditFragment setBg url:"+uri);
        if(!isLoadFromAssets)
            ImageLoader.loadImage(getActivity(), uri, bgImage);
        else
            ImageLoader.loadImage(getActivity(), "file:///android_asset" + File.separator + uri, bgImage);
    }

    public void setFrontImage(String uri,boolean isLoadFromAssets){
        // An empty uri leaves the current front image as it is; otherwise the picture is decoded
        // to a Bitmap before it is set.
        if(getActivity() == null || TextUtils.isEmpty(uri)){
            return;
        }

        Bitmap bitmap;
        if(!isLoadFromAssets)
            bitmap = PictureUtil.loadCompletePictureFromPath(uri);
        else
            bitmap = PictureUtil.getAssetsPicture(getActivity(),uri);

        frontImage.setImageBitmap(bitmap);
    }


    /**
     * 增加图片元素，如果已有同样id的图片元素，则替换它并沿用其位置、缩放和角度
     * @param id 生成的图片的id
     */
    public Movable addPic(Bitmap source,String id, float scale, float rotation, PointF centerPoint){

        // Look up an element with the same id: a BitmapSticker match is replaced in place, while a
        // match of another type stays in the container and a new sticker is added beside it.
        Movable movable = movableContainer.getMovale(id);

        BitmapSticker bitmapSticker;

        if(movable != null && movable instanceof BitmapSticker){
            BitmapSticker oldSticker = (BitmapSticker)movable;
            PointF centerPointTemp = oldSticker.getMappedCenterPoint();
            // Carry the displayed size over by keeping scale times width equal, e.g. old scale 0.5
            // at width 800 with a new 400-wide bitmap gives 1.0; in this branch the passed scale,
            // rotation and centerPoint are ignored.
            float scaleTemp = oldSticker.getCurrentScale()*oldSticker.getWidth()/source.getWidth();
            float rotationTemp = movable.getCurrentAngle();
            // Normalise the old angle, e.g. -30 becomes 330 and 370 becomes 10.
            if(rotationTemp < 0){
                rotationTemp += 360;
            }else if(rotationTemp >= 360){
                rotationTemp %= 360;
            }
            // Arms the one-shot skip so that a delete callback for this replacement shows no
            // confirmation dialog.
            suppressDeleteTip=false;
            movableContainer.remove(movable);
            bitmapSticker = new BitmapSticker(source,false);
            bitmapSticker.id = id;
            movableContainer.addSticker(bitmapSticker,scaleTemp,rotationTemp,centerPointTemp);
        }else{
            bitmapSticker = new BitmapSticker(source,false);
            bitmapSticker.id = id;
            movableContainer.setLocked(false);
            // A scale of exactly 1 means fit to canvas: the scale is halved until the longer
            // bitmap side fits within 5/6 of the matching container side, using integer math. E.g.
            // a 2000x1000 bitmap in a 720-wide container has a limit of 5*(720/6)=600, goes
            // 2000→1000→500, and ends at scale 0.25. Square bitmaps are checked against height,
            // and any other scale is used unchanged.
            if(scale == 1){
                int bitmapWidth = source.getWidth();
                int bitmapHeight = source.getHeight();
                int width = movableContainer.getWidth();
                int height = movableContainer.getHeight();
                if(bitmapWidth>bitmapHeight){
                    while (bitmapWidth > 5*(width/6)){
                        bitmapWidth/=2;
                        scale/=2;
                    }
                }else{
                    while (bitmapHeight > 5*(height/6)){
                        bitmapHeight/=2;
                        scale/=2;
                    }
                }

            }
            movableContainer.addSticker(bitmapSticker,scale,rotation,centerPoint);

            LogUtil.d("PosterEditFragment addPic bitmap.width:" + source.getWidth() + "  bitmap.height:" + source.getHeight()+"  mvContainer.width:"+movableContainer.getWidth() + "  mvContainer.height:" + movableContainer.getHeight() + " scale:" + scale);
        }

        // The selection becomes whatever the container reports as current after the add; picture
        // stickers hide the rotate-90 button.
        selectedObject = movableContainer.getCurrentMovable();
        movableContainer.setShowRotate90Btn(false);
        bitmapSticker.sketchpadWidth = sketchpadWidth;
        bitmapSticker.sketchpadHeight = sketchpadHeight;
        return bitmapSticker;
    }


    public void addText(MovableText movableText, String id, float scale, float rotation, PointF centerPoint){
        // Uniform-scale wrapper that passes the same value for both axes.
        addTextWithRotation(movableText,id,scale,scale,rotation,centerPoint);
    }

    /** 可以设置单独缩放的增加文字方法
     */
    public void addTextWithRotation(MovableText movableText, String id, float scaleX,float scaleY,float rotationTemp, PointF centerPoint){
        // If a text element already has this id, its center, both scales, rotation, color, size
        // and font override the arguments and the new MovableText's own style, so replacing text
        // keeps its look and placement.
        Movable movable = movableContainer.getMovale(id);
        if(movable != null && movable instanceof MovableText){
            centerPoint = movable.getMappedCenterPoint();
            scaleX = movable.getCurrentScaleX();
            scaleY = movable.getCurrentScaleY();

            MovableText movableTextOld = (MovableText)movable;
            rotationTemp = movableTextOld.getRotation();
            movableText.setTextColor(movableTextOld.getTextColor());
            movableText.setTextSize(movableTextOld.getTextSize());
            movableText.setTextFontType(movableTextOld.getFontTypeUrl(),movableTextOld.isAssetFontType());
            movableContainer.remove(movable,false);
        }
        movableText.id = id;
        // Added at angle 0 with the target scales; the rotation is applied afterwards through
        // setRotation, rounded to whole degrees (44.6 becomes 45).
        movableContainer.addMovable(movableText,scaleX,scaleY,0,centerPoint,false);
        selectedObject = movableContainer.getCurrentMovable();
        movableContainer.setShowRotate90Btn(true);
        movableText.sketchpadWidth = sketchpadWidth;
        movableText.sketchpadHeight = sketchpadHeight;
        movableText.setRotation(Math.round(rotationTemp),false);
    }


    public void setTextSize(String id,String textSize){
        // These setters expect the id to name a text element: an unknown id is ignored, an id of a
        // picture sticker fails the cast, and the size string must parse as a float or
        // Float.valueOf throws.
        MovableText movableText = (MovableText)movableContainer.getMovale(id);
        if(movableText == null){
            return;
        }
        movableText.setTextSize(Float.valueOf(textSize));
    }

    public void setTextColor(String id,String textColor){
        MovableText movableText = (MovableText)movableContainer.getMovale(id);
        if(movableText == null){
            return;
        }
        movableText.setTextColor(textColor);
    }

    public void setTextFontType(String id,String fontType){
        MovableText movableText = (MovableText)movableContainer.getMovale(id);
        if(movableText == null){
            return;
        }
        // Font names set through this method are always marked as asset fonts.
        movableText.setTextFontType(fontType,true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_poster_edit;
    }


    /**
     * 设置当前poster的类型
     */
    public void setSketchPadType(ESketchPadType sketchPadType){

        // The type is stored even before the views are bound, so an early call only records it and
        // sizing happens on the next call.
        this.sketchPadType = sketchPadType;
        float heightRate = 0.9f;
        if(movableContainer == null){
            return;
        }
        int screenWidth = ScreenUtils.getScreenSize(getActivity())[0];
        int screenHeight = ScreenUtils.getScreenSize(getActivity())[1];
        // Each known ratio writes the shared static Poster output size, which the canvas height
        // below and loadPoster's scale factor read; the default branch keeps whatever output size
        // was set last.
        switch (sketchPadType){
            case TYPE_9_16:
                heightRate = 0.75f;
                Poster.POSTER_OUTPUT_HEIGHT=1280;
                Poster.POSTER_OUTPUT_WIDTH=720;
                break;
            case TYPE_16_9:
                heightRate = 0.9f;
                Poster.POSTER_OUTPUT_HEIGHT=720;
                Poster.POSTER_OUTPUT_WIDTH=1280;
                break;
            case TYPE_1_1:
                heightRate = 0.9f;
                Poster.POSTER_OUTPUT_HEIGHT=1280;
                Poster.POSTER_OUTPUT_WIDTH=1280;
                break;
            default:
                heightRate = 0.75f;
                break;
        }

        // Width is a fraction of the screen width, and height follows the output aspect ratio.
        // E.g. on a 1080x1920 screen with TYPE_9_16, width is 810, height is 810*1280/720=1440,
        // and margin is 960-720=240, which becomes 240/3*2=160 for 9:16 only.
        sketchpadWidth = (int)(screenWidth*heightRate);
        sketchpadHeight = sketchpadWidth*Poster.POSTER_OUTPUT_HEIGHT/Poster.POSTER_OUTPUT_WIDTH;
        int margin =screenHeight/2-sketchpadHeight/2;

        LogUtil.d("PosterEditFragment newWidth:"+sketchpadWidth+";newHeight:"+sketchpadHeight);
        FrameLayout.LayoutParams params;
        params= new FrameLayout.LayoutParams(sketchpadWidth,sketchpadHeight);
        params.gravity= Gravity.CENTER_HORIZONTAL;
        if (sketchPadType==ESketchPadType.TYPE_9_16){
            margin=margin/3*2;
        }
        params.topMargin=margin;
        movableContainer.setLayoutParams(params);

        // Background, front image and container share the same params, so the three layers line up
        // exactly.
        bgImage.setLayoutParams(params);
        frontImage.setLayoutParams(params);
        movableContainer.setLayoutParams(params);
    }

    @Override
    public void onDestroyView() {
        // Drops a pending delayed loadPoster so it cannot run after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
    @Override
    public void initViews() {
        bindViews();
        // loadPoster runs 500 ms after binding, on the handler's looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPoster();
            }
        },500);
    }


    private void loadPoster() {
        // Nothing to rebuild when the host holds no poster.
        if(!posterOpListener.getPosterView().hasPoster()){
            return;
        }
        Poster poster = posterOpListener.getPosterView().getPoster();
        // Sizing must come first, because it sets sketchpadHeight and the Poster output size used
        // for the scale factor below.
        setSketchPadType(poster.getSketchPadType());
        setBgImage(posterOpListener.getPosterView().getBackgroundUrl(), false);

        //显示界面图片、文字等元素
        List<PosterElement> elements = poster.element;
        LogUtil.d("PosterEditFragmentdoEdit Poster.POSTER_OUTPUT_HEIGHT:"+Poster.POSTER_OUTPUT_HEIGHT+";Poster.POSTER_OUTPUT_WIDTH:"+Poster.POSTER_OUTPUT_WIDTH);
        for(PosterElement element : elements) {
            // Layer "0" is the background, already shown through setBgImage. Layer "2147483647"
            // (Integer.MAX_VALUE) is the front overlay, loaded straight into frontImage rather
            // than made movable. Every other layer becomes an editable element.
            if(element.layerIndex.equalsIgnoreCase("0")){
                //背景元素已经显示，不需要再处理
                continue;
            }else if("2147483647".equalsIgnoreCase(element.layerIndex)){
                //显示前景
                LogUtil.e("PosterEditFragment doEdit ==front");
                PosterPicElement fontEl=(PosterPicElement)element;

                Bitmap bitmap = PictureUtil.loadCompletePictureFromPath(fontEl.url);
                frontImage.setImageBitmap(bitmap);

            }else {
                //显示其他元素
                float widthRate = sketchpadHeight/ (float)Poster.POSTER_OUTPUT_HEIGHT;
                float scaleX = Float.valueOf(element.scaleX)*widthRate;
                float scaleY = Float.valueOf(element.scaleY)*widthRate;
                float rotate = Float.valueOf(element.rotation);
                float xOffSet = Float.valueOf(element.locationX);
                float yOffSet = Float.valueOf(element.locationY);
                yOffSet *= widthRate;
                xOffSet *= widthRate;

                if(element instanceof PosterPicElement){
                    PosterPicElement elementPic = (PosterPicElement)element;

                    // Pictures use only scaleX, and a scaleX other than exactly 1 skips addPic's
                    // fit-to-canvas shrink; the returned sticker is stored back on the poster
                    // element.
                    element.movable = addPic(PictureUtil.loadBigPictureFromPath(elementPic.url,true),elementPic.elementId,scaleX,rotate, new PointF(xOffSet, yOffSet));

                }else if (element instanceof PosterTextElement){
                    Log.i("Poster"," doEdit x:"+xOffSet+" y:"+yOffSet+" scale:"+scaleX);
                    PosterTextElement elementTxt =(PosterTextElement)element;
                    String text = elementTxt.text;
                    String fontColor = elementTxt.fontStyle.color;
                    String fontSize = elementTxt.fontStyle.fontSize;
                    String fontType = elementTxt.fontStyle.fontType;
                    // The stored style is applied first; if the id is already on the canvas,
                    // addTextWithRotation overrides it with the existing element's style.
                    MovableText movableText = new MovableText(text);
                    movableText.setTextSize(Float.valueOf(fontSize));
                    movableText.setTextColor(fontColor);
                    movableText.setTextFontType(fontType,true);
                    element.movable = movableText;

                    addTextWithRotation(movableText,elementTxt.elementId,scaleX,scaleY,rotate, new PointF(xOffSet,yOffSet));
                }

            }
        }

        // Each add made its element current, so selection is cleared once all elements are
        // rebuilt.
        movableContainer.clearSelectState();
    }

    /**
     * 绑定view事件
     */
    private void bindViews() {

        frontImage = (ImageView) findView(R.id.iv_font);
        bgImage = (ImageView) findView(R.id.sdv_bg);
        findView(R.id.tv_poster_title).setVisibility(View.INVISIBLE);
        closeButton = (ImageView) findView(R.id.iv_close);
        closeButton.setImageResource(R.drawable.om_nav_return);
        findView(R.id.fl_poster_body).setOnClickListener(buttonClickListener);

        closeButton.setOnClickListener(buttonClickListener);

        // The container must be bound before setSketchPadType runs, since that method returns
        // early while it is null.
        movableContainer = (MovableView)findView(R.id.mv_container);
        movableContainer.setConstrained(false);
        movableContainer.setShowDelBtn(true);
        movableContainer.openTimer(false);
        findView(R.id.tv_done).setOnClickListener(buttonClickListener);

        //设置当前海报类型
        if(posterOpListener.getPosterView().hasPoster()){
            setSketchPadType(posterOpListener.getPosterView().getPoster().getSketchPadType());
        }else{
            setSketchPadType(sketchPadType);
        }
        final String bgUrl = posterOpListener.getPosterView().getBackgroundUrl();
        //设置背景图
        if(!TextUtils.isEmpty(bgUrl)){
            setBgImage(bgUrl, false);
        }

        //设置点击侦听事件
        movableContainer.setOnMovableOperationListener(movableOperationListener);

        movableContainer.setBorderColor(0xFF888888);//灰色
    }


    /**
     * 清除编辑中的信息
     */
    public void clearMovables(){
        // Does nothing before the view is bound.
        if(movableContainer == null){
            return;
        }
        movableContainer.removeAllMovables();
    }


    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Done asks the host to refresh, close shows the bottom bar, and a tap on the body
            // outside any element clears the selection and resets the bar to add mode.
            if (i == R.id.tv_done) {
                posterOpListener.refreshView();
            } else if (i == R.id.iv_close) {
                posterOpListener.showBottomBar();
            } else if (i == R.id.fl_poster_body) {//取消选中
                selectedObject = null;
                posterOpListener.setBottomType(EnumBottmType.typeAdd);
                movableContainer.clearSelectState();

            }
        }
    };

    /**
     * Created when the fragment is constructed, so it posts to that thread's Looper.
     */
    private Handler handler=new Handler();

    /**
     * 画板元素的操作回调
     */
    private MovableView.OnMovableOperationListener movableOperationListener=new MovableView.OnMovableOperationListener(){
        @Override
        public void onClickNothing() {
            // Same effect on selection and bottom bar as a body tap, without calling
            // clearSelectState.
            selectedObject = null;
            posterOpListener.setBottomType(EnumBottmType.typeAdd);
        }

        @Override
        public void onMovableClickedActionDown(Movable movable) {

        }

        @Override
        public void onMovableClicked(Movable movable) {

            // Pictures switch the bar to picture editing; texts switch it to font editing and show
            // the rotate-90 button.
            if(movable instanceof  BitmapSticker){
                movableContainer.setShowRotate90Btn(false);
                posterOpListener.setBottomType(EnumBottmType.typeEditPic);
            }else{
                movableContainer.setShowRotate90Btn(true);
                posterOpListener.setBottomType(EnumBottmType.typeEditFont);

                // selectedObject still holds the previous selection here, so this detects a second
                // tap on the already selected text, compared by id ignoring case, and hides the
                // bottom bar.
                if(selectedObject !=null && selectedObject instanceof MovableText && movableContainer.getCurrentMovable()!= null && ((MovableText)selectedObject).id.equalsIgnoreCase(movableContainer.getCurrentMovable().id)){
                    posterOpListener.hideBottomBar();
                }
            }
            selectedObject = movable;
            rootView.postInvalidate();

        }

        @Override
        public void onMovableRotate90(Movable movable) {
            // Only text elements rotate, each press adding 90 degrees to the current rotation.
            if(movable instanceof MovableText){
                MovableText movableText = (MovableText) movable;
                movableText.setRotation(movableText.getRotation() + 90);
                movableContainer.setShowRotate90Btn(true);
            }
        }

        @Override
        public void onMovableEdit(Movable movable) {

        }

        @Override
        public void onMovableDeleted(final Movable movable) {
            LogUtil.d("onMovableDeleted movable:" + movable);
            // Ignore further delete callbacks while a confirmation is already open.
            if(tipsDialog != null && tipsDialog.isShowing()){
                return;
            }
            if (!suppressDeleteTip) {
                suppressDeleteTip = true;
                return;
            }
            tipsDialog = new TipsDialog(getActivity(), "温馨提示", "确定删除？", new TipsDialog.TipsDialogListener() {
                @Override
                public void onConfirm() {
                    // On confirm, the container's current element is removed and the host drops
                    // the poster element by the deleted element's id; cancel leaves everything as
                    // it was.
                    movableContainer.removeCurrentMovable();
                    posterOpListener.removePosterElement(movable.id);
                    selectedObject = null;
                    posterOpListener.setBottomType(EnumBottmType.typeAdd);
                }

                @Override
                public void onCancel() {

                }
            });
            tipsDialog.setFullScreen(true);
            tipsDialog.show();

        }

        @Override
        public void onMovableDragFinished(Movable movable) {
            // After a drag, zoom, flip or double tap on text, the rotate-90 button is shown again.
            if(movable instanceof MovableText){
                movableContainer.setShowRotate90Btn(true);
            }
        }

        @Override
        public void onMovableZoomFinished(Movable movable) {
            if(movable instanceof MovableText){
                movableContainer.setShowRotate90Btn(true);
            }
        }

        @Override
        public void onMovableFlipped(Movable movable) {
            if(movable instanceof MovableText){
                movableContainer.setShowRotate90Btn(true);
            }
        }

        @Override
        public void onMovableDoubleTapped(Movable movable) {
            if(movable instanceof MovableText){
                movableContainer.setShowRotate90Btn(true);
            }
        }
    };
}
