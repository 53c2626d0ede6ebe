// Stand-in for the rainlib MagicFlyLinearLayout (com.drawn.lltvcn.com.rainlib): a layout that, on each tap, sends
// one of its registered drawables floating up and fading out. a(int) registers a drawable (the library's name).
package com.drawn.lltvcn.com.rainlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MagicFlyLinearLayout extends LinearLayout {
    private final List<Integer> drawables = new ArrayList<>();
    private final Random random = new Random();

    public MagicFlyLinearLayout(Context context) {
        this(context, null);
    }

    public MagicFlyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fly();
            }
        });
    }

    public void a(int drawableResId) {
        drawables.add(drawableResId);
    }

    private void fly() {
        if (drawables.isEmpty()) {
            return;
        }
        final ImageView image = new ImageView(getContext());
        image.setImageResource(drawables.get(random.nextInt(drawables.size())));
        addView(image);
        image.animate().translationY(-getHeight()).translationX(random.nextInt(101) - 50).alpha(0f).setDuration(1500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(image);
                    }
                });
    }
}
