/*
 * A TextView that reads its four compound drawables from the TextView style attributes, keeps
 * those that are AnimationDrawable instances, and starts or stops them as visibility changes. The
 * constructor resolves the attributes once and installs the drawables with intrinsic bounds, and
 * onVisibilityChanged then drives the stored animations. Only drawables given through attributes
 * at construction are tracked.
 */
package com.oppo.widget;

import android.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class OppoSimpleAnimTextView extends TextView {
    /**
     * Each side holds its animated drawable, or null when that side has no drawable or a
     * non-animated one.
     */
    private AnimationDrawable right;
    private AnimationDrawable top;
    private AnimationDrawable bottom;
    private AnimationDrawable left ;

    public OppoSimpleAnimTextView(Context context){
        this(context, null);
    }

    public OppoSimpleAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        left = null;
        top = null;
        right = null;
        bottom = null;
        int[] textViewStyleable = R.styleable.TextView;
        int textViewStyle = android.R.attr.textViewStyle;
        Drawable leftDrawable = null;
        Drawable topDrawable = null;
        Drawable rightDrawable = null;
        Drawable bottomDrawable = null;

        // Uses textViewStyle as the default style attribute and no default style resource, so
        // theme values fill gaps left by the XML.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                     attrs, textViewStyleable, textViewStyle, 0);
        
        final int N = a.getIndexCount();
        // Only attributes that actually have values are visited, so an unset side keeps its null.
        for (int i=0; i<N; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.TextView_drawableLeft) {
                leftDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.TextView_drawableTop) {
                topDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.TextView_drawableRight) {
                rightDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.TextView_drawableBottom) {
                bottomDrawable = a.getDrawable(attr);
            }
        }
        // Recycle only after every getDrawable call, since the array cannot be read afterwards.
        a.recycle();
     
        // A non-animated drawable is still displayed below but never started or stopped.
        if(leftDrawable != null && leftDrawable instanceof AnimationDrawable){
          left = (AnimationDrawable)leftDrawable;
        }
        if(topDrawable != null && topDrawable instanceof AnimationDrawable){
          top = (AnimationDrawable)topDrawable;
        }
        if(rightDrawable != null && rightDrawable instanceof AnimationDrawable){
          right = (AnimationDrawable)rightDrawable;
        }
        if(bottomDrawable != null && bottomDrawable instanceof AnimationDrawable){
          bottom = (AnimationDrawable)bottomDrawable;
        }
        // Null sides are left without a drawable.
        this.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,topDrawable,rightDrawable,bottomDrawable);
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView,visibility);
        // The visibility belongs to changedView, which may be an ancestor; INVISIBLE and GONE both
        // stop the animations.
        if(visibility == View.VISIBLE){
            if(left != null)left.start();
            if(top != null) top.start();
            if(right != null) right.start();
            if(bottom != null) bottom.start();
        }else{
            if(left != null)left.stop();
            if(top != null) top.stop();
            if(right != null) right.stop();
            if(bottom != null) bottom.stop();
        }
    }
}
