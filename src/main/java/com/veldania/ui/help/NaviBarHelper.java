/*
 * Binds to a title bar in an activity's layout, made of a left button region, a right button and a
 * title text, all found by fixed ids. The constructors look up these views and set the title, so
 * the activity's layout must already be set when one is created. Clicks on both buttons go through
 * onClick to a single OnTopNaviBarClickListener, chosen by view id. The showRight variants make
 * the right button visible and set its text, and one also sets its background and color.
 */
package com.veldania.ui.help;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldania.igupwyw.R;

public class NaviBarHelper implements View.OnClickListener
{
    private Button            rightBtn;
    private TextView          tvTitle;
    public OnTopNaviBarClickListener listener;
    private View              leftBtn;
    
    public NaviBarHelper(Activity activity, CharSequence title)
    {
        initView(activity);
        setTitle(title);
    }
    
    public NaviBarHelper(Activity activity, int rid)
    {
        initView(activity);
        setTitle(rid);
    }
    
    private void initView(Activity activity)
    {
        // The left region is kept as a plain View, since only its visibility and clicks are used.
        leftBtn = activity.findViewById(R.id.button_left_region);
        rightBtn = (Button)activity.findViewById(R.id.button_right);
        tvTitle = (TextView)activity.findViewById(R.id.tv_title);
    }
    
    public void setTitle(int rid)
    {
        tvTitle.setText(rid);
    }
    
    public void setTitle(CharSequence title)
    {
        tvTitle.setText(title);
    }
    
    public void setListener(OnTopNaviBarClickListener listener)
    {
        // A null listener is ignored, which leaves any earlier listener and click wiring in place.
        if (listener!=null)
        {
            this.listener = listener;
            this.leftBtn.setOnClickListener(this);
            this.rightBtn.setOnClickListener(this);
        }
    }

    public void showLeft()
    {
        leftBtn.setVisibility(View.VISIBLE);
        // Registers this helper as the click handler again; onClick still does nothing until
        // setListener supplies a listener.
        leftBtn.setOnClickListener(this);
    }

    public Button getRightBtn()
    {
    	return rightBtn;
    }
    
    public void showRight(int resId, int bgId, int color)
    {
        if (rightBtn.getVisibility()!= View.VISIBLE)
        {
            rightBtn.setVisibility(View.VISIBLE);
        }
        rightBtn.setBackgroundResource(bgId);
        rightBtn.setText(resId);
        // color is an actual color value, not a resource id, as setTextColor(int) expects.
        rightBtn.setTextColor(color);
    }
    
    public void showRight(int resId)
    {
        if (rightBtn.getVisibility()!= View.VISIBLE)
        {
            rightBtn.setVisibility(View.VISIBLE);
        }
        rightBtn.setText(resId);
    }
    
    public void showRight(String text)
    {
        if (rightBtn.getVisibility()!= View.VISIBLE)
        {
            rightBtn.setVisibility(View.VISIBLE);
        }
        rightBtn.setText(text);
    }
    
    
    public void showRightWithWrap(String text)
    {
        if (rightBtn.getVisibility()!= View.VISIBLE)
        {
            // The width switches to wrap content only when the button is being revealed; if it is
            // already visible, its width stays as it is.
            ViewGroup.LayoutParams layoutParams = rightBtn.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            rightBtn.setLayoutParams(layoutParams);
            rightBtn.setVisibility(View.VISIBLE);
        }
        rightBtn.setText(text);
    }

    public void showRight()
    {
        rightBtn.setVisibility(View.VISIBLE);
    }
    
    /********************隐藏和显示*******************/
    public void hideRightBtn()
    {
    	if (rightBtn.getVisibility() != View.GONE)
    	{
    	    rightBtn.setVisibility(View.GONE);
    	}
    }
    
    public static interface OnTopNaviBarClickListener
    {
        public void onLeftClick(View v);
        public void onRightClick(View v);
    }

    @Override
    public void onClick(View v)
    {
        if (listener!=null) 
        {
            switch (v.getId())
            {
                case R.id.button_left_region:listener.onLeftClick(v); break;
                case R.id.button_right: listener.onRightClick(v); break;
                default:break;
            }
        }
    }
    
}
