/*
 * Plain holder of public view references and an id string for list rows; it has no logic, and
 * callers fill and read its fields directly.
 */
package com.veldania.ui.help;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.ui.CharTextView;
import com.veldania.ui.TitleContentTextView;

public class ViewHolder
{
    public TextView textView1;
    public TextView textView2;

    public View iv_pic_parent;
    public ImageView iv_pic;
    
    public CharTextView tv_title;
    public CharTextView tv_desc;
    
    public TitleContentTextView tctv;
    public String id;
    
    public Button btn_del;
}
