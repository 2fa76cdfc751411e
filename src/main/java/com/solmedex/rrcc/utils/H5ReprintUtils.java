/*
 * Fetches a web page with Jsoup on an RxJava io thread and reads its first title element. It also
 * collects one image URL from each img tag. Each image is then loaded with Glide from the UI
 * thread, and the H5DataBean keeps only images at least 320 wide and 180 high. The io thread waits
 * on a shared lock until every Glide callback has been counted, then emits the bean, which reaches
 * ParseCallback on the main thread. Any exception, including a page without a title element,
 * arrives as onResult(null, e).
 */
package com.solmedex.rrcc.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.rrcc.bean.H5DataBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class H5ReprintUtils {
    /**
     * Static, so every fetchPage call shares the lock; each call keeps its own count.
     */
    private static Object lock = new Object();

    public static void fetchPage(Activity activity, String url, ParseCallback callback) {
        Observable.OnSubscribe<H5DataBean> onSubscribe = new Observable.OnSubscribe<H5DataBean>() {
            @Override
            public void call(Subscriber<? super H5DataBean> subscriber) {
                try {
                    H5DataBean bean = new H5DataBean();
                    // A blocking network fetch; it is allowed here because subscribeOn moves this
                    // whole body onto the io scheduler.
                    Document document = Jsoup.connect(url).get();
                    Elements titles = document.select("title");
                    LogUtil.d("H5ReprintUtils test Jsoup title:" + titles.get(0).text());
                    bean.setTitle(titles.get(0).text());
                    Elements imgs = document.select("img");
                    List<String> list = new ArrayList<>();
                    if (imgs != null) {
                        for (Element element : imgs) {
                            // The first non-empty value among data-original, src and data-src is
                            // used. Jsoup returns an empty string for a missing attribute, so
                            // imgSrc is never null.
                            String imgSrc = element.attributes().get("data-original");
                            if (TextUtils.isEmpty(imgSrc)) {
                                imgSrc = element.attributes().get("src");
                            }
                            if (TextUtils.isEmpty(imgSrc)) {
                                imgSrc = element.attributes().get("data-src");
                            }
                            if(!imgSrc.contains("http:") && !imgSrc.contains("https:")){
                                 imgSrc = "https:"+imgSrc;
                            }
                            list.add(imgSrc);
                            LogUtil.e("H5ReprintUtils test Jsoup img final Url:" + imgSrc);
                            LogUtil.d("H5ReprintUtils test Jsoup img url:" + element.attributes().get("src")+"\n data-original:"+element.attributes().get("data-original")+"\n data-src:"+element.attributes().get("data-src"));

                        }
                    }

                    // With no images the wait is skipped and a bean with only the title is
                    // emitted.
                    if (list.size() > 0) {
                        // This call's own count; every image adds exactly one, whether it loads
                        // or fails.
                        final int[] loaded = {0};
                        // Glide loads are started on the UI thread while this io thread goes on to
                        // the wait below.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.e("H5ReprintUtils test Jsoup img final size:" + list.size());

                                for (String imgPath : list) {
                                    // The application context ties the requests to the app's
                                    // lifecycle rather than the activity's.
                                    Glide.with(activity.getApplicationContext())
                                            .asBitmap()
                                            .load(imgPath)
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                    super.onLoadFailed(errorDrawable);
                                                    LogUtil.e("H5ReprintUtils test Jsoup img final onLoadFailed");
                                                    synchronized (lock) {
                                                        // Each failure still counts, so the waiting thread
                                                        // is released even when some images never load.
                                                        loaded[0]++;
                                                    }
                                                    if (loaded[0] == list.size()) {
                                                        synchronized (lock) {
                                                            lock.notifyAll();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                                    int h = bitmap.getHeight();
                                                    int w = bitmap.getWidth();
                                                    LogUtil.d("H5ReprintUtils test Jsoup img w:" + w + " h:" + h);
                                                    // Both bounds must hold: 320×180 is kept, 640×120 is
                                                    // dropped. Images are added in the order their loads
                                                    // finish, not in page order.
                                                    if (w >= 320 && h >= 180) {
                                                        bean.addImg(imgPath);
                                                    }

                                                    synchronized (lock) {
                                                        loaded[0]++;
                                                    }
                                                    LogUtil.e("H5ReprintUtils test Jsoup img final mCount:" + loaded[0]);

                                                    // The callback that brings the count up to the list
                                                    // size wakes the waiting thread.
                                                    if (loaded[0] == list.size()) {
                                                        synchronized (lock) {
                                                            lock.notifyAll();
                                                        }
                                                    }
                                                }
                                            });
                                }
                            }
                        });
                        // Blocks here until every image callback has been counted.
                        synchronized (lock) {
                            // The count is checked under the same lock the callbacks use to
                            // increment it, so a completion that happens before wait() begins is
                            // still seen. The loop also re-waits when a notifyAll from another
                            // fetchPage call on the shared lock wakes this thread early. An
                            // interrupt during wait ends up in the catch below as onError.
                            while (loaded[0] < list.size()) {
                                lock.wait();
                            }
                        }
                    }

                    subscriber.onNext(bean);
                } catch (Exception e) {
                    subscriber.onError(e);
                    LogUtil.e("H5ReprintUtils test Jsoup err:" + e.getMessage());
                }
            }
        };
        // Maps onNext to onResult(data, null) and onError to onResult(null, e); both run on the
        // main thread because of observeOn.
        Subscriber<H5DataBean> subscriber = new Subscriber<H5DataBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                callback.onResult(null, e);
            }

            @Override
            public void onNext(H5DataBean h5DataBean) {
                deliver(h5DataBean);
            }

            public void deliver(H5DataBean data) {
                callback.onResult(data, null);
            }
        };

        // subscribeOn sets the thread for the OnSubscribe body wherever it appears in the chain,
        // while observeOn moves the delivered events to the Android main thread.
        Observable<H5DataBean> observable = Observable.create(onSubscribe);
        observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((Observer<H5DataBean>) subscriber);
    }

    /**
     * 判断资源标识符是否是网址
     *
     * @param text
     * @return 是网址，返回true
     */
    public static boolean isUrl(String text) {
        // 正则表达式中的特殊字符有：（）^$.|*+?{}[]/\
        // 在使用的时候需要在正则表达式中加上\进行转义
        String pattern = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?"
                + "([.][a-z0-9]{0,}+|/?)";

        pattern = pattern.trim();

        text = text.trim();

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        // matches() requires the whole trimmed text to fit the pattern; a URL embedded inside
        // longer text returns false.
        return m.matches();
    }

    /**
     * Exactly one of data and e is non-null in each call made by fetchPage.
     */
    public interface ParseCallback{
        void onResult(H5DataBean data, Throwable e);
    }
}
