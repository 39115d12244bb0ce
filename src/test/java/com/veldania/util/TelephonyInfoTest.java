package com.veldania.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TelephonyInfoTest {

	@Test
	public void aReadySecondSlotIsFoundByTheStandardNameWhereTheOtherIsMissing() throws Exception {
		Field kept = TelephonyInfo.class.getDeclaredField("telInfo"); // looked up once per process
		kept.setAccessible(true);
		kept.set(null, null);
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(1, TelephonyManager.SIM_STATE_READY);
		assertTrue(TelephonyInfo.getInstance(ctx).isDualSIM());
	}
}
