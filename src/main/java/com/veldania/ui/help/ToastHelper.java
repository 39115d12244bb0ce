/*
 * Keeps one application-wide Toast, created on first use with the application context and reused
 * afterwards, so each new message replaces the current toast's text instead of stacking toasts.
 */
package com.veldania.ui.help;

import android.widget.Toast;

import com.veldania.mobile_ticket.TickerApplication;

public class ToastHelper
{
    private static final ToastHelper instance = new ToastHelper();
    private Toast toast;
    
    private ToastHelper()
    {
        
    }
    
    public void show(String msg)
    {
        if (toast!=null) 
        {
            toast.setText(msg);
        }else
            toast = Toast.makeText(TickerApplication.getInstance(), msg, Toast.LENGTH_LONG);
        toast.show();
    }
    
    public void show(int msgId)
    {
        if (toast!=null) 
        {
            toast.setText(msgId);
        }else
            toast = Toast.makeText(TickerApplication.getInstance(), msgId, Toast.LENGTH_LONG);
        toast.show();
    }
    
    public static ToastHelper getInstance()
    {
        return instance;
    }
}
