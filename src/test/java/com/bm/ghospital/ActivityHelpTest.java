package com.bm.ghospital;

import static org.junit.Assert.assertNotNull;

import com.bm.ghospital.activity.ActivityHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelpTest {

	@Test
	public void opensWithItsLayout() {
		ActivityHelp activity = Robolectric.buildActivity(ActivityHelp.class).setup().get();
		assertNotNull(activity.findViewById(android.R.id.content));
	}
}
