/*
 * Lazily builds one shared TelephonyInfo holding a flag for whether SIM slot 1 is ready and a
 * device identifier. The flag comes from reflective state calls tried under two method names and
 * is written as "isDualSIM" through SYSharedPreferences. The identifier comes from the standard
 * getDeviceId call and, while that is empty, from reflective per-slot calls. Later calls return
 * the cached instance and ignore the Context passed.
 */
package com.veldania.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class TelephonyInfo {

    /**
     * Stays null or empty when no identifier could be read.
     */
    private String imei;
    /**
     * True only when slot 1 reports SIM_STATE_READY; slot 0's state is never probed.
     */
    private boolean isDualSIM = false;

    private static TelephonyInfo telInfo;

    private TelephonyInfo() {
    }

   
    public String getImei() {
        return imei;
    }

   
    public boolean isDualSIM() {
        return isDualSIM;
    }

    public static TelephonyInfo getInstance(Context context){
        if(telInfo==null){
        	telInfo = new TelephonyInfo();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try{
            	// A NoSuchMethodException for this name falls through to "getSimState"; if both
            	// names are missing the flag stays false.
            	telInfo.isDualSIM = getSIMStateBySlot(context, "getSimStateGemini",1);
            }catch (Exception e){
            	e.printStackTrace();
            	try{
            		telInfo.isDualSIM = getSIMStateBySlot(context, "getSimState",1);
            	}catch (Exception e1){
                	e1.printStackTrace();
                }
            }

            SYSharedPreferences.getInstance().putBoolean("isDualSIM", telInfo.isDualSIM);
            // getDeviceId may return null or empty, which starts the per-slot lookups below.
            telInfo.imei = telephonyManager.getDeviceId();
            try{
            	if(telInfo.imei == null || telInfo.imei.length() == 0){
            		telInfo.imei = getDeviceIdBySlot(context, "getDeviceIdGemini", 0);
            	}
            	// Slot 1 is tried only when slot 0 gave nothing and slot 1 was reported ready.
            	if( ( telInfo.imei == null || telInfo.imei.length() == 0 ) && telInfo.isDualSIM == true ){
            		telInfo.imei = getDeviceIdBySlot(context, "getDeviceIdGemini", 1);
            	}
            }catch (Exception e){
            	// Reached when "getDeviceIdGemini" is missing; the same slot order is retried with
            	// "getDeviceId".
            	try{
                	if(telInfo.imei == null || telInfo.imei.length() == 0){
                		telInfo.imei = getDeviceIdBySlot(context, "getDeviceId", 0);
                	}
                	if( ( telInfo.imei == null || telInfo.imei.length() == 0 ) && telInfo.isDualSIM == true ){
                		telInfo.imei = getDeviceIdBySlot(context, "getDeviceId", 1);
                	}	
            	}catch (Exception e1){
                	e1.printStackTrace();
                }
            }
        }
        return telInfo;
    }


    /**
     * Looks up a public method taking one int by name on the runtime TelephonyManager class and
     * calls it with the slot. A missing method is thrown on, so the caller can try another name;
     * any other failure yields null, and a non-null result is turned into a string with toString.
     */
    private static String getDeviceIdBySlot(Context context, String predictedMethodName, int slotID) throws NoSuchMethodException {
        String imei = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try{
        	// Reflection is done on the runtime class of the service object, so per-slot methods
        	// declared only there can be found.
        	Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method getSimID = telephonyClass.getMethod(predictedMethodName, parameter);
            Object[] obParameter = new Object[1];
            obParameter[0] = slotID;
            Object ob_phone = getSimID.invoke(telephony, obParameter);
            if(ob_phone != null){
               imei = ob_phone.toString();
            }
        }catch (NoSuchMethodException e) {
            throw e;
        }catch (Exception e) {
            e.printStackTrace();
        }
         
        return imei;
    }
    
    /**
     * Returns true only when the named method exists, its result parses as an int, and that int
     * equals SIM_STATE_READY. A missing method is thrown on; every other failure gives false.
     */
    private static boolean getSIMStateBySlot(Context context, String predictedMethodName, int slotID) throws NoSuchMethodException {
        boolean isReady = false;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try{
        	Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method getSimStateGemini = telephonyClass.getMethod(predictedMethodName, parameter);
            Object[] obParameter = new Object[1];
            obParameter[0] = slotID;
            Object ob_phone = getSimStateGemini.invoke(telephony, obParameter);
            if(ob_phone != null){
            	// parseInt throws on a non-integer result, which the catch below turns into false.
            	int simState = Integer.parseInt(ob_phone.toString());
                if(simState == TelephonyManager.SIM_STATE_READY){
                	isReady = true;
                }
            }
        }catch (NoSuchMethodException e) {
            throw e;
        }catch (Exception e) {
            e.printStackTrace();
        }
         
        return isReady;
    }
}
