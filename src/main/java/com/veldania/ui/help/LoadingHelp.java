/*
 * Drives a loading panel inside a given root view: a text label plus an image that spins while
 * loading. onLoading and showOtherTipWithProgress show the panel with the spinner running, while
 * onError and showOtherTipNoProgress stop and hide the spinner, and onError also sets the retry
 * text. When a listener is given, a click on the root reports back so the caller can reload. The
 * isShow flag mirrors the root's visibility so repeated show or dismiss calls skip the change.
 */
package com.veldania.ui.help;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.igupwyw.R;

public class LoadingHelp
{
    private TextView  tv_load;
    private ImageView iv_load;
    private View      ll_root;
    private boolean   isShow;
    private Animation rotateAnim;

    public LoadingHelp(View root, final LoadingClickListener listener)
    {
        rotateAnim = AnimationUtils.loadAnimation(root.getContext(),
                R.anim.rotate_anim);
        ll_root = root;
        if (listener != null)
        {
        	// The click is wired to the whole root, so it also fires while loading, not only in
        	// the error state.
        	ll_root.setOnClickListener(new View.OnClickListener()
        	{
        		@Override
        		public void onClick(View v)
        		{
        			listener.onLoadFromError(LoadingHelp.this);
        		}
        	});
        }
        tv_load = (TextView)root.findViewById(R.id.tv_load);
        iv_load = (ImageView)root.findViewById(R.id.iv_load);
        // Assumes the root starts visible; show() only changes visibility when this flag is false.
        isShow = true;
    }
    
    public void setText(CharSequence text)
    {
        tv_load.setText(text);
    }
    public void setText(int resid)
    {
        tv_load.setText(resid);
    }
    
    public void show()
    {
        if (!isShow)
        {
            isShow = true;
            ll_root.setVisibility(View.VISIBLE);
        }
    }
    
    public void dismiss()
    {
        if (isShow)
        {
            isShow = false;
            ll_root.setVisibility(View.GONE);
        }
    }
    
    public void onError()
    {
        iv_load.clearAnimation();
        iv_load.setVisibility(View.GONE);
        tv_load.setText(R.string.load_retry);
        show();
    }
    
    public void onLoading()
    {
        show();
        tv_load.setText(R.string.loading);
        iv_load.setVisibility(View.VISIBLE);
        iv_load.startAnimation(rotateAnim);
    }
    
    public void showOtherTipWithProgress(int rid)
    {
        show();
        tv_load.setText(rid);
        iv_load.setVisibility(View.VISIBLE);
        iv_load.startAnimation(rotateAnim);
    }
    
    public void showOtherTipNoProgress(int rid)
    {
    	tv_load.setText(rid);
    	iv_load.clearAnimation();
    	iv_load.setVisibility(View.GONE);
    	show();
    }
    
    public static interface LoadingClickListener
    {
       void onLoadFromError(LoadingHelp lh);
    }
}
