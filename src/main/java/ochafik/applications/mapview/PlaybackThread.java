/*
 * Plays a keyframe timeline on its own thread. addFrame appends frames, segment durations, easings
 * and cumulative start times before the thread starts. run calls advance repeatedly; each call
 * finds the segment that covers the elapsed wall-clock time and reports its eased progress to the
 * listener. Once time runs out, onEnd reports the last frame.
 */
package ochafik.applications.mapview;

import java.util.ArrayList;
import java.util.List;

import core.Boxes;

 public class PlaybackThread extends Thread
	{
      public static interface FrameListener
      {
        void onSegment(Object startFrame, Object endFrame, double relTime);
        void onEnd(Object lastFrame);
      }
      public static interface Easing
      {
        double ease(double progress);
      }
		/**
		 * Parallel lists: frames and startTimes hold one more entry than durations and easings,
		 * and the last start time equals totalMillis.
		 */
		List frames = new ArrayList();
		List durations= new ArrayList();
		List startTimes = new ArrayList();
		FrameListener listener;
		List easings = new ArrayList();
		long startMillis = -1;
		long totalMillis = 0;
		
		public PlaybackThread(Object startFrame, FrameListener listener)
		{
			this.listener = listener;
			frames.add(startFrame);
			startTimes.add(Boxes.boxLong(0));
		}
		
		
		/**
		 * Starting from a start frame, adding 100 ms and then 200 ms gives startTimes 0, 100, 300
		 * and totalMillis 300.
		 */
		void addFrame(long duration, Easing easing, Object frame)
		{
			frames.add(frame);
			durations.add(Boxes.boxLong(duration));
			totalMillis += duration;
			startTimes.add(Boxes.boxLong(totalMillis));
			easings.add(easing);
		}
		
		/**
		 * The clock is taken before the thread starts, so elapsed time counts from this call.
		 */
		public void start()
		{
			startMillis = System.currentTimeMillis();
			super.start();
		}
		public void run()
		{
			while(!interrupted())
				if(!advance())
					break;
		}
		boolean advance()
		{
			long currentMillis = System.currentTimeMillis() - startMillis;
			
			if(currentMillis >= totalMillis)
			{
				currentMillis = totalMillis;
			}
			
			// Picks the first segment whose end lies beyond the current time. With start times 0,
			// 100, 300: at t=150 segment 1 (ending at 300) is chosen, and at t=300 nothing
			// matches, so the index stays at the last slot.
			int index = startTimes.size() - 1;
			int count = index + 1; 
			for(int i = 0; i < count; i++)
			{
				long endMillis = i == count - 1 ? totalMillis : ((Long)startTimes.get(i + 1)).longValue();
				
				if(currentMillis < endMillis)
				{
					index = i;
					break;
				}
			}		
			// Time is up: report the final frame and stop run's loop.
			if(index >= count - 1)
			{
				listener.onEnd(frames.get(frames.size() - 1));
				return false;
			}
			
			long duration = ((Long)durations.get(index)).longValue();
			long cur = currentMillis - ((Long)startTimes.get(index)).longValue();
			// Progress within the segment runs from 0 up to just below 1 before it is eased.
			double progress = (double)cur / duration;
			listener.onSegment(frames.get(index), frames.get(index + 1), ((Easing)easings.get(index)).ease(progress));
			
			return currentMillis < totalMillis;
		}
	}
