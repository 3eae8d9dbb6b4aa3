import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 1 on a device that reports no microedition.locale. */
public class StartWithoutLocaleTest {
	@Test
	public void showsLogoIntroTitleThenMenu() throws Exception {
		System.clearProperty("microedition.locale");
		GameHost.start(false);
		assertEquals(Arrays.asList(1, 2, 3, 1000), GameHost.startup);
	}
}
