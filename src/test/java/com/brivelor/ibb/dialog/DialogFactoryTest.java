/*
 * Fills the server address dialog and checks how Config changes. The form fields are found by
 * position: ip at 0, port at 1, path at 2, and the confirm control at 3. An empty port is rejected
 * with a toast and the dialog stays open; valid input closes it and rewrites the socket address,
 * the port and every public host_* URL.
 */
package com.brivelor.ibb.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.ServerHelper;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {
	@After
	public void restore() {
		// Runs ServerHelper.start after each test, since the test rewrote Config's addresses.
		ServerHelper.start();
	}

	/** 端口为空时提示且 Config 不变；填 ip、端口、路径按确定：socket 地址、端口、host 和所有 host_* 都跟着变 */
	@Test
	public void serverAddressDialogMovesConfig() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog d = DialogFactory.createDialogForConfigServerIpPort(act);
		d.show();
		ViewGroup form = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("ibb.example.com");
		((EditText) form.getChildAt(2)).setText("ibbapp");
		String host = Config.socket_host;
		// The port is still empty here, so confirming must be refused.
		form.getChildAt(3).performClick();
		assertTrue(d.isShowing());
		assertEquals(host, Config.socket_host);
		assertEquals("端口必须是数字", ShadowToast.getTextOfLatestToast());
		((EditText) form.getChildAt(1)).setText("9100");
		form.getChildAt(3).performClick();
		assertFalse(d.isShowing());
		assertEquals("ibb.example.com", Config.socket_host);
		assertEquals(9100, Config.PORT);
		// The HTTP host always uses port 8080 and the entered path; the 9100 entered above only
		// sets Config.PORT.
		assertEquals("http://ibb.example.com:8080/ibbapp/", Config.host);
		assertEquals("http://ibb.example.com:8080/ibbapp/Login", Config.host_login);
		// Reflects over public fields, so any host_* field added to Config is covered by this
		// check.
		for (Field f : Config.class.getFields())
			if (f.getName().startsWith("host_"))
				assertTrue(f.getName(), ((String) f.get(null)).startsWith(Config.host));
	}
}
