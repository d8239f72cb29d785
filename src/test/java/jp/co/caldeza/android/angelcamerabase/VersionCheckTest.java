/*
 * Tests VersionCheck against the SDK level and the device model, which ShadowBuild sets before
 * each check.
 */
package jp.co.caldeza.android.angelcamerabase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	@Test
	public void checksSdkVersionAndListedModel() {
		ShadowBuild.setModel("Nexus S");
		// The running SDK level passes a check against 23 but fails one against 36.
		assertTrue(VersionCheck.check(23));
		assertFalse(VersionCheck.check(36));
		assertTrue(VersionCheck.check(23, true));
		assertTrue(VersionCheck.checkModel("Nexus S"));
	}

	@Test
	public void modelNotInTheListFailsOnlyWhenModelsAreChecked() {
		ShadowBuild.setModel("Pixel 9");
		// A check against level 0 passes for any model, and fails only when the flag also requires
		// a listed model.
		assertTrue(VersionCheck.check(0));
		assertFalse(VersionCheck.check(0, true));
		assertFalse(VersionCheck.checkModel("Nexus S"));
	}
}
