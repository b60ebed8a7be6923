package com.drasano;
import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void res() throws Exception {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    int id = a.getResources().getIdentifier(a.getPackageName()+":raw/sw_config", null, null);
    assertEquals(com.drasano.emojipophk.R.raw.sw_config, id);
    assertEquals("Emoji Pop", a.getString(com.drasano.emojipophk.R.string.app_name));
    System.out.println("PKG " + a.getPackageName() + " " + new String(a.getResources().openRawResource(id).readAllBytes()));
  }
}
