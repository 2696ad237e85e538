package net.soltarel.childlock.crypto;

// Sends a tick to the lock handler roughly once a minute while polling runs.
final class MinuteTicker implements Runnable {
	long lastTick = 0l;

	@Override
	public final void run() {	
		lastTick = System.currentTimeMillis();
		while (AppUtils.pollRunning) {
			long now = System.currentTimeMillis();
			AppUtils.lockHandler.sendEmptyMessage(0);
			try {
				final long awakeInterval = (60000 - (System.currentTimeMillis() - now));
				if (awakeInterval > 0)
					Thread.sleep(awakeInterval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }
}
