// Stand-in for TapTargetView (served only for AndroidX): a tip with title and description over the activity,
// the target left visible through a circle; a tap dismisses it and tells the listener.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TapTargetView extends LinearLayout {
    private final TapTarget target;
    private final Listener listener;
    private final int outerColor;
    private final int targetColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int[] targetLocation = new int[2];
    private final int[] ownLocation = new int[2];
    private boolean dismissed;

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TapTargetView tapTargetView = new TapTargetView(activity, target, listener);
        tapTargetView.placeText(decor);
        decor.addView(tapTargetView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return tapTargetView;
    }

    TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener;
        outerColor = (ContextCompat.getColor(context, target.outerCircleColorRes) & 0x00FFFFFF) | 0xF5000000;
        targetColor = ContextCompat.getColor(context, target.targetCircleColorRes);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        addText(target.title, 20, Typeface.BOLD);
        if (target.description != null) {
            addText(target.description, 18, Typeface.NORMAL);
        }
        // The library tells the listener of a tap on the target and of one outside it, which
        // dismisses with userInitiated false; this stub has neither callback, and a tap anywhere
        // dismisses with userInitiated true.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });
    }

    private void addText(CharSequence text, int sizeSp, int style) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(sizeSp);
        textView.setTypeface(null, style);
        addView(textView);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** Puts the texts below a target in the upper half of the screen, above one in the lower half. */
    private void placeText(View decor) {
        target.view.getLocationInWindow(targetLocation);
        int top = targetLocation[1];
        int bottom = top + target.view.getHeight();
        if (top + bottom < decor.getHeight()) {
            setGravity(Gravity.TOP);
            setPadding(dp(24), bottom + dp(24), dp(24), dp(24));
        } else {
            setGravity(Gravity.BOTTOM);
            setPadding(dp(24), dp(24), dp(24), decor.getHeight() - top + dp(24));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        View view = target.view;
        view.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        float cx = targetLocation[0] - ownLocation[0] + view.getWidth() / 2f;
        float cy = targetLocation[1] - ownLocation[1] + view.getHeight() / 2f;
        float radius = Math.max(view.getWidth(), view.getHeight()) / 2f + dp(8);
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        // The library draws an animated outer circle holding the texts; this stub dims the whole
        // view instead and leaves only the target's circle clear.
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addCircle(cx, cy, radius, Path.Direction.CW);
        paint.setColor(outerColor);
        canvas.drawPath(path, paint);
        if (!target.transparentTarget) {
            paint.setColor(targetColor);
            canvas.drawCircle(cx, cy, radius, paint);
            canvas.save();
            canvas.translate(cx - view.getWidth() / 2f, cy - view.getHeight() / 2f);
            view.draw(canvas);
            canvas.restore();
        }
    }

    public void dismiss(boolean userInitiated) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // The view goes at once here, while the library plays a dismiss animation before telling
        // the listener.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onTargetDismissed(this, userInitiated);
        }
    }

    public static class Listener {
        /** Called once when the tip is gone; userInitiated is true when a tap removed it. */
        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        }
    }
}
