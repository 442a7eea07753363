package com.talratia.sensing;

final class NativeCallThread extends Thread
{

	private int taskId;
	private long argument;

	NativeCallThread(int threadId, long arg)
	{
		taskId = threadId;
		argument = arg;
	}

	public final void run()
	{
		// Task 1 calls the no-argument native entry and task 2 passes argument. Any other id is
		// only logged.
		switch (taskId)
		{
			case 1:
				NativeBridge.b();
				return;

			case 2:
				NativeBridge.b(argument);
				return;

			default:
				Logger2.error("unknown java thread id " + taskId);
				return;
		}
	}

}
