package com.obretia.hercules7;

import org.junit.Test;

/** The start: launches the game on the Robolectric device, then stops it. Left out of mvn test. */
public class RunGame extends GameTest {
	@Test
	public void run() {
		// Takes the launched activity through to destroy.
		controller.pause().stop().destroy();
	}
}
