/*
 * A screen builds this once through its Builder, which looks up the three views in the given head,
 * fills the title and right text and wires clicks to the listener. The resulting TitleBar keeps
 * only the right view, so that it can later be enabled or disabled. Each view lookup is optional,
 * and a missing id is skipped.
 */
package com.solmedex.omsdk.views;

import android.view.View;
import android.widget.TextView;

import com.solmedex.omsdk.R;

/**
 * Binds a screen's title head (layout om_title_bar: iv_back, tv_title, tv_right) to a listener.
 */
public class TitleBar {

    public interface Listener {
        void onBack();

        void onRightClick();
    }

    /**
     * Null when the head has no tv_right, in which case setRightEnabled does nothing.
     */
    private TextView rightView;

    private TitleBar() {
    }

    public void setRightEnabled(boolean enabled) {
        if (rightView != null) {
            rightView.setEnabled(enabled);
        }
    }

    public static class Builder {
        private View head;
        private String title, rightText;
        private Listener listener;

        public Builder setHead(View head) {
            this.head = head;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * setHead must be called before build, since a null head fails at the first lookup.
         */
        public TitleBar build() {
            TitleBar bar = new TitleBar();
            TextView titleView = (TextView) head.findViewById(R.id.tv_title);
            // A null title leaves the layout's own text in place.
            if (titleView != null && title != null) {
                titleView.setText(title);
            }
            bar.rightView = (TextView) head.findViewById(R.id.tv_right);
            if (bar.rightView != null) {
                bar.rightView.setText(rightText);
                // A null right text hides the view with GONE, so it takes no space; any text shows
                // it.
                bar.rightView.setVisibility(rightText == null ? View.GONE : View.VISIBLE);
                bar.rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The builder's listener field is read at click time, so a later
                        // setListener on the same builder changes the target, and a null listener
                        // makes the click do nothing.
                        if (listener != null) listener.onRightClick();
                    }
                });
            }
            View back = head.findViewById(R.id.iv_back);
            if (back != null) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onBack();
                    }
                });
            }
            return bar;
        }
    }
}
