/*
 * Replacement for the guide overlay library (not served here): a dimmed overlay over the
 * activity's window with a title and a message. With DismissType.targetView a tap inside the
 * target view's bounds removes it and tells the listener; other taps are held back.
 */
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {
    private final Builder builder;

    private GuideView(Builder builder) {
        super(builder.context);
        this.builder = builder;
        // Dims the whole window evenly; the library leaves the target view highlighted through the
        // dimming.
        setBackgroundColor(0xB3000000);
        LinearLayout message = new LinearLayout(builder.context);
        message.setOrientation(LinearLayout.VERTICAL);
        message.setBackgroundColor(Color.WHITE);
        message.setPadding(32, 32, 32, 32);
        message.addView(text(builder.title, builder.titleTextSize));
        message.addView(text(builder.contentText, builder.contentTextSize));
        // The message always sits in the center, whereas the library places it next to the target
        // view.
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
    }

    private TextView text(String text, int size) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(Color.BLACK);
        return view;
    }

    public void show() {
        ViewGroup window = (ViewGroup) ((Activity) builder.context).getWindow().getDecorView();
        window.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && builder.dismissType == DismissType.targetView
                && isOnTarget(event)) {
            ((ViewGroup) getParent()).removeView(this);
            if (builder.guideListener != null) {
                builder.guideListener.onDismiss(builder.targetView);
            }
        }
        return true;
    }

    private boolean isOnTarget(MotionEvent event) {
        int[] overlay = new int[2];
        int[] target = new int[2];
        getLocationOnScreen(overlay);
        builder.targetView.getLocationOnScreen(target);
        float x = overlay[0] + event.getX() - target[0];
        float y = overlay[1] + event.getY() - target[1];
        return x >= 0 && y >= 0 && x < builder.targetView.getWidth() && y < builder.targetView.getHeight();
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String contentText;
        private DismissType dismissType;
        private View targetView;
        private int contentTextSize;
        private int titleTextSize;
        private GuideListener guideListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        /** Gravity.auto is the one placement here: the message sits in the middle. */
        public Builder setGravity(Gravity gravity) {
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
