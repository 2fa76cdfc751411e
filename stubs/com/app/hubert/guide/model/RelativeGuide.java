/* Stand-in for NewbieGuide's RelativeGuide (com.app.hubert.guide.model): a layout shown beside a highlight. */
package com.app.hubert.guide.model;

public class RelativeGuide {
    public final int layout, gravity, padding;

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }
}
